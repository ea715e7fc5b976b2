/*
 * Fetches the moves of one match and appends them to that match's move list in the user's
 * open-match map. The request posts a move number to the match's moves path, and onResponse turns
 * each entry under "moves" into a MatchMove, using defaults and an INVALID_KEY status for any
 * missing key. The match must already be in the open-match map, for instance from
 * ActionMatchGetOpen, or nothing is stored. The target callback fires once per response on every
 * path, including the early returns.
 */
package com.lorbeto;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ActionMatchGetMoves extends LorbetoAction<ActionMatchGetMoves.ILorbeto> {

    private static final String TAG=ActionMatchGetMoves.class.getName();
    /**
     * Sent as the "number" body field; nothing in onResponse uses it to filter or check the moves
     * that come back.
     */
    private int _moveNumber;
    /**
     * Key into the open-match map, and also part of the request path.
     */
    private String _matchId;
    private static final String URL = "/matches/";
    private static final String URL_SUFFIX = "/moves";
    private static final String DATA = "moves";

    private static final String MOVE_DATA = "data";
    private static final String CREATED_AT = "created_at";
    private static final String UPDATED_AT = "updated_at";
    private static final String ID = "_id";
    private static final String MOVE_NUMBER = "move_number";
    private static final String NUMBER ="number";
    private static final String USER_ID= "user_id";
    private static final String REWARD_ITEMS = "reward_items";
    private static final String ATTACK_ITEMS = "attack_items";
    private static final String SELECTED_ITEMS ="selected_items";

    public ActionMatchGetMoves(LorbetoApp app, String matchId, int moveNumber) {
        // POST, so the body is sent
        super(app, LorbetoHttpRequest.POST, URL+matchId+URL_SUFFIX);
        _moveNumber = moveNumber;
        _matchId = matchId;
    }


    @Override
    protected void onRequest(LorbetoHttpRequest request) {
        super.onRequest(request);
        // The body key is "number", while each returned move carries its own number under
        // "move_number".
        request.getBody().put(NUMBER, _moveNumber);
    }

    @Override
    protected void onResponse(final LorbetoHttpResponse response) {
        super.onResponse(response);
        Lorbeto.LOGI(TAG, "response:" + response.getBody().toString());
        // On a non-success status the body is not parsed and only the callback runs.
        if (getStatusCode() == StatusCodes.SUCCESS) {
            if (response.getBody().containsKey(DATA)) {
                ArrayList<HashMap<String, Object>> moves = (ArrayList<HashMap<String, Object>>) response.getBody().get(DATA);
                // A "moves" key holding null counts as a parse failure: nothing is stored, but the
                // target is still notified.
                if ( moves == null) {
                    Lorbeto.LOGE(TAG, "No moves object can be parsed");
                    if (hasTarget()) {
                        getTarget().onActionMatchGetMoves(this);
                    }
                    return;
                }
                OpenMatchMap openMatchMap = app().getUser().getOpenedMatches();
                // If the match is not in the map, the method logs and returns without setting an
                // INVALID_KEY status.
                if(!openMatchMap.containsKey(_matchId)) {
                    Lorbeto.LOGE(TAG, "Refresh current match list first");
                    if (hasTarget()) {
                        getTarget().onActionMatchGetMoves(this);
                    }
                    return;
                }

                OpenMatch openMatch = openMatchMap.get(_matchId);
                // Moves are appended to the list the OpenMatch already holds; nothing here clears
                // it or skips moves already present, so two calls for the same match add each
                // returned move twice.
                ArrayList<MatchMove> movesList = openMatch.getMoves();
                for(int i = 0; i<moves.size(); i++) {

                    // Defaults kept when a key is missing: move number 0, empty strings, the
                    // current time for both dates, an empty reward list and null item maps.
                    int moveNumber=0;
                    String moveId = "";
                    Date createdAt = new Date();
                    Date updatedAt = new Date();
                    String data="";
                    String userId="";
                    ArrayList<String> rewardItems = new ArrayList<String>();
                    HashMap<String, Integer> attackItems = null;
                    HashMap<String, Integer> selectedItems = null;
                    HashMap<String, Object> moveMap = moves.get(i);

                    // Each field follows one pattern: if the key exists it is read and cast,
                    // otherwise INVALID_KEY is reported through LogStatus and the default is kept.
                    if (moveMap.containsKey(MOVE_NUMBER)) {
                        moveNumber = (Integer) moveMap.get(MOVE_NUMBER);
                    } else {
                        LogStatus(StatusCodes.INVALID_KEY, MOVE_NUMBER + ": key not found");
                    }
                    if (moveMap.containsKey(ID)) {
                        moveId = (String) moveMap.get(ID);
                    } else {
                        LogStatus(StatusCodes.INVALID_KEY, ID + ": key not found");
                    }
                    if (moveMap.containsKey(CREATED_AT)) {
                        // The Integer is widened to long before the multiply, so 2,000,000,000
                        // seconds becomes 2,000,000,000,000 ms instead of overflowing int
                        // arithmetic.
                        Integer aux = (Integer) moveMap.get(CREATED_AT);
                        // seconds to milliseconds
                        createdAt = new Date(aux.longValue() * 1000L);
                    } else {
                        LogStatus(StatusCodes.INVALID_KEY, CREATED_AT + ": key not found");
                    }
                    if (moveMap.containsKey(UPDATED_AT)) {
                        Integer aux = (Integer) moveMap.get(UPDATED_AT);
                        // Same conversion as created_at, so 1,600 seconds becomes 1,600,000 ms.
                        updatedAt = new Date(aux.longValue() * 1000L);
                    } else {
                        LogStatus(StatusCodes.INVALID_KEY, UPDATED_AT + ": key not found");
                    }
                    if (moveMap.containsKey(MOVE_DATA)) {
                        data = (String) moveMap.get(MOVE_DATA);
                    } else {
                        LogStatus(StatusCodes.INVALID_KEY, MOVE_DATA + ": key not found");
                    }
                    if (moveMap.containsKey(USER_ID)) {
                        userId = (String) moveMap.get(USER_ID);
                    } else {
                        LogStatus(StatusCodes.INVALID_KEY, USER_ID + ": key not found");
                    }
                    if (moveMap.containsKey(REWARD_ITEMS)) {
                        rewardItems = (ArrayList<String>) moveMap.get(REWARD_ITEMS);
                    } else {
                        LogStatus(StatusCodes.INVALID_KEY, REWARD_ITEMS + ": key not found");
                    }
                    // The attack and selected item maps stay null when the key is missing or the
                    // cast throws; the exception is only logged, and the move is still built.
                    if (moveMap.containsKey(ATTACK_ITEMS)) {
                        try {
                            attackItems = (HashMap<String, Integer>) moveMap.get(ATTACK_ITEMS);
                        } catch (Exception e){
                             Lorbeto.LOGI(TAG, "attackItems is null. " + e.toString());
                        }
                    } else {
                        LogStatus(StatusCodes.INVALID_KEY, ATTACK_ITEMS + ": key not found");
                    }
                    if (moveMap.containsKey(SELECTED_ITEMS)) {
                        try {
                            selectedItems = (HashMap<String, Integer>) moveMap.get(SELECTED_ITEMS);
                        } catch (Exception e){
                             Lorbeto.LOGI(TAG, "selectedItems is null. " + e.toString());
                        }
                    } else {
                        LogStatus(StatusCodes.INVALID_KEY, SELECTED_ITEMS + ": key not found");
                    }

                    // A MatchMove is built for every entry even if all its keys were missing, in
                    // which case it holds only the defaults.
                    MatchMove matchMove = new MatchMove(moveNumber,
                            moveId,
                            createdAt,
                            updatedAt,
                            data,
                            userId,
                            rewardItems,
                            attackItems,
                            selectedItems);
                    movesList.add(matchMove);
                }
            } else {
                LogStatus(StatusCodes.INVALID_KEY, DATA + ": key not found");
            }
        }
        // Runs whether or not the status was success, so the callback cannot assume the move list
        // was updated.
        if (hasTarget()) {
            getTarget().onActionMatchGetMoves(this);
        }
    }

    /**
     * The caller implements this interface and gets this action back, so it can read the action's
     * status after the response.
     */
    public interface ILorbeto {

        void onActionMatchGetMoves(ActionMatchGetMoves action);
    }
}
