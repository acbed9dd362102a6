/*
 * Shows a list of languages fetched from the server and lets the user pick one, saving the choice
 * in app properties as soon as a row is tapped. onCreateView wires the cancel and done buttons and
 * seeds selectedLang from the stored language, defaulting to "english". When online, it starts a
 * LangesTask with this fragment as its delegate, and it installs the row click handler. setData
 * receives the response text and builds a LaunguageAdapter that marks the current selection. The
 * row handler updates the visible rows directly, then records the choice on the adapter, in
 * storage and in analytics.
 */
package com.braletra.smacx.user.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.analytics.FbAnalyticsHelper;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.http.DelegatesResponse;
import com.braletra.smacx.http.LangesTask;
import com.braletra.smacx.imageloader.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LaunguagesFragment extends Fragment implements DelegatesResponse {

    private static final String TAG = "LanguagesFragment";
    private View view;
    private Context mContext;
    private LaunguageAdapter launguageAdapter;
    private TextView noData;
    private String selectedLang;
    private TextView txt_done;
    private ImageView mBack;
    private ListView lst_launguages;
    private ProgressBar progressBar;
    private FbAnalyticsHelper fbAnalytics;

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.language_dialog, null);
        // The host activity is kept as the context; the done button casts it to StreamActivity, so
        // this fragment must be hosted there.
        mContext = getActivity();
        fbAnalytics = new FbAnalyticsHelper(mContext);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        txt_done = (TextView) view.findViewById(R.id.nav_done);
        mBack = (ImageView) view.findViewById(R.id.nav_cancel);
        noData = (TextView) view.findViewById(android.R.id.empty);
        lst_launguages = (ListView) view.findViewById(R.id.lang_list);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only pops the back stack; any language tapped earlier is already saved,
                // so it is not rolled back.
                getFragmentManager().popBackStack();
                fbAnalytics.sendEventFB("LanguagePage_Cancel");
            }
        });

        txt_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fbAnalytics.sendEventFB("LanguagePage_Go");
                ((StreamActivity) mContext).showAssetsfragment();
            }
        });

        // When nothing is stored yet, "english" is written first and then read back, so
        // selectedLang and the stored value always agree.
        if (AppPropertiesUtil.getLangauge(mContext) != null) {
            selectedLang = AppPropertiesUtil.getLangauge(mContext);
        } else {
            AppPropertiesUtil.setLanguage(mContext, "english");
            selectedLang = AppPropertiesUtil.getLangauge(mContext);
        }

        // Check Internet Connectivity
        if (Constants.checkConnectivity(mContext)) {
            // The fragment passes itself as the delegate, so the response comes back through the
            // DelegatesResponse methods below.
            LangesTask task = new LangesTask(mContext, this);
            String url = "https://app-server.example/api/v1/languages";
            task.execute(url);
        } else {
            // Offline, nothing is fetched, so setData is not reached from here and the progress
            // bar is left unchanged.
            com.braletra.smacx.imageloader.Utils.showToast(mContext,
                    getResources().getString(R.string.internet_connection_fail));
        }
        lst_launguages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // getChildAt indexes only the rows currently laid out, so the adapter position is
                // shifted by the first visible position; position 7 with first visible 5 gives
                // child 2.
                View listitem = lst_launguages.getChildAt(position - lst_launguages.getFirstVisiblePosition());
                // Only the laid-out rows are reset here; rows bound later get their state from the
                // adapter.
                for (int i = 0; i < lst_launguages.getChildCount(); i++) {
                    View v = lst_launguages.getChildAt(i);
                    ((ImageView) v.findViewById(R.id.img_launguage_adapter)).setVisibility(View.INVISIBLE);
                    ((TextView) v.findViewById(R.id.txt_launguage_title)).setTypeface(null, Typeface.NORMAL);

                }
                ImageView imageView = (ImageView) listitem.findViewById(R.id.img_launguage_adapter);
                LinearLayout layout = (LinearLayout) listitem.findViewById(R.id.item_layout);
                imageView.setVisibility(View.VISIBLE);

                // Here view is the clicked row parameter, not the fragment field, so this is the
                // same row as listitem.
                TextView textViewItem = (TextView) view.findViewById(R.id.txt_launguage_title);
                textViewItem.setTypeface(null, Typeface.BOLD);

                // The displayed title is lowercased, undoing the capitalisation from setData for
                // ids that are all lowercase; a row shown as "English" is stored as "english".
                selectedLang = textViewItem.getText().toString().toLowerCase();
                // Rows bound later, after a scroll, take their check mark from the adapter.
                launguageAdapter.lastSelectedLaunguage = selectedLang;
                // The choice is persisted on every tap, so the done button only has to navigate.
                AppPropertiesUtil.setLanguage(mContext, selectedLang);
                fbAnalytics.sendEventFB("Language_page_Language_Selected=" + selectedLang);
            }
        });

        return view;
    }

    @Override
    public void setData(String result, String serviceType, int serverResponseCode) {
        // The progress bar is hidden whatever the outcome, including null or unparsable responses.
        progressBar.setVisibility(View.GONE);
        // A null result shows the empty view, while a JSON error is only logged and leaves both
        // the list and the empty view unchanged.
        if (result != null) {
            try {
                // The response must be an object whose "result" array holds objects with an "id"
                // string.
                JSONArray allLanguagesArray = new JSONObject(result).getJSONArray("result");
                List<String> allLaunguages = new ArrayList<>();
                for (int i = 0; i < allLanguagesArray.length(); i++) {
                    String lang = allLanguagesArray.getJSONObject(i).getString("id");
                    // The first character is upper-cased for display, so "english" becomes
                    // "English".
                    allLaunguages.add(lang.substring(0, 1).toUpperCase() + lang.substring(1));
                }
                // getActivity is null once the fragment is detached, in which case the response is
                // dropped and no adapter is built.
                if (getActivity() != null) {
                    // selectedLang is passed so the adapter can show the stored language as
                    // checked.
                    launguageAdapter = new LaunguageAdapter(getActivity(), R.layout.language_adapter, allLaunguages, selectedLang);
                    lst_launguages.setAdapter(launguageAdapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            noData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The remaining DelegatesResponse callbacks have no role on this screen and do nothing.
     */
    @Override
    public void setDataProgress(String response, String bookId) {

    }

    @Override
    public void setBooks(List<StreamBean> resultObj) {

    }

    @Override
    public void openBook(String bookURL, String bookId) {

    }

    @Override
    public void forgotPasswordStatus(boolean status, String message) {

    }

    @Override
    public void resendVerificationStatus(boolean status, String message) {

    }

    @Override
    public void startUnZiping(String bookId) {

    }

    @Override
    public void handleBookExtractionFailure(String bookId) {

    }
}
