/*
 * Receives push broadcasts and, when notifications are enabled, passes them on to
 * NotificationService in the same package as a wakeful service; otherwise it logs them and drops
 * them.
 */
package com.lorbeto;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class NotificationReceiver extends WakefulBroadcastReceiver
{
	private final static String TAG = NotificationReceiver.class.getName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName comp = new ComponentName(context.getPackageName(), NotificationService.class.getName());
		
		Lorbeto.LOGV(TAG, "Intent=" + intent);
		
		if(Notification.getInstance().getEnabled()) { 
			startWakefulService(context.getApplicationContext(), (intent.setComponent(comp)));	
		} else {
			Lorbeto.LOGW(TAG, "Notification dropped; Notification is disabled");
		}
		
		// The result code is set to OK whether or not the push was handed on.
		setResultCode(Activity.RESULT_OK);
	}
}
