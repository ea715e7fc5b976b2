/*
 * Signs the user out locally: the async and sync paths both mark the action successful, reset the
 * app's user and notify the target. This class adds no request data and no response handling.
 */
package com.lorbeto;

public final class ActionUserSignout extends LorbetoAction<ActionUserSignout.ILorbeto>
{
    private static final String URL =  "/user/signout";
    private static final String TAG = ActionUserSignout.class.getName();   
   
    public ActionUserSignout(LorbetoApp app)
    {
    	super(app, LorbetoHttpRequest.POST, URL);
    }
    
    @Override 
    protected void onAsync()
    {
    	setStatusCode(StatusCodes.SUCCESS);
    	    	
    	app().getUser().reset();

        if (hasTarget())
        {
            getTarget().onActionUserSignout(this);
        }
    }
    
    @Override
    protected StatusCodes onSync()
    {
    	setStatusCode(StatusCodes.SUCCESS);

    	app().getUser().reset();
    	
	    if (hasTarget())
	    {
	        getTarget().onActionUserSignout(this);
	    }
	    
	    // Always SUCCESS, since it was set above.
	    return getStatusCode();
    }
    
    public interface ILorbeto
    {
    	void onActionUserSignout(ActionUserSignout response);
    }    
}
