/*
 * Loads the friend invitations for a given User by GET to /friends/invitations. On success,
 * onResponse reads the "data" list and turns each entry into a FriendInvitation with message,
 * response message, id, timestamps, username and type. The result replaces friendInvitations on
 * that User's friend list. It writes to the User passed to the constructor rather than to
 * app().getUser(). Every path ends in dispatch, which notifies the target if one is set.
 */
package com.lorbeto;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionFriendGetInvitations extends LorbetoAction<ActionFriendGetInvitations.ILorbeto>
{
	private static final String URL = "/friends/invitations";
	private static final String TAG = ActionFriendGetInvitations.class.getName();
	
	private static String DATA = "data";
	/**
	 * The invitation id is read from the "_id" key, not "id".
	 */
	private static String ID = "_id";
	private static String MESSAGE = "message";
	private static String USERNAME = "username";
	private static String RESPONSE_MESSAGE = "response_message";
	private static String CREATED_AT = "created_at";
	private static String UPDATED_AT = "updated_at";
	private static String TYPE = "type";
	
	/**
	 * The user whose friend list receives the parsed invitations; it is not necessarily
	 * app().getUser().
	 */
	private User _user;
	
	public interface ILorbeto
	{
		void onActionFriendGetInvitations(ActionFriendGetInvitations action);
	}
	
	public ActionFriendGetInvitations(LorbetoApp app, User user)
	{
		super(app, LorbetoHttpRequest.GET, ActionFriendGetInvitations.URL);
		_user = user;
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
		
		Lorbeto.LOGI(ActionFriendGetInvitations.TAG, "response:"+response.getBody().toString());
		
		if (this.getStatusCode() == StatusCodes.SUCCESS)
		{
			// A successful response without "data" skips parsing and leaves the stored invitations
			// untouched, but the target is still told.
			if(!response.getBody().containsKey(DATA))
	        {
	        	Lorbeto.LOGE(TAG, ActionFriendGetInvitations.DATA+": key not found");
	        	this.dispatch();
	        	return;
	        }
			
	        // Declared once outside the loop and reset for each item below, so no field leaks from
	        // one invitation into the next.
	        String id = "";
	        String message = "";
	        String responsemessage = "";
	        String created_at = "";
	        String updated_at = "";
	        String username = "";
	        String type = "";
	        
	        ArrayList<FriendInvitation> invites = new ArrayList<FriendInvitation>();
	        
	        ArrayList<Object> data = (ArrayList<Object>) response.getBody().get(ActionFriendGetInvitations.DATA);
			
			for(int i=0; i<data.size(); ++i)
			{
				HashMap<String, Object> item = (HashMap<String, Object>) data.get(i);
				
				message = "";
        		// Each field tells a missing key, which is reported through LogStatus, apart from
        		// a key present with a null value, which quietly stays empty. For example,
        		// {"message": null} gives "" with no log, while {} gives "" plus an INVALID_KEY
        		// log.
        		if(item.containsKey(ActionFriendGetInvitations.MESSAGE)) 
        		{
        			if(item.get(ActionFriendGetInvitations.MESSAGE) != null)
        				message = (String) item.get(ActionFriendGetInvitations.MESSAGE);
        		} 
        		else 
        		{
        			this.LogStatus(StatusCodes.INVALID_KEY, ActionFriendGetInvitations.MESSAGE+": key not found");
        		}
        		
        		responsemessage = "";
        		if(item.containsKey(ActionFriendGetInvitations.RESPONSE_MESSAGE)) 
        		{
        			if(item.get(ActionFriendGetInvitations.RESPONSE_MESSAGE) != null)
        				responsemessage = (String) item.get(ActionFriendGetInvitations.RESPONSE_MESSAGE);
        		} 
        		else
        		{
        			this.LogStatus(StatusCodes.INVALID_KEY, ActionFriendGetInvitations.RESPONSE_MESSAGE+": key not found");
        		}
        		
        		id = "";
        		if(item.containsKey(ActionFriendGetInvitations.ID)) 
        		{
        			if(item.get(ActionFriendGetInvitations.ID) != null)
        				id = (String) item.get(ActionFriendGetInvitations.ID);
        		} 
        		else 
        		{
        			this.LogStatus(StatusCodes.INVALID_KEY, ActionFriendGetInvitations.ID+": key not found");
        		}
        		
        		created_at = "";
        		if(item.containsKey(ActionFriendGetInvitations.CREATED_AT)) 
        		{
        			if(item.get(ActionFriendGetInvitations.CREATED_AT) != null)
        				created_at = (String) item.get(ActionFriendGetInvitations.CREATED_AT);
        		} 
        		else 
        		{
        			this.LogStatus(StatusCodes.INVALID_KEY, ActionFriendGetInvitations.CREATED_AT+": key not found");
        		}
        		
        		updated_at = "";
        		if(item.containsKey(ActionFriendGetInvitations.UPDATED_AT)) 
        		{
        			if(item.get(ActionFriendGetInvitations.UPDATED_AT) != null)
        				updated_at = (String) item.get(ActionFriendGetInvitations.UPDATED_AT);
        		} 
        		else 
        		{
        			this.LogStatus(StatusCodes.INVALID_KEY, ActionFriendGetInvitations.UPDATED_AT+": key not found");
        		}
        		
        		username = "";
        		if(item.containsKey(ActionFriendGetInvitations.USERNAME)) 
        		{
        			if(item.get(ActionFriendGetInvitations.USERNAME) != null)
        				username = (String) item.get(ActionFriendGetInvitations.USERNAME);
        		} 
        		else 
        		{
        			this.LogStatus(StatusCodes.INVALID_KEY, ActionFriendGetInvitations.USERNAME+": key not found");
        		}
        		
        		type = "";
        		if(item.containsKey(ActionFriendGetInvitations.TYPE)) 
        		{
        			if(item.get(ActionFriendGetInvitations.TYPE) != null)
        				type = (String) item.get(ActionFriendGetInvitations.TYPE);
        		} 
        		else 
        		{
        			this.LogStatus(StatusCodes.INVALID_KEY, ActionFriendGetInvitations.TYPE+": key not found");
        		}
				
				FriendInvitation inv = new FriendInvitation(message, responsemessage, id, created_at, updated_at, username, type);
				
				invites.add(inv);
			}
			
			// Replaces the whole list, so an empty data array clears all stored invitations.
			_user.getFriends().friendInvitations = invites;
		}
		// Reached on success after the list is stored, and on every non-success status, where
		// nothing is changed.
		this.dispatch();
	}
	
	private void dispatch()
	{
		// Send the invitations to app
		if(hasTarget())
			getTarget().onActionFriendGetInvitations(this);
	}
}
