/*
 * Shows the blurred login layout and nothing else; it holds no state and handles no input.
 */
package aaro.remembrall.android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class BlurredLogin extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blurred_login);
    }
}
