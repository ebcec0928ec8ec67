/*
 * Shows a page in a WebView screen: the URL from the "contractURL" intent extra, or the app's base
 * address when that extra is missing.
 */
package com.zalnorio.android.Helpers;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalnorio.android.R;

public class WebViewShowerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_shower);
        // This is null when the launching intent did not set the extra, and that selects the
        // fallback below.
        String contractURL = getIntent().getStringExtra("contractURL");
        WebView webView = findViewById(R.id.webViewShower);
        if (contractURL != null) {
            webView.loadUrl(contractURL);
        }
        else {
            webView.loadUrl(AppConst.baseURL);
        }
    }
}
