/*
 * Turns a JSON array of stream assets into StreamBean objects. Each bean carries an ImageBean of
 * its image URLs and, when an owner object is present, a UserBean for the owner.
 * parseAssetsJSONArray walks the array and hands each non-null element to parseAssetJSON. That
 * method reads the fields one by one and returns null for the whole asset if any required key is
 * missing or has the wrong type. The list keeps the array's order and drops assets that failed to
 * parse.
 */
package com.braletra.smacx.app.parsers;

import android.content.Context;
import android.text.TextUtils;

import com.braletra.smacx.app.model.AssetType;
import com.braletra.smacx.app.model.ImageBean;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.model.UserBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Coverage;
import com.braletra.smacx.imageloader.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetsParser
{
	public static ArrayList<StreamBean> parseAssetsJSONArray(JSONArray streamJSONArray, Coverage coverage, Context context)
	{

		// Stays null when the input array is null or empty, so callers get null rather than an
		// empty list.
		ArrayList<StreamBean> coverageAssets = null;

		if (streamJSONArray != null && streamJSONArray.length() > 0)
		{
			coverageAssets = new ArrayList<StreamBean>();

			for (int i = 0; i < streamJSONArray.length(); i++)
			{
				try
				{
					// Null slots are skipped without affecting the rest of the array.
					if (streamJSONArray.isNull(i) == false)
					{
						StreamBean asset = parseAssetJSON(streamJSONArray.getJSONObject(i), context);
						if (asset != null)
						{
							coverageAssets.add(asset);
						}
					}
				}
				catch (JSONException e)
				{
					// Only getJSONObject(i) can throw here, because parseAssetJSON catches its own
					// errors. An element that is not an object therefore discards everything
					// parsed so far, and the method returns null.
					coverageAssets = null;
					break;
				}
			}
		}

		return coverageAssets;
	}

	public static StreamBean parseAssetJSON(JSONObject streamAssetJSON, Context context)
	{

		StreamBean asset = null;

		if (streamAssetJSON != null)
		{
			asset = new StreamBean();

			try
			{
				// Reading price.amt without a has() check makes price and its amt required: if
				// either is missing, the exception turns the whole asset into null. The match is
				// textual, so "0" gives Free but "0.00" gives Paid.
				if(streamAssetJSON.getJSONObject("price").getString("amt").equalsIgnoreCase("0")){
					asset.setBookType("Free");
				}else{
					asset.setBookType("Paid");
				}
				if(streamAssetJSON.getJSONObject("price").has("amt")){
					asset.setBookAmount(streamAssetJSON.getJSONObject("price").getString("amt"));
				}
                if(streamAssetJSON.getJSONObject("price").has("amt")){
					asset.setCurrency(streamAssetJSON.getJSONObject("price").getString("amt"));
				}

				if (streamAssetJSON.has("id"))
				{
					asset.setCueId(streamAssetJSON.getString("id"));
				}
				if (streamAssetJSON.has("version"))
				{
					asset.setVersion(Utils.parseInt(streamAssetJSON.getString("version")));
				}
				if(streamAssetJSON.has("subType"))
				{
					asset.setSubType(streamAssetJSON.getString("subType"));
				}
				if(streamAssetJSON.has("purchased"))
				{
					asset.setBookPurchased(streamAssetJSON.getString("purchased"));
				}
				if(streamAssetJSON.has("share_url"))
				{
					asset.setShareURL(streamAssetJSON.getString("share_url"));
				}
				if(streamAssetJSON.has("description"))
				{
					asset.setDescription(streamAssetJSON.getString("description"));
				}
				if(streamAssetJSON.has("comments_count"))
				{
					asset.setmCommentsCount(AppPropertiesUtil.getInt(streamAssetJSON.getString("comments_count")));
				}
				if (streamAssetJSON.has("created_at"))
				{
					asset.setCreatedAt(streamAssetJSON.getString("created_at"));
				}
				if (streamAssetJSON.has("type"))
				{
					String type = streamAssetJSON.getString("type");
					// The type is set only when AppPropertiesUtil accepts it. It is then mapped to
					// the enum constant whose name is the upper-cased text.
					if (!TextUtils.isEmpty(type) && AppPropertiesUtil.containsAsset(type))
					{
						asset.setAssetType(AssetType.valueOf(type.toUpperCase()));
					}
				}
				if (streamAssetJSON.has("loved"))
				{
					// Any non-empty value other than the literal text "null" marks the asset
					// loved; otherwise the flag keeps the StreamBean default.
					if (!TextUtils.isEmpty(streamAssetJSON.getString("loved")) && !streamAssetJSON.getString("loved").equalsIgnoreCase("null"))
					{
						asset.setLoved(true);
					}
				}
				if (streamAssetJSON.has("LOVE"))
				{
					asset.setLovesCount(AppPropertiesUtil.getInt(streamAssetJSON.getString("LOVE")));
				}

				// categories is required and must hold at least one entry; only the first entry is
				// kept, and a missing key or an empty array nulls the asset.
				asset.setCategory(streamAssetJSON.getJSONArray("categories").getString(0));

				ImageBean imageBean = new ImageBean();

				if (streamAssetJSON.has("snap_url"))
				{
					imageBean.setSnapUrl(streamAssetJSON.getString("snap_url"));
				}
				if (streamAssetJSON.has("thumbnail_url"))
				{
					imageBean.setThumbnailUrl(streamAssetJSON.getString("thumbnail_url"));
				}
				if (streamAssetJSON.has("url"))
				{
					imageBean.setUrl(streamAssetJSON.getString("url"));
				}
				if(streamAssetJSON.has("large_snap_url"))
				{
					imageBean.setLargeSnapUrl(streamAssetJSON.getString("large_snap_url"));
				}
				if(streamAssetJSON.has("xlarge_snap_url"))
				{
					imageBean.setxLargeSnapUrl(streamAssetJSON.getString("xlarge_snap_url"));
				}
				if(streamAssetJSON.has("normal_snap_url"))
				{
					imageBean.setNormalSnapUrl(streamAssetJSON.getString("normal_snap_url"));
				}

				// meta_data is required in the same way; inside it, youtube, author and title are
				// optional.
				JSONObject metadata = streamAssetJSON.getJSONObject("meta_data");
				if(metadata.has("youtube")){
					asset.setYoutubeUrl(metadata.getString("youtube"));
				}
				if(metadata.has("author")){
					asset.setAuthorName(metadata.getString("author"));
				}
				if(metadata.has("title")){
					asset.setBookName(metadata.getString("title"));
				}
				asset.setImageBean(imageBean);

				if (streamAssetJSON.has("owner") && !streamAssetJSON.isNull("owner"))
				{
					// The owner's id comes from created_by on the asset itself, not from the owner
					// object.
					UserBean owner = new UserBean();
					if (streamAssetJSON.has("created_by"))
					{
						owner.setUserId(streamAssetJSON.getString("created_by"));
					}

					JSONObject jsonObject = streamAssetJSON.getJSONObject("owner");
					// getJSONObject throws rather than returning null, so this branch runs
					// whenever the owner value is a JSON object.
					if (jsonObject != null)
					{
						if (jsonObject.has("location"))
						{
							owner.setLocation(jsonObject.getString("location"));
						}

						if (jsonObject.has("name"))
						{
							owner.setName(jsonObject.getString("name"));
						}

						if (jsonObject.has("profile_picture"))
						{
							owner.setProfilePicURL(jsonObject.getString("profile_picture"));
						}
						asset.setCueOwner(owner);
					}
				}
			}
			catch (JSONException e)
			{
				asset = null;
			}
		}

		return asset;
	}
}
