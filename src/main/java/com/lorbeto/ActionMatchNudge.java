/*
 * Sends a nudge for one match as a POST to the match's nudge path, with the same id also put in
 * the body under "id". The response is only logged, and the target is called whatever the status.
 */
package com.lorbeto;

public class ActionMatchNudge extends LorbetoAction<ActionMatchNudge.ILorbeto> {

    private static final String TAG=ActionMatchNudge.class.getName();
    private static final String URL = "/matches/";
    private static final String URL_SUFFIX = "/nudge";
    private static final String ID = "id";
    private String _id;

    public ActionMatchNudge(LorbetoApp app, String id) {
        super(app, LorbetoHttpRequest.POST, URL+id+URL_SUFFIX);
        _id = id;
    }


    @Override
    protected void onRequest(LorbetoHttpRequest request) {
        super.onRequest(request);
        // The id therefore goes to the server twice, once in the path and once in the body.
        request.getBody().put(ID, _id);
    }

    @Override
    protected void onResponse(final LorbetoHttpResponse response) {
        super.onResponse(response);
        Lorbeto.LOGI(TAG, "response:" + response.getBody().toString());
        if (hasTarget()) {
            getTarget().onActionMatchNudge(this);
        }
    }

    public interface ILorbeto {

        void onActionMatchNudge(ActionMatchNudge action);
    }
}
