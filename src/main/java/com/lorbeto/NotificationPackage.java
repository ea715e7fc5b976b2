/*
 * A string-to-string map carrying one push notification, with helpers for the title, icon, sound
 * and message keys. setBundle fills it from the extras of a received push and adds defaults.
 * serialize flattens it into one string for the Unity side, and deserialize reads that format
 * back. Lookups of absent keys log an error and return the empty string instead of null.
 */
package com.lorbeto;

import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;

public class NotificationPackage {
	static final private String TAG = NotificationPackage.class.getName();

	static final private String NOTIFICATION_PACKAGE_TITLE = "title";
	static final private String NOTIFICATION_PACKAGE_ICON = "icon";
	static final private String NOTIFICATION_PACKAGE_SOUND = "sound";
	static final private String NOTIFICATION_PACKAGE_MESSAGE = "message";

	/**
	 * Keys and values must not contain either delimiter, or deserialize will misread the pair or
	 * drop it.
	 */
	static final private String NOTIFICATION_PACKAGE_KEY_VALUE_DELIMITER = "###:###";
	static final private String NOTIFICATION_PACKAGE_KEY_VALUE_PAIR_DELIMITER = "###,###";
	
	private HashMap<String, String> _map;

	// ----------------------------------------------------------------------
	// PUBLIC
	// ----------------------------------------------------------------------

	// constructor
	public NotificationPackage() {
		_map = new HashMap<String, String>();
	}

	// string
	public String getString(String key) {
		if (_map.containsKey(key)) {
			return _map.get(key);
		} else {
			Log.e(TAG, "key='" + key + "' not found.");
			return "";
		}
	}

	public void setString(String key, String value) {
		_map.put(key, value);
	}

	public boolean hasValue(String key) {
		return _map.containsKey(key);
	}

	// message
	public boolean hasMessage() {
		return this.hasValue(NOTIFICATION_PACKAGE_MESSAGE);
	}

	public String getMessage() {
		return this.getString(NOTIFICATION_PACKAGE_MESSAGE);
	}

	public void setMessage(String value) {
		this.setString(NOTIFICATION_PACKAGE_MESSAGE, value);
	}

	// icon
	public boolean hasIcon() {
		return this.hasValue(NOTIFICATION_PACKAGE_ICON);
	}

	public String getIcon() {
		return this.getString(NOTIFICATION_PACKAGE_ICON);
	}

	public void setIcon(String value) {
		this.setString(NOTIFICATION_PACKAGE_ICON, value);
	}

	// sound
	public boolean hasSound() {
		return this.hasValue(NOTIFICATION_PACKAGE_SOUND);
	}

	public String getSound() {
		return this.getString(NOTIFICATION_PACKAGE_SOUND);
	}

	public void setSound(String value) {
		this.setString(NOTIFICATION_PACKAGE_SOUND, value);
	}

	// title
	public boolean hasTitle() {
		return this.hasValue(NOTIFICATION_PACKAGE_TITLE);
	}

	public String getTitle() {
		return this.getString(NOTIFICATION_PACKAGE_TITLE);
	}

	public void setTitle(String value) {
		this.setString(NOTIFICATION_PACKAGE_TITLE, value);
	}

	public boolean setBundle(Bundle bundle) {
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				// Every extra, whatever its type, is stored as its toString text.
				String value = bundle.get(key).toString();

				this.setString(key, value);
			}

			// The push may carry its body under "text"; it is copied to the message key, replacing
			// any "message" extra.
			if (this.hasValue("text")) {
				this.setString(NOTIFICATION_PACKAGE_MESSAGE, this.getString("text"));
			}
			
			if(!this.hasValue("icon")){
				// Without an icon extra, the package falls back to a fixed drawable reference.
				this.setString(NOTIFICATION_PACKAGE_ICON, "@drawable/img1");
			}
			
			// A missing sound is the app's default raw sound, when one is set; else the system's.
			if(!this.hasValue("sound") && Lorbeto.getDefaultAppSound() != null){
				this.setString(NOTIFICATION_PACKAGE_SOUND, Lorbeto.getDefaultAppSound());
			}

			return true;
		} else {
			Log.e(TAG, "bundle null.");
			return false;
		}
	}

	public String serialize() {
		 String data = "";
		
		// Order follows HashMap iteration, so it is unspecified: {title=Hi, message=Yo} may give
		// title###:###Hi###,###message###:###Yo or the reverse.
		for (String key : _map.keySet()) {
			String value = _map.get(key).toString();
			
			if(!data.isEmpty()){
				data += NOTIFICATION_PACKAGE_KEY_VALUE_PAIR_DELIMITER;
			}
			
			data += key + NOTIFICATION_PACKAGE_KEY_VALUE_DELIMITER + value;
		}

		return data;
	}

	public void deserialize(String data) {
		// Pairs are merged into the existing map without clearing it; data must be non-null.
		if (!data.isEmpty()) {
			String[] keyValuePairs = data.split(NOTIFICATION_PACKAGE_KEY_VALUE_PAIR_DELIMITER);

			for (String pair : keyValuePairs) {
				String[] keyValue = pair.split(NOTIFICATION_PACKAGE_KEY_VALUE_DELIMITER);

				// Pairs whose split is not exactly two parts are skipped: "k###:###" yields just
				// ["k"] because split drops trailing empty strings, so empty values are lost.
				if (keyValue.length == 2) {
					this.setString(keyValue[0], keyValue[1]);
				}
			}
		}
	}


	@Override
    public String toString() {
    	return this.serialize();
    }
}
