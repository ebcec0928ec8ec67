/*
 * Lists campaigns in a RecyclerView that holds exactly one entry. The entry's text gets a "not
 * active" prefix when the inherited checkCampaignActiveTime returns false. A click on the first
 * entry opens Campaign2MonthFreeActivity only while the campaign is active; otherwise a toast says
 * it is inactive. Opening the screen records "isCampaignTableViewOpened" in the "Campaign"
 * preferences, and the bottom navigation shows the profile tab as selected.
 */
package com.zalnorio.android.Core.Campaigns;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnorio.android.Adapters.SimpleListAdapter;
import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Helpers.UIDetails;
import com.zalnorio.android.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

public class CampaignActivity extends BaseActivity  implements UIDetails, SimpleListAdapter.SimpleListItemClick {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaigns);

        prepareBottomNavigation();

        RecyclerView campaignRecView = findViewById(R.id.recVCampaings);
        ArrayList<String> messageArrayList = new ArrayList<>();
        // The active check runs here once when the screen is built, and again on every click in
        // simpleListItemClick.
        String message = checkCampaignActiveTime() ? "2 ay ücretsiz Dental Bulut üyeliği kazanmak ister misiniz ?" : "[Bu kampanya aktif değildir !] 2 ay ücretsiz Dental Bulut üyeliği kazanmak ister misiniz ?";
        messageArrayList.add(message);
        campaignRecView.setHasFixedSize(true);

        // "Campaign" is passed to the adapter alongside this activity as the click listener, so
        // taps arrive in simpleListItemClick.
        SimpleListAdapter adapter = new SimpleListAdapter(messageArrayList, this, this, "Campaign");

        campaignRecView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        campaignRecView.setAdapter(adapter);

        setIsCampaignShowed();
        prepareBottomNavigation();
    }

    private void setIsCampaignShowed(){
        SharedPreferences sharedPreferences = getSharedPreferences("Campaign", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isCampaignTableViewOpened" ,true);
        editor.apply();
    }

    @Override
    public void prepareBottomNavigation() {

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomNavigationBarCampaigns);

        // getItem(4) is the fifth menu item, so the bottom navigation menu must have at least five
        // items; its icon is replaced with the user icon.
        MenuItem account = bottomNavigationView.getMenu().getItem(4);
        account.setIcon( R.drawable.ic_user);

        bottomNavigationView.setSelectedItemId(R.id.profile);
        bottomNavigationBarOnClick(bottomNavigationView, this, R.id.profile);

    }

    /**
     * Left empty, so this screen adds no custom action bar.
     */
    @Override
    public void prepareCustomActionBar() {}

    @Override
    public void simpleListItemClick(int position) {
        // Activity is checked before position, so an inactive campaign shows the toast for any
        // tapped row.
        if(checkCampaignActiveTime()){
            if (position == 0) {
                startActivity(new Intent(this, Campaign2MonthFreeActivity.class));
            }
        }
        else {
            Toast.makeText(this, "Bu kampanya şu an aktif değildir !", Toast.LENGTH_SHORT).show();
        }
    }
}
