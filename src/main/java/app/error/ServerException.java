package app.error;

public class ServerException extends Exception {
    /**
     * getMessage() returns only this field, which only the two-argument constructor sets. With the
     * other constructors it returns null.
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
        return message;
    }
}
