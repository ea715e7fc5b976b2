/*
 * Creates friend-related actions bound to one app: fetching invited friends, opponents and
 * invitations, removing friends, answering invitations and sending invites. This class does not
 * fill its three public list fields.
 */
package com.lorbeto;

import java.util.ArrayList;

public class FriendList
{
    public ArrayList<Friend> invitedFriends;
    public ArrayList<FriendInvitation> friendInvitations;    
    public ArrayList<Opponent> opponents;  
    private LorbetoApp _app;

    public FriendList(LorbetoApp application)
    {
        _app = application;
    }
    
    public ActionFriendGetInvited getInvitedFriends()
    {
        return new ActionFriendGetInvited(_app);
    }
    
    public ActionFriendGetOpponents getOpponents(int numberOfOpponents)
    {
        return new ActionFriendGetOpponents(_app, numberOfOpponents);
    } 

    public ActionFriendGetInvitations getFriendInvitations()
    {
        // Passes the app's current user along with the app.
        return new ActionFriendGetInvitations(_app, _app.getUser());
    }
    
    public ActionFriendRemove deleteFriend(String name) 
    {
        return new ActionFriendRemove(_app, name );
    }

    /**
     * Removal is by name, so friend must be non-null.
     */
    public ActionFriendRemove deleteFriend(Friend friend) 
    {
        return deleteFriend(friend.getName());
    }
    
    /**
     * The three answers that an invitation response can carry.
     */
    public enum InviteResponse {accept, reject, block}
    public ActionFriendInvitationResponse sendInviteResponse(String invitationId, InviteResponse response, String message)
    {
        return new ActionFriendInvitationResponse(_app, invitationId, response, message);
    }
    
    /**
     * emailOrName is passed to the action unchanged.
     */
    public ActionFriendInvite sendFriendInvite(String emailOrName, String message)
    {
        return new ActionFriendInvite(_app, emailOrName, message);
    }
   
}
