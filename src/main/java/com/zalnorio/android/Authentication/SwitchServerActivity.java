/*
 * Screen for choosing which of two base URLs the app talks to. When the test server is already
 * active, it shows the options with the switch on; otherwise the options stay hidden until the
 * text entry equals a fixed value. Flipping the switch sets AppConst.baseURL, saves it under
 * "baseURL" in the "BASEURL" preferences and opens the login screen.
 */
package com.zalnorio.android.Authentication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Helpers.AppConst;
import com.zalnorio.android.R;

public class SwitchServerActivity extends BaseActivity {

    private EditText edtHiddenPassword;
    private TextView serverInfoLabel;
    private LinearLayout optionsLL;
    private SwitchCompat serverSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAppTheme();
        setContentView(R.layout.activity_switch_server);
        initializeUIElements();
        // Runs before setOnClickListeners, so restoring the switch state here does not trigger the
        // save and navigation in the listener.
        checkServerStatus();
        setOnClickListeners();
    }

    private void initializeUIElements() {
        edtHiddenPassword = findViewById(R.id.edtHiddenPassword);
        serverInfoLabel = findViewById(R.id.serverInfoLabel);
        optionsLL = findViewById(R.id.optionsLL);
        serverSwitch = findViewById(R.id.serverSwitch);
    }

    private void setOnClickListeners() {

        // One editor is created here and reused by every switch change.
        SharedPreferences.Editor editor = getSharedPreferences("BASEURL", MODE_PRIVATE).edit();

        serverSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked){
                AppConst.baseURL = "https://test.app.clinic-service.example/";
                serverInfoLabel.setText("Test Server On");
            } else {
                AppConst.baseURL = "https://app.clinic-service.example/";
                serverInfoLabel.setText("Test Server OFF");
            }

            // apply saves the chosen URL asynchronously, and AppConst.baseURL has already changed
            // for this process.
            editor.putString("baseURL", AppConst.baseURL);
            editor.apply();
            // Opens login without finishing this screen, so back returns here.
            startActivity(new Intent(this, LoginActivity.class));
        });

        edtHiddenPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only reveals the options; changing the text afterwards does not hide them again.
                if (edtHiddenPassword.getText().toString().equals("HIDDEN_SERVER_PASSWORD"))
                    optionsLL.setVisibility(View.VISIBLE);
            }
        });
    }

    private void checkServerStatus() {
        // The label text for the off state here differs in case from the text the switch listener
        // sets.
        if (isTestServerActive()){
            optionsLL.setVisibility(View.VISIBLE);
            serverSwitch.setChecked(true);
            serverInfoLabel.setText("Test Server On");
        } else {
            optionsLL.setVisibility(View.GONE);
            serverSwitch.setChecked(false);
            serverInfoLabel.setText("Test Server Off");
        }
    }
}
