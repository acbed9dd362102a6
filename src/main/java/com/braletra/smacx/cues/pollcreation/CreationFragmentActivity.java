/*
 * Runs a multi-step creation flow for polls and assets inside the single container R.id.root,
 * swapping fragments through transactions whose back-stack entries are named with the tag fields.
 * Image sources all feed into setImagePath, setImageUrl or the private showEditPollFragment: a
 * picked image (request code 1), a camera thumbnail (request code 2), a Google image result or a
 * StreamAssetBean. Those methods walk the back stack from the top to find the screen waiting for
 * the image, popping unnamed entries on the way. OnPollImageSelected must run before a pick for an
 * edit option, since it sets isLoading and positionOfImageForEditing, which later calls read.
 * onBackPressed pops or finishes according to the top entry's name.
 */
package com.braletra.smacx.cues.pollcreation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.velbevel.bulbul.R;
import com.velbevel.bulbul.SMACxApplication;
import com.braletra.smacx.app.model.ImageResultsBean;
import com.braletra.smacx.app.model.PollBean;
import com.braletra.smacx.app.model.StreamAssetBean;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.util.StreamType;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.assets.creation.ImageChooserFragment;
import com.braletra.smacx.assets.creation.fragments.AssetPreviewFragment;
import com.braletra.smacx.cues.fragments.StreamDetailsFragment;
import com.braletra.smacx.cues.pollcreation.fragments.AddPollsFragment;
import com.braletra.smacx.cues.pollcreation.fragments.AddTextOptionsFragment;
import com.braletra.smacx.cues.pollcreation.fragments.EditPollsFragment;
import com.braletra.smacx.cues.pollcreation.fragments.GoogleImagesFragment;
import com.braletra.smacx.cues.pollcreation.fragments.LocationSelectionFragment;
import com.braletra.smacx.cues.pollcreation.fragments.PollCreationFragment;
import com.braletra.smacx.cues.pollcreation.tasks.GetResizedBitmapFromPathTask;
import com.braletra.smacx.cues.pollcreation.tasks.SaveImageFromURI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class CreationFragmentActivity extends FragmentActivity implements EditPollsFragment.OnImageSelectedListener {

	/**
	 * Back-stack entry names; setImagePath, setImageUrl, showEditPollFragment and onBackPressed
	 * compare entry names with equals, so each value must stay distinct and match what
	 * addToBackStack was given.
	 */
	private String ADDPOLL_TAG = "ADDPOLL_TAG";
	private String EDITPOLL_TAG = "EDITPOLL_TAG";
	private String CREATEPOLL_TAG = "CREATEPOLL_TAG";
	private String POLLDETAILS_TAG = "POLLDETAILS_TAG";
	private String LOCATION_TAG = "LOCATION_TAG";
	private String IMAGE_CHOOSER_FRAGMENT_TAG = "IMAGE_CHOOSER_FRAGMENT_TAG";

	/**
	 * Last fragment created by a show/open method; pops do not reassign it, so it can name a
	 * fragment that is no longer in R.id.root.
	 */
	private Fragment fragment;
	public String pollType;
	private int headerLayoutHeight;
	/**
	 * Bitmaps received through setImage, held so recycleBitmaps can free them before a new edit
	 * screen and in onDestroy.
	 */
	private ArrayList<Bitmap> recycleBitmapsList;
	/**
	 * Thumbnail from the latest camera result; the previous one is recycled before a new one is
	 * read.
	 */
	private Bitmap cameraBitmap;

	/**
	 * Option index recorded by OnPollImageSelected and passed to EditPollsFragment.updatePollImage
	 * when the image arrives.
	 */
	private int positionOfImageForEditing;
	/**
	 * True from OnPollImageSelected until a back-stack walk pops an unnamed entry; while true,
	 * back on the chooser screen of a CUE stream goes to showEditPollFragment(null, null) instead
	 * of popping or finishing.
	 */
	private boolean isLoading;
	private boolean isTitleImageSelected;
	public StreamType streamType;
	/**
	 * Absolute path of the temp PNG written from the camera thumbnail; the file is deleted before
	 * the next save and in onDestroy.
	 */
	private String mFilePath;
	
	private static final String CAMERA_TAG = "CAMERA_TAG";
    private static final String GALLERY_TAG = "GALLERY_TAG";
    /**
     * Name of the Google images entry; both setImageUrl methods pop it before handing the result
     * to a screen below it.
     */
    private static final String GOOGLE_TAG = "GOOGLE_TAG";
    private static final String BACKGROUND_TAG = "BACKGROUND_TAG";
	
	

	/**
	 * The first fragment is added only on first creation. On recreation it relies on the
	 * restored fragment state. The layout, pollType and streamType are set every time; pollType is
	 * chosen on the chooser, so a recreated activity takes it from its saved state.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asset_creation_layout);
		if (savedInstanceState == null) {
			openImageChooseFragment();
		}
		Intent in = getIntent();
		if (in != null) {
			pollType = in.getStringExtra("POLLTYPE");
		}
		if (savedInstanceState != null) {
			pollType = savedInstanceState.getString("POLLTYPE");
		}
		
		// Read on every creation; onBackPressed on the chooser screen branches on CUE or ASSET and
		// does nothing when this is null.
		streamType = SMACxApplication.getStreamType();
		 // change status bar color (Lollipop or higher)
		changeStatusBarColor(getResources().getColor(R.color.status_bar_color));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate reads this back after recreation, overriding the intent extra.
		outState.putString("POLLTYPE", pollType);
	}

	public void showPollCreationFragment(PollBean pollBean) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// replace removes the current fragment from R.id.root; the CREATEPOLL entry name is what
		// the image routing methods look for.
		fragment = new PollCreationFragment(pollBean);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Each show/open method hides the soft keyboard before the swap so it does not stay over
		// the new screen.
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		if (fragment != null && transaction != null) {
			transaction.replace(R.id.root, fragment);
			transaction.addToBackStack(CREATEPOLL_TAG);
			transaction.commit();
		}
	}

	public void showAddPollFragment(PollBean bean) {
		if (this != null && bean != null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			fragment = new AddPollsFragment(bean);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			if (fragment != null && transaction != null) {
				// add keeps the previous fragment in R.id.root underneath; onBackPressed pops the
				// ADDPOLL entry with popBackStack.
				transaction.add(R.id.root, fragment);
				transaction.addToBackStack(ADDPOLL_TAG);
				transaction.commit();
			}
		}
	}
	
	public void showAddTextPollFragment(PollBean bean,String imagePath,String thumbnailurl) {
		if (this != null && bean != null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			fragment = new AddTextOptionsFragment(bean,imagePath,thumbnailurl);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			if (fragment != null && transaction != null) {
				transaction.replace(R.id.root, fragment);
				// Shares ADDPOLL_TAG, so back from the text-options screen is popped the same way
				// as the add-poll screen.
				transaction.addToBackStack(ADDPOLL_TAG);
				transaction.commit();
			}
		}
	}

	/**
	 * Added rather than replaced. Back from this entry finishes the activity. Opened by
	 * ImageChooserFragment for a text or an image poll.
	 */
	public void showLocationSelectionFragment() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		fragment = new LocationSelectionFragment();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		if (fragment != null && transaction != null) {
			transaction.add(R.id.root, fragment);
			transaction.addToBackStack(LOCATION_TAG);
			transaction.commit();
		}
	}

	public void showGoogleFragment(PollBean bean) {
		if (bean != null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// With a category the search screen gets its name; without one the no-argument
			// constructor is used.
			if (bean.getCategory() != null) {
				fragment = new GoogleImagesFragment(this, bean.getCategory().getName());
			} else {
				fragment = new GoogleImagesFragment();
			}

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			if (fragment != null && transaction != null) {
				transaction.replace(R.id.root, fragment);
				transaction.addToBackStack(GOOGLE_TAG);
				transaction.commit();
			}
		}
	}
	
	public void showDetailsFragment(StreamBean cueBean, boolean local) {
		if (cueBean != null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			fragment = new StreamDetailsFragment(cueBean, local, "local");
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			if (fragment != null && transaction != null) {
				transaction.replace(R.id.root, fragment);
				// Back from the POLLDETAILS entry finishes the activity instead of popping it.
				transaction.addToBackStack(POLLDETAILS_TAG);
				transaction.commit();
			}
		}
	}

	public void showEditPollFragment(PollBean bean, boolean isAutoSelected) {

		if (this != null && bean != null) {
			// Frees bitmaps from earlier setImage calls before another edit screen is shown.
			recycleBitmaps();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

			fragment = new EditPollsFragment(bean, isAutoSelected);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			if (fragment != null && transaction != null) {
				transaction.replace(R.id.root, fragment);
				transaction.addToBackStack(EDITPOLL_TAG);
				transaction.commit();
			}
		}
	}

	public void notifyImagePath(String imagePath, boolean isFromGallery) {
		if (this != null) {
			// Screen size in pixels is handed to GetResizedBitmapFromPathTask with the path; an
			// empty path starts no task.
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int screenWidth = size.x;
			int screenHeight = size.y;
			if (!TextUtils.isEmpty(imagePath)) {
				GetResizedBitmapFromPathTask bitmapTask = new GetResizedBitmapFromPathTask(this, imagePath, screenWidth,
						screenHeight, isFromGallery);
				bitmapTask.execute(imagePath);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are dropped for every request code, and super is then not
		// called.
		if (resultCode == RESULT_OK) {
			// Request code 1 is the image pick; showGoogleDriveDialog also starts its picker with
			// code 1, so its result comes back here.
			if (data != null && requestCode == 1) {
				
				Uri selectedImageUri = data.getData();
				String selectedImagePath = null;
	            try{
	                // getPath can throw for URIs the resolver rejects; the exception leaves
	                // selectedImagePath null, which takes the copy branch.
	                selectedImagePath = getPath(selectedImageUri);
	            }catch(Exception e){
	            	e.printStackTrace();
	            }
	            if(selectedImagePath == null){// No file path, copy the image from the URI
	            	boolean fromDive = false; 
	            	String[] uriSegments = selectedImageUri.toString().split("/");
	            	for (String s : uriSegments) {
	            		if(s.equalsIgnoreCase("com.google.android.apps.docs.storage")){
	            			fromDive = true;
	            		}
	            	}
	            	if(fromDive){
	            		 showGoogleDriveDialog(selectedImageUri);
	            	}else{
	            		// The copy runs asynchronously; the progress bar is shown only when the
	            		// last fragment created is the creation screen.
	            		new SaveImageFromURI(this,selectedImageUri).execute();
	            		if (fragment != null && fragment instanceof PollCreationFragment) {
	            			((PollCreationFragment) fragment).showProgressBar();
	            		}
	            	}
	            }else{
	            	// Use file path
	            	setImagePath(selectedImagePath);
	            }
			} else if (data != null && requestCode == 2) {
				// Request code 2 is the camera; the thumbnail is written to a file off the main
				// thread.
				new SaveCameraImageTask(data).execute();				
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	/**
	 * Walks the back stack from the top down. With 3 entries it reads indices 2, 1, 0. An unnamed
	 * entry is popped with onBackPressed and the walk goes on. The first CREATEPOLL, IMAGE_CHOOSER
	 * or EDITPOLL entry gets the path and stops the walk (EDITPOLL: resized for the option being
	 * edited). findFragmentById returns whatever
	 * currently sits in R.id.root, not the fragment of the entry being read.
	 */
	public void setImagePath(String path) {
		if (!TextUtils.isEmpty(path)) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			if (fragmentManager != null) {
				int backStackCount = fragmentManager.getBackStackEntryCount();
				for (int i = 0; i < backStackCount; i++) {
					String fragmentTag = fragmentManager.getBackStackEntryAt(backStackCount - (i + 1)).getName();
					if (!TextUtils.isEmpty(fragmentTag)) {
						Fragment fragment = fragmentManager.findFragmentById(R.id.root);
						if (fragmentTag.equals(CREATEPOLL_TAG)) {
							if (fragment != null && fragment instanceof PollCreationFragment) {
								((PollCreationFragment) fragment).setThumbnailUrl(null);
								((PollCreationFragment) fragment).setBackgroundImage(path,true,true);
							}
							break;
						} else if (fragmentTag.equals(IMAGE_CHOOSER_FRAGMENT_TAG)) {
							if (fragment != null && fragment instanceof ImageChooserFragment) {
								// A path arriving while the chooser is on top opens the preview
								// with isPath true.
								openPreviewFragment(path,true);
							}
							break;
						} else if (fragmentTag.equals(EDITPOLL_TAG)) {
							// On the edit screen the path is first resized to screen size by
							// notifyImagePath before it reaches the option.
							notifyImagePath(path, true);
							break;
						}
					} else {
						if (isLoading) {
							isLoading = false;
						}
						onBackPressed();
					}
				}
			}

		}
	}
	
	/**
	 * Passes the selected asset to the fragment shown in the root container.
	 * 
	 * @param bean
	 */
	public void setImageUrl(StreamAssetBean bean) {
		if (bean != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			if (fragmentManager != null) {

				int backStackCount = fragmentManager.getBackStackEntryCount();
				for (int i = 0; i < backStackCount; i++) {
					String fragmentTag = fragmentManager.getBackStackEntryAt(backStackCount - (i + 1)).getName();
					if (!TextUtils.isEmpty(fragmentTag)) {
						Fragment fragment = fragmentManager.findFragmentById(R.id.root);
						
						// Popping the GOOGLE entry does not match any branch below, so the walk
						// goes on. Example: stack [IMAGE_CHOOSER, GOOGLE], count 2; i=0 reads
						// index 1 and pops it; i=1 reads index 0, the chooser, and opens the
						// preview.
						if (fragmentTag.equals(GOOGLE_TAG)) {
							onBackPressed();
						}

						if (fragmentTag.equals(CREATEPOLL_TAG)) {
							if (fragment != null && fragment instanceof PollCreationFragment) {
								((PollCreationFragment) fragment).setBackGroundImage(bean);
							}
							break;
						} else if (fragmentTag.equals(IMAGE_CHOOSER_FRAGMENT_TAG)) {
							if (fragment != null && fragment instanceof ImageChooserFragment) {
								openPreviewFragment(bean);
							}
							break;
						}
					} else {
						if (isLoading) {
							isLoading = false;
						}
						onBackPressed();
					}
				}
			}

		}
	}
	
	/**
	 * Same walk as above with a URL, but only a CREATEPOLL entry takes it; it passes false as the
	 * first flag where setImagePath passes true.
	 */
	public void setImageUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			if (fragmentManager != null) {

				int backStackCount = fragmentManager.getBackStackEntryCount();
				for (int i = 0; i < backStackCount; i++) {
					String fragmentTag = fragmentManager.getBackStackEntryAt(backStackCount - (i + 1)).getName();
					if (!TextUtils.isEmpty(fragmentTag)) {
						Fragment fragment = fragmentManager.findFragmentById(R.id.root);
						
						if (fragmentTag.equals(GOOGLE_TAG)) {
							onBackPressed();
						}

						if (fragmentTag.equals(CREATEPOLL_TAG)) {
							if (fragment != null && fragment instanceof PollCreationFragment) {
								((PollCreationFragment) fragment).setBackgroundImage(url,false,true);
							}
							break;
						} 
					} else {
						if (isLoading) {
							isLoading = false;
						}
						onBackPressed();
					}
				}
			}

		}
	}
	
	/**
	 * Writes the camera thumbnail from the intent's "data" extra to a temp PNG in the background,
	 * then routes the path through setImagePath on the main thread in onPostExecute.
	 */
	private class SaveCameraImageTask extends AsyncTask<Void, Void, Void> {
		Intent intent = null;
		public SaveCameraImageTask(Intent data) {
			intent = data;			
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (cameraBitmap != null && !cameraBitmap.isRecycled()) {
				cameraBitmap.recycle();
				cameraBitmap = null;
			}
			
			cameraBitmap = (Bitmap) intent.getExtras().get("data");
			// The previous temp file is deleted before the new thumbnail is saved.
			if (!TextUtils.isEmpty(mFilePath)) {
    			Util.deleteFile(mFilePath);
    		}
			
			File file = savebitmap(cameraBitmap);
			// When the save fails, mFilePath keeps its earlier value, and that value is what
			// onPostExecute passes on.
			if(file != null){
				mFilePath =  file.getAbsolutePath();
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// setImagePath ignores an empty path, so nothing is routed if no file has been saved
			// yet.
			setImagePath(mFilePath);
		}

	}

	private String getPath(Uri uri) {
		String path = null;
		if(uri != null){
			// Asks MediaStore for the DATA column of the URI; when the query returns no row or no
			// cursor, the URI's own path part is returned instead.
			String[] projection = { MediaStore.Images.Media.DATA };
	        Cursor cursor = getContentResolver().query(uri, projection,
	                null, null, null);
	        if (cursor != null && cursor.moveToFirst()) {
	            int column_index = cursor
	                    .getColumnIndex(MediaStore.Images.Media.DATA);
	            path = cursor.getString(column_index);
	            cursor.close();
	            cursor = null;
	        } else {
	            path = uri.getPath();
	        }
		}
		return path;
    }
	
	public void processBitmap(byte[] data, boolean isFrontFacing) {
		if (this != null) {
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int screenWidth = size.x;
			int screenHeight = size.y;
		}

	}

	/**
	 * Walks the back stack from the top like setImagePath: unnamed entries are popped, an EDITPOLL
	 * entry with an EditPollsFragment in R.id.root gets the bitmap or Google bean at
	 * positionOfImageForEditing, and a CREATEPOLL entry ends the walk without an update. An
	 * EDITPOLL entry whose root fragment is another type lets the walk continue.
	 */
	private void showEditPollFragment(Bitmap bitmap, ImageResultsBean imageBean) {

		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager != null) {
			int backStackCount = fragmentManager.getBackStackEntryCount();
			for (int i = 0; i < backStackCount; i++) {
				String fragmentTag = fragmentManager.getBackStackEntryAt(backStackCount - (i + 1)).getName();
				if (!TextUtils.isEmpty(fragmentTag)) {
					Fragment fragment = fragmentManager.findFragmentById(R.id.root);
					if (fragmentTag.equals(EDITPOLL_TAG)) {
						if (fragment != null && fragment instanceof EditPollsFragment) {
							if (isTitleImageSelected) {
								((EditPollsFragment) fragment).updatePollImage(positionOfImageForEditing, bitmap, imageBean);
							} else {
								((EditPollsFragment) fragment).updatePollImage(positionOfImageForEditing, bitmap, imageBean);
							}
							break;
						}
					} else if (fragmentTag.equals(CREATEPOLL_TAG)) {
						break;
					}
				} else {
					if (isLoading) {
						isLoading = false;
					}
					onBackPressed();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Only the top entry's name decides; an unnamed top entry leads to no action.
		String fragmentTag = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
		if (!TextUtils.isEmpty(fragmentTag)) {
			if (fragmentTag.equals(LOCATION_TAG)) {
				finish();
			} else if(fragmentTag.equals(IMAGE_CHOOSER_FRAGMENT_TAG)){
				if(streamType != null){
					// For CUE: while an edit option waits for an image, back returns to the edit
					// screen through the walk; otherwise it pops when more than the chooser is
					// stacked, and finishes when the chooser is the only entry.
					if(streamType == StreamType.CUE){
						if (isLoading) {
						  showEditPollFragment(null, null);
						} else if (fragmentManager.getBackStackEntryCount() > 1) {
							super.onBackPressed();
						} else {
							finish();
						}
					} else if (streamType == StreamType.ASSET){
						finish();
					}
				}
			} else if (fragmentTag.equals(EDITPOLL_TAG)) {
				
				// The edit screen frees its bitmaps before its entry is popped.
				Fragment fragment = fragmentManager.findFragmentById(R.id.root);
				if (fragment != null && fragment instanceof EditPollsFragment) {
					((EditPollsFragment) fragment).recycleBitmaps();
				}
				 super.onBackPressed();
			} else if (fragmentTag.equals(ADDPOLL_TAG) || fragmentTag.equals(CREATEPOLL_TAG)) {
				// ADDPOLL and CREATEPOLL entries are popped straight off the fragment manager.
				fragmentManager.popBackStack();
			} else if (fragmentTag.equals(POLLDETAILS_TAG)) {
				finish();
			} else {
				// Other named entries, such as GOOGLE, get the default back handling.
				super.onBackPressed();
			}
		}
	}


	public void setImage(Bitmap bitmap) {
		if (this != null && bitmap != null) {
			if(recycleBitmapsList == null){
				recycleBitmapsList = new ArrayList<Bitmap>();
			}
			// Each bitmap is kept for recycleBitmaps before it goes to the edit screen.
			recycleBitmapsList.add(bitmap);
			showEditPollFragment(bitmap, null);

		}
	}

	public int getHeaderLayoutHeight() {
		return headerLayoutHeight;
	}

	public void setHeaderLayoutHeight(int headerLayoutHeight) {
		this.headerLayoutHeight = headerLayoutHeight;
	}
	
	@Override
	public void OnPollImageSelected(int position) {
		// Sets the target option and marks a pick in progress for the routing methods and for back
		// on the chooser.
		isTitleImageSelected = false;
		positionOfImageForEditing = position;
		isLoading = true;
		
	}

	public void handleGoogleImageBean(ImageResultsBean image_bean) {
		// A Google image reaches the edit screen as a bean with no bitmap.
		showEditPollFragment(null, image_bean);
	}

	private void recycleBitmaps() {
		// Example: with two live bitmaps, i=0 recycles and removes the first, i goes to -1 and
		// back to 0, then the second is recycled and removed, leaving the list empty. Null or
		// already-recycled entries are left in the list.
		if (recycleBitmapsList != null && recycleBitmapsList.size() > 0) {
			for (int i = 0; i < recycleBitmapsList.size(); i++) {
				Bitmap bitmap = recycleBitmapsList.get(i);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
					recycleBitmapsList.remove(i);
					// the next element moved into this index
					i--;
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Removes the camera temp file and frees the camera thumbnail and the setImage bitmaps
		// before the activity goes away.
		if (!TextUtils.isEmpty(mFilePath)) {
			Util.deleteFile(mFilePath);
		}

		if (cameraBitmap != null && !cameraBitmap.isRecycled()) {
			cameraBitmap.recycle();
			cameraBitmap = null;
		}
		
		recycleBitmaps();
		super.onDestroy();
	}
	
	private File savebitmap(Bitmap bmp) {
		// Every save uses the same name, "temp.png", in the external storage root, so each camera
		// result overwrites the last.
		String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
		 File file = new File(extStorageDirectory, "temp.png");
		 if (file.exists()) {
	            file.delete();
	            file = new File(extStorageDirectory, "temp.png");
	     }

	    try { 
	        OutputStream outStream = new FileOutputStream(file);
	        // PNG is lossless, so the quality argument of 100 has no effect on the output.
	        bmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
	        outStream.flush();
	        outStream.close();
	    } catch (Exception e) {  
	    	e.printStackTrace();
	    	// Any write failure returns null, which SaveCameraImageTask treats as "keep the old
	    	// path".
	    	file = null;
	    }
		return file;
	}
	
	/**
     * change status bar color.
     * @param color
     */
    private void changeStatusBarColor(int color) {
        // The status bar color applies only from Lollipop on, and needs
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and translucent status cleared; older versions
        // keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
        }
    }
    
    
    public void showGoogleDriveDialog(final  Uri selectedImageUri) {
        // Yes copies the Drive image as a non-file pick does; No opens the picker again with
        // request code 1 so its result returns to the same branch of onActivityResult.
        new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.drive_selected)).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	new SaveImageFromURI(CreationFragmentActivity.this,selectedImageUri).execute();
	        		if (fragment != null && fragment instanceof PollCreationFragment) {
	        			((PollCreationFragment) fragment).showProgressBar();
	        		}
	            }
	        }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
			        // setType clears the data URI set above and setAction replaces ACTION_PICK, so
			        // the intent sent is ACTION_GET_CONTENT for openable images, with the
			        // local-only extra asking for images already on the device.
			        pickPhoto.setType("image/*");
	            	pickPhoto.setAction(Intent.ACTION_GET_CONTENT);
	            	pickPhoto.addCategory(Intent.CATEGORY_OPENABLE);
	            	pickPhoto.putExtra("android.intent.extra.LOCAL_ONLY", true);
			        startActivityForResult(pickPhoto, 1);
	            }
	        })
	        .setIcon(android.R.drawable.ic_dialog_alert)
	        .show();
    }
    
    /**
     * Open ImageChooseFragment
     */
    public void openImageChooseFragment() {
		// The chooser's IMAGE_CHOOSER entry is what setImagePath and setImageUrl look for to open
		// the preview; onCreate opens it only on first creation.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		fragment = new ImageChooserFragment();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		if (fragment != null && transaction != null) {
			transaction.replace(R.id.root, fragment);
			transaction.addToBackStack(IMAGE_CHOOSER_FRAGMENT_TAG);
			transaction.commit();
		}
	}
    
    /**
     * Open AssetPreviewFragment
     * @param url image path or url
     * @param isPath whether url is a local path
     */
    public void openPreviewFragment(String url, boolean isPath) {
		if (!TextUtils.isEmpty(url)) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			fragment = new AssetPreviewFragment(url, isPath);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			if (fragment != null && transaction != null) {
				// No back-stack entry is added, so the chooser's entry stays on top and back is
				// handled as on the chooser. commitAllowingStateLoss lets this run after state has
				// been saved, where commit would throw; the change can then be lost on recreation.
				transaction.replace(R.id.root, fragment);
				transaction.commitAllowingStateLoss();
			}
		}
	}
    
    /**
     * Open AssetPreviewFragment
     * @param bean Stream Asset bean
     */
    public void openPreviewFragment(StreamAssetBean bean) {
		if (bean != null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			fragment = new AssetPreviewFragment(bean);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			if (fragment != null && transaction != null) {
				// Also replaces without a back-stack entry, but with a plain commit, which throws
				// if state has already been saved.
				transaction.replace(R.id.root, fragment);
				transaction.commit();
			}
		}
	}

}
