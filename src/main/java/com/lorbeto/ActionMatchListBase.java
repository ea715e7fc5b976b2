/*
 * Parses the response of GET requests that return a list of matches. onResponse reads each entry
 * under "matches" into a Match, fills the opponent fields from a nested "opponent" map, and uses
 * defaults plus an INVALID_KEY status for missing keys. The result is left in matchList for a
 * subclass, which must call super.onResponse before reading it; this class notifies no target
 * itself. matchList is left unassigned when the status is not success or the "matches" key is
 * absent.
 */
package com.lorbeto;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * T is the subclass's callback interface, passed through to LorbetoAction for getTarget.
 */
public class ActionMatchListBase<T> extends LorbetoAction<T> {
    private static final String TAG=ActionMatchListBase.class.getName();

    private static final String DATA = "matches";
    /**
     * A key inside the opponent map, not the match map; the match's own id is read from
     * "match_id".
     */
    private static final String ID = "id";
    private static final String OPPONENT = "opponent";
    private static final String TURN = "turn";
    private static final String CLOSED = "closed";
    private static final String RESIGNED = "resigned";
    private static final String REJECTED = "rejected";
    private static final String NUDGED = "nudged";
    private static final String MOVE_COUNT = "move_count";
    private static final String UPDATED_AT = "updated_at";
    private static final String CREATED_AT = "created_at";
    private static final String APP_VERSION = "app_version";
    private static final String NEW_MESSAGE ="new_message";
    private static final String TYPE = "type";
    private static final String ACCEPTED = "accepted";
    private static final String MATCH_ID = "match_id";


    private static final String USERNAME = "username";
    private static final String FACEBOOK_ID = "facebook_id";
    private static final String AVATAR_ID = "avatar_id";

    /**
     * Set by onResponse and read by subclasses afterward; it stays null until a successful
     * response with a "matches" key arrives.
     */
    protected ArrayList<Match> matchList;

    public ActionMatchListBase(LorbetoApp app, String url) {
        super(app, LorbetoHttpRequest.GET, url);
    }

    @Override
    protected void onRequest(LorbetoHttpRequest request) {
        super.onRequest(request);
    }

