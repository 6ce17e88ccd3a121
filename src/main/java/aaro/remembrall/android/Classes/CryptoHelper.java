/*
 * Encrypts and decrypts strings with DES. A fixed key string is turned into a SecretKey once in
 * the constructor, and one Cipher is reused for every call. encrypt turns UTF-8 text into
 * unwrapped Base64 ciphertext, and decrypt reverses it. Both return null instead of throwing on
 * any failure. Because the shared Cipher is re-initialised at the start of each call, one instance
 * must not be used from several threads at once.
 */
package aaro.remembrall.android.Classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class CryptoHelper {
    private String keyString, algorithm;
    byte[] keyBytes;
    private KeySpec keySpec;
    private SecretKeyFactory keyFactory;
    private Cipher cipher;
    Context context;
    SecretKey secretKey;
    SharedPreferences prefs;

    public CryptoHelper() throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {

        // This is the key string we use to encrypt.
        keyString = "REPLACE_WITH_SECRET_KEY";
        algorithm = "DES";
        keyBytes = keyString.getBytes("UTF8");
        // DESKeySpec uses only the first 8 bytes of keyBytes and throws InvalidKeyException if
        // there are fewer than 8.
        keySpec = new DESKeySpec(keyBytes);
        keyFactory = SecretKeyFactory.getInstance(algorithm);
        cipher = Cipher.getInstance(algorithm);
        secretKey = keyFactory.generateSecret(keySpec);
    }

    /**
     * Same key setup as the no-argument constructor, and it also opens a private SharedPreferences
     * file into prefs.
     */
    public CryptoHelper(Context c) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        context = c;
        prefs = context.getSharedPreferences("xRtYweuBAx", Context.MODE_PRIVATE);
        // This is the key string we use to encrypt.
        keyString = "REPLACE_WITH_SECRET_KEY";
        algorithm = "DES";
        keyBytes = keyString.getBytes("UTF8");
        keySpec = new DESKeySpec(keyBytes);
        keyFactory = SecretKeyFactory.getInstance(algorithm);
        cipher = Cipher.getInstance(algorithm);
        secretKey = keyFactory.generateSecret(keySpec);
    }

    /**
     * "abc" gives "ab"; an empty string throws StringIndexOutOfBoundsException.
     */
    public static String removeLastChar(String s) {
        return s.substring(0, s.length() - 1);
    }

    /**
     * "abc" gives "abcc"; an empty string throws StringIndexOutOfBoundsException.
     */
    public static String duplicateLastChar(String s) {
        return s + s.substring(s.length() - 1, s.length());
    }

    /**
     * Adds 124 to each UTF-16 char, wrapping modulo 65536. For example, 'A' (65) becomes char 189.
     */
    public static String shiftChars(String s) {
        char[] chars = s.toCharArray();
        for(int i = 0; i < chars.length; i++) {
            chars[i] += 124;
        }
        return String.valueOf(chars);
    }


    public String decrypt(String encryptedString) {

        try {

            // Re-initialising resets the shared cipher, which encrypt may have left in the other
            // mode.
            cipher.init(Cipher.DECRYPT_MODE, secretKey);

            // NO_WRAP matches the unwrapped Base64 that encrypt produces.
            byte[] encryptedText = Base64.decode(encryptedString, Base64.NO_WRAP);

            byte[] decryptedText = cipher.doFinal(encryptedText);

            // Decodes with the platform default charset, which is UTF-8 on Android and matches the
            // bytes encrypt took.
            return new String(decryptedText);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }


    public String encrypt(String unEncryptedString) {

        try {

            cipher.init(Cipher.ENCRYPT_MODE, secretKey);

            byte[] plainTextBytes = unEncryptedString.getBytes("UTF8");

            byte[] encryptedTextBytes = cipher.doFinal(plainTextBytes);

            return Base64.encodeToString(encryptedTextBytes, Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
