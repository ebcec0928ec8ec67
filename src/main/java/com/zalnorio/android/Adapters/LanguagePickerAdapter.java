/*
 * Feeds a spinner from two parallel arrays read at the same index: getCount takes its length from
 * languages alone, while getView reads both flags and languages, so flags must be at least as long
 * as languages. A row reuses the recycled view it is given and inflates the item layout only when
 * none is passed.
 */
package com.zalnorio.android.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnorio.android.R;

/**
 * Spinner adapter for the language picker: row i shows flag i beside language name i. A flag of 0
 * (the "choose language" prompt) shows no image.
 */
public class LanguagePickerAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final Integer[] flags;
    private final String[] languages;

    public LanguagePickerAdapter(Context context, Integer[] flags, String[] languages) {
        this.inflater = LayoutInflater.from(context);
        this.flags = flags;
        this.languages = languages;
    }

    @Override
    public int getCount() {
        return languages.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the language name, not the flag.
        return languages[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.language_picker_item, parent, false);
        }
        ImageView flag = convertView.findViewById(R.id.languageFlag);
        flag.setImageResource(flags[position]);
        // The visibility is set on every bind because a recycled row may come from a flag row or
        // from the prompt row; GONE also removes the image's space, so the prompt's name sits at
        // the row's start.
        flag.setVisibility(flags[position] == 0 ? View.GONE : View.VISIBLE);
        TextView name = convertView.findViewById(R.id.languageName);
        name.setText(languages[position]);
        return convertView;
    }
}
