/*
 * Submits one move for a match as a POST to the match's move path. The constructor stores the move
 * number, the move data, three item maps and a close flag, and onRequest writes all six into the
 * body under fixed keys. The response body is only logged; the target is notified whatever the
 * status, and no local match state is changed.
 */
package com.lorbeto;

import java.util.HashMap;

public class ActionMatchMove extends LorbetoAction<ActionMatchMove.ILorbeto> {

    private static final String TAG=ActionMatchMove.class.getName();
    private static final String URL = "/matches/";
    private static final String URL_SUFFIX = "/move";
    private static final String MOVE_NUMBER = "move_number";
    private static final String MOVE_DATA = "move_data";
    private static final String ADD_ITEMS = "add_items";
    private static final String ATTACK_ITEMS = "attack_items";
    private static final String CLOSE = "close";
    private static final String REMOVE_ITEMS = "remove_items";

    private int _moveNumber;
    private String _data;
    /**
     * Sent as the string "true" or "false" through String.valueOf in onRequest, not as a boolean,
     * while the move number goes in as an int.
     */
    private boolean _closeMatch;
    /**
     * The item maps are put into the body exactly as the constructor received them, with no check
     * for null or empty maps.
     */
    private HashMap<String, Integer> _addItems;
    private HashMap<String, Integer> _removeItems;
    private HashMap<String, Integer> _attackItems;


    public ActionMatchMove(LorbetoApp app,
                           String matchId,
                           int moveNumber,
                           String data,
                           HashMap<String, Integer> addItems,
                           HashMap<String, Integer> attackItems,
                           boolean closeMatch,
                           HashMap<String, Integer> removeItems) {
        super(app, LorbetoHttpRequest.POST, URL+matchId+URL_SUFFIX);
        _moveNumber = moveNumber;
        _data = data;
        _addItems = addItems;
        _attackItems = attackItems;
        _closeMatch = closeMatch;
        _removeItems = removeItems;
    }


    @Override
    protected void onRequest(LorbetoHttpRequest request) {
        super.onRequest(request);
        request.getBody().put(MOVE_NUMBER, _moveNumber);
        request.getBody().put(MOVE_DATA, _data);
        request.getBody().put(ADD_ITEMS, _addItems);
        request.getBody().put(ATTACK_ITEMS, _attackItems);
        request.getBody().put(CLOSE, String.valueOf(_closeMatch));
        request.getBody().put(REMOVE_ITEMS, _removeItems);

    }

    @Override
    protected void onResponse(final LorbetoHttpResponse response) {
        super.onResponse(response);
        Lorbeto.LOGI(TAG, "response:" + response.getBody().toString());
        if (hasTarget()) {
            getTarget().onActionMatchMove(this);
        }
    }

    public interface ILorbeto {

        void onActionMatchMove(ActionMatchMove action);
    }
}
