/*
 * Lists all leaderboards with a GET to /leaderboards and rebuilds app().getLeaderboards(), keyed
 * by leaderboard id, from the "data" array. The map is cleared only on a SUCCESS status with a
 * data key present. A field missing from an entry falls back to a default and records INVALID_KEY.
 * The target's onActionLeaderboardListGet runs in every case, after any rebuild.
 */
package com.lorbeto;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionLeaderboardGet extends LorbetoAction<ActionLeaderboardGet.ILorbeto> {

	private static final String URL = "/leaderboards";
	private static final String TAG = ActionLeaderboardGet.class.getName();
	
	private static final String DATA = "data";
	private static final String NAME = "name";
	private static final String ID = "_id";
	private static final String DESCRIPTION = "description";
	private static final String REVERSE = "reverse";
	private static final String CREATED_AT = "created_at";
	private static final String UPDATED_AT = "updated_at";
	
	public ActionLeaderboardGet(LorbetoApp app)
	{
		super(app, LorbetoHttpRequest.GET, URL);
	}

	public interface ILorbeto {
		void onActionLeaderboardListGet(ActionLeaderboardGet action);
	}
	
	@Override
	protected void onRequest(LorbetoHttpRequest request) {
		super.onRequest(request);

	}

	@SuppressWarnings("unchecked")
	protected void onResponse(LorbetoHttpResponse response) {
		super.onResponse(response);
		if(getStatusCode() == StatusCodes.SUCCESS && response.getBody().containsKey(DATA)) {
			// Clearing first drops leaderboards the server no longer returns. Leaderboard objects
			// held before are replaced by new ones.
			app().getLeaderboards().clear();
			ArrayList<HashMap<String,Object>> leaderboardList = (ArrayList<HashMap<String,Object>>)response.getBody().get(DATA);
			for(int i=0;i<leaderboardList.size();i++) {
				HashMap<String,Object> leaderboardMap = leaderboardList.get(i);
				String name = "";
				if(leaderboardMap.containsKey(NAME))
					name = (String)leaderboardMap.get(NAME);
				else
					LogStatus(StatusCodes.INVALID_KEY,"name: key not found");
				
				String id = "";
				if(leaderboardMap.containsKey(ID))
					id = (String)leaderboardMap.get(ID);
				else
					LogStatus(StatusCodes.INVALID_KEY,"_id: key not found");
				
				String description = "";
				if(leaderboardMap.containsKey(DESCRIPTION))
					description = (String)leaderboardMap.get(DESCRIPTION);
				else
					LogStatus(StatusCodes.INVALID_KEY,"description: key not found");
				
				Boolean reverse = false;
				if(leaderboardMap.containsKey(REVERSE))
					reverse = (Boolean)leaderboardMap.get(REVERSE);
				else
					LogStatus(StatusCodes.INVALID_KEY,"reverse: key not found");
				
				// The casts expect a Boolean for reverse and Integer values for created_at and
				// updated_at, unlike the string timestamps read in the products action.
				int createdAt = 0;
				if(leaderboardMap.containsKey(CREATED_AT))
					createdAt = (Integer)leaderboardMap.get(CREATED_AT);
				else
					LogStatus(StatusCodes.INVALID_KEY,"created_at: key not found");
				
				int updatedAt = 0;
				if(leaderboardMap.containsKey(UPDATED_AT))
					updatedAt = (Integer)leaderboardMap.get(UPDATED_AT);
				else
					LogStatus(StatusCodes.INVALID_KEY,"updated_at: key not found");
				
				Leaderboard leaderboard = new Leaderboard(app(),name,id,description,reverse,createdAt,updatedAt);
				// A missing _id files the entry under the empty string, and a later entry with the
				// same id overwrites an earlier one.
				app().getLeaderboards().put(id, leaderboard);
			}
		}
		if (hasTarget()) 
        	getTarget().onActionLeaderboardListGet(this);
	}

}
