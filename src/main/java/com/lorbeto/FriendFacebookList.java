/*
 * Holds the Facebook friend and invited-friend lists and creates the action that fetches them with
 * a given token. Both lists are null until package code calls the protected setters.
 */
package com.lorbeto;

import java.util.ArrayList;

public final class FriendFacebookList 
{
    private LorbetoApp _app;
    private ArrayList<FriendFacebook> _invitedFriends;
    private ArrayList<FriendFacebook> _friends;

    public FriendFacebookList(LorbetoApp application)
    {
        _app = application;
    }
    
    /**
     * Returns a new action on each call.
     */
    public ActionFacebookGetFriends get(String token)
    {
        return new ActionFacebookGetFriends(_app, token);
    }
    
    public ArrayList<FriendFacebook> getInvitedFriends() { return _invitedFriends; }
    protected void setInvitedFriends(ArrayList<FriendFacebook> input) { _invitedFriends = input; }
    
    public ArrayList<FriendFacebook> getFriends() { return _friends; }
    protected void setFriends(ArrayList<FriendFacebook> input) { _friends = input; }
}
