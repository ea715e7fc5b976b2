package com.lorbeto;

import java.util.ArrayList;

/**
 * <b>Internal</b> class representing a leaderboard
 */
public class Leaderboard
{
    /**
     * The live member list; getMembers hands out this same instance, not a copy.
     */
    private ArrayList<LeaderboardMember> _leaderboardMembers = new ArrayList<LeaderboardMember>();

    private LorbetoApp _app;

    /**
     * Each overload that takes a name overwrites this field, and each overload without one reads
     * it, so the last name used becomes the default for later calls on this instance.
     */
    private String _name;
    private String _id;
    private String _description;
    private Boolean _reverse;
    private int _createdAt;
    private int _updatedAt;    

 	/**
 	 * Leaves the name unset, so a named overload has to run before any overload that omits the
 	 * name.
 	 */
 	public Leaderboard(LorbetoApp app)
    {
        _app = app;
    }

    public Leaderboard(LorbetoApp app, String name)
    {
        _app = app;
        _name = name;
    }

    /**
     * All values are stored as given; none is checked or defaulted.
     */
    public Leaderboard(LorbetoApp app, String name, String id, String description, Boolean reverse, int createdAt, int updatedAt)
    {
        _app = app;
        _name = name;
        _id = id;
        _description = description;
        _reverse = reverse;
        _createdAt = createdAt;
        _updatedAt = updatedAt;
    }

    /// <summary>
    /// the leaderboard name
    /// </summary>
    public String getName() { return _name; }

    /// <summary>
    /// Id of the leaderboard
    /// </summary>
    public String getId() { return _id; }

    /// <summary>
    /// Description of the leaderboard
    /// </summary>
    public String getDescription() { return _description; }

    /// <summary>
    /// the reverse mark of the leaderboard
    /// </summary>
    public Boolean getReverseMark() { return _reverse; }

    /// <summary>
    /// When leaderboard was created
    /// </summary>
    public int getCreatedAt() { return _createdAt; }

    /// <summary>
    /// When leaderboard was last updated
    /// </summary>
    public int getUpdatedAt() { return _updatedAt; }

    /// <summary>
    /// List of members in the leaderboard
    /// </summary>
    public ArrayList<LeaderboardMember> getMembers() { return _leaderboardMembers; }

    /// <summary>
    /// Api call to get leaderboard members
    /// </summary>
    /// <param name="start">start rank of user</param>
    /// <param name="end">ending rank for leaderboard page</param>
    /// <returns>an ActionLeaderboardGetMembers object</returns>     
    public ActionLeaderboardGetMembers getMembsGivenRange (int start, int end)
    {
        // Uses the stored name; see _name.
        return getMembsGivenRange(_name, start, end);
    }

    /// <summary>
    /// Api call to get leaderboard members
    /// </summary>
    /// <param name="name">name of leaderboard</param>
    /// <param name="start">start rank of user</param>
    /// <param name="end">ending rank for leaderboard page</param>
    /// <returns>an ActionLeaderboardGetMembers object</returns>     
    public ActionLeaderboardGetMembers getMembsGivenRange (String name, int start, int end)
    {
        // Stored so that later calls without a name reuse this leaderboard.
        _name = name;

        // Name "weekly", start 1 and end 10 give "/weekly/1/10"; the name goes into the path
        // unchanged.
        String relativeUrl = "/" + name + "/" + Integer.toString(start) + "/" + Integer.toString(end);
        return new ActionLeaderboardGetMembers(_app, this, relativeUrl);
    }

    /// <summary>
    /// Api call to get leaderboard members centered upon the users position
    /// </summary>
    /// <param name="count">user to equally display above and below measured in ranks</param>
    /// <returns>an ActionLeaderboardGetMembers object</returns> 
    public ActionLeaderboardGetMembers getMembsCenteredOnUser (int count)
    {
        return getMembsCenteredOnUser(_name, count);
    }

    /// <summary>
    /// Api call to get leaderboard members centered upon a user
    /// </summary>
    /// <param name="name">name of leaderboard</param>
    /// <param name="count">number of user above plus below. not count itself</param>
    /// <returns>an ActionLeaderboardGetMembers object</returns> 
    public ActionLeaderboardGetMembers getMembsCenteredOnUser (String name, int count)
    {
        _name = name;

        // Count 5 gives "/weekly/5/centered"; the count comes before the mode segment here.
        String relativeUrl = "/" + name + "/" + Integer.toString(count) + "/centered";
        return new ActionLeaderboardGetMembers(_app, this, relativeUrl);
    }

