/*
 * Login screen that collects user name, workplace number and password, rejects empty fields and
 * passes the trimmed values to the inherited login call. onCreate applies the theme, binds the
 * views and wires the listeners. It then shows a label while the test server is active and
 * prefills the user name and workplace from AppConst when the "loginInfo" preferences mark a user
 * as logged in. Ten taps on the logo open SwitchServerActivity, the text links open the
 * forgot-password sheet and sign-up, and back returns to onboarding.
 */
package com.zalnorio.android.Authentication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnorio.android.Authentication.Onboarding.OnboardActivity;
import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Helpers.AppConst;
import com.zalnorio.android.R;

public class LoginActivity extends BaseActivity {

   private TextView loginTv, forgotPasswordTv, loginServerInfoLabel, signUpHeader;
   private EditText workplaceNoEdt, userNameEdt, passwordEdt;
   private ImageView logoIconImgV;
   /**
    * Kept per instance, so a recreated activity starts counting from zero again.
    */
   private int logoTapCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAppTheme();
        setContentView(R.layout.activity_login);
        // Views must be bound first, because the listener, status and prefill steps all
        // dereference these fields.
        initializeUIElements();
        setOnClickListeners();
        checkServerStatus();
        checkSavedUser();
    }

    @Override
    public void onBackPressed() {
        // Back opens OnboardActivity and finishes this screen instead of returning to whatever
        // screen opened login.
        startActivity(new Intent(this, OnboardActivity.class));
        finish();
    }

    private void checkSavedUser() {
        SharedPreferences prefs = getSharedPreferences("loginInfo", MODE_PRIVATE);
        // Only the flag is read from these preferences; the prefilled values come from AppConst.
        if (prefs.getBoolean("isLoggedIn", false)){
            userNameEdt.setText(AppConst.username);
            workplaceNoEdt.setText(AppConst.workplaceNo);
        }
    }

    private void checkServerStatus() {
        if (isTestServerActive())
            loginServerInfoLabel.setVisibility(View.VISIBLE);
        else
            loginServerInfoLabel.setVisibility(View.GONE);
    }

    private void setOnClickListeners() {
        logoIconImgV.setOnClickListener(v -> {
            logoTapCount++;
            // Taps one to nine only count. Tap ten resets the count to 0 and opens the switch
            // screen, so every further ten taps open it again.
            if (logoTapCount == 10){
                logoTapCount=0;
                startActivity(new Intent(this, SwitchServerActivity.class));
            }
        });

        forgotPasswordTv.setOnClickListener(v -> openForgotPasswordScreen());

        signUpHeader.setOnClickListener(v -> {
            startActivity(new Intent(this, SignUpActivity.class));
        });

        loginTv.setOnClickListener(v -> {
            // The three values are trimmed before they are passed to login, and the activity
            // itself is passed as the fourth argument.
            if (checkUserInput())
                login(userNameEdt.getText().toString().trim(), workplaceNoEdt.getText().toString().trim(),
                        passwordEdt.getText().toString().trim(), this);
        });
    }

    private void initializeUIElements() {
        signUpHeader = findViewById(R.id.signUpHeader);
        loginTv = findViewById(R.id.btnLogin);
        workplaceNoEdt = findViewById(R.id.workplaceNo);
        userNameEdt = findViewById(R.id.userName);
        passwordEdt = findViewById(R.id.password);
        loginServerInfoLabel = findViewById(R.id.loginServerInfoLabel);
        logoIconImgV = findViewById(R.id.logoIcon);
        forgotPasswordTv = findViewById(R.id.forgotPasswordTextView);
    }

    /**
     * Checks user name, then password, then workplace number, and shows a toast only for the first
     * empty one.
     */
    private boolean checkUserInput(){
        if (inputValidator.checkInputEmptiness(userNameEdt)){
            Toast.makeText(LoginActivity.this, getString(R.string.icheck_user), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (inputValidator.checkInputEmptiness(passwordEdt)){
            Toast.makeText(LoginActivity.this, getString(R.string.icheck_password), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (inputValidator.checkInputEmptiness(workplaceNoEdt)){
            Toast.makeText(LoginActivity.this, getString(R.string.icheck_workplace), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private void openForgotPasswordScreen(){
        ForgotPasswordFragment forgotPasswordFragment = new ForgotPasswordFragment();
        // Shows the sheet without arguments, so its number field starts empty.
        forgotPasswordFragment.show(getSupportFragmentManager(), "");
    }
}