    @Override
    protected void onResponse(final LorbetoHttpResponse response) {
        super.onResponse(response);
        if (getStatusCode() == StatusCodes.SUCCESS) {
            if (response.getBody().containsKey(DATA)) {
                // The list is created before the null check, so a null value under "matches"
                // leaves an empty list rather than null, and ActionMatchGetOpen then clears its
                // map.
                matchList = new ArrayList<Match>();
                ArrayList<HashMap<String, Object>> matches = (ArrayList<HashMap<String, Object>>) response.getBody().get(DATA);
                if ( matches == null) {
                    Lorbeto.LOGE(TAG, "match object null");
                    return;
                }
                for(int i = 0; i < matches.size(); i++) {
                    // Opponent fields default to null while the other strings default to "", so a
                    // missing opponent gives a Match with no opponent data.
                    String opponentId = null;
                    String opponentUsername = null;
                    String opponentFacebookId = null;
                    String opponentAvatarId = null;
                    String matchId ;
                    String turn = "";
                    Boolean closed = false;
                    Boolean resigned = false;
                    Boolean rejected = false;
                    Boolean nudged = false;
                    int moveCount = 0;
                    Date createdAt = new Date();
                    Date updatedAt = new Date();
                    String appVersion = "";
                    Boolean newMessage = false;
                    Boolean accepted = false;
                    String type = "";
                    HashMap<String, Object> matchMap = matches.get(i);
                    // Read without a key check, so a missing "match_id" gives null through
                    // HashMap.get and reports no INVALID_KEY.
                    matchId = (String) matchMap.get(MATCH_ID);
                    // A missing or null opponent map leaves all four opponent fields null and
                    // reports nothing; each key missing inside a present map is reported.
                    if (matchMap.containsKey(OPPONENT)) {
                        HashMap<String, Object> opponentMap = (HashMap<String, Object>) matchMap.get(OPPONENT);
                        if (opponentMap != null) {
                            if (opponentMap.containsKey(ID)) {
                                opponentId = (String) opponentMap.get(ID);
                            } else {
                                LogStatus(StatusCodes.INVALID_KEY, ID + ": key not found");
                            }
                            if (opponentMap.containsKey(USERNAME)) {
                                opponentUsername = (String) opponentMap.get(USERNAME);
                            } else {
                                LogStatus(StatusCodes.INVALID_KEY, USERNAME + ": key not found");
                            }
                            if (opponentMap.containsKey(FACEBOOK_ID)) {
                                opponentFacebookId = (String) opponentMap.get(FACEBOOK_ID);
                            } else {
                                LogStatus(StatusCodes.INVALID_KEY, FACEBOOK_ID + ": key not found");
                            }
                            if (opponentMap.containsKey(AVATAR_ID)) {
                                opponentAvatarId = (String) opponentMap.get(AVATAR_ID);
                            } else {
                                LogStatus(StatusCodes.INVALID_KEY, AVATAR_ID + ": key not found");
                            }
                        }
                    }
                    if (matchMap.containsKey(TURN)) {
                        turn = (String) matchMap.get(TURN);
                    } else {
                        LogStatus(StatusCodes.INVALID_KEY, TURN + ": key not found");
                    }
                    if (matchMap.containsKey(CLOSED)) {
                        closed = (Boolean) matchMap.get(CLOSED);
                    } else {
                        LogStatus(StatusCodes.INVALID_KEY, CLOSED + ": key not found");
                    }
                    if (matchMap.containsKey(RESIGNED)) {
                        resigned = (Boolean) matchMap.get(RESIGNED);
                    } else {
                        LogStatus(StatusCodes.INVALID_KEY, RESIGNED + ": key not found");
                    }
                    if (matchMap.containsKey(ACCEPTED)) {
                        accepted = (Boolean) matchMap.get(ACCEPTED);
                    } else {
                        LogStatus(StatusCodes.INVALID_KEY, ACCEPTED + ": key not found");
                    }

                    if (matchMap.containsKey(REJECTED)) {
                        rejected = (Boolean) matchMap.get(REJECTED);
                    } else {
                        LogStatus(StatusCodes.INVALID_KEY, REJECTED + ": key not found");
                    }
                    // This is the one optional key: a missing "nudged" keeps false and reports no
                    // INVALID_KEY.
                    if (matchMap.containsKey(NUDGED)) {
                        nudged = (Boolean) matchMap.get(NUDGED);
                    }
                    if (matchMap.containsKey(MOVE_COUNT)) {
                        moveCount = (Integer) matchMap.get(MOVE_COUNT);
                    } else {
                        LogStatus(StatusCodes.INVALID_KEY, MOVE_COUNT + ": key not found");
                    }
                    // Timestamps arrive as whole seconds in an Integer, and widening to long
                    // before the multiply keeps 2,000,000,000 seconds as 2,000,000,000,000 ms,
                    // which an int could not hold.
                    if (matchMap.containsKey(CREATED_AT)) {
                        Integer aux = (Integer) matchMap.get(CREATED_AT);
                        // seconds to milliseconds
                        createdAt = new Date(aux.longValue() * 1000L);
                    } else {
                        LogStatus(StatusCodes.INVALID_KEY, CREATED_AT + ": key not found");
                    }
                    if (matchMap.containsKey(UPDATED_AT)) {
                        Integer aux = (Integer) matchMap.get(UPDATED_AT);
                        updatedAt = new Date(aux.longValue() * 1000L);
                    } else {
                        LogStatus(StatusCodes.INVALID_KEY, UPDATED_AT + ": key not found");
                    }
                    if (matchMap.containsKey(APP_VERSION)) {
                        appVersion = (String) matchMap.get(APP_VERSION);
                    } else {
                        LogStatus(StatusCodes.INVALID_KEY, APP_VERSION + ": key not found");
                    }
                    if (matchMap.containsKey(NEW_MESSAGE)) {
                        newMessage = (Boolean) matchMap.get(NEW_MESSAGE);
                    } else {
                        LogStatus(StatusCodes.INVALID_KEY, NEW_MESSAGE + ": key not found");
                    }
                    if (matchMap.containsKey(TYPE)) {
                        type = (String) matchMap.get(TYPE);
                    } else {
                        LogStatus(StatusCodes.INVALID_KEY, TYPE + ": key not found");
                    }
                    // Only the exact, case-sensitive type "random" marks a random match; "Random",
                    // or a missing type that defaults to "", gives false.
                    Boolean randomMatch = false;
                    if(type.equals("random")) {
                        randomMatch = true;
                    }

                    // A Match is built for every entry, even one with most keys missing, so
                    // matchList keeps one Match per array element in response order.
                    Match match = new Match(app(),
                            matchId,
                            opponentUsername,
                            opponentId,
                            opponentFacebookId,
                            opponentAvatarId,
                            turn,
                            closed,
                            resigned,
                            rejected,
                            createdAt,
                            updatedAt,
                            moveCount,
                            newMessage,
                            nudged,
                            closed,
                            randomMatch,
                            accepted,
                            appVersion);
                    matchList.add(match);
                }
            } else {
                // With no "matches" key, matchList is not assigned, so ActionMatchGetOpen sees
                // null and leaves its map unchanged.
                LogStatus(StatusCodes.INVALID_KEY, DATA + ": key not found");
            }
        }
    }

}
