/*
 * Lists the user's support requests and opens one when it is tapped. getRequestList fetches the
 * requests on creation and on pull-to-refresh; on success it rebuilds requestIds and sets a new
 * SimpleListAdapter, and every answer or failure stops the refresh indicator. A tapped position is
 * looked up in requestIds and passed as the "requestId" extra to SupportRequestDetailActivity. The
 * create button opens NewSupportRequestActivity, and the bottom navigation shows the profile item
 * as selected.
 */
package com.zalnorio.android.Core.Account.SupportRequest;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalnorio.android.Adapters.SimpleListAdapter;
import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Helpers.UIDetails;
import com.zalnorio.android.Models.Response.Account.SupportRequestRoot;
import com.zalnorio.android.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Collections;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SupportRequestsActivity extends BaseActivity implements UIDetails, SimpleListAdapter.SimpleListItemClick,
    SwipeRefreshLayout.OnRefreshListener {

    private SimpleListAdapter simpleListAdapter;
    private RecyclerView requestsRecV;
    private SwipeRefreshLayout refreshSupportRequests;
    /**
     * Maps tapped positions to request ids; it is final, so it is cleared and refilled in place
     * rather than replaced.
     */
    private final ArrayList<String> requestIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setAppTheme();
        setContentView(R.layout.activity_support_requests);

        refreshSupportRequests = findViewById(R.id.refreshSupportRequests);
        refreshSupportRequests.setOnRefreshListener(this);

        requestsRecV = findViewById(R.id.recVSupportRequests);
        MaterialButton btnCreateNewSupportRequest = findViewById(R.id.btnCreateNewSupportRequest);

        btnCreateNewSupportRequest.setOnClickListener(v -> {
            Intent intent = new Intent(SupportRequestsActivity.this, NewSupportRequestActivity.class);
            startActivity(intent);
        });

        // Tells the RecyclerView that its own size does not depend on the adapter's contents.
        requestsRecV.setHasFixedSize(true);

        // Loads the list before the bottom navigation is prepared; the response arrives
        // asynchronously, after onCreate has finished.
        getRequestList();
        prepareBottomNavigation();
    }
    private void getRequestList(){

        prepareRetroFit()
                .getSupportRequests(getDefaultParams())
                    .enqueue(new Callback<SupportRequestRoot>() {
                        @Override
                        public void onResponse(Call<SupportRequestRoot> call, Response<SupportRequestRoot> response) {
                            SupportRequestRoot request = response.body();
                            // Cleared only with a new list, so a failed response keeps the ids of
                            // the adapter that stays on screen.
                            if(request != null && request.success){
                                requestIds.clear();
                                // Copies only each item's id, in response order, before the
                                // reverse below.
                                for(int i = 0; i < request.data.size(); i++){
                                    requestIds.add(request.data.get(i).id);
                                }
                                // Reversed after filling: with ids a, b and c in the response,
                                // position 0 maps to c and position 2 maps to a.
                                Collections.reverse(requestIds);
                                // The activity is passed in two argument slots; since it
                                // implements SimpleListItemClick, taps on list items come back to
                                // simpleListItemClick.
                                simpleListAdapter = new SimpleListAdapter(request,
                                        SupportRequestsActivity.this, SupportRequestsActivity.this, "Support");
                                requestsRecV.setLayoutManager(new LinearLayoutManager(SupportRequestsActivity.this, RecyclerView.VERTICAL, false));

                                requestsRecV.setAdapter(simpleListAdapter);
                            }
                            // Refreshing stops on every answer, a failed one included.
                            refreshSupportRequests.setRefreshing(false);
                        }

                        @Override
                        public void onFailure(Call<SupportRequestRoot> call, Throwable t) {
                            Log.d("OnFailure","getRequestList",t);
                            refreshSupportRequests.setRefreshing(false);
                            Toast.makeText(getApplicationContext(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                        }
                    });
    }

    /**
     * Left empty, as this screen sets up no custom action bar, though UIDetails declares the
     * method.
     */
    @Override
    public void prepareCustomActionBar() {
    }

    @Override
    public void prepareBottomNavigation() {
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomNavigationBarSupportRequests);
        // getItem(4) is the fifth menu item; it gets the ic_user icon, and R.id.profile is
        // selected.
        bottomNavigationView.getMenu().getItem(4).setIcon(R.drawable.ic_user);
        bottomNavigationView.setSelectedItemId(R.id.profile);

        // The view, this activity and R.id.profile go to the BaseActivity helper that handles item
        // clicks.
        bottomNavigationBarOnClick(bottomNavigationView, this, R.id.profile);
    }

    @Override
    public void simpleListItemClick(int position) {
        //Get the request id from selected card
        String requestId = requestIds.get(position);

        // The key "requestId" must match the one SupportRequestDetailActivity reads in onCreate.
        Intent intent = new Intent(SupportRequestsActivity.this, SupportRequestDetailActivity.class);
        intent.putExtra("requestId", requestId);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Restarts the indicator, which getRequestList stops once a response or a failure arrives.
        refreshSupportRequests.setRefreshing(true);
        getRequestList();
    }
}
