package codec;

import android.util.Base64;

/**
 * Base64 text of the cipher bytes, on one line.
 */
public class Encoder {
    public String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
