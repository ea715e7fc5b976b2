package com.lorbeto;

import java.util.HashMap;

/**
 * Requests one user's rank on a leaderboard and appends the returned member to that leaderboard's
 * member list.
 */
public class ActionLeaderboardUserRank extends LorbetoAction < ActionLeaderboardUserRank.ILorbeto >
{
	private static final String		URL					= "/leaderboards";
	private static final String		TAG					= ActionLeaderboardUserRank.class.getName();

	private static final String		MEMBER				= "member";
	private static final String		SCORE				= "score";
	private static final String		RANK				= "rank";
	private static final String		DATA				= "data";

	private Leaderboard				_leaderboard;

	/**
	 * Target interface that will be notified of the response.
	 * 
	 */
	public interface ILorbeto
	{
		void	onActionUserRankOnLeaderboard( ActionLeaderboardUserRank action);
	}
	
	/**
	 * Requests the rank of the user on a leaderboard. When the request is successful, the returned member
	 * is added to the members of the given leaderboard.
	 * 
	 * @param app : Instance of the framework
	 * @param leaderboard: Pointer to a leaderboard object within the user. When this action is run the leaderboard obgect
	 * will be filled with all the data received from the server
	 * @param leaderboard_key: Extra data needed by the specific leaderboard type.
	 */
	public ActionLeaderboardUserRank( LorbetoApp app, Leaderboard leaderboard, String leaderboard_key)
	{
		// The key is appended directly after "/leaderboards", so any separator must already be
		// part of leaderboard_key.
		super(app, LorbetoHttpRequest.GET, URL + leaderboard_key );
		
		_leaderboard = leaderboard;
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
		
		// Only a successful response with a "data" object changes the leaderboard, but the target
		// is notified in every case.
		if ( this.getStatusCode() == StatusCodes.SUCCESS )
		{
			if ( response.getBody().containsKey( DATA ) )
			{
				HashMap<String, ?> member = (HashMap<String, ?>) response.getBody().get( DATA );
				
				// A missing key is logged and leaves its default: an empty id, or zero for score
				// and rank. A present but null score or rank also stays zero, without a log.
				String leaderboardMemberId = "";
				if ( member.containsKey( MEMBER ) )
				{
					leaderboardMemberId = (String) member.get( MEMBER );
				}
				else
				{
					this.LogStatus(StatusCodes.INVALID_KEY, MEMBER + ": key not found");
				}
				
				int score = 0;
				if ( member.containsKey( SCORE ) )
				{
					if ( member.get( SCORE ) != null )
					{
						score = (Integer) member.get( SCORE );
					}
				}
				else
				{
					this.LogStatus(StatusCodes.INVALID_KEY, SCORE + ": key not found");
				}
				
				int rank = 0;
				if ( member.containsKey( RANK ) )
				{
					if ( member.get( RANK ) != null )
					{
						rank = (Integer) member.get( RANK );
					}
				}
				else
				{
					this.LogStatus(StatusCodes.INVALID_KEY, RANK + ": key not found");
				}
				
				LeaderboardMember lMember = new LeaderboardMember(this.app(), leaderboardMemberId, rank, score);
				// Each successful run appends a new member; earlier members are neither replaced
				// nor checked for duplicates.
				_leaderboard.getMembers().add(lMember);
			}
		}
		
		if ( this.hasTarget() )
			getTarget().onActionUserRankOnLeaderboard(this);
	}
}
