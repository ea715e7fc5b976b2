/*
 * Submits a score for one leaderboard with a PUT to /leaderboards/score, sending the leaderboard's
 * name and the score in the body. On a SUCCESS response carrying "data", it reads the member id,
 * score and rank the server reports, using empty or zero defaults for missing or null values. The
 * target's onActionSetUserScore runs afterwards in every case.
 */
package com.lorbeto;

import java.util.HashMap;
import java.util.Map;

public class ActionLeaderboardSetScore extends LorbetoAction<ActionLeaderboardSetScore.ILorbeto> {

	private static final String URL = "/leaderboards/score";
	private static final String TAG = ActionLeaderboardSetScore.class.getName();
	
	private static final String LEADERBOARD_NAME = "leaderboard_name";
	private static final String SCORE = "score";
	private static final String DATA = "data";
	private static final String MEMBER = "member";
	private static final String RANK = "rank";
	
	private Leaderboard _leaderboard;
	private int _score;
	
	/**
	 * The score is fixed at construction, but the leaderboard's name is read only when the request
	 * is built.
	 */
	public ActionLeaderboardSetScore(LorbetoApp app,Leaderboard leaderboard,int score)
	{
		super(app, LorbetoHttpRequest.PUT, URL);
		_leaderboard = leaderboard;
		_score = score;
	}

	public interface ILorbeto {
		void onActionSetUserScore(ActionLeaderboardSetScore action);
	}
	
	@Override
	protected void onRequest(LorbetoHttpRequest request) {
		super.onRequest(request);
		// The leaderboard is identified by its name, not its id.
		request.getBody().put(LEADERBOARD_NAME, _leaderboard.getName());
		request.getBody().put(SCORE, _score);
	}

	protected void onResponse(LorbetoHttpResponse response) {
		super.onResponse(response);
		if(getStatusCode() == StatusCodes.SUCCESS && response.getBody().containsKey(DATA)) {
			@SuppressWarnings("unchecked")
			Map<String,Object> member = (HashMap<String,Object>)response.getBody().get(DATA);
			
			String memberId = "";
			if(member.containsKey(MEMBER))
				memberId = (String)member.get(MEMBER);
			else
				LogStatus(StatusCodes.INVALID_KEY,"member: key not found");
			// A score or rank key present with a null value quietly keeps zero, while a missing
			// key also records INVALID_KEY.
			int score = 0;
			if(member.containsKey(SCORE)) {
				if(member.get(SCORE)!=null)
					score = (Integer)member.get(SCORE);
			}
			else
				LogStatus(StatusCodes.INVALID_KEY,"score: key not found");
			
			int rank = 0;
			if(member.containsKey(RANK)) {
				if(member.get(RANK)!=null)
					rank = (Integer)member.get(RANK);
			}
			else
				LogStatus(StatusCodes.INVALID_KEY,"rank: key not found");
			
			@SuppressWarnings("unused")
			LeaderboardMember lMember = new LeaderboardMember(app(),memberId,rank,score);
		}
		if (hasTarget()) 
        	getTarget().onActionSetUserScore(this);
	}
}
