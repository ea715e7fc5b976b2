package com.lorbeto;

import java.util.HashMap;

/**
 * <b>Internal</b> HashMap containing leaderboards
 */
public class LeaderboardMap extends HashMap<String, Leaderboard>
{
    private LorbetoApp _app;

    LeaderboardMap(LorbetoApp app)
    {
    	 _app = app;
    }

    /// <summary>
    /// ActionLeaderboardGet
    /// </summary>
    /// <returns>ActionLeaderboardGet object</returns>
    public ActionLeaderboardGet get ()
    {
        // A separate overload from HashMap.get(key); it ignores the map's entries and returns a
        // new action on each call.
        return new ActionLeaderboardGet(_app);
    }
}
