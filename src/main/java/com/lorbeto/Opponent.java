/*
 * Holds an opponent's name, id and avatar id, which the package-private constructor sets once and
 * which are only read afterwards.
 */
package com.lorbeto;

public class Opponent {
    private String _name;
    private String _id;
    private String _avatar;

    /**
     * The arguments come in the order name, avatar, id, which differs from the order of the
     * fields.
     */
    Opponent(String userName, String avatarId, String userId) {
        _name = userName;
        _id = userId;
        _avatar = avatarId;
    }

    public String getName() {
        return _name;
    }

    public String getId() {
        return _id;
    }

    public String getAvatar() {
        return _avatar;
    }
}
