/*
 * Closes a match with a POST to /matches/{matchId}/close, logs the response body, then notifies
 * the target through onActionMatchClose.
 */
package com.lorbeto;

public class ActionMatchClose extends LorbetoAction < ActionMatchClose.ILorbeto >
{
	private static final String		URL					= "/matches/";
	private static final String		URL_SUFFIX			= "/close";
	private static final String		TAG					= ActionMatchClose.class.getName();

	/**
	 * Users must be notified after an {@link ActionMatchClose} request is finished.
	 * 
	 */
	public interface ILorbeto
	{
		void onActionMatchClose( ActionMatchClose actionMatchClose );
	}

	public ActionMatchClose(LorbetoApp app, String matchId)
	{
		// The match id sits unchanged between prefix and suffix, so "7" gives /matches/7/close.
		super( app, LorbetoHttpRequest.POST, URL + matchId + URL_SUFFIX );
	}

	@Override
	protected void onRequest( LorbetoHttpRequest request )
	{
		super.onRequest( request );
	}

	@Override
	protected void onResponse( LorbetoHttpResponse response )
	{
		super.onResponse(response);
		
		Lorbeto.LOGI( TAG, "response:" + response.getBody().toString() );
		// The target is notified whatever the status code.
		if ( this.hasTarget() )
			getTarget().onActionMatchClose(this);
	}
}
