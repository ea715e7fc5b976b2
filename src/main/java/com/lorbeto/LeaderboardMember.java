package com.lorbeto;

import java.util.ArrayList;

/**
 * <b>Internal</b> class representing leaderboard members
 */
public class LeaderboardMember
{
    private LorbetoApp _app;

    private String _memberId;
    private int _rank;
    private int _score;

    public LeaderboardMember()
    {
        
    }

    /**
     * Only members built here carry the app, which the friend lookups below need. The public
     * no-argument constructor leaves it unset.
     */
    LeaderboardMember(LorbetoApp app, String memberId, int rank, int score)
    {
        _app = app;

        _memberId = memberId;
        _rank = rank;
        _score = score;
    }

    /// <summary>
    /// member id
    /// </summary>
    public String getMemberId() { return _memberId; }

    /// <summary>
    /// rank
    /// </summary>
    public int getRank() { return _rank; }

    /// <summary>
    /// score
    /// </summary>
    public int getScore() { return _score; }

    /// <summary>
    /// Whether the user is a friend(Lorbeto)
    /// </summary>
    public Boolean isFriend ()
    {
        // Compares the member id with each invited friend's name. A null id matches a friend with
        // a null name, and an empty list gives false.
        ArrayList<Friend> invitedFriends = _app.getUser().getFriends().invitedFriends;

        Boolean result = false;

        for (Friend f : invitedFriends ) {
            if (_memberId == null ? f.getName() == null : _memberId.equals(f.getName())) {
                result = true;
                break;
            }
        }

        return result;
    }

    /// <summary>
    /// Creates a friend object if the user is a friend
    /// </summary>
    public Friend getFriend ()
    {
        // Uses the same name match as isFriend, but returns the first matching Friend, or null
        // when none matches.
        ArrayList<Friend> invitedFriends = _app.getUser().getFriends().invitedFriends;

        Friend result = null;

        for (Friend f : invitedFriends) {
            if (_memberId == null ? f.getName() == null : _memberId.equals(f.getName())) {
                result = f;
                break;
            }
        }

        return result;
    }

    /// <summary>
    /// Whether the user is a friend(Facebook)
    /// </summary>
    public Boolean isFriendFacebook ()
    {
        // Facebook friends are matched on username, with the same null handling as isFriend.
        ArrayList<FriendFacebook> fbFriends = _app.getUser().getFacebookFriends().getFriends();

        Boolean result = false;

        for (FriendFacebook f : fbFriends) {
            if (_memberId == null ? f.getUsername() == null : _memberId.equals(f.getUsername())) {
                result = true;
                break;
            }
        }

        return result;
    }

    /// <summary>
    /// Creates a FacebookFriend object if the user is a friend of Facebook
    /// </summary>
    public FriendFacebook getFriendFacebook ()
    {
        // Returns the first Facebook friend whose username matches, or null.
        ArrayList<FriendFacebook> fbFriends = _app.getUser().getFacebookFriends().getFriends();

        FriendFacebook result = null;

        for (FriendFacebook f : fbFriends) {
            if (_memberId == null ? f.getUsername() == null : _memberId.equals(f.getUsername())) {
                result = f;
                break;
            }
        }

        return result;
    }   
}
