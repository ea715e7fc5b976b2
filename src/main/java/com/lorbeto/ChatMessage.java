/*
 * Holds one chat message of a match: the sender's user id, the text, when it was sent and whether
 * it has been read. All four are set once by the package-private constructor and then only read.
 */
package com.lorbeto;

import java.util.Date;

/**
 * One chat message of a match, as ActionMatchGetChatMessage reads it.
 */
public class ChatMessage {
    private String _userId;
    private String _message;
    private Date _createdAt;
    private Boolean _read;

    ChatMessage(String userId, String message, Date createdAt, Boolean read) {
        _userId = userId;
        _message = message;
        _createdAt = createdAt;
        _read = read;
    }

    public String getUserId() {
        return _userId;
    }

    public String getMessage() {
        return _message;
    }

    public Date getCreatedAt() {
        return _createdAt;
    }

    /**
     * A boxed Boolean, so it may be null when the constructor was given null.
     */
    public Boolean getRead() {
        return _read;
    }
}
