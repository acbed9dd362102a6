/*
 * Turns cue JSON from the server into StreamBean objects. parseCuesJSONArray walks an array,
 * passes each non-null element to parseCueJSON, and keeps or drops the result by the requested
 * Coverage and the cue's numeric state. parseCueJSON copies each known key into the bean only when
 * it is present and not JSON null. It hands the owner object to JsonUtil.parseUserJSON, builds the
 * nested poll results and member groups, and stores the raw JSON text last. Both methods are
 * static and share no state.
 */
package com.braletra.smacx.app.parsers;

import android.content.Context;
import android.text.TextUtils;

import com.braletra.smacx.app.model.AssetType;
import com.braletra.smacx.app.model.PollResultsBean;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.model.UserBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Coverage;
import com.braletra.smacx.app.util.json.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CuesParser {
	private Context mContext;
	
	public CuesParser(Context context)
	{
		this.mContext = context;
	}
	
	/**
	 * Returns null, not an empty list, when the array is null or empty; otherwise it returns a
	 * list that may still be empty after filtering. An element that throws anything while being
	 * parsed is printed and skipped, and the loop goes on with the next one.
	 */
	public static ArrayList<StreamBean> parseCuesJSONArray(JSONArray cuesJsonArray,Coverage cueType)
	{
		ArrayList<StreamBean> cuesList = null;
		if(cuesJsonArray != null && cuesJsonArray.length() > 0)
		{
			cuesList = new ArrayList<StreamBean>();
			for(int counter = 0; counter < cuesJsonArray.length(); counter += 1) 
			{
				try 
				{
					if(!cuesJsonArray.isNull(counter))
					{
						StreamBean cueBean = parseCueJSON(cuesJsonArray.getJSONObject(counter));
						if(cueBean != null )
						{
							boolean isAddCue = false;
							// A null Coverage and these four types keep every parsed cue. PRIVATE
							// keeps states 1 to 4 and PUBLIC keeps states 0 and 1, so a state-1
							// cue passes both. Any other Coverage value adds nothing. Example: a
							// cue with state 0 is kept for PUBLIC and dropped for PRIVATE.
							if(cueType == null || cueType == Coverage.ALL || cueType == Coverage.SUGGESTIONS
									|| cueType == Coverage.DAILYDIGEST || cueType == Coverage.FLAGGED_CUES){
								isAddCue = true;
							}else if(cueType == Coverage.PRIVATE){
								if(cueBean.getCueState() == 2 || cueBean.getCueState() == 1 || cueBean.getCueState() == 3 || cueBean.getCueState() == 4){
									isAddCue = true;
								}
							}else if(cueType == Coverage.PUBLIC){
								if(cueBean.getCueState() == 0 || cueBean.getCueState() == 1){
									isAddCue = true;
								}
							}
							if(isAddCue)
								cuesList.add(cueBean);
						}
					}
				} 
				catch (Exception e)
				{
					System.err.println(e);
				}
			}
		}
		return cuesList;
	}
	
	/**
	 * Returns null only for a null argument. A JSONException part way through is printed, and the
	 * bean built so far is returned with the later fields unset, including the raw JSON. Other
	 * runtime exceptions are not caught here and reach the caller.
	 */
	public static StreamBean parseCueJSON(JSONObject cueJSON) 
	{
		StreamBean cueBean = null;
		if(cueJSON != null)
		{
			try
			{
				cueBean = new StreamBean();
				
				if(cueJSON.has("thumbnail_url") && !cueJSON.isNull("thumbnail_url"))
				{
					cueBean.setThumbImgURL(cueJSON.getString("thumbnail_url"));
				}
			
				if(cueJSON.has("normal_snap_url") && !cueJSON.isNull("normal_snap_url"))
				{
					cueBean.setNormalImgURL(cueJSON.getString("normal_snap_url"));
				}
				
				if(cueJSON.has("large_snap_url") && !cueJSON.isNull("large_snap_url"))
				{
					cueBean.setLargeImgURL(cueJSON.getString("large_snap_url"));
				}
				
				if(cueJSON.has("xlarge_snap_url") && !cueJSON.isNull("xlarge_snap_url"))
				{
					cueBean.setXLargeImgURL(cueJSON.getString("xlarge_snap_url"));
				}
				
				if(cueJSON.has("search_key") && !cueJSON.isNull("search_key"))
				{
					cueBean.setSearchKey(cueJSON.getString("search_key"));
				}
				
				// The state is read as a string and then parsed, so both 2 and "2" work. A
				// non-numeric value throws NumberFormatException, which parseCuesJSONArray
				// catches, dropping that cue.
				if(cueJSON.has("state") && !cueJSON.isNull("state"))
				{
					cueBean.setCueState(Integer.parseInt(cueJSON.getString("state")));
				}
				
				if(cueJSON.has("votes") && !cueJSON.isNull("votes"))
				{
					cueBean.setmTotalVotes(cueJSON.getInt("votes"));
				}
				
				if(cueJSON.has("type") && !cueJSON.isNull("type"))
				{
					String strCueType =cueJSON.getString("type");
					// The type is mapped only when the properties list contains it. Upper-casing
					// then matches the enum constant name, and AssetType.valueOf throws
					// IllegalArgumentException if no constant has that name.
					if(!TextUtils.isEmpty(strCueType) && AppPropertiesUtil.containsAsset(strCueType)){
						cueBean.setAssetType(AssetType.valueOf(strCueType.toUpperCase()));
					}
				}
				
				if(cueJSON.has("id") && !cueJSON.isNull("id"))
				{
					cueBean.setCueId(cueJSON.getString("id"));
				}
				
				if(cueJSON.has("expressions_count") && !cueJSON.isNull("expressions_count"))
				{
					cueBean.setExpressionsCount(cueJSON.getInt("expressions_count"));
				}
				// This check must stay after the type step above, since it reads the asset type
				// set there. For a poll whose count still reads 0, the option count is used
				// instead: expressions_count 0 with poll_options_count 4 gives 4.
				if(cueBean.getAssetType() == AssetType.POLL && cueBean.getExpressionsCount() == 0)
				{
					if(cueJSON.has("poll_options_count") && !cueJSON.isNull("poll_options_count"))
					{
						cueBean.setExpressionsCount(cueJSON.getInt("poll_options_count"));
					}	
				}
				
				if(cueJSON.has("text") && !cueJSON.isNull("text"))
				{
					cueBean.setCueMessage(cueJSON.getString("text"));
				}
				
				if(cueJSON.has("background_url") && !cueJSON.isNull("background_url"))
				{
					cueBean.setBackgroundURL(cueJSON.getString("background_url"));
				}
				
				if(cueJSON.has("background_url_wide") && !cueJSON.isNull("background_url_wide"))
				{
					cueBean.setBackgroundURLWide(cueJSON.getString("background_url_wide"));
				}
				
				if(cueJSON.has("bgcolor") && !cueJSON.isNull("bgcolor"))
				{
					cueBean.setBackgroundColor(cueJSON.getString("bgcolor"));
				}
				
				if(cueJSON.has("font") && !cueJSON.isNull("font"))
				{
					cueBean.setFontStyle(cueJSON.getString("font"));
				}
				
				if(cueJSON.has("fcolor") && !cueJSON.isNull("fcolor"))
				{
					cueBean.setFontColor(cueJSON.getString("fcolor"));
				}

				if(cueJSON.has("icon_url") && !cueJSON.isNull("icon_url"))
				{
					cueBean.setIconURL(cueJSON.getString("icon_url"));
				}
				
				if(cueJSON.has("url") && !cueJSON.isNull("url"))
				{
					cueBean.setShareURL(cueJSON.getString("url"));
				}
				
				if(cueJSON.has("width") && !cueJSON.isNull("width"))
				{
					cueBean.setWidth(cueJSON.getInt("width"));
				}

                if(cueJSON.has("flagged") && !cueJSON.isNull("flagged"))
                {
                    cueBean.setFlagged(cueJSON.getBoolean("flagged"));
                }

				if(cueJSON.has("upvotes") && !cueJSON.isNull("upvotes"))
				{
					cueBean.setUpVotes(cueJSON.getInt("upvotes"));
				}

                if(cueJSON.has("downvotes") && !cueJSON.isNull("downvotes"))
                {
                    cueBean.setDownVotes(cueJSON.getInt("downvotes"));
                }

                // Only presence and a non-null value are checked, not the content, so any value,
                // false included, sets the flag to true.
                if(cueJSON.has("upvoted") && !cueJSON.isNull("upvoted"))
                {
                    cueBean.setUpVoted(true);
                }

                if(cueJSON.has("downvoted") && !cueJSON.isNull("downvoted"))
                {
                    cueBean.setDownVoted(true);
                }

                if(cueJSON.has("comments_count") && !cueJSON.isNull("comments_count"))
				{
					cueBean.setmCommentsCount(cueJSON.getInt("comments_count"));  
				}
				
				if(cueJSON.has("owner") && !cueJSON.isNull("owner"))
				{
					// A null result from JsonUtil.parseUserJSON leaves the owner unset.
					UserBean ownerBean = JsonUtil.parseUserJSON(cueJSON.getJSONObject("owner"));
					if(ownerBean != null)
					{
						cueBean.setCueOwner(ownerBean);
					}
				}
				
				if(cueJSON.has("description") && !cueJSON.isNull("description"))
				{
					cueBean.setDescription(cueJSON.getString("description"));
				}
				
				if(cueJSON.has("polled_id") && !cueJSON.isNull("polled_id"))
				{
					cueBean.setPolledID(cueJSON.getString("polled_id"));
				}
								
				if(cueJSON.has("poll_ts") && !cueJSON.isNull("poll_ts"))
				{
					cueBean.setmPoll_ts(cueJSON.getInt("poll_ts"));
				}
				
				if(cueJSON.has("poll_results") && !cueJSON.isNull("poll_results"))
				{
					// Each entry becomes one list element in array order. A field that fails to
					// parse stops the remaining fields of that entry, but the partly filled bean
					// is still added. A poll_results value that is not an array throws to the
					// outer catch.
					ArrayList<PollResultsBean> mPollresults = new ArrayList<PollResultsBean>();
					JSONArray jsonarray = cueJSON.getJSONArray("poll_results");
					for (int i = 0; i < jsonarray.length(); i++) {
						PollResultsBean pollResultBean = null;
						try {
							JSONObject jsonobject = jsonarray.getJSONObject(i);
							pollResultBean = new PollResultsBean();
							try {
								
								if(jsonobject.has("id") && !jsonobject.isNull("id"))
								{
									pollResultBean.setId(jsonobject.getString("id"));
								}
								if(jsonobject.has("count") && !jsonobject.isNull("count"))
								{
									pollResultBean.setCount(jsonobject.getInt("count"));
								}
								if(jsonobject.has("description") && !jsonobject.isNull("description"))
								{
									pollResultBean.setDescription(jsonobject.getString("description"));
								}
								if(jsonobject.has("type") && !jsonobject.isNull("type"))
								{
									pollResultBean.setType(jsonobject.getString("type"));
								}
								if(jsonobject.has("thumbnail_url") && !jsonobject.isNull("thumbnail_url"))
								{
									pollResultBean.setThumbnailUrl(jsonobject.getString("thumbnail_url"));
								}
								if(jsonobject.has("normal_snap_url") && !jsonobject.isNull("normal_snap_url"))
								{
									pollResultBean.setNormalSnapUrl(jsonobject.getString("normal_snap_url"));
								}
								
								if(jsonobject.has("text") && !jsonobject.isNull("text"))
								{
									pollResultBean.setText(jsonobject.getString("text"));
								}

                            } catch (JSONException e) {
								e.printStackTrace();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// An entry that is not a JSON object is added as null
						mPollresults.add(pollResultBean);
					}
					cueBean.setmPollresultsList(mPollresults); 
				}
				
				//members:{users_count:21, groups:[User, Group]}
				if(cueJSON.has("members"))
				{
					try{
						JSONObject membersJsonObject = cueJSON.getJSONObject("members");
						if(membersJsonObject != null){
							if(membersJsonObject.has("users_count")){
								cueBean.setMembersCount(membersJsonObject.getInt("users_count"));
							}
							if(membersJsonObject.has("groups")){
								ArrayList<String> stringArray = new ArrayList<String>();
								JSONArray jsonArray = membersJsonObject.getJSONArray("groups");
								// A group entry that cannot be read is printed and left out, so
								// the list may be shorter than the JSON array.
								for (int i = 0; i < jsonArray.length(); i++) {
									try {
										String string = jsonArray.getString(i);
										stringArray.add(string);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								cueBean.setMembersGroupNames(stringArray);
							}
						}
					}catch (Exception e) {
					}
				}
				// This is set last, so the raw JSON is stored only when no JSONException
				// interrupted the fields above.
				cueBean.setCueJSON(cueJSON.toString());
			}
			catch (JSONException jsonException){	
				System.out.println("Exception"+jsonException.getMessage());					
			}			
		}
		return cueBean;
	}
}
