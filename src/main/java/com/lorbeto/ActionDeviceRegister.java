/*
 * Registers the device for push notifications: it obtains a token for the sender id from the
 * Notification singleton, then POSTs the udid and token to "/push/device". Both the synchronous
 * and the asynchronous paths fetch the token before invoking the base request, and report it with
 * RaiseRegister afterwards. If Notification is not ready, only a warning is logged and no request
 * is made. Exceptions from registration or the request are logged and passed to RaiseError.
 */
package com.lorbeto;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Esta clase se asegura de obtener el token del dispositivo para las notificaciones
 */
public final class ActionDeviceRegister extends LorbetoAction<ActionDeviceRegister.ILorbeto>
{
	//
	// Constants
	//
	private static final String TAG = ActionDeviceRegister.class.getName();
	private static final String URL = "/push/device";
	
	//
	// Instance
	//
	private String _token;
	private String _udid;
	private String _senderId;
	
	//
	// Constructor
	//
	public ActionDeviceRegister(LorbetoApp app, String udid, String senderId)
	{
		super(app, LorbetoHttpRequest.POST, URL);
		_udid = udid;
		_senderId = senderId;
	}
	
	@Override
	protected StatusCodes onSync()
	{
		if (Notification.getInstance().isReady())
		{
			try
			{
				// This must come before the base call, because onRequest puts _token into the
				// body.
				_token = Notification.getInstance().register(_senderId);
				super.onSync();
				Notification.getInstance().RaiseRegister(_token);
			}
			catch(Exception ex)
			{
				String error = "Error :" + ex.getMessage();
				Lorbeto.LOGE(TAG, error);
				Notification.getInstance().RaiseError(error);
			}
		} else {
			Lorbeto.LOGW(TAG, "GoogleCloudMessaging was not initialized");
		}
		
		// On the not-ready path, or when register throws, no base call runs, so this returns
		// whatever status was already set.
		return getStatusCode();
	}
	
	@Override
	protected void onAsync()
	{
		final Context context = app().getActivity();
		
		// An Activity is required because the task is launched through runOnUiThread; any other
		// context takes the warning branch.
		if (Notification.getInstance().isReady() && context instanceof Activity)
		{
			Activity activity = (Activity) context;
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// The blocking register call and the request run in doInBackground, off the UI
					// thread, while the task itself is created on the UI thread.
					new AsyncTask<Void, Void, Void>()
					{
						@Override
						protected Void doInBackground(Void... params)
						{
							try
							{
								_token = Notification.getInstance().register(_senderId);
								// The qualified super call runs the base onAsync rather than this
								// override, which would otherwise register again and recurse.
								ActionDeviceRegister.super.onAsync();
								Notification.getInstance().RaiseRegister(_token);
							}
							catch(Exception ex)
							{
								String error = "Error :" + ex.getMessage();
								Lorbeto.LOGE(TAG, error);
								Notification.getInstance().RaiseError(error);
							}
							return null;
						}
						
						// Nothing is done here: results reach callers through onResponse and the
						// Notification events.
						@Override
						protected void onPostExecute(Void v)
						{
						}
					}.execute();
				}
			});
		} else {
			Lorbeto.LOGW(TAG, "GoogleCloudMessaging was not initialized");
		}
	}
	
	@Override
	protected void onRequest(LorbetoHttpRequest request)
	{
		super.onRequest(request);
		request.getBody().put("udid", _udid);
		request.getBody().put("token", _token);
	}
	
	@Override
	protected void onResponse(LorbetoHttpResponse response)
	{
		super.onResponse(response);
		
		if (hasTarget())
		{
			getTarget().onActionDeviceRegister(this, _token);
		}
	}
	
	public interface ILorbeto
	{
		/**
		 * Metodo de respuesta a la accion original.
		 * @param action
		 * @param token Token del dispositivo para las notificaciones
		 */
		void onActionDeviceRegister(ActionDeviceRegister action, String token);
	}
}
