package com.lorbeto;

import java.util.List;
import java.util.Map;

/**
 * Accion que obtiene un objeto.
 */
public final class ActionDatastoreGet extends LorbetoAction<ActionDatastoreGet.ILorbeto>
{
	//
	// Constants
	//
	private static final String TAG = ActionDatastoreGet.class.getName();
	private static final String URL = "/user/data/";
	
	//
	// Constructor
	//
	/**
	 * Inicializa el objeto de datastore para el usuario actual.
	 * @param app Objeto principal de la aplicacion.
	 * @param dsType Cadena con el tipo de datastore.
	 * @param name Cadena con el nombre del objeto para ese tipo.
	 */
	public ActionDatastoreGet(LorbetoApp app, String dsType, String name)
	{
		// Requests a single named object of this type.
		super(app, LorbetoHttpRequest.GET, URL+dsType+"/"+name);
	}
	
	/**
	 * Inicializa el objeto de datastore para el usuario actual para todos de ese tipo.
	 * @param app Objeto principal de la aplicacion.
	 * @param dsType Cadena con el tipo de datastore.
	 */
	public ActionDatastoreGet(LorbetoApp app, String dsType)
	{
		// Without a name, the path stops at the type and the server may answer with a list under
		// "objects".
		super(app, LorbetoHttpRequest.GET, URL+dsType);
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
			// "objects" is checked first, so a response carrying both keys loads only the list.
			if (response.getBody().containsKey("objects"))
			{
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> objects = (List<Map<String, Object>>) response.getBody().get("objects");
				// Results are merged into the cache. Cached objects that are not returned are
				// kept, unlike the achievement lists, which clear first.
				for (Map<String, Object> object : objects)
				{
					DatastoreObject dsObj = DatastoreObject.convert(object);
					// Entries that convert cannot turn into an object are skipped without logging.
					if (dsObj != null)
						app().getUser().datastore().put(dsObj.getId(), dsObj);
				}
			}
			else if (response.getBody().containsKey("object"))
			{
				@SuppressWarnings("unchecked")
				Map<String, Object> object = (Map<String, Object>) response.getBody().get("object");
				DatastoreObject dsObj = DatastoreObject.convert(object);
				if (dsObj != null)
					app().getUser().datastore().put(dsObj.getId(), dsObj);
			}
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
		 * Interfaz de respuesta del objeto datastore obtenido.
		 * @param action Objeto de accion derivado desde esta clase e implementado en quien sea usado.
		 */
		void onActionDatastoreCreate(ActionDatastoreGet action);
	}
}
