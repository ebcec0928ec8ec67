/*
 * Bottom sheet that takes a GSM number, validates it and asks the server to send a password
 * reminder for it. onCreateView attaches the shared mask to the number field, prefills it from the
 * "forgottenAccountGSM" argument when one is passed, and points the button at remindPassword.
 * remindPassword runs checkInput first and then sends the number with the mask removed. A success
 * reply shows the server's message and opens OnboardActivity, and a failed request shows the
 * generic service error.
 */
package com.zalnorio.android.Authentication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zalnorio.android.Authentication.Onboarding.OnboardActivity;
import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Helpers.AppConst;
import com.zalnorio.android.Models.Response.ForgotPssword.ForgotPassword;
import com.zalnorio.android.R;
import com.zalnorio.android.ServiceLayer.RestMethods;
import com.zalnorio.android.ServiceLayer.RetrofitFactory;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.vicmikhailau.maskededittext.MaskedWatcher;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordFragment extends BottomSheetDialogFragment {

    /**
     * Set in onCreateView and read by checkInput and remindPassword, so both rely on the view
     * having been created.
     */
    private TextInputEditText gsmInputEdt;

    public ForgotPasswordFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_forgotpassword, container, false);

        gsmInputEdt = root.findViewById(R.id.gsmInputForgotPass);
        MaterialButton btnRemindPasswd = root.findViewById(R.id.btnRemindPasswd);

        // Formats typed digits with the shared BaseActivity mask; remindPassword strips the same
        // mask so only the raw digits are sent.
        final MaskedWatcher gsmMask = new MaskedWatcher(BaseActivity.mask, gsmInputEdt);
        gsmInputEdt.addTextChangedListener(gsmMask);

        btnRemindPasswd.setOnClickListener(v -> {
            remindPassword();
        });

        Bundle bundle = this.getArguments();
        if (bundle != null){
            // Only a non-null value replaces the field text; SignUpActivity's used-phone alert
            // passes the number as typed, still masked.
            if (bundle.getString("forgottenAccountGSM") != null){
                gsmInputEdt.setText(bundle.getString("forgottenAccountGSM", ""));
            }
        }

        return root;
    }

    private boolean checkInput(){
        // The validator returns an empty string when the number passes; any other text is the
        // message shown to the user.
        String errorLabel = BaseActivity.inputValidator.getErrorMessageForGSM(gsmInputEdt, getContext());
        if (!errorLabel.equals("")){
            Toast.makeText(getContext(), errorLabel, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private void remindPassword(){
        if (!checkInput()) return;

        // The screen under the sheet answers, so the answer still shows after the sheet is dismissed.
        final Context context = requireActivity();
        // Builds a new service from RetrofitFactory on each tap; the request carries the
        // "reminder" action and the unmasked number.
        RestMethods restMethods = RetrofitFactory.getRetrofit().create(RestMethods.class);
        restMethods.remindPassword("reminder", BaseActivity.mask.formatString(gsmInputEdt.getText().toString())
                .getUnMaskedString()).enqueue(new Callback<ForgotPassword>() {

            @Override
            public void onResponse(Call<ForgotPassword> call, Response<ForgotPassword> response) {
                ForgotPassword res = response.body();

                // A null body or a nonzero error code gives no toast and no navigation, so the
                // sheet stays silent in that case.
                if (res != null && res.error == 0){
                    Toast.makeText(context, ""+res.message , Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, OnboardActivity.class);
                    context.startActivity(intent);
                }
            }

            @Override
            public void onFailure(Call<ForgotPassword> call, Throwable t) {
                // Transport failures show the shared AppConst error text instead of any server
                // message.
                Toast.makeText(context, AppConst.serviceBasedErrorMessage , Toast.LENGTH_SHORT).show();
            }
        });
    }
}
