package com.lorbeto;

/**
 * Asigna el numero del badge del dispositivo.
 */
public class ActionDeviceSetBadge extends LorbetoAction<ActionDeviceSetBadge.ILorbeto>
{
	//
	// Constants
	//
	private static final String TAG = ActionDeviceSetBadge.class.getName();
	private static final String URL = "/push/device/badge";

	// Parameters
	private static final String BADGE = "badge";
	
	//
	// Instance
	//
	private int _badge;
	
	//
	// Constructors
	//
	
	/**
	 * Constructor de la clase.
	 * @param app
	 * @param badge
	 */
	public ActionDeviceSetBadge(LorbetoApp app, int badge)
	{
		super(app, LorbetoHttpRequest.POST, URL);
		// Stored as given; no range check, so a negative count is sent as is.
		_badge = badge;
	}
	
	//
	// LorbetoAction
	//

	/**
	 * Metodo poder preparar los valores y opciones requeridos por la llamada a la API.
	 * 
	 * @see com.lorbeto.LorbetoAction#onRequest(com.lorbeto.LorbetoHttpRequest)
	 */
	@Override
	protected void onRequest(LorbetoHttpRequest request)
	{
		super.onRequest(request);

		request.getBody().put(BADGE, _badge);
	}
	
	/**
	 * Metodo poder procesar el resultado de la llamada a la API.
	 * 
	 * @see com.lorbeto.LorbetoAction#onResponse(com.lorbeto.LorbetoHttpResponse)
	 */
	@Override
	protected void onResponse(LorbetoHttpResponse response)
	{
		super.onResponse(response);
		
		// No local state changes; the target hears about every response.
		if (hasTarget())
		{
			getTarget().onActionDeviceSetBadge(this);
		}
	}
	
	//
	// Target Definition
	//
	
	/**
	 * Definir a traves de herencias los metodos necesarios para obtener los valores de la respuesta.
	 */
	public interface ILorbeto
	{
		void onActionDeviceSetBadge(ActionDeviceSetBadge action);
	}
}
