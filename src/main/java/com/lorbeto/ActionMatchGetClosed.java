package com.lorbeto;

public class ActionMatchGetClosed extends ActionMatchListBase < ActionMatchGetClosed.ILorbeto >
{
	private static final String URL				= "/matches/completed";
	private static final String	TAG				= ActionMatchGetClosed.class.getName();

	/**
	 * Users must be notified after an {@link ActionMatchGetClosed} request is finished.
	 * 
	 */
	public interface ILorbeto
	{
		void onActionMatchCompletedListGet( ActionMatchGetClosed actionMatchesCompletedGet );
	}

	public ActionMatchGetClosed(LorbetoApp app)
	{
		super( app, URL );
	}
	
	@Override
	protected void onRequest( LorbetoHttpRequest request )
	{
		super.onRequest(request);
	}
	
	@Override
	protected void onResponse( LorbetoHttpResponse response )
	{
		// This call runs before matchList is read below.
		super.onResponse( response );

		ClosedMatchMap closedMatchMap = this.app().getUser().getClosedMatches();
		
		// Only a response that gave a list clears the map and refills it from matchList. Matches
		// absent from this response are dropped, and the first of any duplicate ids is kept.
		if ( matchList != null )
		{
			closedMatchMap.clear();
			for ( Match match : matchList )
			{
				if ( closedMatchMap.containsKey( match.getMatchId() ) )
				{
					Lorbeto.LOGE( TAG, "Duplicated match" );
					continue;
				}
				closedMatchMap.put( match.getMatchId(), match );
			}
		}
		
		if ( this.hasTarget() )
			getTarget().onActionMatchCompletedListGet( this );
	}
}
