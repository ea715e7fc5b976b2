/*
 * Sends a friend invitation by POSTing to /friends/invite with either an email address or a
 * username, plus a message. The constructor sorts the single input string into _email or _name, or
 * records an invalid status. onRequest writes whichever field was set into the request body.
 * onResponse logs the reply and passes the action to the target's callback.
 */
package com.lorbeto;

public class ActionFriendInvite extends LorbetoAction<ActionFriendInvite.ILorbeto> {

	private static final String URL = "/friends/invite";
	private static final String TAG = ActionFriendInvite.class.getName();
	
	private String _message;
	private static String MESSAGE = "message";
	private String _email;
	private String _name;

	
	public interface ILorbeto {
		void onActionFriendInvite(ActionFriendInvite action);
	}

	public ActionFriendInvite(LorbetoApp app, final String emailOrName, final String message )
	{

		super(app, LorbetoHttpRequest.POST, URL);

		_message = message;

		// verify emailOrName - email or name?
		if (LorbetoUtil.isEmailAddress(emailOrName)) {
			_email = emailOrName;
		} else if (LorbetoUtil.isName(emailOrName)) {
			_name = emailOrName;
		} else if (LorbetoUtil.mightBeEmailAddress(emailOrName)) {
			// Input that is neither a valid email nor a valid name goes through
			// mightBeEmailAddress only to choose which invalid status to record. Neither field is
			// set in that case.
			setStatusCode(StatusCodes.USER_EMAIL_INVALID);
			Lorbeto.LOGW(TAG, "'" + emailOrName + "' email invalid");
		} else {
			setStatusCode(StatusCodes.USER_NAME_INVALID);
			Lorbeto.LOGW(TAG, "'" + emailOrName + "' names are at least 3 and no more than 254 characters.");
		}
	}

	protected void onRequest(LorbetoHttpRequest request) {

		super.onRequest(request);

		// Email wins when both are set. The constructor sets at most one of them, so the else
		// branch is reached only when classification failed there.
		if ((_email != null) && !_email.isEmpty()) {
			request.getBody().put("email", _email);
		} else if ((_name != null) && !_name.isEmpty()) {
			request.getBody().put("username", _name);
		} else {
			setStatusCode(StatusCodes.USER_NAME_INVALID);
			Lorbeto.LOGE(TAG, "could not determine if this was a name or email for signin.");
		}

		// The message key is added on every branch, including after the failure branch above.
		request.getBody().put(MESSAGE, _message);

	}

	protected void onResponse(LorbetoHttpResponse response) {

		super.onResponse(response);
		Lorbeto.LOGI(TAG, "response:" + response.getBody().toString());
		dispatch();
	}

	private void dispatch() {

		if (hasTarget())
			getTarget().onActionFriendInvite(this);
	}

}
