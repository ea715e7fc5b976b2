package com.lorbeto;

/**
 * Esta clase se encarga de notificar a lorbeto que este device debe
 * ser silenciado de las notificaciones.
 *
 */
public final class ActionDeviceMute extends LorbetoAction<ActionDeviceMute.ILorbeto>
{
	//
	// Constants
	//
	private static final String TAG = ActionDeviceMute.class.getName();
	private static final String URL = "/push/mute";
	
	//
	// Constructor
	//
	public ActionDeviceMute(LorbetoApp app)
	{
		super(app, LorbetoHttpRequest.POST, URL);
	}
	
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
			getTarget().onActionUserMuteDevice(this);
		}
	}
	
	public interface ILorbeto
	{
		/**
		 * Metodo de respuesta a la accion original.
		 * @param action
		 */
		void onActionUserMuteDevice(ActionDeviceMute action);
	}
}
