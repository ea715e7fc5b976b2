package com.lorbeto;

/**
 * Loads the user's current matches and rebuilds the open-match map from them.
 */
public class ActionMatchGetOpen extends ActionMatchListBase<ActionMatchGetOpen.ILorbeto> {

    private static final String TAG=ActionMatchGetOpen.class.getName();
    private static final String URL = "/matches/current";

    public ActionMatchGetOpen(LorbetoApp app) {
        super(app, URL);
    }


    @Override
    protected void onRequest(LorbetoHttpRequest request) {
        super.onRequest(request);
    }

    @Override
    protected void onResponse(final LorbetoHttpResponse response) {
        super.onResponse(response);
        OpenMatchMap openMatchMap = app().getUser().getOpenedMatches();
        // Only a response that gave a list rebuilds the map. It is cleared first, so matches
        // missing from this response are dropped. Every remaining entry is replaced by a new
        // OpenMatch.
        if (matchList != null) {
            openMatchMap.clear();
            for(Match match : matchList) {
                openMatchMap.put(match.getMatchId(), new OpenMatch(app(), match));
            }
        }
        if (hasTarget()) {
            getTarget().onActionMatchCurrentListGet(this);
        }
    }

    public interface ILorbeto {

        void onActionMatchCurrentListGet(ActionMatchGetOpen action);
    }
}
