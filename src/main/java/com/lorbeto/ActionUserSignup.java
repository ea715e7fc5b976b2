/*
 * Registers a new account from an email or a user name, sending only that identifier. On success
 * it copies the returned session, id, name and email into the app user and saves it. Failures
 * reported as USER_SIGNUP_ERROR are narrowed to a specific status by matching the server's message
 * text. The setters can replace the identifier after construction, because onRequest reads the
 * fields only when the request is built.
 */
package com.lorbeto;

import java.util.HashMap;
import java.util.Map;

public final class ActionUserSignup extends LorbetoAction<ActionUserSignup.ILorbeto>
{
	private static final String URL =  "/user/signup";
    private static final String TAG = ActionUserSignup.class.getName(); 
    
    private String _name;
    private String _email;
    /**
     * Starts empty rather than null, so getSessionId returns "" until a successful response
     * carries session_id.
     */
    private String _sessionId = "";

    
    /**
     * Email is tested before name. An input that is neither leaves both fields null and sets an
     * invalid status, which onRequest detects again.
     */
    public ActionUserSignup(LorbetoApp application, User user, String emailOrName)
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
    }
    
    @Override 
    protected void onRequest(LorbetoHttpRequest request)
    {
    	super.onRequest(request);
        
    	// If both fields are set, for example after setName on an action built from an email, only
    	// the email is sent.
    	if (_email != null && !_email.isEmpty())
    		request.getBody().put("email", _email);
    	else if (_name != null && !_name.isEmpty())
    		request.getBody().put("username", _name);
    	else
    	{
            setStatusCode(StatusCodes.USER_NAME_INVALID);
    		Lorbeto.LOGE(TAG, "could not determine if this was a name or email for signup."); 
    	}
    }
     
    @Override
    protected void onResponse(LorbetoHttpResponse response)
    {
        super.onResponse(response);
        
        // Read before any status change below, so it still holds the server's message for the
        // signup error mapping.
        String statusMsg = getStatusMessage();

        if (getStatusCode() == StatusCodes.SUCCESS)
        {
	    	// The session id is kept on the action as well as on the app user.
	    	if (response.getBody().containsKey("session_id"))
	    	{
		    	_sessionId = (String) response.getBody().get("session_id");
		    	Lorbeto.LOGI(TAG, "onResponse sessionId received");
		    	app().getUser().setSessionId(_sessionId);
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

		        // Unlike sign-in, the email is also taken from the response. Each missing key is
		        // reported via LogStatus and skipped.
		        if (user.containsKey("email"))
		        {
			        String userEmail = LorbetoUtil.tryGet(user, "email", "default email");
			        app().getUser().setEmail(userEmail);
	        	}
		        else
		        	LogStatus(StatusCodes.INVALID_KEY, "email: key not found");
	        }
	        else
	        	LogStatus(StatusCodes.INVALID_KEY, "user: key not found");
	        // Stores the session under the new id, so the next start finds it.
	        app().getUser().save();
        }
        else if (getStatusCode() == StatusCodes.USER_SIGNUP_ERROR) {
        	// Only these four exact messages are mapped, and any other text leaves
        	// USER_SIGNUP_ERROR unchanged. For example, "email: is already taken" becomes
        	// USER_EMAIL_TAKEN.
        	if ("name: is already taken".equals(statusMsg)) 
        		setStatusCode(StatusCodes.USER_NAME_TAKEN, true);
        	else if ("email: is already taken".equals(statusMsg))
        		setStatusCode(StatusCodes.USER_EMAIL_TAKEN, true);
        	else if ("email: is invalid".equals(statusMsg))
            	setStatusCode(StatusCodes.USER_EMAIL_INVALID, true);
        	else if ("name: is invalid".equals(statusMsg))
        		setStatusCode(StatusCodes.USER_NAME_INVALID, true);
		}
         
        // Called for success and failure alike.
        if (hasTarget())
            getTarget().onActionUserSignup(this);
    }

    public String getSessionId()
    {
    	return _sessionId;
    }
    
    
    public String getName()
    {
        return _name;
    }
    
    /**
     * Returns this so calls can be chained. The new value takes effect when onRequest runs.
     */
    public ActionUserSignup setName(String input)
    {
    	_name = input;
    	
    	return this;
    }
    
    public String getEmail()
    {
    	return _email;
    }
    
    public ActionUserSignup setEmail(String input)
    {
    	_email = input;
    	
    	return this;
    }

    
    public interface ILorbeto
    {
        void onActionUserSignup(ActionUserSignup response);
    }
}
