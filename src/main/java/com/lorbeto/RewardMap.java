package com.lorbeto;

import java.util.HashMap;

public class RewardMap {
    /**
     * Maps start out empty, so the getters return an empty map rather than null before rewards are
     * set.
     */
    private HashMap<String, Integer> _signup = new HashMap<String, Integer>();
    private HashMap<String, Integer> _facebook_signup = new HashMap<String, Integer>();
    private HashMap<String, Integer> _facebook_match = new HashMap<String, Integer>();
    private LorbetoApp _app;

    RewardMap(LorbetoApp app) {
        _app = app;
    }

    /**
     * Stores the given maps by reference; passing null makes the matching getter return null.
     */
    protected void setRewards(HashMap<String, Integer> signup, HashMap<String, Integer> fbSignup, HashMap<String, Integer> fbMatch) {
        _signup = signup;
        _facebook_signup = fbSignup;
        _facebook_match = fbMatch;
    }

    /**
     * Return ActionAppGetRewardMap object
     */
    public ActionAppGetRewardMap get() {
        return new ActionAppGetRewardMap(_app);
    }

    /**
     * @return Rewards to give when a user creates an account for the first time.
     */
    public HashMap<String, Integer> getSignupReward() {
        return _signup;
    }

    /**
     * @return Rewards to give when a Facebook user creates an account for the first time.
     */
    public HashMap<String, Integer> getFacebookSignupReward() {
        return _facebook_signup;
    }

    /**
     * @return Rewards to give when a user plays with facebook friend for the *first* time.
     */
    public HashMap<String, Integer> getFacebookMatchReward() {
        return _facebook_match;
    }
}
