/*
 * Supplies the rows of a settings header list from three parallel resource arrays: titles,
 * subtitles and icons. Each row's position picks the same index in all three arrays, and the title
 * count sets how many rows there are. Row views are recycled through a small holder that is stored
 * as the view's tag.
 */
package com.calrevel.mobiledialer.ui.view.java.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrevel.mobiledialer.R;

/**
 * For all the settings elements, modifing this class will change the
 * view for settings header.
 */


public class CustomHeaderAdapter extends BaseAdapter {

    LayoutInflater inflater;
    String[] titles = new String[2];
    String[] subtitles = new String[2];
    Context context;
    TypedArray icons;

    /**
     * The subtitles and icons arrays must have at least as many entries as titles, because each
     * row indexes all three arrays with the same position.
     */
    public CustomHeaderAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        icons = context.getResources().obtainTypedArray(R.array.preference_icons);
        titles = context.getResources().getStringArray(R.array.preference_titles);
        subtitles = context.getResources().getStringArray(R.array.preference_subtitles);
    }

    @Override
    public int getCount() {
        // The title count decides the number of rows.
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        // No item object or stable id is provided; callers work from the position alone.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Nullable
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A fresh view is inflated only when no recycled view is passed in; recycled views reuse
        // the holder stored in their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.preference_header_item, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tvPrefTitle);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.tvPrefDesc);
            holder.iconView = (ImageView) convertView.findViewById(R.id.ivPrefIcon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.titleView.setText(titles[position]);
        holder.descriptionView.setText(subtitles[position]);
        // Each icon entry must be a drawable reference; an entry with no resource id gives -1,
        // which is not a valid drawable id.
        holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, icons.getResourceId
                (position, -1)));

        return convertView;
    }

    class ViewHolder {
        TextView titleView;
        TextView descriptionView;
        ImageView iconView;
    }
}
