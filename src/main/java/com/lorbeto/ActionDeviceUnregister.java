/*
 * Removes this device's push registration: both paths first check that Notification is ready, call
 * its unregister, and only then hand off to the base action's DELETE to /push/device. onSync runs
 * this inline and returns the status code. onAsync instead moves to the UI thread of the app's
 * activity and starts an AsyncTask, so the unregister runs in the background. When the response
 * arrives, onResponse lets the base class handle it and then notifies the target, if one is set,
 * through ILorbeto.
 */
package com.lorbeto;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

public final class ActionDeviceUnregister
	extends LorbetoAction<ActionDeviceUnregister.ILorbeto>
{
	private static final String URL = "/push/device";
	private static final String TAG = ActionDeviceUnregister.class.getName();
	
	public interface ILorbeto
	{
		void onActionDeviceUnregister(ActionDeviceUnregister action);
	}

	public ActionDeviceUnregister(LorbetoApp app)
    {
        super(app, LorbetoHttpRequest.DELETE, ActionDeviceUnregister.URL);
    }

    @Override
    protected StatusCodes onSync()
    {
    	if(Notification.getInstance().isReady())
    	{
	    	// A throwing unregister skips super.onSync, so the server is only asked to drop the
	    	// device after the local unregister has succeeded.
	    	try
	        {
	    		Notification.getInstance().unregister();
	            super.onSync();
	        }
	        catch (Exception ex)
	        {
	            Lorbeto.LOGE(TAG, "Error :" + ex.getMessage());
	        }
    	}
    	else
    	{
    		Lorbeto.LOGW(TAG, "GoogleCloudMessaging was not initialized");
    	}
    	
        return getStatusCode();
    }
    
    @Override
    protected void onAsync()
    {
    	Context context = this.app().getActivity();
    	
    	// The cast below needs an Activity; for any other context nothing is unregistered and only
    	// a warning is logged, the same as when Notification isn't ready.
    	if(Notification.getInstance().isReady() && context instanceof Activity)
    	{
    		Activity activity = (Activity) context;
    		
    		// Unregistering blocks, so it runs in a background task started from the UI thread
    		activity.runOnUiThread(new Runnable()
			{
				
				@Override
				public void run()
				{
					new AsyncTask<Void, Void, Void>()
					{
						@Override
						protected Void doInBackground(Void... params)
						{
							try
					        {
					    		Notification.getInstance().unregister();
					            // The qualified super call reaches the base class's onAsync from
					            // inside the anonymous task; an unqualified onAsync() would
					            // re-enter this override.
					            ActionDeviceUnregister.super.onAsync();
					        }
					        catch (Exception ex)
					        {
					            Lorbeto.LOGE(TAG, "Error :" + ex.getMessage());
					        }
							
							return null;
						}
						
						@Override
						protected void onPostExecute(Void result) 
						{
						}
					}.execute();
				}
			});
    	}
    	else
    	{
    		Lorbeto.LOGW(TAG, "GoogleCloudMessaging was not initialized");
    	}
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
        // The target is notified only after the base class has processed the response.
        if (hasTarget())
        	getTarget().onActionDeviceUnregister(this);
    }
}
