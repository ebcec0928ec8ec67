/*
 * Shows the user's notifications as a vertical list and marks the notifications tab in the bottom
 * navigation. onCreate builds the RecyclerView around one shared list and then starts an
 * asynchronous Retrofit request. When a response with a body arrives, the callback refills that
 * list in place and tells the adapter to redraw, so the screen stays empty until then.
 */
package com.zalnorio.android.Core.Notifications;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnorio.android.Adapters.NotificationInfoAdapter;
import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Helpers.UIDetails;
import com.zalnorio.android.Models.Response.Notifications.NotificationData;
import com.zalnorio.android.Models.Response.Notifications.NotificationsRoot;
import com.zalnorio.android.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationsActivity extends BaseActivity implements UIDetails
{
    private NotificationInfoAdapter notificationInfoAdapter;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView notificationRecV;
    /**
     * Handed to the adapter by reference, so clearing and refilling it in the callback changes
     * what the adapter shows.
     */
    private ArrayList<NotificationData> notificationDataArrList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setAppTheme();
        setContentView(R.layout.activity_notifications);

        // Must exist before the adapter is built below, because the adapter keeps this exact
        // instance.
        notificationDataArrList = new ArrayList<>();
        notificationRecV = findViewById(R.id.notificationList);
        notificationRecV.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        notificationInfoAdapter = new NotificationInfoAdapter(this.notificationDataArrList, this);
        notificationRecV.setLayoutManager(linearLayoutManager);
        notificationRecV.setAdapter(notificationInfoAdapter);

        fetchNotifications();
        prepareBottomNavigation();
    }

    private void fetchNotifications()
    {
        // The request runs asynchronously, so onCreate goes on to set up the bottom navigation
        // before any notifications arrive.
        prepareRetroFit().getNotifications("android").enqueue(new Callback<NotificationsRoot>() {
            @Override
            public void onResponse(@NonNull Call<NotificationsRoot> call, @NonNull Response<NotificationsRoot> response)
            {
                NotificationsRoot notifications = response.body();
                // A missing body leaves the current list unchanged and skips the analytics event.
                if(notifications == null)
                {
                    return;
                }

                // Clearing first means a later response replaces the items instead of appending to
                // them.
                notificationDataArrList.clear();
                for(NotificationData item : notifications.data)
                {
                    // Only each received item's title is carried into a fresh NotificationData.
                    notificationDataArrList.add(new NotificationData(item.title));
                }

                getFirebaseInstance(getApplicationContext()).logEvent("notification_screen_opened", null);
                // Required because the shared list was changed in place and the adapter is not
                // otherwise told.
                notificationInfoAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(@NonNull Call<NotificationsRoot> call, @NonNull Throwable t)
            {

            }
        });

        notificationRecV.setLayoutManager(linearLayoutManager);
        notificationRecV.setAdapter(notificationInfoAdapter);
    }

    @Override
    public void prepareCustomActionBar()
    {
    }

    @Override
    public void prepareBottomNavigation()
    {
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomNavigationBarPatient);
        bottomNavigationView.setSelectedItemId(R.id.notifications);
        bottomNavigationBarOnClick(bottomNavigationView, this, R.id.notifications);

    }
}
