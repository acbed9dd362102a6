/*
 * Converts a JSON array of comments into CommentBean objects. Each bean carries its text, poll
 * title and poll id, timestamp, flag state and type, plus an owner UserBean built by
 * JsonUtil.parseUserJSON. parseCommentsJSONArray loops over the array and passes each object to
 * parseCommentJson, keeping only the comments that come back non-null.
 */
package com.braletra.smacx.app.parsers;

import com.braletra.smacx.app.model.CommentBean;
import com.braletra.smacx.app.model.UserBean;
import com.braletra.smacx.app.util.json.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsParser
{
	public static ArrayList<CommentBean> parseCommentsJSONArray(JSONArray commentsJsonArray)
	{

		// Starts as an empty list, so a null or empty input yields an empty list; it becomes null
		// only when an element is not a JSON object.
		ArrayList<CommentBean> commentsList = new ArrayList<CommentBean>();

		if (commentsJsonArray != null && commentsJsonArray.length() > 0)
		{
			for (int i = 0; i < commentsJsonArray.length(); i++)
			{
				try
				{
					if (commentsJsonArray.isNull(i) == false)
					{
						CommentBean commentBean = parseCommentJson(commentsJsonArray.getJSONObject(i));
						if (commentBean != null)
						{
							commentsList.add(commentBean);
						}
					}
				}
				catch (JSONException e)
				{
					commentsList = null;
					break;
				}
			}
		}

		return commentsList;
	}

	public static CommentBean parseCommentJson(JSONObject commentJsonObject)
	{

		CommentBean commentBean = null;

		if (commentJsonObject != null)
		{
			try
			{
				// A comment without a non-null id is dropped: the method returns null and the list
				// skips it.
				if (commentJsonObject.has("id") && !commentJsonObject.isNull("id"))
				{
					commentBean = new CommentBean();
					commentBean.setId(commentJsonObject.getString("id"));

					if (commentJsonObject.has("text") && !commentJsonObject.isNull("text"))
					{
						commentBean.setCommentText(commentJsonObject.getString("text"));
					}

					if (commentJsonObject.has("cue_text") && !commentJsonObject.isNull("cue_text"))
					{
						commentBean.setPollTitle(commentJsonObject.getString("cue_text"));
					}
					
					if (commentJsonObject.has("cue_id") && !commentJsonObject.isNull("cue_id"))
					{
						commentBean.setPollId(commentJsonObject.getString("cue_id"));
					}
					
					if (commentJsonObject.has("created_at") && !commentJsonObject.isNull("created_at"))
					{
						commentBean.setCreatedAt(commentJsonObject.getString("created_at"));
					}
					
					if (commentJsonObject.has("owner") && !commentJsonObject.isNull("owner"))
					{
						UserBean userBean = JsonUtil.parseUserJSON(commentJsonObject.getJSONObject("owner"));
						commentBean.setUserBean(userBean);
					}
					
					if (commentJsonObject.has("flagged") && !commentJsonObject.isNull("flagged"))
					{
						// Case-sensitive exact match; any other flag value leaves the flag at the
						// CommentBean default.
						if (commentJsonObject.getString("flagged").equals("INAPPROPRIATE"))
						{
							commentBean.setFlagged(true);
						}
					}
					
					if (commentJsonObject.has("type") && !commentJsonObject.isNull("type"))
					{
						// Only the TEXT type is recognised; other type strings leave the comment
						// type at the CommentBean default.
						if (commentJsonObject.getString("type").equals(CommentBean.COMMENT_TYPE.TEXT.name()))
						{
							commentBean.setCommentType(CommentBean.COMMENT_TYPE.TEXT);
						}
					}
					
				}
			}
			catch (JSONException e)
			{
				// A wrongly typed owner or other field discards the whole comment, not just that
				// field.
				commentBean = null;
			}
		}

		return commentBean;
	}
}
