/*
 * Posts to /facebook/deauthorize with no body fields of its own, leaving request setup to the base
 * class. It then logs the response body and notifies the target, if any.
 */
package com.lorbeto;

public final class ActionFacebookDeauthorize extends LorbetoAction<ActionFacebookDeauthorize.ILorbeto>
{
	private static final String URL = "/facebook/deauthorize";
	private static final String TAG = ActionFacebookDeauthorize.class.getName();
	
	/*
	 * Constructor.
	 */
	public ActionFacebookDeauthorize(LorbetoApp app)
	{
		super(app, LorbetoHttpRequest.POST, ActionFacebookDeauthorize.URL);
	}
	
	/*
	 * Interface to communicate with an Observer.
	 */
	public interface ILorbeto
	{
		void onActionFacebookDeauthorize(ActionFacebookDeauthorize action);
	}

	@Override
	protected void onRequest(LorbetoHttpRequest request)
	{
		super.onRequest(request);
	}
	
	@Override
	protected void onResponse(LorbetoHttpResponse response)
	{
		super.onResponse(response);
		
		Lorbeto.LOGI(ActionFacebookDeauthorize.TAG, "response:"+response.getBody().toString());
		
		// The target is called whatever the status code is, so it has to check getStatusCode
		// itself.
		if(hasTarget())
			getTarget().onActionFacebookDeauthorize(this);
	}
}
