/*
 * Presents the languages offered by a remote endpoint as radio buttons and stores the one the user
 * picks. onCreateView stores a default of english when nothing is saved, then starts LangesTask
 * with this fragment as its DelegatesResponse. The buttons are built in setData when the response
 * arrives. While they are built, selectedLang marks the stored language, and preCheckedId tracks
 * which button carries the selected drawable so the listener can reset the previous one. The OK
 * button hands control to the host activity's assets screen.
 */
package com.braletra.smacx.user.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.http.DelegatesResponse;
import com.braletra.smacx.http.LangesTask;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguagesFragment extends  Fragment implements DelegatesResponse {

    private View view=null;
    private Context mContext;
    private Button mBtnOk;
    private RadioGroup languagesGroup;
    private String selectedLang;
    /**
     * Id of the button drawn as selected, or -1 when none is. Ids equal list positions, as set in
     * setData.
     */
    private int preCheckedId = -1;
    private ProgressBar progressBar;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.user_languages, null);
         // Held as the context for stored properties and for the new buttons. The OK handler casts
         // it to StreamActivity, so the host must be one.
         mContext = getActivity();
        languagesGroup = (RadioGroup) view.findViewById(R.id.langaues);
        progressBar=(ProgressBar)view.findViewById(R.id.progressBar);
        mBtnOk = (Button)view.findViewById(R.id.btn_ok);
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StreamActivity) mContext).showAssetsfragment();
            }
        });
        if(AppPropertiesUtil.getLangauge(mContext)!= null){
            selectedLang = AppPropertiesUtil.getLangauge(mContext);
        }else {
            // With no stored language, english is saved first and then read back, so selectedLang
            // holds the stored value.
            AppPropertiesUtil.setLanguage(mContext, "english");
            selectedLang = AppPropertiesUtil.getLangauge(mContext);
        }

        LangesTask mLangesTask = new LangesTask(mContext,this);
        String langesURL = "https://api.kidsbooks.example/api/v1/languages";
        mLangesTask.execute(langesURL);

        languagesGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Radio ids are the list indexes given in setData, so the checked id finds its
                // button. The language is saved in lowercase; for example, a button labelled Hindi
                // stores hindi.
                RadioButton currentCheckedButton = (RadioButton)view.findViewById(i);
                currentCheckedButton.setButtonDrawable(R.drawable.lang_selected);
                String langauge = currentCheckedButton.getText().toString();
                AppPropertiesUtil.setLanguage(mContext,
                        currentCheckedButton.getText().toString().toLowerCase());
                // The previous button is reset only when one was marked and it differs from the
                // newly checked one.
                if(preCheckedId != -1 && preCheckedId != i){
                    RadioButton preCheckedButton = (RadioButton)view.findViewById(preCheckedId);
                    preCheckedButton.setButtonDrawable(R.drawable.lang_unselected);
                }
                preCheckedId = i;


            }
        });
        return  view;
    }

    @Override
    public void setDataProgress(String progress, String bookId) {

    }

    @Override
    public void setData(String result, String serviceType, int serverResponseCode) {
        // The progress bar is hidden on every response, including a null result, in which case no
        // buttons are added.
        progressBar.setVisibility(View.GONE);
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);

                JSONArray jsonArray = json.getJSONArray("result");

                for (int i = 0; i < jsonArray.length(); i++) {

                    RadioButton radioButton = new RadioButton(mContext);
                    // The index doubles as the view id, so the checked-change listener and
                    // preCheckedId can find the button.
                    radioButton.setId(i);

                    String langauge =   jsonArray.getJSONObject(i).getString("id");
                    // Only the first letter is upper-cased for display, so hindi becomes Hindi.
                    radioButton.setText(langauge.substring(0, 1).toUpperCase() + langauge.substring(1));
                    radioButton.setTextSize(20);

                    if(selectedLang != null){
                        // The match ignores case, so a stored english matches a server id of
                        // English. The stored language is marked by its drawable only; the group's
                        // checked state is not set here.
                        if(selectedLang.equalsIgnoreCase(langauge)) {
                            radioButton.setButtonDrawable(R.drawable.lang_selected);
                            preCheckedId = i;
                        }
                        else {
                            radioButton.setButtonDrawable(R.drawable.lang_unselected);

                        }
                    }else{
                        radioButton.setButtonDrawable(R.drawable.lang_unselected);
                    }
                    radioButton.setPadding(10,10,0,10);
                    languagesGroup.addView(radioButton);
                }

            } catch (JSONException e) {
                // A malformed response leaves in place any buttons added before the failing entry.
                e.printStackTrace();
            }
        }
    }

    /**
     * The remaining DelegatesResponse callbacks are left empty; this screen only acts on setData.
     */
    @Override
    public void setBooks(List<StreamBean> streamBeen) {

    }

    @Override
    public void openBook(String path, String bookId) {

    }

    @Override
    public void startUnZiping(String bookMetaDataId) {

    }

    @Override
    public void handleBookExtractionFailure(String bookMetaDataId) {

    }

    @Override
    public void forgotPasswordStatus(boolean status, String message) {

    }

    @Override
    public void resendVerificationStatus(boolean status, String message) {

    }
}
