/*
 * Signs in with a Facebook token and a device id by POSTing both to /facebook/signin. On success,
 * onResponse stores any session_id on the app user, copies name, id and facebook_id from the
 * "user" object with empty defaults, and saves the user. On any other status none of this happens.
 * The target, if set, is notified in every case.
 */
package com.lorbeto;

import java.util.HashMap;

public final class ActionFacebookSignin extends LorbetoAction<ActionFacebookSignin.ILorbeto>
{
	private static final String URL = "/facebook/signin";
	private static final String UDID = "udid";
	private static final String TOKEN = "token";
	private static final String DATA = "user";
	private static final String TAG = ActionFacebookSignin.class.getName();
	private String _udid;
	private String _token;
	
	/*
	 * Constructor.
	 */
	public ActionFacebookSignin(LorbetoApp app, String udid, String token)
	{
		super(app, LorbetoHttpRequest.POST, ActionFacebookSignin.URL);
		_udid = udid;
		_token = token;
	}
	
	/*
	 * Interface to communicate with an Observer.
	 */
	public interface ILorbeto
	{
		void onActionFacebookSignin(ActionFacebookSignin action);
	}

	@Override
	protected void onRequest(LorbetoHttpRequest request)
	{
		super.onRequest(request);
		
		request.getBody().put(ActionFacebookSignin.TOKEN, _token);
		request.getBody().put(ActionFacebookSignin.UDID, _udid);
	}
	
	@Override
	protected void onResponse(LorbetoHttpResponse response)
	{
		super.onResponse(response);
		
		Lorbeto.LOGI(ActionFacebookSignin.TAG, "response:"+response.getBody().toString());
		if (this.getStatusCode() == StatusCodes.SUCCESS)
		{
			// session_id is optional: when it is absent, setSessionId is not called and nothing is
			// logged.
			if(response.getBody().containsKey("session_id"))
			{
				String sessionId = (String) response.getBody().get("session_id");
				Lorbeto.LOGI(TAG, "onResponse sessionId"+sessionId);
				this.app().getUser().setSessionId(sessionId);
			}
			
			if(response.getBody().containsKey("user"))
			{
				HashMap<String, Object> item;
				
				item = (HashMap<String, Object>) response.getBody().get("user");
				
				// A "user" key holding a null value skips the field copy and only logs an error,
				// so the stored name and ids stay as they were.
				if (item != null)
				{
					String name = "";
					if(item.containsKey("name")) 
					{
						name = (String)item.get("name");
					}
					else
					{
						this.LogStatus(StatusCodes.INVALID_KEY, "name: key not found");
					}
					
					String id = "";
					if(item.containsKey("id")) 
					{
						id = (String)item.get("id");
					}
					else
					{
						this.LogStatus(StatusCodes.INVALID_KEY, "id: key not found");
					}
					
					String facebook_id = "";
					if(item.containsKey("facebook_id")) 
					{
						facebook_id = (String)item.get("facebook_id");
					}
					else
					{
						this.LogStatus(StatusCodes.INVALID_KEY, "facebook_id: key not found");
					}
					// All three setters run even when keys were missing, so a missing field
					// overwrites the stored value with an empty string.
					this.app().getUser().setName(name);
					this.app().getUser().setId(id);
					this.app().getUser().setFacebookId(facebook_id);
				} 
				else 
				{
					Lorbeto.LOGE(TAG, "User info is null!");
				}
			} 
			else
			{
				this.LogStatus(StatusCodes.INVALID_KEY, "user: key not found");
			}
			// Stores the session under the new id, so the next start finds it.
			this.app().getUser().save();
		}
		
		// Runs outside the success block, so failed sign-ins also reach the target.
		if(hasTarget())
			getTarget().onActionFacebookSignin(this);
	}
}
