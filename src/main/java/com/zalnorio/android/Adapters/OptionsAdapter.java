package com.zalnorio.android.Adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.R;

import java.util.ArrayList;

/**
 * Shows a fixed list of option titles; each row reports its adapter position to the click
 * callback, so callers map positions to actions.
 */
public class OptionsAdapter extends RecyclerView.Adapter<OptionsAdapter.ViewHolder> {
    private final OptionItemClick optionItemClick;
    private final ArrayList<String> options;

    public OptionsAdapter(ArrayList<String> options, OptionItemClick optionItemClick) {
        this.options = options;
        this.optionItemClick = optionItemClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.account_options_item, parent, false);
        return new ViewHolder(view, optionItemClick);
    }

    /**
     * Every branch sets the icon text, but the else branch is the only one that resets tint,
     * colour, size and weight; a recycled holder that showed "YENİ" keeps its green tint, bold
     * face and 1.5 weight when rebound at position 2 during a campaign. The background is mutated
     * before it is tinted, as the rows' backgrounds come from one drawable resource and share its
     * tint.
     */
    @Override
    public void onBindViewHolder(@NonNull OptionsAdapter.ViewHolder holder, int position) {
        holder.title.setText(options.get(position));
        // The third option shows a badge while a campaign is running
        if (position == 2 && BaseActivity.checkCampaignActiveTime()){
            holder.titleIcon.setText("1");
        }
        else {
            holder.titleIcon.getBackground().mutate().setTint(Color.parseColor ("#ffffff"));
            holder.titleIcon.setTextColor(Color.parseColor("#757575"));
            holder.titleIcon.setTextSize(18);
            // The fourth option is marked as new
            if (position == 3){
                holder.titleIcon.getBackground().mutate().setTint(Color.parseColor ("#80DF88"));
                // The cast assumes the icon's parent is a LinearLayout; another parent type throws
                // ClassCastException here.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.titleIcon.getLayoutParams();
                // A weight of 1.5 widens the icon so the longer label fits.
                layoutParams.weight = 1.5f;
                holder.titleIcon.setLayoutParams(layoutParams);
                holder.titleIcon.setTypeface(null, Typeface.BOLD);
                holder.titleIcon.setText("YENİ");
                holder.titleIcon.setTextColor(Color.parseColor("#ffffff"));
            }
            else {
                holder.titleIcon.setText(">");
                // A holder recycled from the fourth row narrows back to the layout's weight.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.titleIcon.getLayoutParams();
                layoutParams.weight = 1f;
                holder.titleIcon.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    public interface OptionItemClick {
        void optionItemClick(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final LinearLayout contentLL;
        final TextView title;
        final TextView titleIcon;
        final OptionItemClick optionItemClick;

        public ViewHolder(@NonNull View itemView, OptionItemClick optionItemClick) {
            super(itemView);

            contentLL = itemView.findViewById(R.id.optionsLL);
            title = itemView.findViewById(R.id.optionLabel);
            titleIcon = itemView.findViewById(R.id.optionIcon);
            this.optionItemClick = optionItemClick;

            contentLL.setOnClickListener(this);
        }

        /**
         * getAdapterPosition() can return NO_POSITION (-1) while the item is being removed, and
         * that value is passed on unchecked.
         */
        @Override
        public void onClick(View v) {
            optionItemClick.optionItemClick(getAdapterPosition());
        }
    }
}
