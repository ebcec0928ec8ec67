/*
 * Shows notification titles, one text row per NotificationData entry in the caller's list. Each
 * entry is read from the list when its row is bound.
 */
package com.zalnorio.android.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnorio.android.Models.Response.Notifications.NotificationData;
import com.zalnorio.android.R;

import java.util.ArrayList;

public class NotificationInfoAdapter extends RecyclerView.Adapter<NotificationInfoAdapter.ViewHolder> {

    final ArrayList<NotificationData> notificationData;
    final Context context;

    public NotificationInfoAdapter(ArrayList<NotificationData> notificationData, Context context) {
        this.notificationData = notificationData;
        this.context = context;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView notificationTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            notificationTitle = itemView.findViewById(R.id.notificationTitle);
        }


    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.notification_info_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Only the entry's title is bound; TextView shows a null title as empty text.
        holder.notificationTitle.setText(notificationData.get(position).title);
    }

    @Override
    public int getItemCount() {
        // The count is the list's current size, so the caller must notify the adapter after
        // changing the list.
        return notificationData.size();
    }
}
