/*
 * Requests up to limit opponents by POST to /friends/opponents, with the limit in the query
 * string. On success it replaces the app user's opponents with one Opponent per "data" entry.
 * Names and avatars fall back to empty for a null or missing value, and ids to empty when the key
 * is missing. Missing name or id keys, and a missing "data" key, are reported through LogStatus.
 * The target is notified after every response.
 */
package com.lorbeto;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionFriendGetOpponents extends LorbetoAction<ActionFriendGetOpponents.ILorbeto>
{
	public interface ILorbeto
	{
		void onActionFriendGetOpponents(ActionFriendGetOpponents action);
	}
	
	private static final String URL = "/friends/opponents?limit=";
	private static final String TAG = ActionFriendGetOpponents.class.getName();
	
	private static String DATA = "data";
	private static String ID = "_id";
	private static String AVATAR = "avatar";
	private static String NAME = "name";
	
	public ActionFriendGetOpponents(LorbetoApp app, int limit)
	{
		// The limit is appended to the URL, so a limit of 10 requests /friends/opponents?limit=10;
		// the value is not checked for zero or below.
		super(app, LorbetoHttpRequest.POST, ActionFriendGetOpponents.URL+limit);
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
		
		Lorbeto.LOGI(ActionFriendGetOpponents.TAG, "response:"+response.getBody().toString());
		
		if (this.getStatusCode() == StatusCodes.SUCCESS) 
		{
			if(!response.getBody().containsKey(DATA))
	        {
	        	// A missing "data" key goes through LogStatus rather than a plain error log, then
	        	// the method dispatches without touching the stored opponents.
	        	this.LogStatus(StatusCodes.INVALID_KEY, ActionFriendGetOpponents.DATA+": key not found");
	        	this.dispatch();
	        	return;
	        }
			
			String name = "";
	        String avatar = "";
	        String id = "";
	        
	        ArrayList<Opponent> opponents = new ArrayList<Opponent>();
	        
	        ArrayList<Object> data = (ArrayList<Object>) response.getBody().get(ActionFriendGetOpponents.DATA);
	        
	        for(int i=0; i<data.size(); ++i)
			{
				HashMap<String, Object> item = (HashMap<String, Object>) data.get(i);
				
				name = "";
	        		if(item.containsKey(ActionFriendGetOpponents.NAME)) 
	        		{
	        			if(item.get(ActionFriendGetOpponents.NAME) != null)
	        				name = (String) item.get(ActionFriendGetOpponents.NAME);
	        		} 
	        		else 
	        		{
	        			this.LogStatus(StatusCodes.INVALID_KEY, ActionFriendGetOpponents.NAME+": key not found");
	        		}
	
				avatar = "";
	        		// avatar is optional: neither a missing key nor a null value is logged.
	        		if(item.containsKey(ActionFriendGetOpponents.AVATAR)) 
	        		{
	        			if(item.get(ActionFriendGetOpponents.AVATAR) != null)
	        				avatar = (String) item.get(ActionFriendGetOpponents.AVATAR);
	        		}  
	        		
				id = "";
	        		// id has no null check, so a key present with a null value sets id to null
	        		// rather than empty.
	        		if(item.containsKey(ActionFriendGetOpponents.ID)) 
	        		{
	        			id = (String) item.get(ActionFriendGetOpponents.ID);
	        		} 
	        		else 
	        		{
	        			this.LogStatus(StatusCodes.INVALID_KEY, ActionFriendGetOpponents.ID+": key not found");
	        		}
				
				Opponent opponent = new Opponent(name, avatar, id);
				
				opponents.add(opponent);
			}
	        
	        // Replaces the whole list, so an empty data array clears the stored opponents.
	        app().getUser().getFriends().opponents = opponents;
	        
		}
		this.dispatch();
	}
	
	private void dispatch()
	{
		if(hasTarget())
			getTarget().onActionFriendGetOpponents(this);
	}
}
