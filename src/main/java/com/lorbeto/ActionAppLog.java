package com.lorbeto;

/**
 * Envia un mensaje de log al servidor.
 */
public final class ActionAppLog extends LorbetoAction<ActionAppLog.ILorbeto>
{
	//
	// Constants
	//
	private static final String TAG = ActionAppLog.class.getName();
	private static final String URL = "/app/log";
	
	// Parameters
	private static final String LEVEL = "level";
	private static final String MESSAGE = "message";
	
	//
	// Instance
	//
	private LogLevels _level;
	private String _message;
	
	//
	// Constructors
	//
	
	/**
	 * Constructor de la clase.
	 * @param app
	 * @param level
	 * @param message
	 */
	public ActionAppLog(LorbetoApp app, LogLevels level, String message)
	{
		super(app, LorbetoHttpRequest.POST, URL);
		_level = level;
		_message = message;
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
		// level must not be null, or toString() throws before the request is sent. The text sent
		// is whatever LogLevels.toString() returns.
		request.getBody().put(LEVEL, _level.toString());
		request.getBody().put(MESSAGE, _message);
	}
	
	@Override
	protected void onResponse(LorbetoHttpResponse response)
	{
		super.onResponse(response);
		
		if (this.getStatusCode() == StatusCodes.SUCCESS)
		{
			// The message is echoed locally, at the same level, only after the server accepted it.
			Lorbeto.LOG(_level, TAG, _message);
		}
		
		if (hasTarget())
		{
			// Called for every response, successful or not.
			getTarget().onAppLog(this);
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
		void onAppLog(ActionAppLog action);
	}
}
