/*
 * Posts the items chosen for one move of a match to the match's select_items path. onRequest
 * writes the item map and move number given to the constructor into the body under "items" and
 * "move_number". The response is only logged, and the target is notified whatever the status.
 */
package com.lorbeto;

import java.util.Map;

public class ActionMatchSelectItems extends LorbetoAction<ActionMatchSelectItems.ILorbeto> {
    private static final String TAG=ActionMatchSelectItems.class.getName();
    private static final String URL = "/matches/";
    private static final String URL_SUFFIX = "/select_items";
    private static final String ITEMS = "items";
    private static final String MOVE_NUMBER = "move_number";

    /**
     * The caller's map is kept and read only in onRequest, so any change the caller makes to it
     * before the request is built is what gets sent.
     */
    private Map<String, Integer> _items;
    private int _moveNumber;

    public ActionMatchSelectItems(LorbetoApp app,
                                  String matchId,
                                  Map<String, Integer> items,
                                  int moveNumber) {
        super(app, LorbetoHttpRequest.POST, URL+matchId+URL_SUFFIX);
        _items = items;
        _moveNumber = moveNumber;
    }

    @Override
    protected void onRequest(LorbetoHttpRequest request) {
        super.onRequest(request);
        request.getBody().put(ITEMS, _items);
        request.getBody().put(MOVE_NUMBER, _moveNumber);
    }

    @Override
    protected void onResponse(final LorbetoHttpResponse response) {
        super.onResponse(response);
        Lorbeto.LOGI(TAG, "response:" + response.getBody().toString());
        if (hasTarget()) {
            getTarget().onActionMatchSelectItems(this);
        }
    }

    public interface ILorbeto {

        void onActionMatchSelectItems(ActionMatchSelectItems action);
    }
}
