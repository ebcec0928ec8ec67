/*
 * Supplies the pages of an onboarding sequence. Each position pairs a fixed drawable from
 * oInfoPics with the title and the description at the same index of two string arrays, which are
 * loaded from resources when the adapter is built. The number of pages comes from the image array
 * alone.
 */
package com.zalnorio.android.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnorio.android.R;

public class OnboardingInfoAdapter extends RecyclerView.Adapter<OnboardingInfoAdapter.ViewHolder> {

    final Context context;

    final String[] oTitles;
    final String[] oDescriptions;
    /**
     * Eight images in display order. Both string arrays are indexed by the same position, so each
     * must hold at least eight entries.
     */
    final int[] oInfoPics = {R.drawable.onboarding1, R.drawable.onboarding2, R.drawable.onboarding3,
                             R.drawable.onboarding4, R.drawable.onboarding8, R.drawable.onboarding6, R.drawable.onboarding5,
                             R.drawable.onboarding7};

    public OnboardingInfoAdapter(Context context) {
        this.context = context;
        // Both arrays are read once here, so the text reflects the resources in effect when the
        // adapter was created.
        this.oTitles = context.getResources().getStringArray(R.array.oTitles);
        this.oDescriptions = context.getResources().getStringArray(R.array.oDescriptions);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView oTitle;
        final TextView oDescription;
        final ImageView oInfoPic;

        public ViewHolder(View itemView) {
            super(itemView);

            oTitle = itemView.findViewById(R.id.oTitle);
            oDescription = itemView.findViewById(R.id.oDescription);
            oInfoPic = itemView.findViewById(R.id.oInfoPic);
        }


    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.onboarding_info_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.oInfoPic.setImageResource(oInfoPics[position]);
        holder.oTitle.setText(oTitles[position]);
        holder.oDescription.setText(oDescriptions[position]);

    }

    @Override
    public int getItemCount() {
        // Always 8, the number of images, whatever the lengths of the string arrays.
        return oInfoPics.length;
    }
}
