/*
 * Sends a Facebook access token to the server by POST to /facebook/connect, putting it in the
 * request body under "token" after the base class prepares the request. It then logs the response
 * body and notifies the target, if any.
 */
package com.lorbeto;

public final class ActionFacebookConnect extends LorbetoAction<ActionFacebookConnect.ILorbeto>
{
	private static final String URL = "/facebook/connect";
	private static final String TOKEN = "token";
	private static final String TAG = ActionFacebookConnect.class.getName();
	private String _token;
	
	/*
	 * Constructor.
	 */
	public ActionFacebookConnect(LorbetoApp app, String token)
	{
		super(app, LorbetoHttpRequest.POST, ActionFacebookConnect.URL);
		_token = token;
	}
	
	/*
	 * Interface to communicate with an Observer.
	 */
	public interface ILorbeto
	{
		void onActionFacebookConnect(ActionFacebookConnect action);
	}

	@Override
	protected void onRequest(LorbetoHttpRequest request)
	{
		super.onRequest(request);
		
		// Added after super.onRequest, so it goes into whatever body the base class has set up.
		request.getBody().put(ActionFacebookConnect.TOKEN, _token);
	}
	
	@Override
	protected void onResponse(LorbetoHttpResponse response)
	{
		super.onResponse(response);
		
		Lorbeto.LOGI(ActionFacebookConnect.TAG, "response:"+response.getBody().toString());
		
		if(hasTarget())
			getTarget().onActionFacebookConnect(this);
	}
}
