/*
 * Shows a one-line list in one of two modes chosen by the page name: "Support" lists support
 * requests with a coloured status line, any other name lists plain titles. Each constructor fills
 * only the source its mode reads, so the "Support" page needs the request constructor and other
 * pages the title constructor; a mismatch reads a null source and throws. Taps on a row's title go
 * to one callback with the position.
 */
package com.zalnorio.android.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnorio.android.Models.Response.Account.SupportRequestRoot;
import com.zalnorio.android.R;

import java.util.ArrayList;
import java.util.Collections;

public class SimpleListAdapter extends RecyclerView.Adapter<SimpleListAdapter.ViewHolder> {
    private final Context context;
    private final SimpleListItemClick simpleListItemClick;
    private final String currentPage;
    private SupportRequestRoot requests;
    private ArrayList<String> titles;

    public SimpleListAdapter(ArrayList<String> titles, Context context, SimpleListItemClick simpleListItemClick, String currentPage) {
        this.titles = titles;
        this.context = context;
        this.simpleListItemClick = simpleListItemClick;
        this.currentPage = currentPage;
    }

    public SimpleListAdapter(SupportRequestRoot requests, Context context, SimpleListItemClick simpleListItemClick, String currentPage) {
        this.requests = requests;
        this.context = context;
        this.simpleListItemClick = simpleListItemClick;
        this.currentPage = currentPage;
        // Reverses the caller's list in place, so the caller sees the new order too and a second
        // adapter built on the same root flips it back; requests A, B, C are listed as C, B, A.
        Collections.reverse(requests.data);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_list_item, parent, false);
        return new ViewHolder(view, simpleListItemClick);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if(currentPage.equals("Support")){
            holder.titleTv.setText(requests.data.get(position).title);
            holder.descriptionTv.setText(requests.data.get(position).status);
            // colorHex must be a string Color.parseColor accepts, such as "#RRGGBB"; anything else
            // makes it throw IllegalArgumentException during bind.
            holder.descriptionTv.setTextColor(Color.parseColor(requests.data.get(position).colorHex));
        }
        else{
            holder.titleTv.setText(titles.get(position));
            // currentPage is final, so every row of one adapter takes the same branch and the
            // hidden description never needs showing again.
            holder.descriptionTv.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        if(currentPage.equals("Support")){
            return requests.data.size();
        }
        else {
            return titles.size();
        }
    }

    public interface SimpleListItemClick{
        void simpleListItemClick(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final SimpleListItemClick simpleListItemClick;
        final TextView titleTv;
        final TextView descriptionTv;

        public ViewHolder(@NonNull View itemView, SimpleListItemClick simpleListItemClick) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.simpleItemTitle);
            descriptionTv = itemView.findViewById(R.id.simpleItemDescription);
            this.simpleListItemClick = simpleListItemClick;
            // Only the title view listens, so taps elsewhere in the row do nothing.
            titleTv.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            simpleListItemClick.simpleListItemClick(getAdapterPosition());
        }
    }
}
