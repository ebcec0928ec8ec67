/*
 * Sign-up screen that loads the contracts a new user must accept, collects name, email and GSM
 * number, and sends them to create an account. onCreate binds the views, wires the buttons and
 * requests the contracts. It also starts the accepted-id list and masks the number field. The
 * contracts reply sets the count of contracts that must be accepted and fills the list, and
 * checkbox taps keep acceptedContracts in step. signUp runs the emptiness and format checks, then
 * sends the request. Error 0 opens login, code 11 offers the forgot-password sheet for the used
 * number, and anything else shows a generic error.
 */
package com.zalnorio.android.Authentication;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnorio.android.Adapters.ContractsAdapter;
import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Helpers.AppConst;
import com.zalnorio.android.Helpers.WebViewShowerActivity;
import com.zalnorio.android.Models.Response.SignUp.ContractsRoot;
import com.zalnorio.android.Models.Response.SignUp.SignUp;
import com.zalnorio.android.R;
import com.zalnorio.android.ServiceLayer.RestMethods;
import com.google.android.material.button.MaterialButton;
import com.vicmikhailau.maskededittext.MaskedWatcher;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignUpActivity extends BaseActivity implements ContractsAdapter.ContractTitleClick, ContractsAdapter.ContractCheckBoxClick {

   private TextView loginHeaderTV;
   private EditText gsmEdt, emailEdt, firstAndLastNameEdt;
   private MaterialButton signUpMaterialBtn;
   private RecyclerView contractsRecV;
   /**
    * Ids of the checked contracts, parsed from each box's tag and kept free of duplicates; its
    * size is compared with the server's contract count.
    */
   private ArrayList<Integer> acceptedContracts;
   /**
    * Stays -1 until the contracts arrive, so sign-up is refused until they have been loaded.
    */
   private int contractSizeComingFromServer = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAppTheme();
        setContentView(R.layout.activity_sign_up);
        initializeUIElements();
        setOnClickListeners();
        // The request is asynchronous and its callback runs later on the main thread, so the list
        // created below exists before any reply or checkbox tap arrives.
        getContracts();

        acceptedContracts = new ArrayList<>();

        // The same shared mask is stripped again in signUp, so only raw digits are sent.
        final MaskedWatcher gsmMask = new MaskedWatcher(BaseActivity.mask, gsmEdt);
        gsmEdt.addTextChangedListener(gsmMask);
    }

    private void setOnClickListeners() {
        signUpMaterialBtn.setOnClickListener(view -> signUp());

        loginHeaderTV.setOnClickListener(v -> {
            startActivity(new Intent(this, LoginActivity.class));
        });
    }

    private void initializeUIElements() {
        signUpMaterialBtn = findViewById(R.id.btnSignUp);
        loginHeaderTV = findViewById(R.id.loginHeaderTV);
        contractsRecV = findViewById(R.id.contractsRecV);
        emailEdt = findViewById(R.id.email);
        firstAndLastNameEdt = findViewById(R.id.nameAndLastName);
        gsmEdt = findViewById(R.id.gsm);

        contractsRecV.setHasFixedSize(true);
    }

    private void getContracts(){
        RestMethods restMethods = prepareRetroFit();

        // Requests the "register" contract set; onFailure only logs, which leaves the count at -1
        // and keeps sign-up refused.
        restMethods.getContracts("register").enqueue(new Callback<ContractsRoot>() {
            @Override
            public void onResponse(Call<ContractsRoot> call, Response<ContractsRoot> response) {
                ContractsRoot contractsRoot = response.body();
                if (contractsRoot == null) return;

                // Stores how many contracts must be accepted; a null body leaves the list empty
                // and the count at -1.
                contractSizeComingFromServer = contractsRoot.data.size();

                // The adapter reports title taps and checkbox taps back to this activity through
                // its two interfaces.
                ContractsAdapter adapter = new ContractsAdapter(SignUpActivity.this, SignUpActivity.this, contractsRoot);
                contractsRecV.setLayoutManager(new LinearLayoutManager(SignUpActivity.this, LinearLayoutManager.VERTICAL, false));
                contractsRecV.setAdapter(adapter);
            }

            @Override
            public void onFailure(Call<ContractsRoot> call, Throwable t) {
                Log.d("", "error catched at getContracts: " + t);
            }
        });
    }

    private void signUp(){
        // Emptiness checks run before the format and contract checks; the first failing check
        // shows its toast and no request is sent.
        if (!checkRegisterInfoEmptiness() || !checkInputValidation()) return;

        // Every path in the callback below hides this progress bar again.
        showProgressBar(SignUpActivity.this);

        RestMethods restMethods = prepareRetroFit();
            // Sends the trimmed name and email, the number without mask characters, fixed type and
            // platform values, the "register" action and the accepted contract ids.
            restMethods.createUser(firstAndLastNameEdt.getText().toString().trim(), mask.formatString(gsmEdt
                .getText().toString()).getUnMaskedString(), emailEdt.getText().toString().trim(),
                    "normal", "android", "android", "register", acceptedContracts).enqueue(new Callback<SignUp>() {

            @Override
            public void onResponse(Call<SignUp> call, Response<SignUp> response) {
                SignUp signUpResponse = response.body();
                BaseActivity.hideProgressBar();
                // An error status leaves no body; it gets the same message as a failed request.
                if (signUpResponse == null) {
                    Toast.makeText(SignUpActivity.this, getString(R.string.error_signup), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Error 0 opens login without finishing this screen, so back returns here; code 11
                // shows the used-phone alert, and any other code shows the generic error.
                if (signUpResponse.getError() == 0){
                    Toast.makeText(SignUpActivity.this, getString(R.string.register_success), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(SignUpActivity.this, LoginActivity.class);
                    startActivity(intent);
                }

                else if (signUpResponse.getError() == 11)
                    showInfoAlert();
                else
                    Toast.makeText(SignUpActivity.this, getString(R.string.error_signup), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<SignUp> call, Throwable t) {
                BaseActivity.hideProgressBar();
                Toast.makeText(SignUpActivity.this, getString(R.string.error_signup), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showInfoAlert(){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(SignUpActivity.this);
        alertBuilder.setMessage(getString(R.string.error_used_phone));

        alertBuilder.setCancelable(true);

        alertBuilder.setPositiveButton(
                getString(R.string.ok),
                (dialog, id) -> dialog.cancel());

        // The negative button opens the forgot-password sheet with the number from this form
        // already filled in.
        alertBuilder.setNegativeButton(
                getString(R.string.forgotpassword),
                (dialog, id) -> {
                    ForgotPasswordFragment forgotPasswordFragment = new ForgotPasswordFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("forgottenAccountGSM", gsmEdt.getText().toString());
                    forgotPasswordFragment.setArguments(bundle);
                    forgotPasswordFragment.show(getSupportFragmentManager(), "");
                });

        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    private boolean checkRegisterInfoEmptiness(){
        if (inputValidator.checkInputEmptiness(firstAndLastNameEdt)){
            Toast.makeText(SignUpActivity.this, getString(R.string.icheck_fullname), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (inputValidator.checkInputEmptiness(emailEdt)){
            Toast.makeText(SignUpActivity.this, getString(R.string.icheck_email), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (inputValidator.checkInputEmptiness(gsmEdt)){
            Toast.makeText(SignUpActivity.this, getString(R.string.icheck_gsm), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private boolean checkInputValidation(){
        // The GSM message is fetched first, but it is shown only after the email check has passed.
        String gsmErrorLabel = inputValidator.getErrorMessageForGSM(gsmEdt, SignUpActivity.this);

        if (!inputValidator.isValidEmail(emailEdt)){
            Toast.makeText(SignUpActivity.this, getString(R.string.ivalid_email), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!gsmErrorLabel.equals("")){
            Toast.makeText(SignUpActivity.this, gsmErrorLabel, Toast.LENGTH_SHORT).show();
            return false;
        }

        // Requires one accepted id per contract. With 3 contracts, 3 checked ids pass and 2 fail;
        // while the count is still -1, no list size can match.
        if (acceptedContracts.size() != contractSizeComingFromServer){
            Toast.makeText(SignUpActivity.this, getString(R.string.ivalid_contract), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public void contractItemClick(String contractID) {
        Intent intent = new Intent(this, WebViewShowerActivity.class);
        // Builds the contract page on the current base URL, so the server-switch setting also
        // decides where the page comes from.
        intent.putExtra("contractURL", AppConst.baseURL + "?s=login&t=openContracts&id="+contractID);
        startActivity(intent);
    }

    @Override
    public void contractCheckBoxClick(String id, CheckedTextView checkedTextView) {
        // The handler flips the box itself. The tag holds the contract id as text and must parse
        // as an integer.
        if (checkedTextView.isChecked()){
            checkedTextView.setChecked(false);
            // Integer.valueOf makes remove match the id value rather than treat it as a list
            // position.
            acceptedContracts.remove(Integer.valueOf(checkedTextView.getTag().toString()));
        } else {
            checkedTextView.setChecked(true);

            // check if acceptedContracts already contains the current id(It's already been added a while ago.)
            if (!acceptedContracts.contains(Integer.valueOf(checkedTextView.getTag().toString())))
                acceptedContracts.add(Integer.valueOf(checkedTextView.getTag().toString()));
        }

        // Logs the whole list after each tap.
        Log.d("", "acceptedContracts: " + acceptedContracts.toString());
    }
}
