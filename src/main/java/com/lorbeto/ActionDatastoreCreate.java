package com.lorbeto;

import java.util.HashMap;
import java.util.Map;

/**
 * Accion para poder crear un objeto.
 */
public final class ActionDatastoreCreate extends LorbetoAction<ActionDatastoreCreate.ILorbeto>
{
	//
	// Constants
	//
	private static final String TAG = ActionDatastoreCreate.class.getName();
	private static final String URL = "/user/data/";
	
	//
	// Instance
	//
	private Map<String, Object> _data;
	
	//
	// Constructor
	//
	/**
	 * Inicializa el objeto de datastore para el usuario actual.
	 * @param app Objeto principal de la aplicacion.
	 * @param dsType Cadena con el tipo de datastore.
	 * @param name Cadena con el nombre del objeto para ese tipo.
	 * @param data Datos del objeto.
	 */
	public ActionDatastoreCreate(LorbetoApp app, String dsType, String name, Map<String, Object> data)
	{
		// Plain concatenation: dsType "items" and name "sword" give "/user/data/items/sword".
		// Neither part is escaped, so a "/" in either adds path segments.
		super(app, LorbetoHttpRequest.POST, URL+dsType+"/"+name);
		// A null map becomes an empty one, so the body always carries "data". Any other map is
		// kept by reference, not copied.
		_data = data == null ? new HashMap<String, Object>() : data;
	}
	
	//
	// Datastore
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
		
		request.getBody().put("data", _data);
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
		
		if (this.getStatusCode() == StatusCodes.SUCCESS)
		{
			@SuppressWarnings("unchecked")
			Map<String, Object> object = (Map<String, Object>) response.getBody().get("object");
			// The cache is updated only when convert yields an object. It replaces any cached
			// object with the same id.
			DatastoreObject dsObj = DatastoreObject.convert(object);
			if (dsObj != null)
				app().getUser().datastore().put(dsObj.getId(), dsObj);
		}
		
		if (hasTarget())
		{
			// Called for every response, successful or not.
			getTarget().onActionDatastoreCreate(this);
		}
	}
	
	//
	// Target Definition
	//
	public interface ILorbeto
	{
		/**
		 * Interfaz de respuesta del objeto datastore creado.
		 * @param action Objeto de accion derivado desde esta clase e implementado en quien sea usado.
		 */
		void onActionDatastoreCreate(ActionDatastoreCreate action);
	}
}
