/*
 * Robolectric tests of the new-password screen. The first follows a real flow: a login with a
 * temporary password starts ResetPassword, the intent that started it is used to build the screen,
 * a new password is saved and then logs in, and the test sets the temporary password back at the
 * end. The second checks the local length and match rules, which refuse without a request.
 */
package com.zalnorio.android.Authentication;

import static com.zalnorio.android.Authentication.LoginActivityTest.awaitToast;
import static com.zalnorio.android.Authentication.LoginActivityTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.zalnorio.android.ClinicTestBase;
import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Core.Patient.PatientListActivity;
import com.zalnorio.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ResetPasswordTest extends ClinicTestBase {

    private static void save(ResetPassword reset, String pass1, String pass2) {
        ((EditText) reset.findViewById(R.id.edtNewPass1)).setText(pass1);
        ((EditText) reset.findViewById(R.id.edtNewPass2)).setText(pass2);
        reset.findViewById(R.id.btnSaveNewPassword).performClick();
    }

    @Test
    public void temporaryPasswordLeadsToANewOneThatLogsIn() throws Exception {
        // Another user was logged in and had made requests; the new password is still mehmet's.
        signIn();
        BaseActivity.getDefaultParams();
        logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "mehmet", "Gecici42", WORKPLACE);
        // awaitStarted returns the started intent, so ResetPassword is built with the extras the
        // login screen gave it.
        Intent resetIntent = awaitStarted(ResetPassword.class);

        ResetPassword reset = Robolectric.buildActivity(ResetPassword.class, resetIntent).setup().get();
        save(reset, "Yenisi42", "Yenisi42");
        awaitToast(reset.getString(R.string.userupdated));
        // A successful save finishes the screen.
        assertTrue(reset.isFinishing());

        logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "mehmet", "Yenisi42", WORKPLACE);
        awaitStarted(PatientListActivity.class);
        // Restoring the temporary password lets the temporary-password login work again on the
        // next run; errorCode 0 confirms the update.
        assertEquals(0, BaseActivity.prepareRetroFit().updateUserPassword(BaseActivity.getDefaultParams(), "Gecici42").execute().body().errorCode);
    }

    @Test
    public void shortOrMismatchedPasswordsAreRefused() {
        ResetPassword reset = Robolectric.buildActivity(ResetPassword.class).setup().get();
        // Five characters is too short; a six and a five character pair still gets minpasssize, so
        // length is checked before the match, and only a same-length pair differing in one letter
        // reaches newpassdoenstmatch.
        save(reset, "abc12", "abc12");
        assertEquals(reset.getString(R.string.minpasssize), ShadowToast.getTextOfLatestToast());
        save(reset, "abcdef", "abc12");
        assertEquals(reset.getString(R.string.minpasssize), ShadowToast.getTextOfLatestToast());
        save(reset, "abcdef", "abcdeg");
        assertEquals(reset.getString(R.string.newpassdoenstmatch), ShadowToast.getTextOfLatestToast());
        assertEquals(3, ShadowToast.shownToastCount());
    }
}
