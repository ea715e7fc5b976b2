/*
 * Fetches the friends the user has invited by GET to /friends/invited. On success it rebuilds the
 * app user's invitedFriends list from the "data" array, one Friend per entry with a name, an
 * avatar and an installed flag. Missing name or installed keys are reported through LogStatus,
 * while a missing avatar quietly takes its default. The target is notified on every outcome.
 */
package com.lorbeto;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionFriendGetInvited extends LorbetoAction<ActionFriendGetInvited.ILorbeto>
{
	public interface ILorbeto
	{
		void onActionFriendGetInvited(ActionFriendGetInvited action);
	}
	
	private static final String URL = "/friends/invited";
	private static final String TAG = ActionFriendGetInvited.class.getName();
	
	private static String DATA = "data";
	private static String NAME = "name";
	private static String AVATAR = "avatar";
	private static String INSTALLED = "installed";
	
	public ActionFriendGetInvited(LorbetoApp app)
	{
		super(app, LorbetoHttpRequest.GET, ActionFriendGetInvited.URL);
	}
		
	@Override
	protected void onRequest(LorbetoHttpRequest request)
	{
		super.onRequest(request);
	}
	
	@Override
	protected void onResponse(LorbetoHttpResponse response)
	{
		super.onResponse(response);
		
		Lorbeto.LOGI(ActionFriendGetInvited.TAG, "response:"+response.getBody().toString());
		
		if (this.getStatusCode() == StatusCodes.SUCCESS) 
		{
			// A success without "data" only logs an error and dispatches, leaving the stored
			// invited friends unchanged.
			if(!response.getBody().containsKey(DATA))
	        {
	        	Lorbeto.LOGE(TAG, ActionFriendGetInvited.DATA+": key not found");
	        	this.dispatch();
	        	return;
	        }
			
	        String name = "";
	        String avatar = "";
	        Boolean installed = false;
	        
	        ArrayList<Friend> friends = new ArrayList<Friend>();
	        
	        ArrayList<Object> data = (ArrayList<Object>) response.getBody().get(ActionFriendGetInvited.DATA);
	        
	        for(int i=0; i<data.size(); ++i)
			{
				HashMap<String, Object> item = (HashMap<String, Object>) data.get(i);
				
				// tryGet hands back the default itself when the key is missing
				name = LorbetoUtil.tryGet(item, ActionFriendGetInvited.NAME, "defaultName");
				if(name == "defaultName")
				{
					this.LogStatus(StatusCodes.INVALID_KEY, ActionFriendGetInvited.NAME+": key not found");
				}

				// Unlike name, a missing avatar is not logged; the friend keeps "defaultAvatar".
				avatar = LorbetoUtil.tryGet(item, ActionFriendGetInvited.AVATAR, "defaultAvatar");
				
				installed = false;
				// containsKey is checked first so a missing key can be logged; in that case
				// installed stays false.
				if(item.containsKey(ActionFriendGetInvited.INSTALLED)) 
				{
					installed = LorbetoUtil.tryGet(item, ActionFriendGetInvited.INSTALLED, false);
				}
				else
				{
					this.LogStatus(StatusCodes.INVALID_KEY, ActionFriendGetInvited.INSTALLED+": key not found");
				}
				
				Friend friend = new Friend(name, avatar, installed);
				
				friends.add(friend);
			}
			
	        // Replaces the whole list, so an empty data array leaves no invited friends.
	        this.app().getUser().getFriends().invitedFriends = friends;
		}
		this.dispatch();
	}

	private void dispatch()
	{
		if(hasTarget())
			getTarget().onActionFriendGetInvited(this);
	}
}
