package aaro.remembrall.android.Classes;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Open while the device has a connected network, so that network requests are made only then.
 */
public class AccessGate {
    private Context context;

    public AccessGate(Context context) {
        this.context = context;
    }

    public boolean isOpen() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
