/*
 * Posts a chat message to /matches/{matchId}/message. The text is kept from construction and
 * written into the request body when the request is built. After the response is logged, the
 * target's onActionMatchChatMessage is called.
 */
package com.lorbeto;

public class ActionMatchChatMessage extends LorbetoAction<ActionMatchChatMessage.ILorbeto>
{
	private static final String		MESSAGE				= "message";

	private static final String		URL					= "/matches/";
	private static final String		URL_SUFFIX			= "/message";
	private static final String		TAG					= ActionMatchChatMessage.class.getName();

	/**
	 * Held only until onRequest copies it into the request body.
	 */
	private String					_message;

	/**
	 * Users must be notified after an {@link ActionMatchChatMessage} request is finished.
	 * 
	 */
	public interface ILorbeto
	{
		void	onActionMatchChatMessage(ActionMatchChatMessage actionMatchChatMessage);
	}

	public ActionMatchChatMessage(LorbetoApp app, String matchId, String message)
	{
		super(app, LorbetoHttpRequest.POST, URL + matchId + URL_SUFFIX);
		_message = message;
	}

	@Override
	protected void onRequest(LorbetoHttpRequest request)
	{
		super.onRequest(request);
		
		// Added after the base onRequest has run, under the "message" key.
		request.getBody().put(MESSAGE, _message);
	}

	@Override
	protected void onResponse(LorbetoHttpResponse response)
	{
		super.onResponse(response);
		
		Lorbeto.LOGI( TAG, "response:" + response.getBody().toString() );
		
		// Also called for failed requests, so the target must read the status itself.
		if ( this.hasTarget() )
			getTarget().onActionMatchChatMessage(this);
	}
}
