/*
 * Shows a support request's messages in list order as a chat, each message with a sender and date
 * label. Messages from the user are aligned right with a right-hand bubble and their label starts
 * with the user's name; other messages are aligned left with a left-hand bubble and their label
 * shows only the date.
 */
package com.zalnorio.android.Adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Helpers.AppConst;
import com.zalnorio.android.Models.Response.Account.SupportRequestMessageRoot;
import com.zalnorio.android.R;

public class SupportRequestDetailAdapter extends RecyclerView.Adapter<SupportRequestDetailAdapter.ViewHolder> {
    private final Context context;
    private final SupportRequestMessageRoot messages;


    public SupportRequestDetailAdapter(Context context, SupportRequestMessageRoot messages) {
        this.context = context;
        this.messages = messages;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.support_request_detail_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.messageTv.setText(messages.data.get(position).message);
        // A fresh params object is made on every bind and set on both views, so a recycled holder
        // never keeps the previous message's alignment; the two views share this one object.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        String messageDate = BaseActivity.convertTimeStampToRealTime(messages.data.get(position).date, "dd MMMM yyyy HH:mm");
        // User messages align right, support replies align left
        if (messages.data.get(position).isFromUser) {
            params.gravity = Gravity.RIGHT;
            // The name is read from AppConst at bind time, so the same name labels every user
            // message.
            holder.supportMessageSenderTv.setText(AppConst.username + " " + messageDate);
            holder.supportMessageSenderTv.setLayoutParams(params);
            holder.messageTv.setBackground(ContextCompat.getDrawable(context, R.drawable.chat_bubble_right));
        }
        else{
            holder.supportMessageSenderTv.setText(messageDate);
            params.gravity = Gravity.LEFT;
            holder.supportMessageSenderTv.setLayoutParams(params);
            holder.messageTv.setBackground(ContextCompat.getDrawable(context, R.drawable.chat_bubble_left));
        }
        // Set after the branch so the gravity chosen there also aligns the message itself.
        holder.messageTv.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        return messages.data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView messageTv;
        private final TextView supportMessageSenderTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            messageTv = itemView.findViewById(R.id.supportMessageTv);
            supportMessageSenderTv = itemView.findViewById(R.id.supportMessageSenderTv);
        }
    }
}
