/*
 * Lists location choices as strings in a dialog and highlights the one equal to the current
 * selection, ignoring case. Each row shows the choice, a fixed description chosen by whether the
 * entry is "NEARBY", and a divider line hidden on the last row. Views are cached in a ViewHolder
 * tag and fully restyled on every bind, so recycled rows carry nothing over.
 */
package com.braletra.smacx.home.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.util.AppPropertiesUtil;

import java.util.ArrayList;

public class LocationDialogAdapter extends BaseAdapter {

    private ArrayList<String> mList;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Compared with each entry in getView, so it must not be null when rows are drawn.
     */
    private String selected;
    private Typeface boldTypeFace;
    private Typeface normalTypeface;
    private Typeface italicTypeface;

    public class ViewHolder {
        public RelativeLayout rlCategory;
        public TextView category;
        public TextView description;
        public View mLine;
    }

    /**
     * Typefaces are loaded only with a non-null context, and getView does nothing without one.
     */
    public LocationDialogAdapter(ArrayList<String> list, Context context, String selected) {
        this.mContext = context;
        mList = list;
        mLayoutInflater = LayoutInflater.from(this.mContext);
        this.selected = selected;

        if (mContext != null) {
            boldTypeFace = AppPropertiesUtil.getBoldTTF(mContext);
            normalTypeface = AppPropertiesUtil.getNormalTTF(mContext);
            italicTypeface = AppPropertiesUtil.getItalicTTF(mContext);
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public String getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // With no context, convertView is returned as given.
        if (mContext != null) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.dialog_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.category = (TextView) convertView.findViewById(R.id.textView1);
                viewHolder.mLine = convertView.findViewById(R.id.line);
                viewHolder.description = (TextView) convertView.findViewById(R.id.description_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (normalTypeface != null)
                viewHolder.description.setTypeface(normalTypeface);
            viewHolder.category.setText(mList.get(position));

            // Bold text in the theme colour marks the row equal to the selection, so a selected
            // "nearby" highlights "NEARBY". If the bold face is missing, every row takes the
            // normal style.
            if (boldTypeFace != null && selected.equalsIgnoreCase(mList.get(position))) {
                viewHolder.category.setTypeface(boldTypeFace);
                viewHolder.category.setTextColor(mContext.getResources().getColor(R.color.theme_color));

            } else {
                viewHolder.category.setTypeface(normalTypeface);
                viewHolder.category.setTextColor(mContext.getResources().getColor(R.color.text_dark_gray));

            }


            // The divider is dropped only under the last entry; other rows are set back to VISIBLE
            // because a recycled view may have been the last one.
            if (position == mList.size() - 1) {
                viewHolder.mLine.setVisibility(View.GONE);
            } else {
                viewHolder.mLine.setVisibility(View.VISIBLE);
            }
            // Only "NEARBY", in any case, gets the location text; every other entry gets the
            // country text.
            if (mList.get(position).equalsIgnoreCase("NEARBY")) {
                viewHolder.description.setText("See polls that are relevant to your current location.");

            } else {
                viewHolder.description.setText("See polls created for everyone in your country.");

            }
        }


        return convertView;
    }
}
