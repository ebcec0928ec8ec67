/*
 * Robolectric tests of the forgot-password sheet opened from the login screen's link. A sheet's
 * view is reached through the activity's fragment manager once the main looper is idled; a number
 * is typed, the remind button tapped, and the test waits on the toast and on the next started
 * activity. Besides the success path, they check that a reply arriving after the sheet is closed
 * still leads to onboarding, and that bad numbers are refused on the tap itself with one toast
 * each.
 */
package com.zalnorio.android.Authentication;

import static com.zalnorio.android.Authentication.LoginActivityTest.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zalnorio.android.Authentication.Onboarding.OnboardActivity;
import com.zalnorio.android.ClinicTestBase;
import com.zalnorio.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ForgotPasswordFragmentTest extends ClinicTestBase {

    /** The sheet's view once the screen has shown it. */
    static View sheet(FragmentActivity activity) {
        // Idling runs the pending fragment transaction so the sheet exists and has a view; the
        // sheet is taken as the first fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().getFragments().get(0).getView();
    }

    /** Opens the sheet from the login screen's forgot-password link. */
    private static View openFromLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgotPasswordTextView).performClick();
        return sheet(login);
    }

    private static void remind(View sheet, String typed) {
        ((EditText) sheet.findViewById(R.id.gsmInputForgotPass)).setText(typed);
        sheet.findViewById(R.id.btnRemindPasswd).performClick();
    }

    @Test
    public void knownNumberGetsTheServersMessageAndReturnsToOnboarding() {
        View sheet = openFromLogin();
        // Ten raw digits come back as (532) 111-22-33, so the field formats text as it is set.
        remind(sheet, "5321112233");
        assertEquals("(532) 111-22-33", ((EditText) sheet.findViewById(R.id.gsmInputForgotPass)).getText().toString());

        // The server's message writes the number with a leading 0.
        awaitToast("Giriş bilgileriniz 05321112233 numarasına SMS ile gönderildi.");
        awaitStarted(OnboardActivity.class);
    }

    @Test
    public void anAnswerAfterTheSheetIsClosedStillReturnsToOnboarding() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgotPasswordTextView).performClick();
        remind(sheet(login), "5321112233");
        ((DialogFragment) login.getSupportFragmentManager().getFragments().get(0)).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        awaitToast("Giriş bilgileriniz 05321112233 numarasına SMS ile gönderildi.");
        awaitStarted(OnboardActivity.class);
    }

    @Test
    public void emptyShortAndNonMobileNumbersAreRefused() {
        View sheet = openFromLogin();
        // Empty gives icheck_gsm, nine digits give ivalid_gsm, and eleven digits starting with 0
        // give iformat_gsm; each toast is read at once without waiting, and the count of 3 shows
        // one toast per tap.
        remind(sheet, "");
        assertEquals(context.getString(R.string.icheck_gsm), ShadowToast.getTextOfLatestToast());
        remind(sheet, "532111223");
        assertEquals(context.getString(R.string.ivalid_gsm), ShadowToast.getTextOfLatestToast());
        remind(sheet, "05321112233");
        assertEquals(context.getString(R.string.iformat_gsm), ShadowToast.getTextOfLatestToast());
        assertEquals(3, ShadowToast.shownToastCount());
    }
}
