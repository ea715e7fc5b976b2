/*
 * Asks the server to remove a friend by POSTing to /friends/delete/ with the user string appended
 * to the path, then logs the response and notifies the target. No body fields are added here.
 */
package com.lorbeto;

public class ActionFriendRemove extends LorbetoAction<ActionFriendRemove.ILorbeto> {

	private static final String URL = "/friends/delete/";
	private static final String TAG = ActionFriendRemove.class.getName();
	
	private static String DATA = "data";
	
	public ActionFriendRemove(LorbetoApp app, String user)
	{
		// The user value is concatenated directly: user "bob" gives /friends/delete/bob.
		super(app, LorbetoHttpRequest.POST, URL + user);

	}

	public interface ILorbeto {
		void onActionFriendRemove(ActionFriendRemove action);
	}
	
	@Override
	protected void onRequest(LorbetoHttpRequest request) {
		super.onRequest(request);

	}

	protected void onResponse(LorbetoHttpResponse response) {
		super.onResponse(response);
        Lorbeto.LOGI(TAG, "response:" + response.getBody().toString());
        dispatch();
	}
	
	private void dispatch() {
	
		if (hasTarget()) 
			getTarget().onActionFriendRemove(this);
	}
	
}
