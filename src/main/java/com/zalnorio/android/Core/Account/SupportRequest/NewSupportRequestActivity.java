/*
 * Lets the user open a support request. The button sends the title and message text, with a fixed
 * literal as the last argument, to the support service. On success it logs an event and opens
 * SupportRequestsActivity, and a failed call shows an error toast.
 */
package com.zalnorio.android.Core.Account.SupportRequest;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Models.Response.BaseResponse2;
import com.zalnorio.android.R;
import com.google.android.material.button.MaterialButton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewSupportRequestActivity extends BaseActivity {

    private EditText title,message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setAppTheme();
        setContentView(R.layout.activity_new_support_request);

        MaterialButton btnCreateNewSupportRequest = findViewById(R.id.btnCreateNewSupportRequestNSRA);
        title = findViewById(R.id.edtRequestTitle);
        message = findViewById(R.id.edtRequestMessage);

        btnCreateNewSupportRequest.setOnClickListener(v -> createNewSupportRequest());
    }
    /**
     * Empty fields are sent as empty strings, because no check is made before the call.
     */
    private void createNewSupportRequest(){

        prepareRetroFit()
                .createNewSupportRequest(
                        getDefaultParams(),
                        title.getText().toString(),
                        message.getText().toString(),
                        "Müşteri")
                .enqueue(new Callback<BaseResponse2>() {
            @Override
            public void onResponse(Call<BaseResponse2> call, Response<BaseResponse2> response) {
                BaseResponse2 result = response.body();

                // A null body or success set to false produces no visible change, so the user
                // stays on the form with no message.
                if(result != null && result.success){
                    // Logged through the application context with no parameters before the list
                    // screen opens.
                    getFirebaseInstance(
                            getApplicationContext())
                            .logEvent("supp_req_created_and", null);
                    Intent goToRequestsList = new Intent(NewSupportRequestActivity.this, SupportRequestsActivity.class);
                    startActivity(goToRequestsList);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse2> call, Throwable t) {
                Log.d("","error catched at createNewSupportRequest: "+t);
                Toast.makeText(getApplicationContext(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
