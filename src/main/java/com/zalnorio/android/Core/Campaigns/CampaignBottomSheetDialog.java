/*
 * Bottom sheet shown from Campaign2MonthFreeActivity that displays the referral campaign
 * conditions as a web page. The URL joins AppConst.baseURL, the logged-in user's path and fixed
 * parameters that ask for the raw "referralCampaignDetails" announcement page.
 */
package com.zalnorio.android.Core.Campaigns;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalnorio.android.Helpers.AppConst;
import com.zalnorio.android.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class CampaignBottomSheetDialog extends BottomSheetDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.campaign_details_bottomsheet_webview, container, false);
        WebView campaignDetailsWV = view.findViewById(R.id.campaignDetailsWV);
        // loggedUserFullPath sits right after "?" and before "&s=", so it forms the first query
        // parameters of the request.
        String campaignURLDetails = AppConst.baseURL + "?" + AppConst.loggedUserFullPath + "&s=announcement&t=referralCampaignDetails&display=raw";
        campaignDetailsWV.loadUrl(campaignURLDetails);

        return view;
    }
}
