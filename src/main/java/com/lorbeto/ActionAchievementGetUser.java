/*
 * Fetches the current user's achievement progress with a GET on "/achievements/progress" and, on
 * success, rebuilds the user's achievement map from the "achievements_progress" array, keyed by
 * achievement name. Unlike the application list, every entry is stored even when its name is
 * missing, with defaults filling any absent field. A missing data key is silently ignored here,
 * with nothing logged. The target callback always runs after parsing.
 */
package com.lorbeto;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Este objeto se encarga de obtener la lista de logros de usuario
 */
public final class ActionAchievementGetUser extends LorbetoAction<ActionAchievementGetUser.ILorbeto>
{
	//
	// Constants
	//
	private static final String TAG = ActionAchievementGetUser.class.getName();
	private static final String URL = "/achievements/progress";
	private static final String DATA = "achievements_progress";

	// Atributos del Json
	private static final String NAME = "achievement_name";
	private static final String CREATED_AT = "created_at";
	private static final String UPDATED_AT = "updated_at";
	private static final String PROGRESS = "progress";

	//
	// Constructors
	//

	/**
	 * @param app Objeto principal de la aplicacion
	 */
	public ActionAchievementGetUser(LorbetoApp app)
	{
		super(app, LorbetoHttpRequest.GET, URL);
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
	}

	/**
	 * @see LorbetoAction#onResponse(LorbetoHttpResponse response)
	 */
	@Override
	protected void onResponse(LorbetoHttpResponse response)
	{
		super.onResponse(response);

		if (getStatusCode() == StatusCodes.SUCCESS)
		{
			if (response.getBody().containsKey(DATA))
			{
				ArrayList<HashMap<String, Object>> userAchievementsList = (ArrayList<HashMap<String, Object>>) response.getBody().get(DATA);

				// This is a full replace, not a merge: the user's progress map is emptied before
				// the response's entries are inserted.
				app().getUser().achievements().clear();

				for (int i = 0; i < userAchievementsList.size(); i++)
				{
					HashMap<String, Object> userAchievementMap = userAchievementsList.get(i);

					String name = "";
					if (userAchievementMap.containsKey(NAME))
					{
						name = (String) userAchievementMap.get(NAME);
					} else {
						LogStatus(StatusCodes.INVALID_KEY, NAME + ": key not found");
					}

					Double progress = 0.00;
					if (userAchievementMap.containsKey(PROGRESS))
					{
						// Reading through Number accepts both integer and decimal JSON values, so
						// 50 becomes 50.0 and 12.5 stays 12.5.
						progress = ((Number) userAchievementMap.get(PROGRESS)).doubleValue();
					} else {
						LogStatus(StatusCodes.INVALID_KEY, PROGRESS + ": key not found");
					}

					// Unlike the application list, the dates are kept as the raw strings from the
					// response, with no conversion.
					String createdAt = "";
					if (userAchievementMap.containsKey(CREATED_AT))
					{
						createdAt = (String) userAchievementMap.get(CREATED_AT);
					} else {
						LogStatus(StatusCodes.INVALID_KEY, CREATED_AT + ": key not found");
					}

					String updateAt = "";
					if (userAchievementMap.containsKey(UPDATED_AT))
					{
						updateAt = (String) userAchievementMap.get(UPDATED_AT);
					} else {
						LogStatus(StatusCodes.INVALID_KEY, UPDATED_AT + ": key not found");
					}

					UserAchievement userAchivement = new UserAchievement(createdAt, updateAt, name, progress);
					// Keyed by name, so entries missing the name all share the empty key, and the
					// last one wins.
					app().getUser().achievements().put(name, userAchivement);
				}
			}
		}

		if (hasTarget())
		{
			getTarget().onActionAchievementGetUser(this);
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
		void onActionAchievementGetUser(ActionAchievementGetUser action);
	}
}
