/*
 * Builds a string of random decimal digits from a SHA1PRNG SecureRandom.
 */
package app.error;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class OtpGenerator {
    public static String generateNumericCode(int length) {
        StringBuilder code;
        SecureRandom rand = null;
        try {
            rand = SecureRandom.getInstance("SHA1PRNG");
        } catch (NoSuchAlgorithmException e) {
            // Null instead of digits when SHA1PRNG is unavailable.
            return null;
        }
        code = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // nextInt(10) gives 0 to 9, so length 4 yields four such characters; length 0 gives an
            // empty string.
            code.append(rand.nextInt(10));
        }
        return code.toString();
    }
}
