/*
 * Answers one friend invitation by POST to /friends/response/ followed by the invitation id,
 * sending the chosen response and an optional message. It then logs the reply and notifies the
 * target whatever the status.
 */
package com.lorbeto;

public class ActionFriendInvitationResponse extends LorbetoAction<ActionFriendInvitationResponse.ILorbeto>
{
	public interface ILorbeto
	{
		void onActionFriendInvitationResponse(ActionFriendInvitationResponse action);
	}
	
	private static final String URL = "/friends/response/";
	private static final String TAG = ActionFriendInvitationResponse.class.getName();	
	private static String MESSAGE = "message";
	private static String RESPONSE = "response";
	
	private String _message;
	private String _response;
	
	public ActionFriendInvitationResponse(LorbetoApp app, String id, FriendList.InviteResponse response, String message)
	
	{
		// The id is appended to the path as is.
		super(app, LorbetoHttpRequest.POST, ActionFriendInvitationResponse.URL+id);
		_message = message;
		// The enum value's toString is lowercased here, once, and that text is sent as the
		// "response" field.
		_response = response.toString().toLowerCase();
	}
		
	@Override
	protected void onRequest(LorbetoHttpRequest request)
	{
		super.onRequest(request);
		
		request.getBody().put(ActionFriendInvitationResponse.RESPONSE, _response);
		// The message is left out of the body entirely when it is null or empty, rather than sent
		// blank.
		if(_message != null && !_message.isEmpty())
			request.getBody().put(ActionFriendInvitationResponse.MESSAGE, _message);
	}
	
	@Override
	protected void onResponse(LorbetoHttpResponse response)
	{
		super.onResponse(response);
		
		Lorbeto.LOGI(ActionFriendInvitationResponse.TAG, "response:"+response.getBody().toString());
		
		this.dispatch();
	}
	
	private void dispatch()
	{
		if(hasTarget())
			getTarget().onActionFriendInvitationResponse(this);
	}
}
