/*
 * Robolectric tests of the sign-up screen, which lists contracts loaded from the server in a
 * RecyclerView. openSignUp waits for the adapter, expects three contracts and lays the list out so
 * row holders exist; row then finds a view inside a bound row. Tests tap contract texts and check
 * boxes, fill the form and tap sign-up, then check toasts, started activities or the dialog shown
 * for a used phone. They cover opening a contract page and registering, each local refusal, an
 * HTTP error, and the used-phone path that hands the number to the forgot-password sheet.
 */
package com.zalnorio.android.Authentication;

import static com.zalnorio.android.Authentication.LoginActivityTest.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnorio.android.ClinicTestBase;
import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Helpers.AppConst;
import com.zalnorio.android.Helpers.WebViewShowerActivity;
import com.zalnorio.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SignUpActivityTest extends ClinicTestBase {

    /**
     * Set by openSignUp, which each test calls first.
     */
    private SignUpActivity signUp;

    /** Opens sign-up and waits for the server's contracts (three of type register) to be listed. */
    private RecyclerView openSignUp() {
        signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        RecyclerView contracts = signUp.findViewById(R.id.contractsRecV);
        // The adapter is set only when the contracts reply arrives, so its presence marks the load
        // as done.
        await(() -> contracts.getAdapter() != null);
        assertEquals(3, contracts.getAdapter().getItemCount());
        // Without this layout pass findViewHolderForAdapterPosition has no bound holders and row
        // gets null.
        layOut(contracts);
        return contracts;
    }

    private static View row(RecyclerView contracts, int position, int id) {
        return contracts.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private void fill(String name, String email, String gsm) {
        ((EditText) signUp.findViewById(R.id.nameAndLastName)).setText(name);
        ((EditText) signUp.findViewById(R.id.email)).setText(email);
        ((EditText) signUp.findViewById(R.id.gsm)).setText(gsm);
        signUp.findViewById(R.id.btnSignUp).performClick();
    }

    private void acceptAllAndSignUp(RecyclerView contracts, String gsm) {
        // Taps the check box on all three rows so every contract is accepted.
        for (int i = 0; i < 3; i++) row(contracts, i, R.id.contractsCtv).performClick();
        fill("Deniz Kaya", "deniz.kaya@ornek.com", gsm);
    }

    @Test
    public void contractPageOpensAndANewAccountLeadsToLogin() {
        RecyclerView contracts = openSignUp();
        row(contracts, 0, R.id.contractTv).performClick();
        Intent page = shadowOf(signUp).getNextStartedActivity();
        // The tapped row's contract id, 1, is appended to the base URL, and the page activity
        // loads exactly that URL.
        assertEquals(AppConst.baseURL + "?s=login&t=openContracts&id=1", page.getStringExtra("contractURL"));
        WebView web = Robolectric.buildActivity(WebViewShowerActivity.class, page).setup().get().findViewById(R.id.webViewShower);
        assertEquals(page.getStringExtra("contractURL"), shadowOf(web).getLastLoadedUrl());

        // A fresh phone each run keeps the number unregistered: a nanoTime ending in 12345678
        // gives 5512345678, and floorMod keeps the eight digits non-negative.
        acceptAllAndSignUp(contracts, String.format("55%08d", Math.floorMod(System.nanoTime(), 100000000L)));
        awaitToast(signUp.getString(R.string.register_success));
        awaitStarted(LoginActivity.class);
    }

    @Test
    public void eachMissingOrInvalidFieldAndAnUnacceptedContractIsRefused() {
        RecyclerView contracts = openSignUp();
        // Presence is checked before validity: name, email and phone must be filled first, and
        // only then is the email format, then the phone length, checked; "deniz@ornek" passes the
        // presence step but fails once a phone is given.
        fill("", "", "");
        assertEquals(signUp.getString(R.string.icheck_fullname), ShadowToast.getTextOfLatestToast());
        fill("Deniz Kaya", " ", "");
        assertEquals(signUp.getString(R.string.icheck_email), ShadowToast.getTextOfLatestToast());
        fill("Deniz Kaya", "deniz@ornek", "");
        assertEquals(signUp.getString(R.string.icheck_gsm), ShadowToast.getTextOfLatestToast());
        fill("Deniz Kaya", "deniz@ornek", "532111");
        assertEquals(signUp.getString(R.string.ivalid_email), ShadowToast.getTextOfLatestToast());
        fill("Deniz Kaya", "deniz@ornek.com", "532111");
        assertEquals(signUp.getString(R.string.ivalid_gsm), ShadowToast.getTextOfLatestToast());

        // The first check box is tapped twice, which unchecks it again, so one contract stays
        // unaccepted while the form itself is valid.
        row(contracts, 0, R.id.contractsCtv).performClick();
        row(contracts, 0, R.id.contractsCtv).performClick();
        row(contracts, 1, R.id.contractsCtv).performClick();
        row(contracts, 2, R.id.contractsCtv).performClick();
        fill("Deniz Kaya", "deniz@ornek.com", "5329876543");
        assertEquals(signUp.getString(R.string.ivalid_contract), ShadowToast.getTextOfLatestToast());
        // Six refusals and six toasts: none of these taps reached the server.
        assertEquals(6, ShadowToast.shownToastCount());
    }

    @Test
    public void anErrorStatusEndsTheWaitWithAMessage() throws Exception {
        RecyclerView contracts = openSignUp();
        // The interceptor is installed after the contracts have loaded, so only the sign-up
        // request gets the 500.
        intercept(LoginActivityTest.ERROR_STATUS);
        acceptAllAndSignUp(contracts, "5329876543");
        awaitToast(signUp.getString(R.string.error_signup));
        assertFalse(BaseActivity.progressBar.isShowing());
    }

    @Test
    public void usedPhoneOffersTheForgotPasswordSheetWithTheNumber() {
        // This number is already registered on the server, the one the forgot-password tests use,
        // so the reply is the used-phone case.
        acceptAllAndSignUp(openSignUp(), "5321112233");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog used = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(signUp.getString(R.string.error_used_phone), shadowOf(used).getMessage());

        // The dialog's negative button opens the forgot-password sheet with the number already
        // filled in and formatted.
        used.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        EditText gsm = ForgotPasswordFragmentTest.sheet(signUp).findViewById(R.id.gsmInputForgotPass);
        assertEquals("(532) 111-22-33", gsm.getText().toString());
    }
}
