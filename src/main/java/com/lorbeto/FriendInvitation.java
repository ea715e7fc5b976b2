/*
 * Holds one friend invitation: its message, the reply, its id, when it was created and changed,
 * the other user's name and its type. All seven fields are strings, timestamps included, and the
 * package-private constructor sets them once.
 */
package com.lorbeto;

/**
 * A friend invitation sent or received by the user, as ActionFriendGetInvitations reads it.
 */
public class FriendInvitation {
    private String _message;
    private String _responseMessage;
    private String _id;
    private String _createdAt;
    private String _updatedAt;
    private String _username;
    /**
     * The tests show the type as "sent" on the inviter's list and "received" on the invitee's
     * list.
     */
    private String _type;

    /**
     * Every parameter is a String, so the compiler cannot catch two arguments passed in the wrong
     * order.
     */
    FriendInvitation(String message, String responseMessage, String id, String createdAt, String updatedAt, String username, String type) {
        _message = message;
        _responseMessage = responseMessage;
        _id = id;
        _createdAt = createdAt;
        _updatedAt = updatedAt;
        _username = username;
        _type = type;
    }

    public String getMessage() {
        return _message;
    }

    public String getResponseMessage() {
        return _responseMessage;
    }

    public String getId() {
        return _id;
    }

    public String getCreatedAt() {
        return _createdAt;
    }

    public String getUpdatedAt() {
        return _updatedAt;
    }

    public String getUsername() {
        return _username;
    }

    public String getType() {
        return _type;
    }
}
