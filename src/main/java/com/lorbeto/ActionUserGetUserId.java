/*
 * Looks up a user id for a username with a GET request to the lookup path followed by "/" and the
 * username. On success the body's "userid" value is kept for getUserId, which the target can read
 * in its callback.
 */
package com.lorbeto;

public final class ActionUserGetUserId extends LorbetoAction<ActionUserGetUserId.ILorbeto> {
    private static final String TAG=ActionUserGetUserId.class.getName();
    private static final String URL = "/user/userid_for_username";

    /**
     * Stays "" if the status is not success or the key is missing, so this value alone cannot tell
     * a failed lookup from an empty id.
     */
    private String _userId = "";

    public ActionUserGetUserId(LorbetoApp app, String userName) {
        super(app, LorbetoHttpRequest.GET, URL + "/" + userName);
    }

    public String getUserId() {
        return _userId;
    }

    @Override
    protected void onRequest(LorbetoHttpRequest request) {
        super.onRequest(request);
    }

    @Override
    protected void onResponse(final LorbetoHttpResponse response) {
        super.onResponse(response);
        if (getStatusCode() == StatusCodes.SUCCESS) {
            if (response.getBody().containsKey("userid")) {
                _userId = (String) response.getBody().get("userid");
            } else {
                LogStatus(StatusCodes.INVALID_KEY, "userid: key not found");
            }
        }
        if (hasTarget()) {
            getTarget().onActionUserId(this);
        }
    }

    public interface ILorbeto {

        void onActionUserId(ActionUserGetUserId action);
    }
}
