/*
 * Supplies the rows of a category Spinner from a list of CategoryBean items. getView draws the
 * closed selection and getDropDownView draws each row of the open list. Both inflate the same
 * spinner_item layout, cache its views in a ViewHolder kept as the row's tag, and then fill in the
 * name, typeface, colour and a Glide-loaded icon. The drop-down styles an entry named "Categories"
 * as a section header, then recolours whichever row matches the Spinner's current selection. The
 * context, inflater and typefaces are set once from the fragment's activity, and updateAdapter
 * swaps the whole list.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.velbevel.bulbul.R;
import com.bumptech.glide.Glide;
import com.braletra.smacx.app.model.CategoryBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.cues.fragments.CuesFragment;

import java.util.ArrayList;

public class CategorySpinnerAdapter extends BaseAdapter {

    /**
     * Read in getDropDownView for the selected position, so it must be the Spinner this adapter is
     * attached to.
     */
    private Spinner spinner;
    /**
     * Backing list indexed directly by position; getCount reads its size, so it must not be null.
     */
    private ArrayList<CategoryBean> mCategories;
    private Fragment mFragment;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private Typeface boldTypeFace;
    private Typeface normalTypeface;
    private boolean mToggleFlag = true;

    /**
     * Caches a row's child views so recycled rows skip findViewById; rlCategory is looked up only
     * in getDropDownView, so it stays null for rows built by getView.
     */
    public class ViewHolder {
        public ImageView icon;
        public TextView category;
        public RelativeLayout rlCategory;
    }

    /**
     * Context, inflater and typefaces are set only when the fragment is attached to an activity;
     * otherwise they stay null and getView returns convertView as given, which is null for a fresh
     * row.
     */
    public CategorySpinnerAdapter(ArrayList<CategoryBean> categories,
                                  Spinner spinner, Fragment fragment) {
        mFragment = fragment;
        mCategories = categories;
        this.spinner = spinner;
        if (mFragment != null && mFragment.getActivity() != null) {
            mContext = mFragment.getActivity();

            mLayoutInflater = LayoutInflater.from(mFragment.getActivity());
            // Typefaces are optional: every later use checks them for null before applying them.
            if (mContext != null) {
                boldTypeFace = AppPropertiesUtil.getBoldTTF(mContext);
                normalTypeface = AppPropertiesUtil.getNormalTTF(mContext);
            }
        }
    }

    @Override
    public int getCount() {
        return mCategories.size();
    }

    @Override
    public CategoryBean getItem(int i) {
        return mCategories.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids refer to different categories after updateAdapter
        // replaces the list.
        return i;
    }


    /**
     * Builds the closed Spinner view for the selected position; the whole body is skipped when no
     * context was captured.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (mContext != null) {
            ViewHolder viewHolder;
            // First use inflates a row and tags it with a new holder; recycled views reuse that
            // tag.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.spinner_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.spinnter_item_icon);
                viewHolder.category = (TextView) convertView.findViewById(R.id.tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            // Inside CuesFragment the name must fit a narrow spinner. Names over 11 characters
            // drop to size 14 and names over 14 are cut, so "Entertainment News" (18 characters)
            // shows as "Entertainment " at size 14, while "Sports" stays whole at size 16.
            if (mFragment != null && mFragment instanceof CuesFragment) {
                String selectedItem = mCategories.get(position).getName();
                System.out.println("Tv width " + viewHolder.category.getWidth());

                // Shrink the text for long names and cut it to 14 characters
                viewHolder.category.setTextSize(selectedItem.length() > 11 ? 14 : 16);

                viewHolder.category.setText(selectedItem.length() > 14 ? selectedItem.substring(0, 14) : selectedItem);
            } else {
                // Other hosts show the full name at the text size left by the layout or by an
                // earlier bind.
                viewHolder.category.setText(mCategories.get(position).getName());
            }



            // The closed view always uses the bold face and theme colour, whatever the position.
            if (boldTypeFace != null)
                viewHolder.category.setTypeface(boldTypeFace);
            viewHolder.category.setTextColor(mContext.getResources().getColor(R.color.theme_color));

            // The icon is shown only when the URL is non-empty. Otherwise it is made INVISIBLE,
            // which keeps its space so the text stays aligned and hides any image left from a
            // recycled row.
            if (mFragment != null) {
                String iconurl = mCategories.get(position).getIconUrl();
                if (!TextUtils.isEmpty(iconurl)) {
                    viewHolder.icon.setVisibility(View.VISIBLE);
                    Glide.with(mFragment.getActivity())
                            .load(iconurl)
                            .into(viewHolder.icon);
                } else {
                    viewHolder.icon.setVisibility(View.INVISIBLE);
                }

            }

        }


        return convertView;
    }

    /**
     * Builds each row of the open list. Unlike getView, it uses the inflater and context without
     * null checks, so the fragment must have been attached when the adapter was created.
     */
    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {

        ViewHolder viewHolder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.spinner_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) view.findViewById(R.id.spinnter_item_icon);
            viewHolder.category = (TextView) view.findViewById(R.id.tv);
            viewHolder.rlCategory = (RelativeLayout) view.findViewById(R.id.rltrending);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // A null entry keeps its recycled name and icon; only the selection styling below runs for
        // it.
        CategoryBean categoryBean = mCategories.get(position);
        if (categoryBean != null) {
            String category = mCategories.get(position).getName();
            // An entry named "Categories", in any case, is drawn as a section header with small
            // text, the section background and section colours.
            if (!TextUtils.isEmpty(category) && category.equalsIgnoreCase("Categories")) {
                viewHolder.category.setText("Categories");
                viewHolder.category.setTextSize(12);
                viewHolder.rlCategory.setBackgroundColor(mContext.getResources().getColor(R.color.category_section_background));
                // A clickable header layout takes the touch itself, so tapping it does not pick
                // the row; ordinary rows clear the flag so their taps reach the list.
                viewHolder.rlCategory.setClickable(true);
                if (boldTypeFace != null)
                    viewHolder.category.setTypeface(boldTypeFace);
                viewHolder.category.setTextColor(mContext.getResources().getColor(R.color.theme_color));
                viewHolder.category.setTextColor(mContext.getResources().getColor(R.color.category_section));
                if (mFragment != null) {
                    String iconurl = mCategories.get(position).getIconUrl();
                    if (!TextUtils.isEmpty(iconurl)) {
                        viewHolder.icon.setVisibility(View.VISIBLE);
                        Glide.with(mFragment.getActivity())
                                .load(iconurl)
                                .into(viewHolder.icon);
                    } else {
                        viewHolder.icon.setVisibility(View.INVISIBLE);
                    }

                }
            } else {
                // Ordinary entries reset every attribute the header branch may set, because a
                // recycled view can come from either kind of row.
                viewHolder.category.setText(mCategories.get(position).getName());
                if (normalTypeface != null)
                    viewHolder.category.setTypeface(normalTypeface);
                viewHolder.category.setTextColor(mContext.getResources().getColor(R.color.text_dark_gray));
                viewHolder.rlCategory.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                viewHolder.category.setTextSize(16);
                viewHolder.rlCategory.setClickable(false);
                viewHolder.category.setTextColor(mContext.getResources().getColor(R.color.category_item));
                if (mFragment != null) {
                    String iconurl = mCategories.get(position).getIconUrl();
                    if (!TextUtils.isEmpty(iconurl)) {
                        viewHolder.icon.setVisibility(View.VISIBLE);
                        Glide.with(mFragment.getActivity())
                                .load(iconurl)
                                .into(viewHolder.icon);
                    } else {
                        viewHolder.icon.setVisibility(View.INVISIBLE);
                    }

                }
            }

        }


        // set the colors for the spinner
        int selectedPos = spinner.getSelectedItemPosition();


        // The row matching the Spinner's current selection is redrawn bold in the theme colour,
        // and every other row, header included, in the normal face and dark gray, overriding the
        // colours set above.
        if (position == selectedPos) {
            if (boldTypeFace != null)
                viewHolder.category.setTypeface(boldTypeFace);
            viewHolder.category.setTextColor(mContext.getResources().getColor(R.color.theme_color));
        } else {
            if (normalTypeface != null)
                viewHolder.category.setTypeface(normalTypeface);
            viewHolder.category.setTextColor(mContext.getResources().getColor(R.color.text_dark_gray));
        }
        return view;
    }

    /**
     * Replaces the list reference and redraws, so positions and ids then refer to the new list.
     */
    public void updateAdapter(ArrayList<CategoryBean> categories) {
        this.mCategories = categories;
        notifyDataSetChanged();

    }
}
