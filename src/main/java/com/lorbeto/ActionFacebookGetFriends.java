/*
 * Fetches the user's Facebook friends with a GET whose URL ends in the access token, which is also
 * put in the request body under "token". On success, onResponse walks the "data" list and reads
 * each friend's names, ids, username and picture fields, using empty-string or false defaults. It
 * splits the friends by whether a user_id is present. The two lists replace the friends and
 * invited friends on the app user's FacebookFriends, and dispatch then notifies the target. On any
 * other status the stored lists stay untouched and dispatch still runs.
 */
package com.lorbeto;

import java.util.ArrayList;
import java.util.HashMap;

public final class ActionFacebookGetFriends extends LorbetoAction<ActionFacebookGetFriends.ILorbeto>
{
	private static final String URL = "/facebook/friends?access_token=";
	private static final String TOKEN = "token";
	private static final String DATA = "data";
	private static final String FIRST_NAME = "first_name";
	private static final String LAST_NAME = "last_name";
	private static final String FACEBOOK_ID = "facebook_id";
	private static final String USER_ID = "user_id";
	private static final String USERNAME = "username";
	private static final String PICTURE = "picture";
	private static final String IS_SILHOUETTE = "is_silhouette";
	private static final String PICTURE_URL = "url";
	private static final String STATUS = "status";
	private static final String TAG = ActionFacebookGetFriends.class.getName();
	private String _token;
	
	/*
	 * Constructor.
	 */
	public ActionFacebookGetFriends(LorbetoApp app, String token)
	{
		// The token is appended to the path as is, with no encoding.
		super(app, LorbetoHttpRequest.GET, ActionFacebookGetFriends.URL+token);
		_token = token;
	}
	
	/*
	 * Interface to communicate with an Observer.
	 */
	public interface ILorbeto
	{
		void onActionFacebookGetFriends(ActionFacebookGetFriends action);
	}

	@Override
	protected void onRequest(LorbetoHttpRequest request)
	{
		super.onRequest(request);
		
		request.getBody().put(ActionFacebookGetFriends.TOKEN, _token);
	}
	
	@Override
	protected void onResponse(LorbetoHttpResponse response)
	{
		super.onResponse(response);
		
		Lorbeto.LOGI(ActionFacebookGetFriends.TAG, "response:"+response.getBody().toString());
		if(this.getStatusCode() == StatusCodes.SUCCESS) 
		{
			String firstname, lastname, fbid, username, picture_url, user_id;
			Boolean issilhouette;
			ArrayList<FriendFacebook> invited_friends = new ArrayList<FriendFacebook>(), 
					friends = new ArrayList<FriendFacebook>();
			HashMap<String, Object> item, pic_data;
			
			// The "data" entry is taken to be a list holding one map per friend.
			ArrayList<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>)response.getBody().get(ActionFacebookGetFriends.DATA);
			
			for(int i=0; i<data.size(); ++i)
			{
				item = data.get(i);
				
				// Each field is reset to its default for every item, so a value never carries over
				// from the previous friend. A missing key is reported through LogStatus, but the
				// friend is still added.
				firstname = "";
				if(item.containsKey(ActionFacebookGetFriends.FIRST_NAME)) 
				{
					firstname = (String)item.get(ActionFacebookGetFriends.FIRST_NAME);
				} 
				else
				{
					this.LogStatus(StatusCodes.INVALID_KEY, ActionFacebookGetFriends.FIRST_NAME+": key not found");
				}
				
				lastname = "";
				if(item.containsKey(ActionFacebookGetFriends.LAST_NAME))
				{
					lastname = (String)item.get(ActionFacebookGetFriends.LAST_NAME);
				} 
				else 
				{
					this.LogStatus(StatusCodes.INVALID_KEY, ActionFacebookGetFriends.LAST_NAME+": key not found");
				}
				
				fbid = "";
				if(item.containsKey(ActionFacebookGetFriends.FACEBOOK_ID))
				{
					fbid = (String)item.get(ActionFacebookGetFriends.FACEBOOK_ID);
				}
				else
				{
					this.LogStatus(StatusCodes.INVALID_KEY, ActionFacebookGetFriends.FACEBOOK_ID+": key not found");
				}
				
				username = "";
				if(item.containsKey(ActionFacebookGetFriends.USERNAME))
				{
					username = (String)item.get(ActionFacebookGetFriends.USERNAME);
				} 
				else 
				{
					this.LogStatus(StatusCodes.INVALID_KEY, ActionFacebookGetFriends.USERNAME+": key not found");
				}
				
				issilhouette = false;
				picture_url = "";
				// picture is expected to be a map holding its own "data" map. is_silhouette and
				// url are read only from that inner map, and if either level is missing they stay
				// false and empty.
				if(item.containsKey(ActionFacebookGetFriends.PICTURE) && ((HashMap<String, Object>)item.get(ActionFacebookGetFriends.PICTURE)).containsKey(ActionFacebookGetFriends.DATA)) 
				{
					pic_data = (HashMap<String, Object>)((HashMap<String, Object>)item.get(ActionFacebookGetFriends.PICTURE)).get(ActionFacebookGetFriends.DATA);
					if(pic_data.containsKey(ActionFacebookGetFriends.IS_SILHOUETTE)) 
					{
						issilhouette = (Boolean)pic_data.get(ActionFacebookGetFriends.IS_SILHOUETTE);
					} 
					else
					{
						this.LogStatus(StatusCodes.INVALID_KEY, ActionFacebookGetFriends.IS_SILHOUETTE+": key not found");
					}
					
					if(pic_data.containsKey(ActionFacebookGetFriends.PICTURE_URL))
					{
						picture_url = (String)pic_data.get(ActionFacebookGetFriends.PICTURE_URL);
					} 
					else
					{
						this.LogStatus(StatusCodes.INVALID_KEY, ActionFacebookGetFriends.PICTURE_URL+": key not found");
					}
				} 
				else 
				{
					this.LogStatus(StatusCodes.INVALID_KEY, ActionFacebookGetFriends.PICTURE+": key not found");
				}
				
				// Unlike the other keys, a missing user_id is not logged; it stays empty and sends
				// the friend to the invite list. For example, an item with user_id "42" goes to
				// friends, and one without the key goes to invited_friends.
				user_id = "";
				if(item.containsKey(ActionFacebookGetFriends.USER_ID))
				{
					user_id = (String)item.get(ActionFacebookGetFriends.USER_ID);
				}
				
				FriendFacebook f = new FriendFacebook(firstname, lastname, fbid, user_id, username, issilhouette, picture_url);
				
				// Friends without a user id don't use the app yet and can be invited
				if(user_id.equals(""))
				{
					invited_friends.add(f);
				}
				else 
				{
					friends.add(f);
				}
			}
			
			// Both lists are replaced wholesale, so an empty data array leaves both empty.
			this.app().getUser().getFacebookFriends().setFriends(friends);
			this.app().getUser().getFacebookFriends().setInvitedFriends(invited_friends);
			
			this.dispatch();
		} 
		else 
		{	
			// Any non-success status lands here, keeps the server's code, and the target is still
			// notified.
			this.dispatch();
		}
	}
	
	/**
	 * Shared by both branches so the target hears about every response, success or not.
	 */
	private void dispatch()
	{
		// Send the facebook data to app
		if(hasTarget())
			getTarget().onActionFacebookGetFriends(this);
	}
	
}
