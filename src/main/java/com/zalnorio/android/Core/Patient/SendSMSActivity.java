/*
 * Sends a text message typed by the user to one patient through the server. onCreate reads the
 * patient id and GSM number from the launching intent and binds them into the send button's
 * listener. sendMessage posts them with the message text. When the server reports no error, it
 * logs an analytics event, shows the server's message and opens the patient list.
 */
package com.zalnorio.android.Core.Patient;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Models.Response.BaseResponse3;
import com.zalnorio.android.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendSMSActivity extends BaseActivity
{
    private TextInputEditText edtMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_smsactivity);

        edtMessage = findViewById(R.id.edtMessage);

        final MaterialButton btnSendMessage = findViewById(R.id.btnSendMessage);

        final Intent intent = getIntent();
        if(intent != null)
        {
            final String patiendID = intent.getStringExtra("patientID");
            final String patientGSM = intent.getStringExtra("patientGSM");

            // The click is ignored when either the id or the number is an empty string, so no
            // request goes out for them.
            btnSendMessage.setOnClickListener(v -> {
                // Patient ID and GSM are not empty
                if(!patiendID.equals("") && !patientGSM.equals(""))
                    sendMessage(patiendID, patientGSM);
            });
        }
    }

    private void sendMessage(String patiendID, String patiendGSM)
    {
        showProgressBar(this);

        // The message text is read when the request is built, so it is whatever is in the box at
        // the moment of the click.
        Call<BaseResponse3> call = prepareRetroFit().sendSMSToPatient(getDefaultParams(), patiendID, patiendGSM, edtMessage.getText().toString());

        call.enqueue(new Callback<BaseResponse3>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse3> call, @NonNull Response<BaseResponse3> response) {

                BaseResponse3 body = response.body();
                // The progress bar is hidden before the body is checked, so it closes on every
                // response, including error ones.
                hideProgressBar();
                if (body != null) {
                    // Only a body with err false counts as sent; an error flag or an empty body
                    // leaves the screen open with no message shown.
                    if (!body.err) {
                        getFirebaseInstance(SendSMSActivity.this).logEvent("sms_sent_to_patient", null);

                        // The toast shows the server's own message text instead of a local string.
                        Toast.makeText(SendSMSActivity.this, body.message, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(SendSMSActivity.this, PatientListActivity.class);
                        startActivity(intent);
                    }
                }
            }
            @Override
            public void onFailure(@NonNull Call<BaseResponse3> call, @NonNull Throwable t) {
                hideProgressBar();
                Log.d("error", "error catched at sendMessage: ", t);
                // A network failure keeps the user on this screen with the typed text intact, so
                // the send can be tried again.
                Toast.makeText(SendSMSActivity.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
