/*
 * Acts as a splash entry point with the window flagged secure. It reads "FirstTimeUse" from
 * PreferenceStore, defaulting to true. When the flag is false it goes straight to LoginActivity;
 * otherwise it waits three seconds and opens IntroActivity. Either way it finishes itself, and
 * nothing here changes the flag.
 */
package aaro.remembrall.android;

import aaro.remembrall.android.Classes.PreferenceStore;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

public class LoginParent extends AppCompatActivity {
    PreferenceStore prefs;
    boolean isFirstTime;
    CountDownTimer introTimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_login_parent);
        prefs = new PreferenceStore(this);
        isFirstTime = prefs.getBoolean("FirstTimeUse", true);
        if (!isFirstTime) {
            Intent intent = new Intent(LoginParent.this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            // The 3000 ms total and single 3000 ms interval make onTick irrelevant, so onFinish
            // fires once, three seconds after start.
            introTimer = new CountDownTimer(3000, 3000) {
                public void onTick(long millisUntilFinished) {
                }
                public void onFinish() {
                    Intent intent = new Intent(LoginParent.this, IntroActivity.class);
                    startActivity(intent);
                    finish();
                }
            }.start();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending onFinish from opening the intro after this activity is gone,
        // for example when the user leaves during the wait.
        if (introTimer != null) introTimer.cancel();
        finish();
    }
}
