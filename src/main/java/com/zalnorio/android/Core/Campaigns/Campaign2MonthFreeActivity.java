/*
 * Presents a referral campaign and marks it as seen in the "Campaign" preferences file. It shows
 * the promotion text with parts in green and lets the user share a fixed message plus the campaign
 * URL through any app picked from a chooser. Each share logs a Firebase event named after its
 * channel. Sending a referral first passes checkInput, then posts the full name and unmasked phone
 * number through Retrofit. On suc == 1 it clears both fields and shows a confirmation dialog; any
 * other outcome shows a failure toast. The progress bar shown before the call is hidden on every
 * outcome.
 */
package com.zalnorio.android.Core.Campaigns;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zalnorio.android.Core.Account.AccountActivity;
import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Helpers.AppConst;
import com.zalnorio.android.Models.Response.BaseResponse;
import com.zalnorio.android.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.vicmikhailau.maskededittext.MaskedWatcher;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Campaign2MonthFreeActivity extends AppCompatActivity {

    /**
     * GSM holds the phone number with mask formatting applied as the user types; fullName holds
     * the referred person's name.
     */
    private EditText GSM, fullName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaign2_month_free);

        // Runs on every creation, so the flag is set as soon as the screen opens, even if nothing
        // is sent.
        setIsCampaignShowed();

        final TextView tvPromotionInfo = findViewById(R.id.tvPromotionInfo);
        TextView tvShowPromotionCondition = findViewById(R.id.tvShowPromotionCondition);

        Button btnSendPromotion = findViewById(R.id.btnSendPromotion);

        final ImageView btnSharePromoteViaMail = findViewById(R.id.btnSharePromoteViaMail);
        final ImageView btnSharePromoteViaLinkedIn = findViewById(R.id.btnSharePromoteViaLinkedIn);
        final ImageView btnSharePromoteViaFacebook = findViewById(R.id.btnSharePromoteViaFacebook);
        final ImageView btnSharePromoteViaWhatsApp = findViewById(R.id.btnSharePromoteViaWhatsApp);
        final ImageView btnBack = findViewById(R.id.btnBackToAccountActivity);

        fullName = findViewById(R.id.edtCampaignFullName);
        GSM = findViewById(R.id.edtCampaignGSM);

        // The same shared BaseActivity.mask is used again in sendPromotionCodeToDatabase to strip
        // the formatting before sending.
        MaskedWatcher maskedWatcher = new MaskedWatcher(BaseActivity.mask, GSM);
        GSM.addTextChangedListener(maskedWatcher);

        // Back starts AccountActivity as a new screen instead of finishing this one.
        btnBack.setOnClickListener(view ->
                startActivity(new Intent(this, AccountActivity.class)));

        String promotionInfo = "ZalnoRio'a ihtiyacı olduğunu düşündüğünüz klinik ya da hekime önerin,\n" +
                "hem siz 2 ay ücretsiz kullanın, hem de önerdiğiniz kişiler %15 indirim kazansın.";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        SpannableString spannablePromotionInfo = new SpannableString(promotionInfo);
        // The span offsets 78–100 and 109–150 are character positions in promotionInfo. Changing
        // the wording moves the green highlighting, and an end offset past the text length makes
        // setSpan throw.
        spannablePromotionInfo.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(this, R.color.pGreen)), 78, 100, 0);
        spannablePromotionInfo.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(this, R.color.pGreen)), 109, 150, 0);
        spannableStringBuilder.append(spannablePromotionInfo);

        // BufferType.SPANNABLE keeps the color spans when the text is set.
        tvPromotionInfo.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);

        // The suffix is appended to "tmfc_shared_via", so the WhatsApp button logs the event
        // "tmfc_shared_via_whatsapp".
        btnSharePromoteViaFacebook.setOnClickListener((View v) -> sharePromotionCode("_facebook"));
        btnSharePromoteViaWhatsApp.setOnClickListener((View v) -> sharePromotionCode("_whatsapp"));
        btnSharePromoteViaLinkedIn.setOnClickListener((View v) -> sharePromotionCode("_linkedin"));
        btnSharePromoteViaMail.setOnClickListener((View v) -> sharePromotionCode("_mail"));
        btnSendPromotion.setOnClickListener((View v) -> sendPromotionCodeToDatabase());

        // Tapping the conditions text opens CampaignBottomSheetDialog, which loads the campaign
        // details page in a WebView.
        tvShowPromotionCondition.setOnClickListener((View v) -> {
            BottomSheetDialogFragment bottomSheetDialogFragment = new CampaignBottomSheetDialog();
            bottomSheetDialogFragment.show(getSupportFragmentManager(), "");
        });
    }

    /**
     * Writes "isCampaignOpened" into the "Campaign" preferences file. CampaignActivity writes its
     * own key, "isCampaignTableViewOpened", into the same file. apply() saves in the background
     * without blocking the UI.
     */
    private void setIsCampaignShowed(){
        SharedPreferences sharedPreferences = getSharedPreferences("Campaign", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isCampaignOpened" ,true);
        editor.apply();
    }

    /**
     * Builds a plain-text ACTION_SEND whose text is the campaign string followed by a space and
     * AppConst.campaignURL. The chooser has no title, and the event is logged before the chooser
     * opens, whether or not the user completes the share.
     */
    private void sharePromotionCode(String to) {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.campaing_two_months_free) + " " + AppConst.campaignURL);
        sharingIntent.setType("text/plain");

        Bundle bundle = new Bundle();

        // The event carries the current user ID and workplace number from AppConst.
        bundle.putString("userId", AppConst.userID);
        bundle.putString("workplaceno", AppConst.workplaceNo);

        BaseActivity.getFirebaseInstance(this).logEvent("tmfc_shared_via"+ to, bundle);

        startActivity(Intent.createChooser(sharingIntent, null));
    }

    private void sendPromotionCodeToDatabase() {

        if (checkInput()) {
            BaseActivity.showProgressBar(this);

            // getUnMaskedString removes the mask's formatting characters, so the server receives
            // the bare number. On Android, Retrofit delivers onResponse and onFailure on the main
            // thread, which lets them touch views and show toasts.
            BaseActivity.prepareRetroFit().shareCampaign(BaseActivity.getDefaultParams(), fullName.getText().toString(), BaseActivity.mask.formatString(GSM.getText().toString()).getUnMaskedString()).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(@NonNull Call<BaseResponse> call, @NonNull Response<BaseResponse> response) {
                    BaseResponse result = response.body();

                    // On success the progress bar is hidden inside showAlertDialog. A null body or
                    // a suc other than 1 hides it and shows the same message as a failed call.
                    if (null != result) {
                        if (result.suc == 1) {

                            // The "tmfc_sent" event is logged with no parameters, only after the
                            // server reports suc == 1.
                            BaseActivity.getFirebaseInstance(Campaign2MonthFreeActivity.this.getApplicationContext()).logEvent("tmfc_sent", null);

                            // Clearing both fields after success means a second tap fails
                            // checkInput instead of resending the same referral.
                            fullName.setText("");
                            GSM.setText("");

                            showAlertDialog();
                            return;
                        }
                    }
                    BaseActivity.hideProgressBar();
                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.login_failure), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(@NonNull Call<BaseResponse> call, @NonNull Throwable t) {
                    BaseActivity.hideProgressBar();
                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.login_failure), Toast.LENGTH_SHORT).show();
                    // Network or conversion errors end here; the message is only logged, and the
                    // user sees the same generic toast.
                    Log.d("", "" + t.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * Hides the progress bar just before showing the dialog; the OK button only dismisses it and
     * leaves the user on this screen.
     */
    private void showAlertDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setMessage("Davetiniz iletilmiştir.");
        alertBuilder.setPositiveButton(getString(R.string.ok), (DialogInterface dialog, int which) -> {
            dialog.dismiss();
        });
        AlertDialog alertDialogBox = alertBuilder.create();
        BaseActivity.hideProgressBar();
        alertDialogBox.show();
    }

    /**
     * An empty string from getErrorMessageForGSM means the phone is valid. The name check runs
     * first, so at most one toast appears per tap, and false blocks the network call.
     */
    private boolean checkInput() {
        String errorInfoMessage = BaseActivity.inputValidator.getErrorMessageForGSM(GSM, this);
        if (BaseActivity.inputValidator.checkInputEmptiness(fullName)) {
            Toast.makeText(this, getString(R.string.icheck_fullname), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!errorInfoMessage.equals("")) {
            Toast.makeText(this, errorInfoMessage, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
