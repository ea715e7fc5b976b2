package com.lorbeto;

/**
 * Esta clase remueve el mute al dispositivo
 */
public final class ActionDeviceUnmute extends LorbetoAction<ActionDeviceUnmute.ILorbeto>
{
	//
	// Constants
	//
	private static final String TAG = ActionDeviceUnmute.class.getName();
	private static final String URL = "/push/unmute";
	
	//
	// Constructor
	//
	public ActionDeviceUnmute(LorbetoApp app)
	{
		super(app, LorbetoHttpRequest.POST, URL);
	}
	
	//
	// LorbetoAction
	//
	@Override
	protected void onRequest(LorbetoHttpRequest request)
	{
		super.onRequest(request);
	}
	
	@Override
	protected void onResponse(LorbetoHttpResponse response)
	{
		// No local state changes.
		super.onResponse(response);
		
		// The target hears about every response, success or failure.
		if (hasTarget())
		{
			getTarget().onActionUserUnmuteDevice(this);
		}
	}
	
	public interface ILorbeto
	{
		/**
		 * Metodo de respuesta a la accion original.
		 * @param action
		 */
		void onActionUserUnmuteDevice(ActionDeviceUnmute action);
	}
}
