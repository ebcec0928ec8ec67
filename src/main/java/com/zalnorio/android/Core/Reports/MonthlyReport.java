/*
 * Shows the monthly status report page in a WebView and wires the bottom navigation bar with the
 * report tab selected. The page URL is assembled from values held in AppConst: the base URL, the
 * logged-in user's query fragment and fixed report parameters. The custom action bar hook is left
 * empty.
 */
package com.zalnorio.android.Core.Reports;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Helpers.AppConst;
import com.zalnorio.android.Helpers.UIDetails;
import com.zalnorio.android.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MonthlyReport extends BaseActivity implements UIDetails {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monthly_report);

        WebView monthlyReportWV = findViewById(R.id.monthlyReportWV);

        prepareBottomNavigation();

        // loggedUserFullPath already begins with "&_partnerId=", so the query reads
        // "?&_partnerId=…&_userId=…&_authToken=…&s=reports…", with an empty first parameter.
        String monthlyReportUrl = AppConst.baseURL +
                "?" + AppConst.loggedUserFullPath +
                "&s=reports&t=monthlyStatus&display=raw&webview=true";

        // The full URL carries the auth token, so only the base URL is logged
        Log.d("", "REQUESTT" + AppConst.baseURL);

        monthlyReportWV.loadUrl(monthlyReportUrl);
    }

    @Override
    public void prepareBottomNavigation() {

        BottomNavigationView bottomNavigationBarPatient = findViewById(R.id.bottomNavigationBarPatient);

        // The item is selected before the click handler is attached, so this initial selection is
        // not routed through that handler.
        bottomNavigationBarPatient.setSelectedItemId(R.id.monthlyReport);

        bottomNavigationBarOnClick(bottomNavigationBarPatient, this, R.id.monthlyReport);
    }

    @Override
    public void prepareCustomActionBar() {
    }

}
