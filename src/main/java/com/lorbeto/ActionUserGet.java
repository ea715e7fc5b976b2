/*
 * Loads the current user's name and email from the user settings endpoint with a GET request and
 * stores them on app().getUser(). On success it reads the nested "user" map, and the target is
 * notified on every path.
 */
package com.lorbeto;

import java.util.HashMap;
import java.util.Map;

public final class ActionUserGet extends LorbetoAction<ActionUserGet.ILorbeto> {
    private static final String TAG=ActionUserGet.class.getName();
    private static final String URL = "/user/settings";

    public ActionUserGet(LorbetoApp app) {
        super(app, LorbetoHttpRequest.GET, URL);
    }

    @Override
    protected void onRequest(LorbetoHttpRequest request) {
        super.onRequest(request);
    }

    @Override
    protected void onResponse(final LorbetoHttpResponse response) {
        super.onResponse(response);
        if (getStatusCode() == StatusCodes.SUCCESS) {
            // Both setters always run together, so a missing key overwrites the stored value with
            // "": a reply with a name but no email leaves the user with that name and an empty
            // email.
            String userName = "";
            String userEmail = "";
            if (response.getBody().containsKey("user")) {
                Map<String, Object> user = (HashMap<String, Object>) response.getBody().get("user");
                // A null "user" value changes nothing on the user and reports no INVALID_KEY.
                if (user != null) {
                    if (user.containsKey("name")) {
                        userName = (String) user.get("name");
                    } else {
                        LogStatus(StatusCodes.INVALID_KEY, "name: key not found");
                    }
                    if (user.containsKey("email")) {
                        userEmail = (String) user.get("email");
                    } else {
                        LogStatus(StatusCodes.INVALID_KEY, "email: key not found");
                    }
                    app().getUser().setName(userName);
                    app().getUser().setEmail(userEmail);
                }
            } else {
                LogStatus(StatusCodes.INVALID_KEY, "user: key not found");
            }
        }
        if (hasTarget()) {
            getTarget().onActionUserGet(this);
        }
    }

    public interface ILorbeto {

        void onActionUserGet(ActionUserGet action);
    }
}
