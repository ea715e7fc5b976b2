/*
 * Changes the signed-in user's name, email and password. The constructors and chained setters fill
 * the three fields, and onRequest nests every non-empty one under a "user" object, so a field left
 * null or empty is not sent. On success, the name and email from the response overwrite the app
 * user's values before the target is notified.
 */
package com.lorbeto;

import java.util.HashMap;
import java.util.Map;

public final class ActionUserUpdate extends LorbetoAction<ActionUserUpdate.ILorbeto>
{
    private static final String URL =  "/user/settings";
    private static final String TAG = ActionUserUpdate.class.getName(); 

    private String _name;
    private String _email;
    private String _password;
    
    public ActionUserUpdate(LorbetoApp application, String name, String email, String password) 
    { 
        super(application, LorbetoHttpRequest.POST, URL);

        _name = name;
        _email = email;
        _password = password;
    }
    
    /**
     * Leaves the password null, so no new_password is sent.
     */
    public ActionUserUpdate(LorbetoApp application, String name, String email) 
    { 
        super(application, LorbetoHttpRequest.POST, URL);

        _name = name;
        _email = email;
    }
    
    // NOTE: this only updates the name or email 
    public ActionUserUpdate(LorbetoApp application, String nameOrEmail)
    {
        super(application, LorbetoHttpRequest.POST, URL);

        // Check if this is an email update
        if(LorbetoUtil.isEmailAddress(nameOrEmail))
        {
            _email = nameOrEmail;
        }
        // Check if this is a name change
        else if(LorbetoUtil.isName(nameOrEmail))
        {
            _name = nameOrEmail;
        }
        else
        {
        		  setStatusCode(StatusCodes.USER_UPDATE_ERROR);
            if(LorbetoUtil.mightBeEmailAddress(nameOrEmail)){
                setStatusCode(StatusCodes.USER_EMAIL_INVALID);
    		        Lorbeto.LOGW(TAG, "'" + nameOrEmail + "' email invalid");
            }
            else
            {
                setStatusCode(StatusCodes.USER_NAME_INVALID);
    			      Lorbeto.LOGW(TAG, "'" + nameOrEmail +"' names are at least 3 and no more than 254 characters.");
    		    }
        }
    }
    
    /**
     * Builds an empty update, to be filled with the setters before sending.
     */
    public ActionUserUpdate(LorbetoApp application) 
    { 
        super(application, LorbetoHttpRequest.POST, URL);
    }   

    public String getName() { return _name; }
    
    public ActionUserUpdate setName(String input)
    {
        _name = input;
        return this;
    }
    
    public String getEmail() { return _email; }

    public ActionUserUpdate setEmail(String input)
    {
        _email = input;
        return this;
    }
    public String getPassword() { return _password; }

    public ActionUserUpdate setPassword(String input)
    {
        _password = input;
        return this;
    }

    
    @Override 
    protected void onRequest(LorbetoHttpRequest request)
    {
        super.onRequest(request);
        
        Map<String, Object> body = new HashMap<String, Object>();
        
        if (_name != null && !_name.isEmpty())
            body.put("name", _name);
        
        if (_email != null && !_email.isEmpty())
            body.put("email", _email);
        
        // The password is sent under new_password, not password.
        if (_password != null && !_password.isEmpty())
            body.put("new_password", _password);
        
        request.getBody().put("user", body);
    }
    
    @Override 
    protected void onResponse(LorbetoHttpResponse response)
    {
        super.onResponse(response);
        
        // IF THIS WAS A SUCCESS - UPDATE THE APPLICATION SINGLETON USER
        if(getStatusCode() == StatusCodes.SUCCESS)
        {
            // Null when the response has no user object, in which case the app user is left
            // untouched.
            Map<String, Object>  user = (HashMap<String, Object>) response.getBody().get("user");
            
            if (user != null) {
            	
            	// Defaults to "", so a missing key still overwrites the stored name with an empty
            	// string at the setter call below; the email follows the same rule.
            	String userName = "";
            	if (user.containsKey("name")){
            		userName = (String) user.get("name");
            	}
            	else
                	LogStatus(StatusCodes.INVALID_KEY, "name: key not found");

            	String userEmail = "";
            	if (user.containsKey("email"))
            		userEmail = (String) user.get("email");
            	else
                	LogStatus(StatusCodes.INVALID_KEY, "email: key not found");
                
                app().getUser().setName(userName);
                app().getUser().setEmail(userEmail);
            
            }
            
        }
        
        // Notified whatever the status.
        if (hasTarget())
        {
            getTarget().onActionUserUpdate(this);
        }
    }
    
    public interface ILorbeto
    {
        void onActionUserUpdate(ActionUserUpdate response);
    }
}
