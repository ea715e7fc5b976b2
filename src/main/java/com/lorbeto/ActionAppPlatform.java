package com.lorbeto;

/**
 * Obtiene las versiones actual y minima de la plataforma.
 */
public class ActionAppPlatform extends LorbetoAction<ActionAppPlatform.ILorbeto>
{
	//
	// Constants
	//
	private static final String TAG = ActionAppPlatform.class.getName();
	private static final String URL = "/app/platform";
	
	// Parameters
	private static final String CURRENT = "current";
	private static final String MINIMUM = "minimum";
	
	//
	// Instance
	//
	private String _current = "";
	private String _minimum = "";
	
	//
	// Constructors
	//
	
	/**
	 * Constructor de la clase.
	 * @param app
	 */
	public ActionAppPlatform(LorbetoApp app)
	{
		super(app, LorbetoHttpRequest.GET, URL);
	}
	
	//
	// ActionAppPlatform
	//
	
	public String getCurrentPlatform()
	{
		return _current;
	}
	
	public String getMinimumPlatform()
	{
		return _minimum;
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
	}
	
	@Override
	protected void onResponse(LorbetoHttpResponse response)
	{
		super.onResponse(response);
		
		if (this.getStatusCode() == StatusCodes.SUCCESS)
		{
			if (response.getBody().containsKey(CURRENT))
			{
				// The versions are kept as the strings they arrive as: as floats, "1.10" would read
				// as 1.1 and below "1.9".
				_current = (String)response.getBody().get(CURRENT);
			}
			else
			{
				Lorbeto.LOGE(TAG, CURRENT+": key not found");
			}
			if (response.getBody().containsKey(MINIMUM))
			{
				_minimum = (String)response.getBody().get(MINIMUM);
			}
			else
			{
				Lorbeto.LOGE(TAG, MINIMUM+": key not found");
			}
		}
		
		// Called for every response; the getters then hold whatever was last parsed.
		if (hasTarget())
		{
			getTarget().onActionAppPlatform(this);
		}
	}
	
	/**
	 * @return the _current
	 */
	public String getCurrent()
	{
		return _current;
	}
	
	/**
	 * @return the _minimum
	 */
	public String getMinimum()
	{
		return _minimum;
	}
	
	//
	// Target Definition
	//
	
	/**
	 * Definir a traves de herencias los metodos necesarios para obtener los valores de la respuesta.
	 */
	public interface ILorbeto
	{
		void onActionAppPlatform(ActionAppPlatform action);
	}
}
