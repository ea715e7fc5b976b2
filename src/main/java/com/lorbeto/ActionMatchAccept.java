/*
 * Asks the server to accept a match with a POST to /matches/{matchId}/accept, logs the raw
 * response body, then calls the target's onActionMatchAccept.
 */
package com.lorbeto;

public class ActionMatchAccept extends LorbetoAction<ActionMatchAccept.ILorbeto>
{
	private static final String		URL					= "/matches/";
	private static final String		URL_SUFFIX			= "/accept";
	private static final String		TAG					= ActionMatchAccept.class.getName();

	/**
	 * Users must be notified after an {@link ActionMatchAccept} request is finished.
	 * 
	 */
	public interface ILorbeto
	{
		void	onActionMatchAccept(ActionMatchAccept actionMatchAccept);
	}

	public ActionMatchAccept(LorbetoApp app, String matchId)
	{
		// The id is concatenated unchanged, so matchId "42" gives the path /matches/42/accept.
		super(app, LorbetoHttpRequest.POST, URL + matchId + URL_SUFFIX);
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
		Lorbeto.LOGI( TAG, "response:" + response.getBody().toString() );
		
		// The target is called whatever the status code, so it must check getStatusCode itself.
		if ( this.hasTarget() )
			getTarget().onActionMatchAccept(this);
	}
}
