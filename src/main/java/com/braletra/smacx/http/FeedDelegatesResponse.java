package com.braletra.smacx.http;

import com.braletra.smacx.app.model.MyFeedBean;

import java.util.List;

/**
 * Delegate response for MyFeed List Fragment.
 *
 */

public interface FeedDelegatesResponse {
	
	
	/**
	 * Method to fetch Feed List and set it to instance variable for FeedAdapter.
	 */
	public void setFeedList(List<MyFeedBean> feedDataList);
	
	
	/**
	 * Method to set message for Feed List if list is empty.
	 */
	public void setFeedListEmpty();
	

   
}
