/*
 * Maps achievement id to AppAchievement for one LorbetoApp, adding nothing to HashMap beyond the
 * app reference.
 */
package com.lorbeto;

import java.util.HashMap;

/**
 * Holds the application's achievements keyed by id; ActionAchievementGetApp fills it.
 */
@SuppressWarnings("serial")
public final class AppAchievementMap extends HashMap<String, AppAchievement> {

	private LorbetoApp _app;

	public AppAchievementMap(LorbetoApp app) {
		_app = app;
	}
}
