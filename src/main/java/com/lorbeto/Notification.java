/*
 * Holds a single process-wide Google Cloud Messaging client and forwards push events to a Unity
 * scene. init must succeed before register or unregister do anything, since both check isReady,
 * which is true only once init has cached a GoogleCloudMessaging instance. The enabled flag is
 * shared state that the broadcast receiver reads to decide whether incoming pushes reach the
 * service. The Raise methods send messages to a named Unity object only when a Unity activity
 * exists.
 */
package com.lorbeto;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class Notification {
	/**
	 * Target object name for every UnitySendMessage call below.
	 */
	private static final String UNITY_MESSAGE_OBJECT_NAME = "Y29tLmt1bWFrb3JlLk5vdGlmaWNhdGlvbg==";
	private static final String UNITY_MESSAGE_ON_REGISTER = "onRegister";
	private static final String UNITY_MESSAGE_ON_MESSAGE = "onMessage";
	private static final String UNITY_MESSAGE_ON_ERROR = "onError";	
	
	private static final int GCM_ERROR_DIALOG_REQUEST_CODE = 1;
	private static final String TAG = Notification.class.getName();

	/**
	 * It is volatile so that the double-checked creation in getInstance publishes a fully built
	 * object to other threads.
	 */
	private static volatile Notification _instance = null;
	private boolean _enabled = true;
	

	public static Notification getInstance() {
		if (_instance == null) { // check 1
			// lock on this instance
			synchronized (Notification.class) {
				if (_instance == null) { // check 2
					_instance = new Notification();
				}
			}
		}
		return _instance;
	}

	private GoogleCloudMessaging _gcm;

    public void setEnabled(int val) { 
        // Any nonzero value enables, so 2 and -1 both give true.
        _enabled = val != 0; 
        Lorbeto.LOGW(TAG, "Notification enabled changed(int): " + _enabled);
    }
    
    public void setEnabled(boolean val) { 
        _enabled = val; 
        Lorbeto.LOGW(TAG, "Notification enabled changed(bool): " + _enabled);
    }
    
	public boolean getEnabled() { return _enabled; }
    
	public boolean isReady() {
		return _gcm != null;
	}

	public String register(String senderIds) {
		if (isReady()) {
			try {
				return _gcm.register(senderIds);
			} catch (IOException e) {
				Lorbeto.LOGE(TAG, e.getMessage());
			}
		}
		
		// Returns the empty string both when not ready and when registration fails.
		return "";
	}

	public void unregister() {
		// Like register, nothing to do until init has succeeded.
		if (isReady()) {
			try {
				_gcm.unregister();
			} catch (IOException e) {
				Lorbeto.LOGE(TAG, e.getMessage());
			}
		}
	}

	public int init(Context activity) {
		return init(activity, false);
	}

	public int init(Context activity, boolean suppress) {
		// Starts as INTERNAL_ERROR, so a throwing availability query falls into the default branch
		// and that code is returned.
		int errorCode = ConnectionResult.INTERNAL_ERROR;

		if (isReady()) {
			errorCode = ConnectionResult.SUCCESS;
		} else {
			try {
				errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
			} catch (Exception ex) {
				Lorbeto.LOGE(TAG, "Failed to query isGooglePlayServicesAvailable; " + ex.getMessage());
			}

			try {
				switch (errorCode) {
				case ConnectionResult.SUCCESS:
					// Only this branch sets _gcm, which makes isReady true and makes later init
					// calls return SUCCESS at once.
					_gcm = GoogleCloudMessaging.getInstance(activity);
					break;
				case ConnectionResult.SERVICE_MISSING:
				case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
				case ConnectionResult.SERVICE_DISABLED:
					if (!suppress) {
						// Launches the Play Services resolution screen for errors the user can
						// fix; a failure to send is caught below.
						PendingIntent pi = GooglePlayServicesUtil.getErrorPendingIntent(errorCode, activity, GCM_ERROR_DIALOG_REQUEST_CODE);
						pi.send();
					} else {
						Lorbeto.LOGE(TAG, "unknown critical error; isGooglePlayServicesAvailable failed with code " + errorCode);
					}

					break;
				default:
					// No play_services available, do something else
					Lorbeto.LOGE(TAG, "unknown critical error; isGooglePlayServicesAvailable failed with code " + errorCode);
					break;
				}
			} catch (Exception ex) {
				Lorbeto.LOGE(TAG, "Failed to init GCM; " + ex.getMessage());
			}
		}

		return errorCode;
	}

	// ----------------------------------------------------------------------
	// PACKAGE DEFINITIONS
	// ----------------------------------------------------------------------
	
	static boolean IsUnity() {
		return UnityPlayer.currentActivity != null;
	}
	
	void RaiseNotification(NotificationPackage pack) {
		// Events are dropped silently when no Unity activity is running.
		if (IsUnity()) {
			UnityPlayer.UnitySendMessage(UNITY_MESSAGE_OBJECT_NAME, UNITY_MESSAGE_ON_MESSAGE, pack.serialize());
		}
	}

	void RaiseError(String msg) {
		if (IsUnity()) {
			UnityPlayer.UnitySendMessage(UNITY_MESSAGE_OBJECT_NAME, UNITY_MESSAGE_ON_ERROR, msg);
		}
	}

	void RaiseRegister(String token) {
		if (IsUnity()) {
			UnityPlayer.UnitySendMessage(UNITY_MESSAGE_OBJECT_NAME, UNITY_MESSAGE_ON_REGISTER, token);
		}
	}
}
