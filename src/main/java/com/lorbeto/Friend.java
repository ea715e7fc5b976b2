/*
 * Holds a friend's name, avatar and installed flag. All three are set once by the package-private
 * constructor and then only read.
 */
package com.lorbeto;

/**
 * A friend of the user, as ActionFriendGetInvited reads it.
 */
public class Friend {
    private String _name;
    private String _avatar;
    private Boolean _installed;

    Friend(String name, String avatar, Boolean installed) {
        _name = name;
        _avatar = avatar;
        _installed = installed;
    }

    public String getName() {
        return _name;
    }

    public String getAvatar() {
        return _avatar;
    }

    public Boolean getInstalled() {
        return _installed;
    }
}