    /// <summary>
    /// Api call to get friends on leaderboard
    /// </summary>
    /// <returns>an ActionLeaderboardGetMembers object</returns>
    public ActionLeaderboardGetMembers getFriends ()
    {
        return getFriends(_name);
    }

    /// <summary>
    /// Api call to get friends on leaderboard
    /// </summary>
    /// <param name="name">name of leaderboard</param>
    /// <returns>an ActionLeaderboardGetMembers object</returns>
    public ActionLeaderboardGetMembers getFriends (String name)
    {
        _name = name;

        // Gives "/weekly/friends".
        String relativeUrl = "/" + name + "/friends";
        return new ActionLeaderboardGetMembers(_app, this, relativeUrl);
    }

    /// <summary>
    /// Api call to get friends on leaderboard, centered upon a user
    /// </summary>
    /// <param name="name">name of leaderboard</param>
    /// <param name="count">number of users above and below rank</param>
    /// <returns>an ActionLeaderboardGetMembers object</returns>
    public ActionLeaderboardGetMembers getFriendsCenteredOnUser (String name, int count)
    {
        _name = name;

        // Count 3 gives "/weekly/3/centered/invited_friends".
        String relativeUrl = "/" + name + "/" + count + "/centered/invited_friends";
        return new ActionLeaderboardGetMembers(_app, this, relativeUrl);
    }

    /// <summary>
    /// Api call to get friends on leaderboard, centered upon current user
    /// </summary>
    /// <param name="count">number of users above and below rank</param>
    /// <returns>an ActionLeaderboardGetMembers object</returns>
    public ActionLeaderboardGetMembers getFriendsCenteredOnUser (int count)
    {
        return getFriendsCenteredOnUser(_name, count);
    }

    /// <summary>
    /// Api call to get friends on leaderboard, within a range
    /// </summary>
    /// <param name="name">name of leaderboard</param>
    /// <param name="start">starting user by rank to evaluate to</param>
    /// <param name="end">ending user rank to evaluate to</param>
    /// <returns>an ActionLeaderboardGetMembers object</returns>
    public ActionLeaderboardGetMembers getFriendsGivenRange (String name, int start, int end)
    {
        _name = name;

        // The filter comes before the numbers here: start 1 and end 10 give
        // "/weekly/invited_friends/1/10".
        String relativeUrl = "/" + name + "/invited_friends/" + start + "/" + end;
        return new ActionLeaderboardGetMembers(_app, this, relativeUrl);
    }

    /// <summary>
    /// Api call to get friends on leaderboard, within a range
    /// </summary>
    /// <param name="start">starting user by rank to evaluate to</param>
    /// <param name="end">ending user rank to evaluate to</param>
    /// <returns>an ActionLeaderboardGetMembers object</returns>
    public ActionLeaderboardGetMembers getFriendsGivenRange (int start, int end)
    {
        return getFriendsGivenRange(_name, start, end);
    }

    /// <summary>
    /// Api call to get Facebook friends
    /// </summary>
    /// <param name="name">name of leaderboard</param>
    /// <param name="token">Facebook api access token</param>
    /// <returns>an ActionLeaderboardGetMembers object</returns>
    public ActionLeaderboardGetMembers getFBFriends (String name, String token)
    {
        _name = name;

        // The token is added unchanged as a query parameter: "/weekly/facebook?access_token="
        // followed by the token.
        String relativeUrl = "/" + name + "/facebook?access_token=" + token;
        return new ActionLeaderboardGetMembers(_app, this, relativeUrl);
    }

    /// <summary>
    /// Api call to get Facebook friends
    /// </summary>
    /// <param name="token">Facebook api access token</param>
    /// <returns>an ActionLeaderboardGetMembers object</returns>
    public ActionLeaderboardGetMembers getFBFriends (String token)
    {
        return getFBFriends(_name, token);
    }

