package aaro.remembrall.android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.perf.metrics.AppStartTrace;

public class BlurredLogin extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("aaro.remembrall.android.BlurredLogin");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blurred_login);
    }
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("aaro.remembrall.android.BlurredLogin");
        super.onResume();
    }
    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("aaro.remembrall.android.BlurredLogin");
        super.onStart();
    }
}
