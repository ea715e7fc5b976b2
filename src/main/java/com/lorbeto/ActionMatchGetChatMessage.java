/*
 * Fetches the chat history of one match with a GET to /matches/{matchId}/message and turns each
 * entry of the "messages" list into a ChatMessage. The new list replaces the chatMessages of the
 * matching entry in the user's open matches. The target's onActionMatchGetChatMessage is called
 * exactly once on every path, including the early returns.
 */
package com.lorbeto;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ActionMatchGetChatMessage extends LorbetoAction<ActionMatchGetChatMessage.ILorbeto>
{
	private static final String		URL_SUFFIX			= "/message";
	private static final String		URL					= "/matches/";

	private static final String		CREATED_AT			= "created_at";
	private static final String		USER_APP_DATUM_ID	= "user_app_datum_id";
	/**
	 * Each message's text arrives under the key "data", while the list itself arrives under
	 * "messages".
	 */
	private static final String		MESSAGE				= "data";
	private static final String		READ				= "read";
	private static final String		DATA				= "messages";
	private static final String		TAG					= ActionMatchGetChatMessage.class.getName();

	/**
	 * Kept so the parsed messages can be stored on this match's OpenMatch.
	 */
	private String					_matchId;

	/**
	 * Users must be notified after an {@link ActionMatchGetChatMessage} request is finished.
	 * 
	 */
	public interface ILorbeto
	{
		void	onActionMatchGetChatMessage(ActionMatchGetChatMessage actionMatchGetChatMessage);
	}

	public ActionMatchGetChatMessage(LorbetoApp app, String matchId)
	{
		super(app, LorbetoHttpRequest.GET, URL + matchId + URL_SUFFIX);
		_matchId = matchId;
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

		// Only a successful response is parsed; otherwise the method falls straight through to the
		// target call.
		if ( this.getStatusCode() == StatusCodes.SUCCESS )
		{
			if ( response.getBody().containsKey( DATA ) )
			{
				// a list of chat messages is available
				ArrayList<HashMap<String, Object>> messages = (ArrayList<HashMap<String, Object>>) response.getBody()
						.get( DATA );

				// A null or empty list leaves the open match's existing messages untouched.
				if ( messages == null || messages.size() == 0 )
				{
					Lorbeto.LOGE( TAG, "No messages object" );
				}
				else
				{
					ArrayList<ChatMessage> chatMessages = new ArrayList<ChatMessage>();

					// a missing key keeps the value of the previous message
					String userId = "";
					String msg = "";
					Boolean read = false;

					for ( int i = 0; i < messages.size(); i++ )
					{
						HashMap<String, Object> message = messages.get( i );

						if ( message.containsKey( USER_APP_DATUM_ID ) )
						{
							userId = (String) message.get( USER_APP_DATUM_ID );
						}
						else
						{
							this.LogStatus( StatusCodes.INVALID_KEY, USER_APP_DATUM_ID + ": key not found" );
						}

						if ( message.containsKey( MESSAGE ) )
						{
							msg = (String) message.get( MESSAGE );
						}
						else
						{
							this.LogStatus( StatusCodes.INVALID_KEY, MESSAGE + ": key not found" );
						}

						// Unlike the other fields, the time is reset for every message, so a
						// missing created_at means the time of parsing, not the previous message's
						// time.
						Date createdAt = new Date();
						if ( message.containsKey( CREATED_AT ) )
						{
							Integer aux = (Integer) message.get( CREATED_AT );
							// Seconds are converted to milliseconds in long arithmetic, e.g.
							// 1600000000 becomes 1600000000000.
							createdAt = new Date( aux.longValue() * 1000 );
						}
						else
						{
							this.LogStatus( StatusCodes.INVALID_KEY, CREATED_AT + ": key not found" );
						}

						if ( message.containsKey( READ ) )
						{
							read = (Boolean) message.get( READ );
						}
						else
						{
							this.LogStatus( StatusCodes.INVALID_KEY, READ + ": key not found" );
						}

						ChatMessage chatMessage = new ChatMessage( userId, msg, createdAt, read );

						chatMessages.add( chatMessage );
					}

					// If the match is unknown locally, the parsed list is discarded. The target is
					// notified before returning, so the final call below is skipped.
					if ( !this.app().getUser().getOpenedMatches().containsKey( _matchId ) )
					{
						// the match is not known locally, so the messages can not be stored
						Lorbeto.LOGE( TAG, "Refresh current match list first" );
						if ( this.hasTarget() )
							getTarget().onActionMatchGetChatMessage( this );
						return;
					}
					else
					{
						OpenMatchMap openMatchMap = this.app().getUser().getOpenedMatches();
						OpenMatch openMatch = openMatchMap.get( _matchId );

						// Covers a key that is present but mapped to null; the list is discarded
						// and the target is notified the same way.
						if ( openMatch == null )
						{
							Lorbeto.LOGE( TAG, "Refresh current match list first" );
							if ( this.hasTarget() )
								getTarget().onActionMatchGetChatMessage( this );
							return;
						}

						// Replaces the whole list rather than appending, so the stored messages
						// always mirror the last response.
						openMatch.chatMessages = chatMessages;
					}
				}
			}
			else
			{
				// A success without a "messages" key is logged as INVALID_KEY, and the target is
				// still notified below.
				this.LogStatus( StatusCodes.INVALID_KEY, DATA + ": key not found" );
			}
		}

		if ( this.hasTarget() )
			getTarget().onActionMatchGetChatMessage( this );
	}
}
