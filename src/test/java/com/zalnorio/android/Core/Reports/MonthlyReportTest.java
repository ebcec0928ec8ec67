/*
 * Signs in and opens the monthly report screen. Then checks the exact URL its WebView loaded,
 * including the auth token and the report query parameters. Finally downloads that same URL and
 * checks that the rendered page names the report, the preparer and the clinic.
 */
package com.zalnorio.android.Core.Reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.zalnorio.android.Helpers.AppConst;
import com.zalnorio.android.R;
import com.zalnorio.android.ScreenTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URL;
import java.nio.charset.StandardCharsets;

public class MonthlyReportTest extends ScreenTestBase {

    @Test
    public void webViewGetsTheLoggedInClinicsReportWhichTheServerRendersFromItsData() throws Exception {
        signIn();
        WebView report = Robolectric.buildActivity(MonthlyReport.class).setup().get().findViewById(R.id.monthlyReportWV);
        String url = shadowOf(report).getLastLoadedUrl();
        assertEquals(System.getProperty("clinic.url") + "?&_partnerId=40213&_userId=11&_authToken=" + AppConst.authToken
                + "&s=reports&t=monthlyStatus&display=raw&webview=true", url);
        // The page is fetched over the network with the WebView's URL, so this step needs the
        // server at the clinic.url system property to answer.
        String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("<h1>Aylık Durum - ") && page.contains("Hazırlayan: Ayşe Demir")
                && page.contains("<th>Klinik</th><td>Gülümse Ağız ve Diş Sağlığı Polikliniği</td>"));
    }
}
