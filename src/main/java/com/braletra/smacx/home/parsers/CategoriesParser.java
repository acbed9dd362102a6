/*
 * Turns a JSON array string into a list of CategoryBean objects, one per array element, copying
 * the name, id, background_url and icon_url strings into each bean. The string is held from
 * construction and read each time parse is called.
 */
package com.braletra.smacx.home.parsers;

import android.text.TextUtils;

import com.braletra.smacx.app.model.CategoryBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesParser {

	private String stringToParse = null;

	private static final String TAG = CategoriesParser.class.getSimpleName();

	public CategoriesParser(String result) {
		stringToParse = result;
	}

	public ArrayList<CategoryBean> parse() {

		ArrayList<CategoryBean> categories = new ArrayList<CategoryBean>();
		// Null or empty input skips parsing, so the caller gets an empty list rather than null.
		if (!TextUtils.isEmpty(stringToParse)) {
			try {
				JSONArray resultObject = new JSONArray(stringToParse);
				for (int i = 0; i < resultObject.length(); i++) {
					CategoryBean categoryBean = new CategoryBean();
					JSONObject jObj = resultObject.getJSONObject(i);
					// A missing or JSON-null key leaves that bean field unset; the bean is still
					// added to the list.
					if (jObj.has("name") && !jObj.isNull("name")) {
						categoryBean.setName(jObj.getString("name"));
					}
					if (jObj.has("id") && !jObj.isNull("id")) {
						categoryBean.setId(jObj.getString("id"));
					}
					if (jObj.has("background_url")
							&& !jObj.isNull("background_url")) {
						categoryBean.setBackgroundUrl(jObj
								.getString("background_url"));
					}
					if (jObj.has("icon_url") && !jObj.isNull("icon_url")) {
						categoryBean.setIconUrl(jObj
								.getString("icon_url"));
					}
					categories.add(categoryBean);
				}
			} catch (JSONException e) {
				// Malformed input or a non-object element ends the loop; beans added before the
				// failure are still returned.
				e.printStackTrace();
			}
		}
		return categories;
	}

}
