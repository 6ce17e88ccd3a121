package codec;

import android.util.Base64;

/**
 * Reads the Base64 text that Encoder writes back into bytes.
 */
public class Decoder {
    public byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
