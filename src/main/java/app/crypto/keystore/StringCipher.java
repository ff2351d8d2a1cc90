package app.crypto.keystore;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import app.error.ServerException;

/**
 * Helper class to encrypt and decrypt a string
 */
public class StringCipher {

    /**
     * @param context Android context
     * @param cipher  cipher to use to decrypt
     * @return String decrypted with cipher from shared preferences
     * @throws ServerException if it can't decrypt the string with the cipher by using the local stored alias.
     */
    public static String decrypt(Context context, Cipher cipher) throws ServerException {
        try {
            // The cipher must come from CipherFactory.getDecryptCipher so its key and IV match
            // those used by encrypt. A missing stored pin surfaces as ServerException.
            byte[] decBytes = cipher.doFinal(Base64.decode(AliasStore.getPinAlias(context), Base64.DEFAULT));
            return new String(decBytes, "utf-8");
        } catch (IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException | NullPointerException e) {
            Log.e("SA SDK Error", e.getMessage(), e);
            throw new ServerException(e);
        }

    }

    /**
     * @param context Android context
     * @param pin     string to use to encrypt
     * @return pin String encrypted by cipher with a newly generated key and IV
     * @throws ServerException if it can't encrypt the string by using an encrypt cipher
     */
    public static String encrypt(Context context, String pin) throws ServerException {
        try {
            // A new key and IV are created on every call, making any previously stored ciphertext
            // undecryptable. The result is not stored here; AliasStore.savePinAlias is its
            // matching store.
            Cipher c = CipherFactory.getEncryptCipher(context);
            byte[] codedBytes = c.doFinal(pin.getBytes("utf-8"));
            // DEFAULT output can contain line breaks; decrypt decodes with the same flag.
            return Base64.encodeToString(codedBytes, Base64.DEFAULT);
        } catch (IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException | NullPointerException e) {
            Log.e("SA SDK Error", e.getMessage(), e);
            throw new ServerException(e);
        }

    }
}
