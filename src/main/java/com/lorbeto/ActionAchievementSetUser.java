package com.lorbeto;

/**
 * Este objeto se encarga de actualiza un logro del usuario
 */
public final class ActionAchievementSetUser extends LorbetoAction<ActionAchievementSetUser.ILorbeto>
{
	//
	// Constants
	//
	private static final String TAG = ActionAchievementSetUser.class.getName();
	private static final String URL = "/achievements/progress";

	// Atributos
	private static final String NAME = "name";
	private static final String PROGRESS = "progress";

	//
	// Instance
	//
	private String _name;
	private Double _progress;

	//
	// Constructors
	//

	/**
	 * @param app Objeto principal de la aplicacion
	 * @param name String
	 * @param progress Double
	 */
	public ActionAchievementSetUser(LorbetoApp app, String name, Double progress)
	{
		// Same path as the progress list in ActionAchievementGetUser; only the second constructor
		// argument differs.
		super(app, LorbetoHttpRequest.PUT, URL);
		_name = name;
    _progress = progress;
	}

	//
	// LorbetoAction
	//

	/**
	 * @see LorbetoAction#onRequest(LorbetoHttpRequest request)
	 */
	@Override
	protected void onRequest(LorbetoHttpRequest request)
	{
		super.onRequest(request);
		// Name and progress are sent exactly as passed to the constructor, with no checks here.
		request.getBody().put(NAME, _name);
		request.getBody().put(PROGRESS, _progress);
	}

	/**
	 * @see LorbetoAction#onResponse(LorbetoHttpResponse response)
	 */
	@Override
	protected void onResponse(LorbetoHttpResponse response)
	{
		// This action never touches app().getUser().achievements(). The cached progress changes
		// only when the list is fetched again.
		super.onResponse(response);

		if (hasTarget())
		{
			getTarget().onActionUserAchievmentSet(this);
		}
	}

	//
	// Target Definition
	//

	/**
	 * Clase para definir a traves de herencia los metodos necesarios para obtener el resultado de la accion.
	 */
	public interface ILorbeto
	{
		void onActionUserAchievmentSet(ActionAchievementSetUser action);
	}
}
