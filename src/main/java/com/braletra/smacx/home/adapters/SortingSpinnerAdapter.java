/*
 * Feeds a Spinner with SortingBean sort options, using the sort_spinner_item layout for both the
 * closed spinner and its drop-down list. The closed view shows the option name in bold theme
 * color. Each drop-down row adds a fixed description for four known names and styles the row that
 * matches the spinner's current selection. The context, inflater and typefaces all come from the
 * fragment's activity at construction. updateAdapter replaces the option list and redraws.
 */
package com.braletra.smacx.home.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.model.SortingBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;

import java.util.ArrayList;

public class SortingSpinnerAdapter extends BaseAdapter {
    

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<SortingBean> mSortingList;
    private boolean mToggleFlag = true;
    private Typeface boldTypeFace,normalTypeface,italicTypeface;
    private Fragment mFragment;
    /**
     * The spinner this adapter serves; it is read on every drop-down bind to find which row is
     * selected.
     */
    private Spinner spinner;
    
    
    public SortingSpinnerAdapter(ArrayList<SortingBean> mSortingList,Spinner spinner,Fragment fragment) {
    	mFragment = fragment;
        this.mSortingList = mSortingList;
        this.spinner = spinner;
        // Context, inflater and typefaces are set only if the fragment is attached to an activity
        // at construction; otherwise they stay null and getView binds nothing.
        if(mFragment !=null && mFragment.getActivity() !=null){
        this.mContext = mFragment.getActivity();
        mLayoutInflater = LayoutInflater.from(mFragment.getActivity());
        if (mContext != null) {

			boldTypeFace = AppPropertiesUtil.getBoldTTF(mContext);
			normalTypeface = AppPropertiesUtil.getNormalTTF(mContext);
			italicTypeface = AppPropertiesUtil.getItalicTTF(mContext);

		}
        }
    }

    public int getCount() {
        return mSortingList.size();
    }

    public SortingBean getItem(int position) {
        return mSortingList.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }
    /**
     * Holder kept in each row's tag; getView fills only category, while drop-down rows also cache
     * description, rlCategory and mLine.
     */
    public class ViewHolder {
        public TextView category;
        public TextView description;
        public RelativeLayout rlCategory;
        public View mLine;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // With no context getView returns convertView untouched.
        if (mContext != null) {
            if (convertView == null) {
                convertView = mLayoutInflater
						.inflate(
								R.layout.sort_spinner_item,
								parent, false);
                holder = new ViewHolder();

                holder.category = (TextView) convertView
                        .findViewById(R.id.tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.category
                    .setText(mSortingList.get(position).getName());
            // Bold is applied only when that typeface loaded; the theme color is set either way.
            if (boldTypeFace != null) {
                holder.category.setTypeface(boldTypeFace);
            }
            holder.category.setTextColor(mContext
					.getResources().getColor(R.color.theme_color));
        }
        return convertView;
    }
    @Override
    public View getDropDownView (int position, View convertView, ViewGroup parent) {
    	   ViewHolder holder;
           // Rows created here also look up description, rlCategory and mLine, which the bind
           // below writes to.
           if (convertView == null) {
               convertView = mLayoutInflater
   						.inflate(
   								R.layout.sort_spinner_item,
   								parent, false);
               holder = new ViewHolder();

               holder.category = (TextView) convertView
                       .findViewById(R.id.tv);
               holder.description = (TextView) convertView.findViewById(R.id.description_tv);
               holder.rlCategory=(RelativeLayout)convertView.findViewById(R.id.rltrending);
               holder.mLine=convertView.findViewById(R.id.line);
               convertView.setTag(holder);
           } else {
               holder = (ViewHolder) convertView.getTag();
           }
    	   SortingBean sort=mSortingList.get(position);
    	   // A null entry skips the name and description, but the selection styling below still
    	   // runs.
    	   if(sort!=null)
    	   {
    		   String title =mSortingList.get(position).getName();
    	   
    		   holder.category.setText(title);
           if (normalTypeface != null) {
               holder.category.setTypeface(normalTypeface);
               holder.description.setTypeface(normalTypeface);
           }
           holder.category.setTextColor(mContext.getResources().getColor(R.color.text_dark_gray));
   		   holder.category.setTextSize(16);
   		   // The row container is made non-clickable so it does not consume taps itself.
   		   holder.rlCategory.setClickable(false);
           holder.category.setTextColor(mContext.getResources().getColor(R.color.category_item));
           
           // Names are matched ignoring case, so "fresh" and "FRESH" get the same text; the
           // description is set only for these four names.
           if(!TextUtils.isEmpty(title)){
   		   	if(title.equalsIgnoreCase("FRESH")){
   		   		holder.description.setText("New polls you have not voted on");
   		   	}
   		   	else if(title.equalsIgnoreCase("LATEST")){
   		   		holder.description.setText("Newly created polls");
   		   	}
   		   	else if(title.equalsIgnoreCase("TRENDING")){
   		   		holder.description.setText("Polls trending on Whatsay");
   		   	}
   		   else if(title.equalsIgnoreCase("RANK")) {
			   holder.description.setText("Polls with maximum rank\n(the little thumbs up/down icon)");
		   }
           }
    	   }
           // Highlight the currently selected sort option
           int spinnerpos=spinner.getSelectedItemPosition();
           // This styling runs after the name styling above, so it sets the final typeface and
           // color: the selected row gets bold and the theme color, the others get the normal
           // typeface and dark gray.
           if (position == spinnerpos) {
               if (boldTypeFace != null) {
                   holder.category.setTypeface(boldTypeFace);
               }
               holder.category.setTextColor(mContext.getResources().getColor(R.color.theme_color));
           }else{
               if (normalTypeface != null) {
                   holder.category.setTypeface(normalTypeface);
               }
               holder.category.setTextColor(mContext.getResources().getColor(R.color.text_dark_gray));
           }
    	   return convertView;
       }
      
   
    public void updateAdapter(ArrayList<SortingBean> mSortingList) {
        // Replaces the list reference and notifies the spinner, so both the closed view and the
        // drop-down rows rebind.
        this.mSortingList = mSortingList;
        notifyDataSetChanged();
    }

}
