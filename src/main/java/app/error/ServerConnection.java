/*
 * Sends a JSON request to a server as a form-encoded HTTP POST and returns the reply body as a
 * string, or null on failure. postRequest URL-encodes the payload as UTF-8 and wraps it as the
 * requestJson form field; sendPost opens the connection, writes that body and reads the whole
 * reply.
 */
package app.error;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class ServerConnection {
    /**
     * Example: payload {"a":1} is sent as the body requestJson=%7B%22a%22%3A1%7D.
     */
    public static String postRequest(String authServerURL, String requestPayload){

        Logger.debug("ServerConnection PostRequest", "Request payload:: "+requestPayload);

        String param = null;

        try {
            param = URLEncoder.encode(requestPayload, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            //Not possible - UTF-8 is always supported
        }

        //append the "requestJson=" to the payload and make postCall
        String httpPOSTParamName = "requestJson";

        String responseStr = sendPost(authServerURL, httpPOSTParamName+"="+param);

        return responseStr;
    }

    /**
     * Connect timeout is 20 s and read timeout 80 s; each failure caught below is logged and
     * turned into null rather than thrown.
     */
    private static String sendPost(String strURL, String postParameters) {

        URLConnection conn = null;
        try {
            URL url = new URL(strURL);
            conn = url.openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(80000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // The body is written before the reply is read; getOutputStream opens the connection,
            // so the later connect() call has no further effect.
            OutputStream os = new BufferedOutputStream(conn.getOutputStream());
            os.write(postParameters.getBytes("UTF-8"));
            os.flush();
            os.close();

            conn.connect();
            // read url response

            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder response = new StringBuilder();
            String responseLine;
            // readLine drops line terminators, so a multi-line reply comes back joined with no
            // separators.
            while ((responseLine = br.readLine()) != null) {
                response.append(responseLine);
            }
            br.close();

            String responseStr = response.toString();
            Logger.debug("ServerConnection sendPOSTRequest", "Response from the server:: "+responseStr);
            return responseStr;
        } catch (MalformedURLException | IllegalStateException | NullPointerException e) {
            Logger.logError("ServerConnection sendPOSTRequest", "Exception occur in the sendPOSTRequest." + e.getMessage(), new Throwable().getStackTrace()[0].getLineNumber());
            e.printStackTrace();
            return null;
        }catch(SocketTimeoutException  exp) {
            // SocketTimeoutException is caught before IOException because it is a subclass; in the
            // reverse order this clause would not compile.
            Logger.logError("ServerConnection sendPOSTRequest", "SocketTimeoutException occur in the sendPOSTRequest." + exp.getMessage(), new Throwable().getStackTrace()[0].getLineNumber());
            exp.printStackTrace();
            return null;
        }catch(IOException  exp) {
            // For an HTTP URL, an error status makes getInputStream throw an IOException, so such
            // replies also end here and return null.
            Logger.logError("ServerConnection sendPOSTRequest", "IOException occur in the sendPOSTRequest." + exp.getMessage(), new Throwable().getStackTrace()[0].getLineNumber());
            exp.printStackTrace();
            return null;
        }
    }
}
