/*
 * Maps object id to DatastoreObject for one LorbetoApp; it adds nothing to HashMap beyond the app
 * reference.
 */
package com.lorbeto;

import java.util.HashMap;

/**
 * Holds the user's datastore objects keyed by id; the ActionDatastore* actions fill it.
 */
@SuppressWarnings("serial")
public final class Datastore extends HashMap<String, DatastoreObject> {

	private LorbetoApp _app;

	public Datastore(LorbetoApp app) {
		_app = app;
	}
}
