/*
 * A HashMap of achievements keyed by string that also builds achievement get and set actions bound
 * to the app.
 */
package com.lorbeto;

import java.util.HashMap;

@SuppressWarnings("serial")
public final class UserAchievementMap extends HashMap<String, UserAchievement>{

	private LorbetoApp _app;
	
	public UserAchievementMap(LorbetoApp app){
		
		_app = app;
		
	}
	
	// ======== ACTIONS I ========
	
	public ActionAchievementGetUser get(){
		
		return new ActionAchievementGetUser(_app);
		
	}
	
	public ActionAchievementSetUser set(String name, Double value){
		
		return new ActionAchievementSetUser(_app, name, value);
		
	}
	
	public UserAchievement findAchievement(String name)
	{
		// Scans the app user's map, not necessarily this one, returning the first name match or
		// null.
		for (UserAchievement achievement : _app.getUser().achievements().values())
		{
			if (achievement.getName().equals(name))
			{
				return achievement;
			}
		}
		return null;
	}

	
}
