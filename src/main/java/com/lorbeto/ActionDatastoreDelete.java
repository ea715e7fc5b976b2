package com.lorbeto;

import java.util.Iterator;

/**
 * Accion que elimina un objeto.
 */
public final class ActionDatastoreDelete extends LorbetoAction<ActionDatastoreDelete.ILorbeto>
{
	//
	// Constants
	//
	private static final String TAG = ActionDatastoreDelete.class.getName();
	private static final String URL = "/user/data/";
	
	//
	// Instance
	//
	private final String _dsType;
	private final String _name;
	
	//
	// Constructor
	//
	/**
	 * Inicializa el objeto de datastore para el usuario actual.
	 * @param app Objeto principal de la aplicacion.
	 * @param dsType Cadena con el tipo de datastore.
	 * @param name Cadena con el nombre del objeto para ese tipo.
	 */
	public ActionDatastoreDelete(LorbetoApp app, String dsType, String name)
	{
		// Same path scheme as create: "/user/data/" + dsType + "/" + name, unescaped.
		super(app, LorbetoHttpRequest.DELETE, URL+dsType+"/"+name);
		_dsType = dsType;
		_name = name;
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
		
		// Acutalmente nada.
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
		
		// Once the server has deleted it, the object of this type and name leaves the cache too.
		if (this.getStatusCode() == StatusCodes.SUCCESS)
		{
			Iterator<DatastoreObject> it = app().getUser().datastore().values().iterator();
			while (it.hasNext())
			{
				DatastoreObject dsObj = it.next();
				if (_dsType.equals(dsObj.getType()) && _name.equals(dsObj.getName()))
					it.remove();
			}
		}
		
		// Called for every response, successful or not.
		if (hasTarget())
		{
			getTarget().onActionDatastoreCreate(this);
		}
	}
	
	//
	// Target Definition
	//
	public interface ILorbeto
	{
		/**
		 * Interfaz de respuesta del objeto datastore eliminado.
		 * @param action Objeto de accion derivado desde esta clase e implementado en quien sea usado.
		 */
		void onActionDatastoreCreate(ActionDatastoreDelete action);
	}
}
