package com.lorbeto;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * OpenMatchMap is a class that acts and is used as a HashMap wrapper containing OpenMatch objects.
 * It should be the primary way of interacting with matches.
 * <br> Use <code>ActionMatchGetOpen</code> to load matches.
 * <br> Use <code>ActionMatchCreate</code> to create a new match with another user.
 * <br> Use <code>ActionMatchCreateRandom</code> to randomly match with another user.
 */
@SuppressWarnings("unused")
public final class OpenMatchMap extends HashMap<String, OpenMatch> {
    private LorbetoApp _app;

    public OpenMatchMap(LorbetoApp app) {
        _app = app;
    }

    /**
     * Return ActionMatchGetOpen object
     */
    public ActionMatchGetOpen get() {
        return new ActionMatchGetOpen(_app);
    }

    /**
     * Return ActionMatchCreate object
     */
    public ActionMatchCreate createNewMatch(String opponentName) {
        return new ActionMatchCreate(_app, opponentName);
    }

    /**
     * Return ActionMatchCreateRandom object
     */
    public ActionMatchCreateRandom createRandomMatch() {
        return new ActionMatchCreateRandom(_app);
    }

    /**
     * Return HashMap of only matches that need a move.
     */
    public HashMap<String, OpenMatch> getMyTurn() {
        // Builds a new map, so changing the result leaves this map untouched; the OpenMatch values
        // themselves are shared.
        HashMap<String, OpenMatch> result = new HashMap<String, OpenMatch>();
        Iterator<Map.Entry<String, OpenMatch>> it = this.entrySet().iterator();
        String currId = _app.getUser().getId();
        while (it.hasNext()) {
            Map.Entry<String, OpenMatch> pairs = it.next();
            String key = pairs.getKey();
            OpenMatch val = pairs.getValue();
            // Every match must have a non-null turn, or equals() throws.
            if (val.getTurn().equals(currId)) {
                result.put(key, val);
            }
        }
        return result;
    }

    /**
     * Return HashMap of only matches where the opponent needs to make a move.
     */
    public HashMap<String, OpenMatch> getTheirTurn() {
        // Exact complement of getMyTurn: each match lands in exactly one of the two results.
        HashMap<String, OpenMatch> result = new HashMap<String, OpenMatch>();
        Iterator<Map.Entry<String, OpenMatch>> it = this.entrySet().iterator();
        String currId = _app.getUser().getId();
        while (it.hasNext()) {
            Map.Entry<String, OpenMatch> pairs = it.next();
            String key = pairs.getKey();
            OpenMatch val = pairs.getValue();
            if (!val.getTurn().equals(currId)) {
                result.put(key, val);
            }
        }
        return result;
    }
}
