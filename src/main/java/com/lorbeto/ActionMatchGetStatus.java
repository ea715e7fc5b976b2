/*
 * Refreshes one already-open match from its status endpoint with a GET request. After
 * super.onResponse, the inherited match field replaces that match's entry in the user's open-match
 * map. A match not yet in the map is not added; it is logged and skipped, and the target is still
 * notified.
 */
package com.lorbeto;

public class ActionMatchGetStatus extends ActionMatchCreateBase<ActionMatchGetStatus.ILorbeto> {

    private static final String TAG=ActionMatchGetStatus.class.getName();
    private static final String URL = "/matches/";
    private static final String URL_SUFFIX = "/status";

    private String _matchId;
    public ActionMatchGetStatus(LorbetoApp app, String matchId) {
        super(app, URL + matchId + URL_SUFFIX, LorbetoHttpRequest.GET);
        _matchId = matchId;
    }


    @Override
    protected void onRequest(LorbetoHttpRequest request) {
        super.onRequest(request);
    }

    @Override
    protected void onResponse(final LorbetoHttpResponse response) {
        super.onResponse(response);
        if (getStatusCode() == StatusCodes.SUCCESS) {
            // A null match on a successful status leaves the map untouched but still calls the
            // target.
            if(match == null) {
                Lorbeto.LOGE(TAG, "Error loading match status");
                if (hasTarget()) {
                    getTarget().onActionMatchGetStatus(this);
                }
                return;
            }
            OpenMatchMap openMatchMap = app().getUser().getOpenedMatches();
            if(!openMatchMap.containsKey(_matchId)) {
                Lorbeto.LOGE(TAG, "Refresh current match list first");
                if (hasTarget()) {
                    getTarget().onActionMatchGetStatus(this);
                }
                return;
            }
            // The old entry is replaced by a new OpenMatch object rather than updated, so
            // references to the old object held elsewhere no longer match the map.
            openMatchMap.put(_matchId, new OpenMatch(app(), match));
        }
        if (hasTarget()) {
            getTarget().onActionMatchGetStatus(this);
        }
    }

    public interface ILorbeto {

        void onActionMatchGetStatus(ActionMatchGetStatus action);
    }
}
