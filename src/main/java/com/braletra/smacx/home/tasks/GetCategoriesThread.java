/*
 * Runnable that loads categories through CueCategoriesHelper on the running thread and reports
 * them to a GetCategoriesHandler, calling onStarting first and then onSuccess with the list.
 */
package com.braletra.smacx.home.tasks;

import android.content.Context;

import com.braletra.smacx.app.model.CategoryBean;
import com.braletra.smacx.home.handlers.GetCategoriesHandler;
import com.braletra.smacx.home.helpers.CueCategoriesHelper;

import java.util.ArrayList;

public class GetCategoriesThread implements Runnable {

	private Context context = null;
	private GetCategoriesHandler handler = null;

	public GetCategoriesThread(Context context, GetCategoriesHandler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		// With a null context or handler nothing runs and no callback fires.
		if (context != null && handler != null) {
			handler.onStarting();
			CueCategoriesHelper helper = new CueCategoriesHelper(context);
			ArrayList<CategoryBean> categories = helper.execute();
			// A null result gets no further callback after onStarting.
			if (categories != null) {
				handler.onSuccess(categories);
			}
		}
	}
}
