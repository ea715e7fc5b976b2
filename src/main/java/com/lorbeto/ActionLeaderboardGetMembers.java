/*
 * Loads the member rankings of one leaderboard with a GET to /leaderboards plus a path suffix from
 * the caller, and replaces that Leaderboard's member list with the parsed entries. The list is
 * only touched on SUCCESS with a "data" key; otherwise the old members stay. Each entry becomes a
 * LeaderboardMember, with an empty or zero default for a missing key.
 */
package com.lorbeto;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionLeaderboardGetMembers extends LorbetoAction<ActionLeaderboardGetMembers.ILorbeto> {

	private static final String URL = "/leaderboards";
	private static final String TAG = ActionLeaderboardGetMembers.class.getName();
	
	private static final String DATA = "data";
	private static final String MEMBER = "member";
	private static final String RANK = "rank";
	private static final String SCORE = "score";
	
	private Leaderboard _leaderboard;
	

	
	/**
	 * relativeUrl is appended as it is, with no separator added: "/abc" gives /leaderboards/abc.
	 */
	public ActionLeaderboardGetMembers(LorbetoApp app,Leaderboard leaderboard,String relativeUrl)
	{
		super(app, LorbetoHttpRequest.GET, URL + relativeUrl);
		_leaderboard = leaderboard;
	}

	public interface ILorbeto {
		void onActionLeaderboardMemberListGet(ActionLeaderboardGetMembers action);
	}
	
	@Override
	protected void onRequest(LorbetoHttpRequest request) {
		super.onRequest(request);

	}

	@SuppressWarnings("unchecked")
	protected void onResponse(LorbetoHttpResponse response) {
		super.onResponse(response);
		if(getStatusCode() == StatusCodes.SUCCESS) {
			if(response.getBody().containsKey(DATA)==false) {
				LogStatus(StatusCodes.INVALID_KEY,"data: key not found");
			}else {
				// Members are collected in a separate list and swapped in after the loop, so a
				// failing cast mid-loop leaves the old members in place. Order follows the
				// server's array.
				ArrayList<LeaderboardMember> members = new ArrayList<LeaderboardMember>();
				ArrayList<HashMap<String,Object>> memberlist = (ArrayList<HashMap<String,Object>>)response.getBody().get(DATA);
				for(int i=0;i<memberlist.size();i++) {
					HashMap<String,Object> member = memberlist.get(i);
					
					String m = "";
					if(member.containsKey(MEMBER)) {
						m = (String)member.get(MEMBER);
					}else {
						LogStatus(StatusCodes.INVALID_KEY,"member: key not found");
					}
								
					int rank = 0;
					if(member.containsKey(RANK))
						rank = (Integer)member.get(RANK);
					else
						LogStatus(StatusCodes.INVALID_KEY,"rank: key not found");
					
					int score = 0;
					if(member.containsKey(SCORE))
						score =(Integer)member.get(SCORE);
					else
						LogStatus(StatusCodes.INVALID_KEY,"score: key not found");
					
					LeaderboardMember lMember = new LeaderboardMember(app(),m,rank,score);
					members.add(lMember);
				}
				
				_leaderboard.getMembers().clear();
				_leaderboard.getMembers().addAll(members);
			}
		}
		// The target is notified even when nothing was parsed, so the callback has to check the
		// status code itself.
		if (hasTarget()) 
        	getTarget().onActionLeaderboardMemberListGet(this);
	}
	

}
