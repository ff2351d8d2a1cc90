package app.error;

public class ServerException extends Exception {
    /**
     * Set only by the two-argument constructor. With the other constructors getMessage() returns
     * the message given to Exception.
     */
    private String message;
    public ServerException(String message){
        super(message);
    }

    public ServerException(Throwable throwable){
        super(throwable);
    }

    public ServerException(String error, String message){
        super(message);
        this.message = message;
    }

    @Override
    public String getMessage(){
        return message != null ? message : super.getMessage();
    }
}
