/*
 * Parses match-creation responses for its subclasses and stores the result in the protected match
 * field, which they read after calling super.onResponse. A successful body with a non-empty
 * "match" object goes to HandleCompleteResponse, which fills every match field. A successful body
 * without that key, and any unsuccessful body, go to HandleCompactResponse, which fills only the
 * match id and opponent. Missing keys are reported through LogStatus with INVALID_KEY, and
 * defaults take their place.
 */
package com.lorbeto;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ActionMatchCreateBase < T > extends LorbetoAction < T >
{
	protected static final String	AVATAR_ID					= "avatar_id";
	protected static final String	FACEBOOK_ID					= "facebook_id";
	protected static final String	OPPONENT					= "opponent";
	protected static final String	USERNAME					= "username";
	protected static final String	MOVE_COUNT					= "move_count";
	protected static final String	TURN						= "turn";
	protected static final String	CLOSED						= "closed";
	protected static final String	RESIGNED					= "resigned";
	protected static final String	REJECTED					= "rejected";
	protected static final String	NUDGED						= "nudged";
	protected static final String	CREATED_AT					= "created_at";
	protected static final String	UPDATED_AT					= "updated_at";
	protected static final String	APP_VERSION					= "app_version";
	protected static final String	NEW_MESSAGE					= "new_message";
	protected static final String	ID							= "id";
	/**
	 * The full match object arrives under the response key "match", even though the constant is
	 * named DATA.
	 */
	protected static final String	DATA						= "match";
	protected static final String	TYPE						= "type";
	protected static final String	MATCH_ID					= "match_id";
	protected static final String	ACCEPTED					= "accepted";

	private static final String		TAG							= ActionMatchCreateBase.class.getName();

	/**
	 * Set during onResponse. It stays unassigned when a successful response carries an empty or
	 * null match object, so subclasses test it for null.
	 */
	protected Match					match;

	/**
	 * Package-private shortcut that always sends a POST.
	 */
	ActionMatchCreateBase(LorbetoApp app, String relativeUrl) 
	{
		// The package-private constructor always uses POST, while the public one below lets
		// callers choose the request type.
		super( app, LorbetoHttpRequest.POST, relativeUrl );
	}
	
	public ActionMatchCreateBase(LorbetoApp app, String relativeUrl, int requestType)
	{
		super( app, requestType, relativeUrl );
	}

	@Override
	protected void onRequest( LorbetoHttpRequest request )
	{
		super.onRequest( request );
	}

	@Override
	protected void onResponse( LorbetoHttpResponse response )
	{
		super.onResponse( response );

		// Parsing starts only after the base onResponse has run, because the branch depends on the
		// status code that call sets.
		if ( this.getStatusCode() == StatusCodes.SUCCESS )
		{
			// check if there is data to process
			if ( !response.getBody().containsKey( DATA ) )
			{
				// response has only the match id field -> partial response
				HandleCompactResponse( response.getBody() );
			}
			else
			{
				// match data is found in the response
				HashMap<String, Object> matchMap = (HashMap<String, Object>) response.getBody().get( DATA );
				// A null or empty match object only logs an error, and match keeps whatever it
				// held before.
				if ( matchMap == null || matchMap.size() == 0 )
				{
					Lorbeto.LOGE( TAG, "No match object" );
				}
				else
				{
					HandleCompleteResponse( matchMap );
				}
			}
		}
		else
		{
			// A failed request still builds a compact Match, so match is non-null afterwards and
			// subclasses must check the status as well.
			HandleCompactResponse( response.getBody() );
		}

	}

	/**
	 * Builds a Match from just the match id and the four opponent fields. Any field that is absent
	 * stays null, except the id, which defaults to "".
	 */
	private void HandleCompactResponse( Map<String, Object> body )
	{
		String matchId = "";
		if ( body.containsKey( MATCH_ID ) )
		{
			matchId = (String) body.get( MATCH_ID );
		}
		else if ( this.getStatusCode() == StatusCodes.SUCCESS )
		{
			this.LogStatus( StatusCodes.INVALID_KEY, MATCH_ID + ": key not found" );
		}

		String opponentId = null;
		String opponentUsername = null;
		String opponentFacebookId = null;
		String opponentAvatarId = null;

		// If the opponent key is absent or its value is null, all four opponent fields stay null
		// and nothing is logged.
		if ( body.containsKey( OPPONENT ) )
		{
			HashMap<String, Object> opponent = (HashMap<String, Object>) body.get( OPPONENT );

			if ( opponent != null )
			{
				if ( opponent.containsKey( ID ) )
				{
					opponentId = (String) opponent.get( ID );
				}
				else
				{
					this.LogStatus( StatusCodes.INVALID_KEY, ID + ": key not found" );
				}

				if ( opponent.containsKey( USERNAME ) )
				{
					opponentUsername = (String) opponent.get( USERNAME );
				}
				else
				{
					this.LogStatus( StatusCodes.INVALID_KEY, USERNAME + ": key not found" );
				}

				if ( opponent.containsKey( FACEBOOK_ID ) )
				{
					opponentFacebookId = (String) opponent.get( FACEBOOK_ID );
				}
				else
				{
					this.LogStatus( StatusCodes.INVALID_KEY, FACEBOOK_ID + ": key not found" );
				}

				if ( opponent.containsKey( AVATAR_ID ) )
				{
					opponentAvatarId = (String) opponent.get( AVATAR_ID );
				}
				else
				{
					this.LogStatus( StatusCodes.INVALID_KEY, AVATAR_ID + ": key not found" );
				}
			}
		}
		match = new Match( this.app(), 
						matchId, 
						opponentUsername, 
						opponentId, 
						opponentFacebookId, 
						opponentAvatarId );

	}

	/**
	 * Reads every match field from the "match" object, logging each missing key except nudged and
	 * match_id. Each missing field gets a fixed default, and the timestamps default to the time of
	 * parsing.
	 */
	private void HandleCompleteResponse( HashMap<String, Object> matchMap )
	{
		String opponentId = null;
		String opponentUsername = null;
		String opponentFacebookId = null;
		String opponentAvatarId = null;
		// Read without a presence check, so a missing match_id gives null here rather than the ""
		// used by the compact path.
		String matchId = (String) matchMap.get( MATCH_ID );

		if ( matchMap.containsKey( OPPONENT ) )
		{
			HashMap<String, Object> opponent = (HashMap<String, Object>) matchMap.get( OPPONENT );

			if ( opponent != null )
			{
				if ( opponent.containsKey( ID ) )
				{
					opponentId = (String) opponent.get( ID );
				}
				else
				{
					this.LogStatus( StatusCodes.INVALID_KEY, ID + ": key not found" );
				}

				if ( opponent.containsKey( USERNAME ) )
				{
					opponentUsername = (String) opponent.get( USERNAME );
				}
				else
				{
					this.LogStatus( StatusCodes.INVALID_KEY, USERNAME + ": key not found" );
				}

				if ( opponent.containsKey( FACEBOOK_ID ) )
				{
					opponentFacebookId = (String) opponent.get( FACEBOOK_ID );
				}
				else
				{
					this.LogStatus( StatusCodes.INVALID_KEY, FACEBOOK_ID + ": key not found" );
				}

				if ( opponent.containsKey( AVATAR_ID ) )
				{
					opponentAvatarId = (String) opponent.get( AVATAR_ID );
				}
				else
				{
					this.LogStatus( StatusCodes.INVALID_KEY, AVATAR_ID + ": key not found" );
				}
			}
		}

		String turn = "";
		if ( matchMap.containsKey( TURN ) )
		{
			turn = (String) matchMap.get( TURN );
		}
		else
		{
			this.LogStatus( StatusCodes.INVALID_KEY, TURN + ": key not found" );
		}

		// Flags default to false when their key is absent.
		Boolean closed = false;
		if ( matchMap.containsKey( CLOSED ) )
		{
			closed = (Boolean) matchMap.get( CLOSED );
		}
		else
		{
			this.LogStatus( StatusCodes.INVALID_KEY, CLOSED + ": key not found" );
		}

		Boolean resigned = false;
		if ( matchMap.containsKey( RESIGNED ) )
		{
			resigned = (Boolean) matchMap.get( RESIGNED );
		}
		else
		{
			this.LogStatus( StatusCodes.INVALID_KEY, RESIGNED + ": key not found" );
		}

		Boolean accepted = false;
		if ( matchMap.containsKey( ACCEPTED ) )
		{
			accepted = (Boolean) matchMap.get( ACCEPTED );
		}
		else
		{
			this.LogStatus( StatusCodes.INVALID_KEY, ACCEPTED + ": key not found" );
		}

		Boolean rejected = false;
		if ( matchMap.containsKey( REJECTED ) )
		{
			rejected = (Boolean) matchMap.get( REJECTED );
		}
		else
		{
			this.LogStatus( StatusCodes.INVALID_KEY, REJECTED + ": key not found" );
		}

		Boolean nudged = false;
		if ( matchMap.containsKey( NUDGED ) )
		{
			// nudged is optional: when it is absent it stays false and no status is logged.
			nudged = (Boolean) matchMap.get( NUDGED );
		}

		int moveCount = 0;
		if ( matchMap.containsKey( MOVE_COUNT ) )
		{
			moveCount = (Integer) matchMap.get( MOVE_COUNT );
		}
		else
		{
			this.LogStatus( StatusCodes.INVALID_KEY, MOVE_COUNT + ": key not found" );
		}

		// timestamps are sent in seconds
		// A missing timestamp defaults to the local time of parsing, not to zero.
		Date createdAt = new Date();
		if ( matchMap.containsKey( CREATED_AT ) )
		{
			// The timestamp is widened to long before multiplying, so 1500000000 seconds becomes
			// 1500000000000 ms instead of overflowing int.
			Integer aux = (Integer) matchMap.get( CREATED_AT );
			createdAt = new Date( aux.longValue() * 1000 );
		}
		else
		{
			this.LogStatus( StatusCodes.INVALID_KEY, CREATED_AT + ": key not found" );
		}

		// Handled exactly like createdAt: seconds in the body become milliseconds, and a missing
		// key falls back to now.
		Date updatedAt = new Date();
		if ( matchMap.containsKey( UPDATED_AT ) )
		{
			Integer aux = (Integer) matchMap.get( UPDATED_AT );
			updatedAt = new Date( aux.longValue() * 1000 );
		}
		else
		{
			this.LogStatus( StatusCodes.INVALID_KEY, UPDATED_AT + ": key not found" );
		}

		String appVersion = "";
		if ( matchMap.containsKey( APP_VERSION ) )
		{
			appVersion = (String) matchMap.get( APP_VERSION );
		}
		else
		{
			this.LogStatus( StatusCodes.INVALID_KEY, APP_VERSION + ": key not found" );
		}

		Boolean newMessage = false;
		if ( matchMap.containsKey( NEW_MESSAGE ) )
		{
			newMessage = (Boolean) matchMap.get( NEW_MESSAGE );
		}
		else
		{
			this.LogStatus( StatusCodes.INVALID_KEY, NEW_MESSAGE + ": key not found" );
		}

		String type = "";
		if ( matchMap.containsKey( TYPE ) )
		{
			type = (String) matchMap.get( TYPE );
		}
		else
		{
			this.LogStatus( StatusCodes.INVALID_KEY, TYPE + ": key not found" );
		}
		
		// Only the exact, case-sensitive type "random" marks a random match. A missing type is "",
		// which gives false.
		Boolean randomMatch = false;
		if ( type.equals( "random" ) )
			randomMatch = true;
		
		match = new Match( this.app(), 
						matchId, 
						opponentUsername, 
						opponentId, 
						opponentFacebookId, 
						opponentAvatarId, 
						turn, 
						closed, 
						resigned, 
						rejected, 
						createdAt, 
						updatedAt, 
						moveCount, 
						newMessage, 
						nudged, 
						closed, 
						randomMatch, 
						accepted, 
						appVersion );
	}
}
