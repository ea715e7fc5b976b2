/*
 * Maps match id to Match for one LorbetoApp; it adds nothing to HashMap beyond the app reference.
 */
package com.lorbeto;

import java.util.HashMap;

/**
 * Holds the user's closed matches keyed by match id; ActionMatchGetClosed fills it.
 */
@SuppressWarnings("serial")
public final class ClosedMatchMap extends HashMap<String, Match> {

	private LorbetoApp _app;

	public ClosedMatchMap(LorbetoApp app) {
		_app = app;
	}
}
