/*
 * Holds one drawer entry in one of three shapes: a named item with an image resource, a profile
 * header flag, or a section title. Each constructor sets only its own shape's field and leaves the
 * others null, zero or false.
 */
package com.braletra.smacx.home.adapters;

public class DrawerItem {
	String mItemName;
	int    mImgResID;
	String mTitle;
	boolean mIsProfileHeader;
	
	public DrawerItem(String itemName, int imgResID) {
		mItemName = itemName;
		mImgResID = imgResID;
	}
	
	public DrawerItem(boolean isProfile) {
		this(null,0);
		mIsProfileHeader = isProfile;
	}
	
	public DrawerItem(String title) {
		this(null,0);
		mTitle = title;
	}
	public String getItemName(){
		return mItemName;
	}
	
	public void setItemName(String name){
		mItemName = name;
	}
	
	public int getImgResID(){
		return mImgResID;
	}
	
	public void setImgResID(int resID){
		mImgResID = resID;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}
	

	public boolean isProfileHeader() {
		return mIsProfileHeader;
	}


}