    /// <summary>
    /// Api call to get Facebook friends centered upon a user
    /// </summary>
    /// <param name="name">name of leaderboard</param>
    /// <param name="count">friends to display above and below user</param>
    /// <param name="token">Facebook api access token</param>
    /// <returns>an ActionLeaderboardGetMembers object</returns>
    public ActionLeaderboardGetMembers getFBFriendsCenteredOnUser (String name, int count, String token)
    {
        _name = name;

        // Count 3 gives "/weekly/3/centered/facebook?access_token=" followed by the token.
        String relativeUrl = "/" + name + "/" + count + "/centered/facebook?access_token=" + token;
        return new ActionLeaderboardGetMembers(_app, this, relativeUrl);
    }

    /// <summary>
    /// Api call to get Facebook friends centered upon a user
    /// </summary>
    /// <param name="count">friends to display above and below user</param>
    /// <param name="token">Facebook api access token</param>
    /// <returns>an ActionLeaderboardGetMembers object</returns>
    public ActionLeaderboardGetMembers getFBFriendsCenteredOnUser (int count, String token)
    {
        return getFBFriendsCenteredOnUser(_name, count, token);
    }

    /// <summary>
    /// Api call to get Facebook friends
    /// </summary>
    /// <param name="name">name of leaderboard</param>
    /// <param name="start">start position in ranks</param>
    /// <param name="end">end position in ranks</param>
    /// <param name="token">Facebook api access token</param>
    /// <returns>an ActionLeaderboardGetMembers object</returns>
    public ActionLeaderboardGetMembers getFBFriendsGivenRange (String name, int start, int end, String token)
    {
        _name = name;

        // The query string follows the range: "/weekly/facebook/1/10?access_token=" followed by
        // the token.
        String relativeUrl = "/" + name + "/facebook/" + start + "/" + end + "?access_token=" + token;
        return new ActionLeaderboardGetMembers(_app, this, relativeUrl);
    }

    /// <summary>
    /// Api call to get Facebook friends
    /// </summary>
    /// <param name="start">start position in ranks</param>
    /// <param name="end">end position in ranks</param>
    /// <param name="token">Facebook api access token</param>
    /// <returns>an ActionLeaderboardGetMembers object</returns>
    public ActionLeaderboardGetMembers getFBFriendsGivenRange (int start, int end, String token)
    {
        return getFBFriendsGivenRange(_name, start, end, token);
    }


    /// <summary>
    /// Api call to get list of opponents
    /// </summary>
    /// <param name="name">name of leaderboard</param>
    /// <returns>an ActionLeaderboardGetMembers object</returns>
    public ActionLeaderboardGetMembers getOpponents (String name)
    {
        _name = name;

        // Gives "/weekly/opponents".
        String relativeUrl = "/" + name + "/opponents";
        return new ActionLeaderboardGetMembers(_app, this, relativeUrl);
    }

    /// <summary>
    /// Api call to get list of opponents
    /// </summary>
    /// <returns>an ActionLeaderboardGetMembers object</returns>
    public ActionLeaderboardGetMembers getOpponents ()
    {
        return getOpponents(_name);
    }

    /// <summary>
    /// Api call to get user's ranking
    /// </summary>
    /// <returns>an ActionLeaderboardUserRank object</returns>
    public ActionLeaderboardUserRank getUserRank ()
    {
        return getUserRank(_name);
    }

    /// <summary>
    /// Api call to get user's ranking
    /// </summary>
    /// <param name="name">name of leaderboard</param>
    /// <returns>an ActionLeaderboardUserRank object</returns>
    public ActionLeaderboardUserRank getUserRank (String name)
    {
        _name = name;

        // Gives "/weekly/rank" and returns a rank action, not a member list.
        String relativeUrl = "/" + name + "/rank";
        return new ActionLeaderboardUserRank(_app, this, relativeUrl);
    }

    /// <summary>
    /// Api call set user's score
    /// </summary>
    /// <param name="score">score</param>
    /// <returns>an ActionLeaderboardSetScore object</returns>
    public ActionLeaderboardSetScore setUserScore (int score)
    {
        return setUserScore(_name, score);
    }

    /// <summary>
    /// Api call set user's score
    /// </summary>
    /// <param name="name">name of leaderboard</param>
    /// <param name="score">score</param>
    /// <returns>an ActionLeaderboardSetScore object</returns>
    public ActionLeaderboardSetScore setUserScore (String name, int score)
    {
        _name = name;
        // No path is built here; the score and this instance go straight to the action.
        return new ActionLeaderboardSetScore(_app, this, score);
    }       
}
