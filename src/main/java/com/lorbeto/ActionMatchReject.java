/*
 * Rejects a match with a POST to the match's reject path; the id goes only into the path, and
 * onRequest adds no body fields. The response body is logged and the target is notified whatever
 * the status, with no local state changed.
 */
package com.lorbeto;

public class ActionMatchReject extends LorbetoAction<ActionMatchReject.ILorbeto> {

    private static final String TAG=ActionMatchReject.class.getName();
    private static final String URL = "/matches/";
    private static final String URL_SUFFIX = "/reject";

    public ActionMatchReject(LorbetoApp app, String id) {
        super(app, LorbetoHttpRequest.POST, URL+id+URL_SUFFIX);
    }


    @Override
    protected void onRequest(LorbetoHttpRequest request) {
        super.onRequest(request);
    }

    @Override
    protected void onResponse(final LorbetoHttpResponse response) {
        super.onResponse(response);
        Lorbeto.LOGI(TAG, "response:" + response.getBody().toString());
        if (hasTarget()) {
            getTarget().onActionMatchReject(this);
        }
    }

    public interface ILorbeto {

        void onActionMatchReject(ActionMatchReject action);
    }
}
