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
	private float _current = 0.0f;
	private float _minimum = 0.0f;
	
	//
	// Constructors
	//
	
	/**
	 * Constructor de la clase.
	 * @param app
	 */
	public ActionAppPlatform(LorbetoApp app)
	{
		super(app, 0, URL);
	}
	
	//
	// ActionAppPlatform
	//
	
	public float getCurrentPlatform()
	{
		return _current;
	}
	
	public float getMinimumPlatform()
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
				// The versions arrive as strings. "2.1" becomes 2.1f, and "1.10" and "1.1" both
				// become 1.1f. A non-numeric string throws NumberFormatException out of
				// onResponse.
				String current = (String)response.getBody().get(CURRENT);
				_current = Float.parseFloat(current);
			}
			else
			{
				Lorbeto.LOGE(TAG, CURRENT+": key not found");
			}
			if (response.getBody().containsKey(MINIMUM))
			{
				String minimum = (String)response.getBody().get(MINIMUM);
				_minimum = Float.parseFloat(minimum);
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
	public float getCurrent()
	{
		return _current;
	}
	
	/**
	 * @return the _minimum
	 */
	public float getMinimum()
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
