package com.lorbeto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This class represents a active match. Resign, close, accept, and nudge should not
 * be used outside of the exisiting action class. They are accessible to apps developing their
 * own action class; but should not be used.
 */
public final class OpenMatch extends Match {
    public ArrayList<ChatMessage> chatMessages;

    private LorbetoApp _app;

    /**
     * Package-private constructors: only code in com.lorbeto creates open matches.
     */
    OpenMatch(LorbetoApp app, String matchId, String opponentUsername, String opponentId, String opponentFacebookId, String opponentAvatarResourceId) {
        super(app, matchId, opponentUsername, opponentId, opponentFacebookId, opponentAvatarResourceId);
        _app = app;
    }

    /**
     * Copies every field of an existing Match so it gains the action methods below.
     */
    OpenMatch(LorbetoApp app, Match match) {
        super(app, match.getMatchId(), match.getOpponentUsername(), match.getOpponentId(),
                match.getOpponentFBId(), match.getOpponentAvatarId(), match.getTurn(),
                match.getClosed(), match.getResigned(), match.getRejected(),
                match.getCreatedUTC(), match.getUpdatedUTC(), match.getMoveNum(),
                match.getNewMessage(), match.getNudged(), match.getCompleted(),
                match.getRandomMatch(), match.getAccepted(), match.getAppVersion());
        _app = app;
    }

    /**
     * Return ActionMatchResign object
     */
    public ActionMatchResign resign() {
        // Each of these methods returns a new action bound to this match id and has no other
        // effect here.
        return new ActionMatchResign(_app, getMatchId());
    }

    /**
     * Return ActionMatchClose object
     */
    public ActionMatchClose close() {
        return new ActionMatchClose(_app, getMatchId());
    }

    /**
     * Return ActionMatchAccept object
     */
    public ActionMatchAccept accept() {
        return new ActionMatchAccept(_app, getMatchId());
    }

    /**
     * Return ActionMatchReject object
     */
    public ActionMatchReject reject() {
        return new ActionMatchReject(_app, getMatchId());
    }

    /**
     * Return ActionMatchSelectItems object
     *
     * @param items      Map describing the items that will be available, with closetId or KID
     *                   indexing the number of the item being used
     * @param moveNumber for the match that these items are being used
     */
    public ActionMatchSelectItems seletcItems(Map<String, Integer> items, int moveNumber) {
        return new ActionMatchSelectItems(_app, getMatchId(), items, moveNumber);
    }

    /**
     * Return ActionMatchMove object
     */
    public ActionMatchMove sendMove(int moveNumber, String data, HashMap<String, Integer> addItems, HashMap<String, Integer> attackItems, boolean gameOver, HashMap<String, Integer> removeAttackedItems) {
        return new ActionMatchMove(_app, getMatchId(), moveNumber, data, addItems, attackItems, gameOver, removeAttackedItems);
    }

    /**
     * Return ActionMatchNudge object
     */
    public ActionMatchNudge sendNudge() {
        return new ActionMatchNudge(_app, getMatchId());
    }

    /**
     * @return Returns a String with the ID of the user that resigned. Null if not resigned.
     */
    public String getResignedId() {
        // Who resigned is inferred from the turn: if the turn is the current user's, the opponent
        // resigned, otherwise the current user did. getTurn() must be non-null here.
        if (getResigned()) {
            if (getTurn().equals(_app.getUser().getId())) {
                return getOpponentId();
            } else {
                return _app.getUser().getId();
            }
        } else {
            return null;
        }
    }
}
