/*
 * Fetches the application's achievement catalogue with a GET on "/achievements" and, on success,
 * replaces the app's achievement map with entries built from the response's "achievements" array.
 * onResponse lets the base class set the status first, and only a SUCCESS status triggers parsing.
 * Inside each entry, "name" is the only required key: entries without it are logged and skipped,
 * while every other missing field falls back to a default and logs INVALID_KEY. The target
 * callback runs whether or not the request succeeded, so a target has to check the status itself.
 */
package com.lorbeto;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Este objeto se encarga de recibir la lista de logros de la aplicacion.
 */
public final class ActionAchievementGetApp extends LorbetoAction<ActionAchievementGetApp.ILorbeto>
{
	//
	// Constants
	//
	private static final String TAG = ActionAchievementGetApp.class.getName();
	private static final String URL = "/achievements";
	private static final String DATA = "achievements";

	// Atributos del Json
	private static final String NAME = "name";
	private static final String TITLE = "title";
	private static final String DESCRIPTION = "description";
	private static final String ID = "_id";
	private static final String APP_ID = "app_id";
	private static final String HIDDEN = "hidden";
	private static final String CREATED_AT = "created_at";
	private static final String UPDATED_AT = "updated_at";

	//
	// Constructors
	//

	/**
	 * @param app Objeto principal de la aplicacion
	 */
	public ActionAchievementGetApp(LorbetoApp app)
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
				ArrayList<HashMap<String, Object>> achievementList = (ArrayList<HashMap<String, Object>>) response.getBody().get(DATA);

				// Clearing happens only when the "achievements" key is present, so any achievement
				// absent from the new list disappears, and an empty array leaves the map empty.
				app().getAchievements().clear();

				for (int i = 0; i < achievementList.size(); i++)
				{
					HashMap<String, Object> achievementMap = achievementList.get(i);
          // A nameless entry is never turned into an AppAchievement; the other keys are read only
          // after this check passes.
          if (achievementMap.containsKey(NAME))
          {
            String name = (String) achievementMap.get(NAME);

  					String title = "";
  					if (achievementMap.containsKey(TITLE))
  					{
  						title = (String) achievementMap.get(TITLE);
  					} else {
  						LogStatus(StatusCodes.INVALID_KEY, TITLE + ": key not found");
  					}

  					String description = "";
  					if (achievementMap.containsKey(DESCRIPTION))
  					{
  						description = (String) achievementMap.get(DESCRIPTION);
  					} else {
  						LogStatus(StatusCodes.INVALID_KEY, DESCRIPTION + ": key not found");
  					}

  					// The id defaults to the empty string, so several entries lacking "_id" share
  					// one map key and only the last of them is kept.
  					String id = "";
  					if (achievementMap.containsKey(ID))
  					{
  						id = (String) achievementMap.get(ID);
  					} else {
  						LogStatus(StatusCodes.INVALID_KEY, ID + ": key not found");
  					}

  					String app_id = "";
  					if (achievementMap.containsKey(APP_ID))
  					{
  						app_id = (String) achievementMap.get(APP_ID);
  					} else {
  						LogStatus(StatusCodes.INVALID_KEY, APP_ID + ": key not found");
  					}

  					Boolean hidden = false;
  					if (achievementMap.containsKey(HIDDEN))
  					{
  						hidden = (Boolean) achievementMap.get(HIDDEN);
  					} else {
  						LogStatus(StatusCodes.INVALID_KEY, HIDDEN + ": key not found");
  					}

  					// A missing timestamp becomes the current time rather than null, so the
  					// AppAchievement always receives a Date.
  					Date createdAt = new Date();
  					if (achievementMap.containsKey(CREATED_AT))
  					{
  						Integer timestampToDateCreatedAt = (Integer) achievementMap.get(CREATED_AT);
  						// The value must arrive as an Integer count of seconds. Multiplying by
  						// 1000L widens it to long before the product, so 1500000000 becomes
  						// 1500000000000 ms instead of overflowing int.
  						createdAt = new Date(timestampToDateCreatedAt * 1000L);
  					} else {
  						LogStatus(StatusCodes.INVALID_KEY, CREATED_AT + ": key not found");
  					}

  					Date updatedAt = new Date();
  					if (achievementMap.containsKey(UPDATED_AT))
  					{
  						Integer timestampToDateUpdateAt = (Integer) achievementMap.get(UPDATED_AT);
  						updatedAt = new Date(timestampToDateUpdateAt * 1000L);
  					} else {
  						LogStatus(StatusCodes.INVALID_KEY, UPDATED_AT + ": key not found");
  					}

            AppAchievement appAchivement = new AppAchievement(id, app_id, createdAt, updatedAt, description, hidden, name, title);
  					// The map is keyed by "_id", so a repeated id in one response replaces the
  					// earlier entry.
  					app().getAchievements().put(id, appAchivement);
          } else {
            LogStatus(StatusCodes.INVALID_KEY, NAME + ": key not found");
          }
				}
			} else {
				LogStatus(StatusCodes.INVALID_KEY, DATA + ": key not found");
			}
		}

		// This runs for failed responses as well, after any cache update.
		if (hasTarget())
		{
			getTarget().onActionAppAchievmentListGet(this);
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
		void onActionAppAchievmentListGet(ActionAchievementGetApp action);
	}
}
