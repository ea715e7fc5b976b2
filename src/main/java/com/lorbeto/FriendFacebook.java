/*
 * Holds one Facebook friend: the first and last name, the Facebook id, the in-app user id and
 * username, the silhouette flag and the picture URL. All seven are set once by the package-private
 * constructor and then only read through getters.
 */
package com.lorbeto;

/**
 * A Facebook friend of the user, as ActionFacebookGetFriends reads it. The user id is empty for a
 * friend who has no account in the app yet.
 */
public class FriendFacebook {
    private String _firstName;
    private String _lastName;
    private String _facebookId;
    private String _userId;
    private String _username;
    private Boolean _isSilhouette;
    private String _pictureUrl;

    /**
     * Four string arguments come first in a row (firstName, lastName, facebookId, userId). Callers
     * must keep this order, because swapping two of them still compiles.
     */
    FriendFacebook(String firstName, String lastName, String facebookId, String userId, String username, Boolean isSilhouette, String pictureUrl) {
        _firstName = firstName;
        _lastName = lastName;
        _facebookId = facebookId;
        _userId = userId;
        _username = username;
        _isSilhouette = isSilhouette;
        _pictureUrl = pictureUrl;
    }

    public String getFirstName() {
        return _firstName;
    }

    public String getLastName() {
        return _lastName;
    }

    public String getFacebookId() {
        return _facebookId;
    }

    public String getUserId() {
        return _userId;
    }

    public String getUsername() {
        return _username;
    }

    public Boolean getIsSilhouette() {
        return _isSilhouette;
    }

    public String getPictureUrl() {
        return _pictureUrl;
    }
}
