package com.lorbeto;

/**
 * This sets the users password by being sent out an email change instructions. 
 * If the given email is not associated with any user, no change is made and this action will be Successful. 
 *
 */
public final class ActionUserPasswordReset extends LorbetoAction<ActionUserPasswordReset.ILorbeto>
{
    private static final String URL =  "/user/reset_password";
    private static final String TAG = ActionUserPasswordReset.class.getName(); 
    
    private String _email;
    
    public ActionUserPasswordReset(LorbetoApp application, String email)
    {
    	super(application, LorbetoHttpRequest.POST, URL);
    	
        _email = email;
    }
    
    @Override 
    protected void onRequest(LorbetoHttpRequest request)
    {
        super.onRequest(request);
              
        // The email is sent as given; this class does no format check on it.
        request.getBody().put("email", _email);
    }
    
    @Override
    protected void onResponse(LorbetoHttpResponse response)
    {
        super.onResponse(response);
        
        // The listener is optional; with none set, the response still goes through the base
        // handling above.
        if (hasTarget())
        {
            getTarget().onActionUserPasswordReset(this);
        }
    }
    
    public interface ILorbeto
    {
        void onActionUserPasswordReset(ActionUserPasswordReset response);
    }
}
