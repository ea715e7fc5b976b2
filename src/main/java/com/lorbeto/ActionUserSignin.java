/*
 * Signs a user in with an email or user name plus password, then copies the returned session and
 * user fields into the app's user. The constructor sorts the identifier into one of two fields and
 * records an invalid status early. onRequest later writes whichever identifier was kept, and
 * onResponse updates and saves the app user on success before notifying the target.
 */
package com.lorbeto;

import java.util.HashMap;
import java.util.Map;

public final class ActionUserSignin extends LorbetoAction<ActionUserSignin.ILorbeto>
{	
    private static final String URL =  "/user/signin";
    private static final String TAG = ActionUserSignin.class.getName(); 

    private String _email;
    private String _password;
    private String _name;
    
    /**
     * Classification tries email before name, so a string that passes both checks is sent as an
     * email.
     */
    public ActionUserSignin(LorbetoApp application, User user, String emailOrName, String password)
    {   	
    	super(application, LorbetoHttpRequest.POST, URL);
    	
    	// Check if this is an email 
        if(LorbetoUtil.isEmailAddress(emailOrName)) 
        {
            _email = emailOrName;
        }
        // Check if this is a name
        else if(LorbetoUtil.isName(emailOrName))
        {
            _name = emailOrName;
        }
        else 
        {
        	// Neither check passed, so mightBeEmailAddress picks the more likely error. Both
        	// identifier fields stay null, which onRequest detects again.
        	if(LorbetoUtil.mightBeEmailAddress(emailOrName)){
                setStatusCode(StatusCodes.USER_EMAIL_INVALID);
    			Lorbeto.LOGW(TAG, "'" + emailOrName + "' email invalid"); 
        	}
        	else
        	{
                setStatusCode(StatusCodes.USER_NAME_INVALID);
    			Lorbeto.LOGW(TAG, "'" + emailOrName +"' names are at least 3 and no more than 254 characters."); 
    		}
        }
        
        _password = password;           
    }
    
    @Override 
    protected void onRequest(LorbetoHttpRequest request)
    {
    	super.onRequest(request);
        
    	// Email wins over name. If the constructor rejected the input, both are null and the
    	// status is set again here, but the password is still added to the body below.
    	if (_email != null && !_email.isEmpty())
    		request.getBody().put("email", _email);
    	else if (_name != null && !_name.isEmpty())
    		request.getBody().put("username", _name);
    	else
    	{
            setStatusCode(StatusCodes.USER_NAME_INVALID);
    		Lorbeto.LOGE(TAG, "could not determine if this was a name or email for signin."); 
    	}
    	
    	request.getBody().put("password", _password);
    }
    
    @Override
    protected void onResponse(LorbetoHttpResponse response)
    {
        super.onResponse(response);
        
        if (getStatusCode() == StatusCodes.SUCCESS)
        {
	    	// Each field is copied only when present. A missing key is reported through LogStatus
	    	// with INVALID_KEY, and the rest of the update continues.
	    	if (response.getBody().containsKey("session_id"))
	    	{
		    	String sessionId = (String) response.getBody().get("session_id");
		    	Lorbeto.LOGI(TAG, "onResponse sessionId received");
		    	app().getUser().setSessionId(sessionId);
	    	}
        
	        if (response.getBody().containsKey("user"))
	        {
		        Map<String, Object>  user = (HashMap<String, Object>) response.getBody().get("user");
		        
		        if (user.containsKey("id"))
		        {
			        String userId = LorbetoUtil.tryGet(user, "id", "default id");
			        app().getUser().setId(userId);
		        }
		        else
		        	LogStatus(StatusCodes.INVALID_KEY, "id: key not found");
		        	
		        if (user.containsKey("name"))
		        {
			        String userName = LorbetoUtil.tryGet(user, "name", "default name");
			        app().getUser().setName(userName);
	        	}
		        else
		        	LogStatus(StatusCodes.INVALID_KEY, "name: key not found");
	        }
	        else
	        	LogStatus(StatusCodes.INVALID_KEY, "user: key not found");
	        // Stores the session under the new id, so the next start finds it.
	        app().getUser().save();
        }
        
        // The target is notified on every outcome, including failures, so listeners must check
        // getStatusCode themselves.
        if (hasTarget())
        {
            getTarget().onActionUserSignin(this);
        }
    }
     
    public interface ILorbeto
    {
        void onActionUserSignin(ActionUserSignin response);
    }
}
