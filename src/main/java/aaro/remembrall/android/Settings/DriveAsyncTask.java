/*
 * Base for AsyncTasks that need a connected Google Drive client. The constructor builds the
 * client, and doInBackground connects it and blocks until a connection callback fires. Only when
 * the client is connected does it run the subclass's runInBackground, then it disconnects. A
 * failed connection or an interrupt yields null.
 */
package aaro.remembrall.android.Settings;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;

import java.util.concurrent.CountDownLatch;

public abstract class DriveAsyncTask<Params, Progress, Result>
        extends AsyncTask<Params, Progress, Result>{

    private GoogleApiClient apiClient;

    public DriveAsyncTask(Context context) {
        apiClient = new GoogleApiClient.Builder(context)
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_FILE)
                .build();
    }

    @Override
    protected Result doInBackground(Params... params) {
        Log.d("TAG", "in background");
        // A count of one is enough because either callback releases the wait; isConnected below
        // tells success from failure.
        final CountDownLatch latch = new CountDownLatch(1);
        // register callbacks
        apiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                latch.countDown();
            }

            @Override
            public void onConnectionSuspended(int i) {

            }
        });
        apiClient.registerConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                latch.countDown();
            }
        });
        // connect to client
        apiClient.connect();
        try {
            // Blocks the AsyncTask worker thread, not the main thread, until onConnected or
            // onConnectionFailed counts down.
            latch.await();
        } catch (InterruptedException e) {
            apiClient.disconnect();
            return null;
        }
        // failed connection, return
        if (!apiClient.isConnected()) {
            return null;
        }
        // connected, run in background
        try {
            // The finally block disconnects even when runInBackground throws.
            return runInBackground(params);
        } finally {
            // disconnect
            apiClient.disconnect();
        }
    }

    /**
     * Called on the worker thread only while the client is connected; the client is disconnected
     * as soon as it returns.
     */
    protected abstract Result runInBackground(Params... params);
}
