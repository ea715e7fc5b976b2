package com.lorbeto;

/**
 * Asks for a match against a random opponent and lists the result among the user's open matches.
 */
public class ActionMatchCreateRandom extends ActionMatchCreateBase < ActionMatchCreateRandom.ILorbeto >
{
	private static final String		URL					= "/matches/random";
	private static final String		TAG					= ActionMatchCreateRandom.class.getName();

	/**
	 * Users must be notified after an {@link ActionMatchCreateRandom} request is finished.
	 * 
	 */
	public interface ILorbeto
	{
		public void onActionMatchCreateRandom( ActionMatchCreateRandom actionMatchCreateRandom );
	}

	public ActionMatchCreateRandom(LorbetoApp app)
	{
		super( app, URL );
	}

	@Override
	protected void onRequest( LorbetoHttpRequest request )
	{
		super.onRequest( request );
	}

	@Override
	protected void onResponse( LorbetoHttpResponse response )
	{
		// The base call must run first: it builds match from the response, and the lines below
		// read it.
		super.onResponse( response );
		

		Lorbeto.LOGI( TAG, "response:" + response.getBody().toString() );

		// A failed request or a response without a match object adds no open match.
		if ( this.getStatusCode() == StatusCodes.SUCCESS && match != null )
		{
			OpenMatchMap openMatchMap = this.app().getUser().getOpenedMatches();

			// An id already in the open-match map keeps its existing entry. Only new ids are added.
			if ( !openMatchMap.containsKey( match.getMatchId() ) )
			{
				openMatchMap.put( match.getMatchId(), new OpenMatch( this.app(), match ) );
			}
		}

		if ( this.hasTarget() )
			getTarget().onActionMatchCreateRandom( this );
	}
}
