package com.lorbeto;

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
		super(app, 3, URL+dsType+"/"+name);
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
		// Deleting here never removes the entry from app().getUser().datastore(); only the server
		// copy is targeted.
		super.onResponse(response);
		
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
