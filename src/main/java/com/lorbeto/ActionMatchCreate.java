package com.lorbeto;

/**
 * Creates a match against a named opponent and lists it among the user's open matches.
 */
public class ActionMatchCreate extends ActionMatchCreateBase < ActionMatchCreate.ILorbeto >
{
	private static final String		URL				= "/matches";

	private static final String		TAG				= ActionMatchCreate.class.getName();
	private String					_opponentName;

	/**
	 * Users must be notified after an {@link ActionMatchCreate} request is finished.
	 * 
	 */
	public interface ILorbeto
	{
		void	onActionMatchCreate(ActionMatchCreate actionMatchCreate);
	}

	public ActionMatchCreate(LorbetoApp app, String opponentName)
	{
		super(app, URL);
		_opponentName = opponentName;
	}

	@Override
	protected void onRequest(LorbetoHttpRequest request)
	{
		super.onRequest(request);
		// The opponent name is added after the base request setup has run.
		request.getBody().put(OPPONENT, _opponentName);
	}

	@Override
	protected void onResponse(LorbetoHttpResponse response)
	{
		// The base call must run first: it builds match from the response body, and the lines
		// below read it.
		super.onResponse(response);

		Lorbeto.LOGI( TAG, "response:" + response.getBody().toString() );
		
		// add the new match to the open match list; a failed request or a response without a
		// match object adds none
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
			getTarget().onActionMatchCreate(this);
	}
}
