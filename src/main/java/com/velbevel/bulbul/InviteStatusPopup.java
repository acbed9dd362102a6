/*
 * Shows a popup window listing a user's Facebook friends with their invite status. onCreate sizes
 * the window, binds the views and starts FBFriendInviteStatusAsyncTask, which later calls back
 * into setData with the JSON response. setData builds one FBInviteStatusBean per friend, hands the
 * list to the inner LazyAdapter for the ListView, then setViewswithMsg picks a summary message
 * from the joined count. The list and joinedFriendsCount are the state shared between these steps,
 * and both are replaced on each handled response. The other DelegatesResponse callbacks do nothing
 * here.
 */
package com.velbevel.bulbul;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.util.bean.FBInviteStatusBean;
import com.braletra.smacx.app.util.bean.FacebookFriendsBean;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.http.DelegatesResponse;
import com.braletra.smacx.http.FBFriendInviteStatusAsyncTask;
import com.braletra.smacx.imageloader.CircleTransform;
import com.braletra.smacx.logging.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This class is used to show facebook friends invite status.
 * 
 * 
 */
public class InviteStatusPopup extends Activity implements DelegatesResponse {

	private ListView lvInviteStatus;
	private TextView tvTitle,tvNoDataFound,tvInviteResult;
	/**
	 * Stays null until setData parses a response; setViewswithMsg is only reached after it has
	 * been assigned.
	 */
	private List<FBInviteStatusBean> arryFbFriendsInviteStatus=null;
	private LazyAdapter adapter;
	private ImageView imgClose;
	/**
	 * Number of entries in the last response's friends_joined array; setViewswithMsg uses it to
	 * choose the summary text.
	 */
	private int joinedFriendsCount=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_status); 
		// Runs after setContentView so the window exists, and before the views are bound.
		setDeviceHeightAndWidth();	
		initilizeViews();
		
		// Views are bound before the task starts so that setData can find them when the response
		// arrives.
		FBFriendInviteStatusAsyncTask invitestatusasynctask = new FBFriendInviteStatusAsyncTask(this, this, true);
		// The second argument is the transaction id that setData matches to recognise this
		// response.
		invitestatusasynctask.setUrl(BuildConfig.BULBUL_BASE_URL + "/invite/fb/status", "facebook_invite_status");
		invitestatusasynctask.setMessage(getString(R.string.please_wait_a_momment_));
		invitestatusasynctask.setUserId(getApplicationContext());
		invitestatusasynctask.execute();
		
		imgClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InviteStatusPopup.this.finish();					
			}
		});
	}
	


	private void initilizeViews() {
		lvInviteStatus			=  (ListView)		findViewById(R.id.fbInviteStausList);
		tvTitle					=  (TextView)		findViewById(R.id.id_task_list_title);
		tvNoDataFound			=  (TextView)		findViewById(R.id.tvNoresultsFound);
		tvInviteResult			=  (TextView)		findViewById(R.id.invite_result_msg);
		imgClose				=  (ImageView)		findViewById(R.id.imgClose);
		// The font's asset path comes from a string resource, and the same typeface is applied to
		// all three text views.
		Typeface type = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.helious_font));
		tvTitle.setTypeface(type);
		tvNoDataFound.setTypeface(type);
		tvInviteResult.setTypeface(type);
		
	}
	/** Sizes the popup window relative to the device display */
	@SuppressWarnings("deprecation")
	private void setDeviceHeightAndWidth() {

		// Example: a 1280x800 landscape display gives a 960x600 window, and an 800x1280 portrait
		// display gives 800x960.
		try {	
			Display mDisplay = getWindowManager().getDefaultDisplay();
			int devicewidth = mDisplay.getWidth();
			int deviceheight = mDisplay.getHeight();	
			
			int dialogwidth = devicewidth;
			int dialogheight = deviceheight;
			// Width is reduced only in landscape, while height is always cut to three quarters.
			if(devicewidth > deviceheight){
				dialogwidth = (int) (devicewidth*0.75f);
			}
				
			dialogheight = (int) (deviceheight*0.75f);			
			
			getWindow().setLayout(dialogwidth, dialogheight);

		} catch (Exception e) {

			// On any failure the error is logged and the window keeps its default layout.
			Logger.logStackTrace(e);		
		}
	}
	
	
	/**
	 * Progress updates are ignored.
	 */
	@Override
	public void setDataProgress(String percentage, String transactionId) {
		
	}

	@Override
	public void setData(String responseValue, String transactionId,
			int status) {
			// A null or empty response is ignored, leaving the list and messages as they were.
			if (responseValue != null && responseValue.length() > 0) {


				try {
					
					if (transactionId.equalsIgnoreCase("facebook_invite_status")) {
						
						// A new list is built for each response, replacing any earlier one.
						arryFbFriendsInviteStatus = new ArrayList<FBInviteStatusBean>();

						// A missing key throws JSONException, which is logged below, and then no
						// adapter or message is set.
						JSONArray jsonFriendsJoinedArray = new JSONObject(responseValue).getJSONArray("friends_joined");
						
						joinedFriendsCount = jsonFriendsJoinedArray.length();
		
						FBInviteStatusBean fbInviteBean;
						for (int i = 0; i < jsonFriendsJoinedArray.length(); i++) {
							fbInviteBean = new FBInviteStatusBean();
						// An element that is not an object throws ClassCastException, which the
						// generic catch logs.
						JSONObject friendsJoinedObj = (JSONObject) jsonFriendsJoinedArray.get(i);
					
						fbInviteBean.setName(friendsJoinedObj.getString("name"));
						fbInviteBean.setProfilePicture(friendsJoinedObj.getString("profile_picture"));
						fbInviteBean.setInviteStatus("Joined");
						arryFbFriendsInviteStatus.add(fbInviteBean);
						}
						
						// The response string is parsed a second time here. Friends still to join
						// are appended after the joined ones, so for example 2 joined and 3 to
						// join give five rows, the first two marked Joined, and joinedFriendsCount
						// is 2.
						JSONArray jsonFriendsToJoinedArray = new JSONObject(responseValue).getJSONArray("friends_to_join");
						
						for (int i = 0; i < jsonFriendsToJoinedArray.length(); i++) {
							fbInviteBean = new FBInviteStatusBean();
						JSONObject friendsToJoinedObj = (JSONObject) jsonFriendsToJoinedArray.get(i);
						fbInviteBean.setName(friendsToJoinedObj.getString("name"));
						fbInviteBean.setProfilePicture(friendsToJoinedObj.getString("profile_picture"));
						fbInviteBean.setInviteStatus("Not Joined");
						arryFbFriendsInviteStatus.add(fbInviteBean);
						}
						
						// A fresh adapter is created for every handled response, not refreshed in
						// place.
						adapter = new LazyAdapter(InviteStatusPopup.this,arryFbFriendsInviteStatus);
						lvInviteStatus.setAdapter(adapter);
						
						setViewswithMsg();
						
					}

				}  catch (JSONException e) {
					Logger.logStackTrace(e);
					Logger.info("There is a problem in Json Response.");
				} catch (Exception e) {
					Logger.logStackTrace(e);
				}
			}	
	}

	@Override
	public void setBooks(List<StreamBean> objArray) { }

	@Override
	public void openBook(String bookId, String message) { }

	@Override
	public void handleBookExtractionFailure(String bookId) { }

	@Override
	public void startUnZiping(String bookId) { }

	@Override
	public void forgotPasswordStatus(boolean result, String message) { }

	@Override
	public void resendVerificationStatus(boolean result, String message) { }
	
	
	/**
	 * displaying invite status result in view
	 */
	
	private void setViewswithMsg(){
	
		// The list is empty only when both arrays in the response were empty.
		if(!arryFbFriendsInviteStatus.isEmpty())
		{			
			// Each count from 0 to 5 has its own message, and 0 prepends the number 5 to its text.
			// A count above 5 leaves the text as it already was.
			if(joinedFriendsCount == 0)
			tvInviteResult.setText("5 "+getResources().getString(R.string._more_joins_required_to_unlock_monthly_subscription));
			else if(joinedFriendsCount == 1)
			tvInviteResult.setText(R.string.yippee_you_friends_are_accepting_the_invite_);				
			else	if(joinedFriendsCount == 2)
			tvInviteResult.setText(R.string.you_are_almost_halfway_);	
			else	if(joinedFriendsCount == 3)
			tvInviteResult.setText(R.string.getting_there_for_full_months_free_);
			else	if(joinedFriendsCount == 4)
			tvInviteResult.setText(R.string.whoa_near_the_free_zone_);
			else	if(joinedFriendsCount == 5)
			tvInviteResult.setText(R.string.hurray_enjoy_the_entire_library_for_month_completely_free_);
		}
		else
		{
			// When there are no friends at all, the list is hidden, the no-data label is shown and
			// an invite prompt replaces the result text.
			if(lvInviteStatus != null)
			lvInviteStatus.setVisibility(View.GONE);
			if(tvInviteResult != null)
			tvInviteResult.setText(getResources().getString(R.string.invite_friends));
			if(tvNoDataFound != null)
			tvNoDataFound.setVisibility(View.VISIBLE);
		}
	}
	
	
	
	
	
	/**
	 * Adapts the shared bean list to rows showing name, status text and a circular profile
	 * picture.
	 */
	class LazyAdapter extends BaseAdapter {
		
		LayoutInflater inflater = null;
		
		public LazyAdapter(Context context, List<FBInviteStatusBean> arblock) {
			// The cast requires an ArrayList, which setData always passes.
			arrfbstatus = (ArrayList<FBInviteStatusBean>) arblock;

			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		private List<FBInviteStatusBean> arrfbstatus;
		@Override
		public int getCount() {
			// A null list yields zero rows.
			return arrfbstatus != null ? arrfbstatus.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the index, not the bean; the bean is stored in the row view's tag instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			FBInviteStatusBean objFriends = arrfbstatus.get(position);
			
			View currentrow = convertView;

			// A recycled row is reused, and every field is set again below so that no stale data
			// remains.
			if (currentrow == null) {
				currentrow = inflater.inflate(R.layout.facebook_friends_list_item, null);
			}

			TextView tvUserName = (TextView) currentrow.findViewById(R.id.friend_name);
			TextView tvStatus = (TextView) currentrow.findViewById(R.id.friend_invite_status);
			ImageView imgProfilePic = (ImageView) currentrow.findViewById(R.id.friend_contact_pic);			
			// Only on this device model is the picture forced to a fixed 75x75 size; other rows
			// keep their layout's own size.
			if(Constants.getDeviceBrandModel().equalsIgnoreCase("verizon-Xoom"))
			{
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(75, 75);
			    imgProfilePic.setLayoutParams(lp);
				
			}

			tvUserName.setText(objFriends.getName());
			tvStatus.setText(objFriends.getInviteStatus());
			// Glide loads the picture URL asynchronously and crops it to a circle before it is
			// shown.
			Glide.with(InviteStatusPopup.this)
					.load(objFriends.getProfilePicture())
					.transform(new CircleTransform(InviteStatusPopup.this))
					.into(imgProfilePic);

			currentrow.setTag(objFriends);
			return currentrow;
		}
		
		
		public void refresh(ArrayList<FacebookFriendsBean> aList) {
			arrfbstatus = (ArrayList<FBInviteStatusBean>) aList.clone();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
		
	}//End of LazyAdapter
}
