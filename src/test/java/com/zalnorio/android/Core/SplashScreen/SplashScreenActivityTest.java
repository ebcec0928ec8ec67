package com.zalnorio.android.Core.SplashScreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalnorio.android.Authentication.LoginActivity;
import com.zalnorio.android.Authentication.Onboarding.OnboardActivity;
import com.zalnorio.android.Authentication.SignUpActivity;
import com.zalnorio.android.ClinicTestBase;
import com.zalnorio.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashScreenActivityTest extends ClinicTestBase {

    @Test
    public void freshInstallReachesOnboardingWhichOpensLoginAndSignUp() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent onboarding = awaitStarted(OnboardActivity.class);

        OnboardActivity onboard = Robolectric.buildActivity(OnboardActivity.class, onboarding).setup().get();
        onboard.findViewById(R.id.btnOnboardSignUp).performClick();
        assertEquals(SignUpActivity.class.getName(), shadowOf(onboard).getNextStartedActivity().getComponent().getClassName());
        onboard.findViewById(R.id.btnOnboardLogin).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(onboard).getNextStartedActivity().getComponent().getClassName());
    }
}
