/*
 * Robolectric tests of the campaign screens against a running server. An ended campaign is listed
 * with a warning prefix but refused, and the patient list then neither badges the profile tab nor
 * opens the referral screen. The referral screen builds a share link, shows its terms in a WebView
 * and checks its form step by step. The terms page is fetched directly to read the invitation
 * count before and after a send, and a final test covers a send the server refuses.
 */
package com.zalnorio.android.Core.Campaigns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zalnorio.android.Authentication.LoginActivity;
import com.zalnorio.android.Core.Patient.PatientListActivity;
import com.zalnorio.android.Helpers.AppConst;
import com.zalnorio.android.R;
import com.zalnorio.android.ScreenTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;

public class CampaignsTest extends ScreenTestBase {

    /**
     * Downloads the whole page as UTF-8 text. It is used on the WebView's last loaded URL, because
     * Robolectric does not render the page.
     */
    private static String page(String url) throws Exception {
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void endedCampaignIsRefusedAndThePatientListShowsNoBadgeOrPopUp() throws Exception {
        CampaignActivity campaigns = Robolectric.buildActivity(CampaignActivity.class).setup().get();
        View offer = row(campaigns.findViewById(R.id.recVCampaings), 0);
        // The title of the ended campaign carries the inactive prefix in brackets.
        assertEquals("[Bu kampanya aktif değildir !] 2 ay ücretsiz Dental Bulut üyeliği kazanmak ister misiniz ?", text(offer, R.id.simpleItemTitle));
        offer.findViewById(R.id.simpleItemTitle).performClick();
        assertEquals("Bu kampanya şu an aktif değildir !", ShadowToast.getTextOfLatestToast());
        // Tapping the ended campaign only shows a toast; no activity is started.
        assertNull(shadowOf(campaigns).getNextStartedActivity());

        signIn();
        PatientListActivity patients = Robolectric.buildActivity(PatientListActivity.class).setup().get();
        BottomNavigationView bar = patients.findViewById(R.id.bottomNavigationBarPatient);
        assertFalse(bar.getBadge(R.id.profile).isVisible());
        awaitServer();
        // Drains every activity the patient list started and checks that none of them is the
        // referral screen. The loop ends when getNextStartedActivity yields null.
        for (Intent started; (started = shadowOf(patients).getNextStartedActivity()) != null; ) {
            assertNotEquals(Campaign2MonthFreeActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void referralScreenSharesTheClinicsLinkShowsTheTermsAndSendsAnInvitation() throws Exception {
        // The workplace number is cleared so that the sign-in goes through the login form with the
        // fields typed below.
        AppConst.workplaceNo = "";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.workplaceNo)).setText(WORKPLACE);
        ((EditText) login.findViewById(R.id.userName)).setText(USER);
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        awaitStarted(PatientListActivity.class);

        Campaign2MonthFreeActivity referral = Robolectric.buildActivity(Campaign2MonthFreeActivity.class).setup().get();
        // Opening the referral screen stores isCampaignOpened as true in the "Campaign"
        // preferences.
        assertTrue(context.getSharedPreferences("Campaign", Context.MODE_PRIVATE).getBoolean("isCampaignOpened", false));
        Spanned offer = (Spanned) ((TextView) referral.findViewById(R.id.tvPromotionInfo)).getText();
        StringBuilder green = new StringBuilder();
        // Collects the text under each ForegroundColorSpan in span order, with '|' after each, so
        // two colored phrases give "first|second|".
        for (Object span : offer.getSpans(0, offer.length(), ForegroundColorSpan.class)) green.append(offer, offer.getSpanStart(span), offer.getSpanEnd(span)).append('|');
        assertEquals("2 ay ücretsiz kullanın|önerdiğiniz kişiler %15 indirim kazansın.|", green.toString());

        referral.findViewById(R.id.btnSharePromoteViaWhatsApp).performClick();
        // The share button starts a chooser that wraps the actual share intent in EXTRA_INTENT.
        Intent chooser = shadowOf(referral).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the campaign string, a space, then the clinic link with its utm query
        // parameters.
        assertEquals(referral.getString(R.string.campaing_two_months_free) + " https://clinic-cloud.example/?utm_campaign=referal&utm_source=android&utm_medium=40213",
                share.getStringExtra(Intent.EXTRA_TEXT));

        referral.findViewById(R.id.tvShowPromotionCondition).performClick();
        // Idling the main looper commits the bottom sheet, so it is the first fragment in the
        // manager.
        shadowOf(Looper.getMainLooper()).idle();
        CampaignBottomSheetDialog terms = (CampaignBottomSheetDialog) referral.getSupportFragmentManager().getFragments().get(0);
        String termsPage = page(shadowOf((WebView) terms.getView().findViewById(R.id.campaignDetailsWV)).getLastLoadedUrl());
        assertTrue(termsPage.contains("2 ay ücretsiz Dental Bulut üyeliği") && termsPage.contains("Sona erdi"));
        // The surrounding .* patterns are replaced, so only the digits after the invitation cell
        // remain; a cell holding 3 yields 3.
        int invitations = Integer.parseInt(termsPage.replaceAll(".*Gönderdiğiniz davet</th><td>(\\d+).*", "$1"));

        EditText name = referral.findViewById(R.id.edtCampaignFullName), gsm = referral.findViewById(R.id.edtCampaignGSM);
        referral.findViewById(R.id.btnSendPromotion).performClick();
        // The form checks the name first, then the length of the number, then its leading 5, as
        // the three toasts show in turn.
        assertEquals("Lütfen ad soyad girin.", ShadowToast.getTextOfLatestToast());
        name.setText("Selin Aydemir");
        gsm.setText("412123");
        referral.findViewById(R.id.btnSendPromotion).performClick();
        assertEquals("Geçerli bir telefon numarası girin.", ShadowToast.getTextOfLatestToast());
        gsm.setText("4121234567");
        referral.findViewById(R.id.btnSendPromotion).performClick();
        assertEquals("Telefon numarası 5 ile başlamalıdır.", ShadowToast.getTextOfLatestToast());
        gsm.setText("5339876543");
        // The number field formats ten typed digits as (533) 987-65-43.
        assertEquals("(533) 987-65-43", gsm.getText().toString());
        referral.findViewById(R.id.btnSendPromotion).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // A successful send shows an alert and clears the name field.
        assertEquals("", name.getText().toString());
        // Reloading the terms page shows the invitation count one higher than before the send.
        assertTrue(page(shadowOf((WebView) terms.getView().findViewById(R.id.campaignDetailsWV)).getLastLoadedUrl())
                .contains("Gönderdiğiniz davet</th><td>" + (invitations + 1) + "<"));
    }

    @Test
    public void aRefusedInvitationHidesTheProgressAndSaysSo() throws Exception {
        signIn();
        // The invitation request is answered with status 500 for this test.
        answer("s=announcement&t=sendCampaignSMS", 500, "");
        Campaign2MonthFreeActivity referral = Robolectric.buildActivity(Campaign2MonthFreeActivity.class).setup().get();
        ((EditText) referral.findViewById(R.id.edtCampaignFullName)).setText("Selin Aydemir");
        ((EditText) referral.findViewById(R.id.edtCampaignGSM)).setText("5339876543");
        referral.findViewById(R.id.btnSendPromotion).performClick();
        // A progress dialog is showing while the request is pending.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        await(() -> referral.getString(R.string.login_failure).equals(ShadowToast.getTextOfLatestToast()));
        // On failure the progress dialog is dismissed, a toast appears, and the typed name is
        // kept.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Selin Aydemir", ((EditText) referral.findViewById(R.id.edtCampaignFullName)).getText().toString());
    }
}
