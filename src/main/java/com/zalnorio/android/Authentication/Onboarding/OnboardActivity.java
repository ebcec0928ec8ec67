package com.zalnorio.android.Authentication.Onboarding;

import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager2.widget.ViewPager2;

import com.zalnorio.android.Adapters.OnboardingInfoAdapter;
import com.zalnorio.android.Authentication.LoginActivity;
import com.zalnorio.android.Authentication.SignUpActivity;
import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.R;
import com.google.android.material.button.MaterialButton;

/**
 * First-run screen: swipeable onboarding pages, with buttons to the login and sign-up screens.
 */
public class OnboardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Comes before setContentView, since views take their theme attributes when they are
        // inflated.
        setAppTheme();
        setContentView(R.layout.activity_onboard);

        ViewPager2 onboardPager = findViewById(R.id.onboardPager);
        onboardPager.setAdapter(new OnboardingInfoAdapter(this));

        MaterialButton btnOnboardLogin = findViewById(R.id.btnOnboardLogin);
        MaterialButton btnOnboardSignUp = findViewById(R.id.btnOnboardSignUp);

        // Back on the login screen opens a new onboarding screen, so this one is finished.
        btnOnboardLogin.setOnClickListener(v -> {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        });
        // Sign-up does not finish this screen, so back from sign-up returns here.
        btnOnboardSignUp.setOnClickListener(v -> startActivity(new Intent(this, SignUpActivity.class)));
    }
}
