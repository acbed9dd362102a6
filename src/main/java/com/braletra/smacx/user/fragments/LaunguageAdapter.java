/*
 * Adapts a list of language names into rows and marks the row matching lastSelectedLaunguage with
 * a bold title and a visible icon. The selected name is fixed at construction and matched ignoring
 * case, and a null or empty value leaves every row unmarked.
 */
package com.braletra.smacx.user.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevel.bulbul.R;

import java.util.List;

public class LaunguageAdapter extends ArrayAdapter<String> {

    int layoutResourceId;
    Context mContext;
    List<String> data=null;
    String lastSelectedLaunguage;

    public LaunguageAdapter(Context context, int layoutResourceId,List<String> objects,String lastSelectedLaunguage) {
        super(context, layoutResourceId, objects);
        this.layoutResourceId=layoutResourceId;
        this.mContext=context;
        this.data= objects;
        this.lastSelectedLaunguage = lastSelectedLaunguage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View row=convertView;

        if(row==null){
            // A new row is inflated only when none is recycled. The cast means the context passed
            // in must be an Activity.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row= inflater.inflate(layoutResourceId, parent, false);
        }

        LinearLayout mLinearLayout = (LinearLayout) row.findViewById(R.id.item_layout);
        TextView textViewItem=(TextView) row.findViewById(R.id.txt_launguage_title);
        textViewItem.setText(data.get(position));

        ImageView imageView = (ImageView) row.findViewById(R.id.img_launguage_adapter);


        // Both branches set the icon and the typeface on every call, because a recycled row keeps
        // the state of the item it showed before. INVISIBLE keeps the icon's space in the layout.
        if(lastSelectedLaunguage != null  && lastSelectedLaunguage.length()>0){
            if(lastSelectedLaunguage.equalsIgnoreCase(data.get(position))){
                imageView.setVisibility(View.VISIBLE);
                textViewItem.setTypeface(null, Typeface.BOLD);
            }else{
                imageView.setVisibility(View.INVISIBLE);
                textViewItem.setTypeface(null, Typeface.NORMAL);
            }
        }else{
            imageView.setVisibility(View.INVISIBLE);
            textViewItem.setTypeface(null, Typeface.NORMAL);
        }

        return row;
    }
}
