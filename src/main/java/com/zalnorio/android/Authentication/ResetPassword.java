/*
 * Screen for setting a new password. The two entries must each be at least six characters long and
 * must match before the value is sent with the default request parameters. On success it shows a
 * toast and goes back; otherwise the screen stays open with the failure text.
 */
package com.zalnorio.android.Authentication;

import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Models.Response.Profile.UpdateUserPassword;
import com.zalnorio.android.R;
import com.google.android.material.button.MaterialButton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResetPassword extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        MaterialButton btnSaveNewPassword = findViewById(R.id.btnSaveNewPassword);
        EditText edtNewPass1 = findViewById(R.id.edtNewPass1);
        EditText edtNewPass2 = findViewById(R.id.edtNewPass2);

        btnSaveNewPassword.setOnClickListener(v -> {
            String pass1 = edtNewPass1.getText().toString();
            String pass2 = edtNewPass2.getText().toString();

            // Length is checked before equality. For example, "abc12" entered twice fails with the
            // minimum-size message and never reaches the match check.
            if (pass1.length() < 6 || pass2.length() < 6){
                Toast.makeText(getApplicationContext(), getString(R.string.minpasssize), Toast.LENGTH_SHORT).show();
                return;
            }

            // Compares the raw texts, so leading or trailing spaces count; nothing is trimmed
            // here.
            if (!pass1.equals(pass2)){
                Toast.makeText(getApplicationContext(), getString(R.string.newpassdoenstmatch), Toast.LENGTH_SHORT).show();
                return;
            }

            // Only the first entry is sent, which at this point equals the second.
            updateUserPassword(pass1);
        });
    }

    private void updateUserPassword(String password){
        // Uses the inherited service and default parameters, with the new password as the second
        // argument.
        prepareRetroFit().updateUserPassword(getDefaultParams(), password).enqueue(new Callback<UpdateUserPassword>() {
            @Override
            public void onResponse(Call<UpdateUserPassword> call, Response<UpdateUserPassword> response) {
                UpdateUserPassword updateUserPassword = response.body();

                // Only errorCode 0 counts as success; a null body or another code leaves the
                // screen open with the failure text.
                if (updateUserPassword != null && updateUserPassword.errorCode == 0){
                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.userupdated), Toast.LENGTH_SHORT).show();
                    // Leaves through the activity's back handling once the server confirms the
                    // change.
                    onBackPressed();
                }
                else Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.userupdated_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<UpdateUserPassword> call, Throwable t) {
                // Shows the failure text on transport errors too; the cause goes to the debug
                // log.
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.userupdated_error), Toast.LENGTH_SHORT).show();
                Log.d("updateUserPassword", ""+t.getLocalizedMessage());
            }
        });
    }
}
