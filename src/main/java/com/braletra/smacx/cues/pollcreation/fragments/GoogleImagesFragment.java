/*
 * Shows an image search grid for choosing a poll background. On creation it searches at once for
 * the poll title; with no title, or with the select-category text as the title, it prompts for a
 * keyword instead. handleResults takes a result list and either replaces the grid's adapter or
 * appends to it, depending on isUpdating. updateAdapter then lets the scroll listener ask for
 * more. handlebean hides the keyboard and passes a chosen image to CreationFragmentActivity.
 */
package com.braletra.smacx.cues.pollcreation.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.model.StreamAssetBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.cues.pollcreation.CreationFragmentActivity;
import com.braletra.smacx.cues.pollcreation.GoogleImageAdapter;
import com.braletra.smacx.cues.pollcreation.listeners.GoogleImagesEditorListener;
import com.braletra.smacx.cues.pollcreation.listeners.ListOnScrollListenerImpl;
import com.braletra.smacx.logging.Logger;

import java.util.ArrayList;

public class GoogleImagesFragment extends Fragment{
	
	private GridView gridView;
	private EditText searchBar;
	private GoogleImagesEditorListener mEditorListener;
    private ListOnScrollListenerImpl mScrollListener;
	private String pollTitle;
    private Context context;
    private TextView emptyTextView;
    private boolean isUpdating;
    private String TAG = "GoogleImagesFragment";
    private ProgressBar progressBar;
    /**
     * Starts true; setLoadingMore also tells the scroll listener it may load more.
     */
    private boolean isLoadingMore = true;

    public GoogleImagesFragment(){

    }

	/**
	 * The title is kept only in a field, so re-creation through the empty constructor loses it and
	 * shows the keyword prompt.
	 */
	public GoogleImagesFragment(Context context,String pollTitle){
 		this.context = context;
 		this.pollTitle = pollTitle;
 	}
 	
 	@Override
 	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
 		View view = inflater.inflate(R.layout.background_google_images, container, false);
 		initUi(view);
 		return view;
 	}

    private void initUi(View view){
    	if(view != null){

            mScrollListener = new ListOnScrollListenerImpl(GoogleImagesFragment.this, false);

	 		mEditorListener = new GoogleImagesEditorListener(GoogleImagesFragment.this);

	 		searchBar = (EditText) view.findViewById(R.id.search_bar);

	 		gridView = (GridView) view.findViewById(R.id.grid_view);

            gridView.setOnScrollListener(mScrollListener);

            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

            searchBar.setOnEditorActionListener(mEditorListener);
            emptyTextView = (TextView) view.findViewById(R.id.empty_list);

            if(getActivity()!= null)
            {
                Typeface italTypeface = AppPropertiesUtil.getItalicTTF(getActivity());
                emptyTextView.setTypeface(italTypeface);

                String searchKey = null;


                // A title equal, ignoring case, to the select_category string counts as no title,
                // so no automatic search runs.
                if(!TextUtils.isEmpty(pollTitle)){
                    if(pollTitle.equalsIgnoreCase(getResources().getString(R.string.select_category))){
                        searchKey = null;
                    }
                    else{
                        searchKey = pollTitle;
                    }
                }

                if(!TextUtils.isEmpty(searchKey)){

                    if(emptyTextView != null){
                        emptyTextView.setVisibility(View.GONE);
                    }

                    if(mEditorListener != null){

                        // Starts the search for the title right away through the same listener the
                        // search bar uses.
                        mEditorListener.goButtonPressed(searchKey);

                    }

                }
                else{

                    hideProgressBar();

                    if(emptyTextView != null){
                        emptyTextView.setVisibility(View.VISIBLE);
                        emptyTextView.setText(getString(R.string.search_keyword));
                    }
                }
            }
    	}
    }

    /**
     * Acts only while attached. A non-empty list hides the empty text and replaces or extends the
     * adapter per isUpdating(). An empty or null list installs an adapter with null data and shows
     * the no-results text.
     */
    public void handleResults(ArrayList<StreamAssetBean> results){

    	if(getActivity() != null && isAdded()){
            hideProgressBar();
	 		if(results != null && results.size() > 0){

                if(emptyTextView != null){
                    emptyTextView.setVisibility(View.GONE);
                }

	 			if(!isUpdating()){
	 				resetAdapter(results);
	 			}
	 			else{
    				updateAdapter(results);
    			}
	 		}
	 		else{
                GoogleImageAdapter adapter = (GoogleImageAdapter) gridView.getAdapter();
                adapter = new GoogleImageAdapter(GoogleImagesFragment.this,null);
                gridView.setAdapter(adapter);

                if(emptyTextView != null){

                    emptyTextView.setText(getString(R.string.no_results_found));

                    emptyTextView.setVisibility(View.VISIBLE);
                }
	 		}

    	}
    }

    /**
     * Appends to the grid's adapter, or creates one if the grid has none, and refreshes it. Then
     * it lets the scroll listener request another page.
     */
    private void updateAdapter(ArrayList<StreamAssetBean> results){
        GoogleImageAdapter adapter = (GoogleImageAdapter) gridView.getAdapter();
        if(adapter != null){
            adapter.addImageResults(results);
        }
        else{

            adapter = new GoogleImageAdapter(GoogleImagesFragment.this,results);

            gridView.setAdapter(adapter);

        }
        adapter.notifyDataSetChanged();

        if(mScrollListener != null){
            mScrollListener.setShouldLoadMoreFlag(true);
        }
    }

    public boolean isUpdating(){
        return isUpdating;
    }

    public void setUpdating(boolean isUpdating){

    }

    public void fetchNextBatchGoogleImages(){

    }

    /**
     * Needs searchBar bound, since its window token is used to close the keyboard.
     */
    public void handlebean(StreamAssetBean bean){
 		if(bean != null && getActivity() != null && getActivity() instanceof CreationFragmentActivity){
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
 			((CreationFragmentActivity)getActivity()).setImageUrl(bean);
 		}
 	}

    /**
     * Returns null, with a warning, before initUi has bound the search bar.
     */
    public String getSearchText(){
        String result = null;
        if(searchBar != null){
            result = searchBar.getText().toString();
        }
        else{
            Logger.warn(TAG,"Search bar is not initialized");
        }
    	return result;
    }

    public void getSearchedImagesError(){
        if(getActivity() != null && isAdded()){
            hideProgressBar();
            Toast.makeText(getActivity(), getString(R.string.failed_to_load), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A non-empty list always gets a new adapter, dropping earlier results; an empty list leaves
     * the grid unchanged.
     */
    private void resetAdapter(ArrayList<StreamAssetBean> results){
        GoogleImageAdapter adapter;

        if(results!= null && results.size() > 0){
            adapter = (GoogleImageAdapter) gridView.getAdapter();
            adapter = new GoogleImageAdapter(GoogleImagesFragment.this, results);

            gridView.setAdapter(adapter);
        }
    }

    public void showProgressBar(){
        if(progressBar != null && progressBar.getVisibility() != View.VISIBLE){
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgressBar(){
        if(progressBar != null && progressBar.getVisibility() == View.VISIBLE){
            // INVISIBLE keeps the bar's space in the layout.
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isLoadingMore() {
        return isLoadingMore;
    }

    /**
     * Whatever value is stored, the scroll listener is told it may load more.
     */
    public void setLoadingMore(boolean isLoadingMore) {
        this.isLoadingMore = isLoadingMore;
        if(mScrollListener != null){
            mScrollListener.setShouldLoadMoreFlag(true);
        }
    }
}
