package app.crypto.keystore;

import android.content.Context;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import app.error.ServerException;

/**
 * Builds AES/CBC/PKCS7 ciphers for the key kept under KeyStoreHelper's alias. The encrypt side
 * saves the IV that the decrypt side later reads back, so the two must be used as a pair.
 */
public class CipherFactory {
        /**
         * @param context Android Context
         * @return An inited Cipher, cipher is inited with retrieved key and IV
         * @throws ServerException if it can't load the key, get the IV from stored the file or create an instance of the Cipher
         */
        public static Cipher getDecryptCipher(Context context) throws ServerException {
            try {
                SecretKey key = KeyStoreHelper.loadSecretKey();
                // The IV must be the one saved by getEncryptCipher for the current key. A missing
                // preference gives null, and the NullPointerException from decoding it is rethrown
                // as ServerException.
                byte[] iv = Base64.decode(AliasStore.getIvAlias(context), Base64.DEFAULT);
                IvParameterSpec ivSpec = new IvParameterSpec(iv);
                // Mode and padding must match what KeyStoreHelper.createSecretKey allows for the
                // key, or init fails.
                Cipher c = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
                c.init(Cipher.DECRYPT_MODE, key, ivSpec);
                return c;
            } catch (ServerException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | NullPointerException e) {
                Log.e("SA SDK Error", e.getMessage(), e);
                throw new ServerException(e);
            }
        }

        /**
         * @param context Android Context
         * @return An inited Cipher, cipher is inited with a new generated key and a new generated IV
         * @throws ServerException if it can't genreate the key, store the IV from secret key on shared preferences or create an instance of the Cipher
         */
        public static Cipher getEncryptCipher(Context context) throws ServerException {
            try {
                // Each call replaces the stored key under the same alias, so text encrypted with
                // an earlier key can no longer be decrypted.
                SecretKey key = KeyStoreHelper.createSecretKey();
                Cipher c = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
                // No IV is passed, so the provider generates a fresh random one, read back right
                // after init.
                c.init(Cipher.ENCRYPT_MODE, key);
                byte[] iv = c.getIV();
                // The IV is saved before any data is encrypted. Decryption needs this IV, the
                // current key and the ciphertext together.
                AliasStore.saveIvAlias(context, Base64.encodeToString(iv, Base64.DEFAULT));
                return c;
            } catch (NoSuchAlgorithmException | NoSuchPaddingException | ServerException |
                     InvalidKeyException | NullPointerException e) {
                Log.e("SA SDK Error", e.getMessage(), e);
                throw new ServerException(e);
            }
        }
    }
