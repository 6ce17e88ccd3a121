package aaro.remembrall.android;

import aaro.remembrall.android.AddClasses.AddEmails;
import aaro.remembrall.android.Classes.PreferenceStore;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

/**
 * First-run screen that takes the recovery email, then opens the PIN screen. The email is kept
 * where LoginActivity reads it on the first good login, which moves it into the database.
 */
public class SignUp extends AppCompatActivity {
    EditText emailInput;
    PreferenceStore prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_sign_up);
        prefs = new PreferenceStore(this);
        emailInput = (EditText) findViewById(R.id.txtEmailId);
        Button signUpButton = (Button) findViewById(R.id.btnSignUp);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUp();
            }
        });
    }

    private void signUp() {
        String email = emailInput.getText().toString().trim();
        if (email.equals("")) {
            emailInput.requestFocus();
            emailInput.setError(getString(R.string.email_no_blank));
            return;
        }
        if (!AddEmails.isValidEmail(email)) {
            emailInput.requestFocus();
            emailInput.setError(getString(R.string.invalid_email));
            return;
        }
        // The preferences file and key of LoginActivity.saveRecoveryEmail and getSavedRecoveryEmail
        getSharedPreferences("xRtYweuBAx", MODE_PRIVATE).edit().putString("X2Y[Y<yhnkjTw{X", email).commit();
        prefs.putBoolean("FirstTimeUse", false);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
