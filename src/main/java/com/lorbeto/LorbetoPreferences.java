/*
 * Wraps Android SharedPreferences with one shared instance per file name, and an Editor whose
 * writes take effect only on commit.
 */
package com.lorbeto;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class LorbetoPreferences {
	private final static String TAG = LorbetoPreferences.class.getName();
	
	/**
	 * Instances live for the process; the first Context used for a name decides which
	 * SharedPreferences the cached instance reads.
	 */
	private static Map<String, LorbetoPreferences> _instances = new HashMap<String, LorbetoPreferences>();
	private static Object _lock = new Object();
	
	private SharedPreferences _pref;
	private LorbetoPreferences(Context context, String name) {
		// The name is the preferences file name, and LorbetoApp passes its auth key. MODE_PRIVATE
		// limits the file to this app.
		_pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
		
	public static LorbetoPreferences get(Context context, String name) {
		// The lock makes the check and insert atomic, so two threads asking for a new name get the
		// same instance.
		synchronized (_lock) {
			if (!_instances.containsKey(name)) {
				_instances.put(name, new LorbetoPreferences(context, name));
			}
			
			return _instances.get(name);
		}
	}
	
	public String getString(String key, String defValue) {
		return _pref.getString(key, defValue);
	}
	
	public int getInt(String key, int defValue) {
		return _pref.getInt(key, defValue);
	}
	
	public boolean getBoolean(String key, boolean defValue) {
		return _pref.getBoolean(key, defValue);
	}
	
	public Editor edit() {
		return new Editor(_pref.edit());
	}
	
	public class Editor {
		private SharedPreferences.Editor _editor;
		
		private Editor(SharedPreferences.Editor editor) {
			_editor = editor;
		}
		
		public Editor putString(String key, String value) {
			_editor.putString(key, value);
			return this;
		}
		
		public Editor putInt(String key, int value) {
			_editor.putInt(key, value);
			return this;
		}
		
		public Editor putBoolean(String key, boolean value) {
			_editor.putBoolean(key, value);
			return this;
		}
		
		/**
		 * SharedPreferences commit writes synchronously and returns whether the write succeeded.
		 */
		public boolean commit() {
			return _editor.commit();
		}
		
		/**
		 * Unlike the put methods, remove and clear return nothing, so they cannot be chained.
		 */
		public void remove(String key) {
			_editor.remove(key);
		}
		
		/**
		 * At commit, Android applies clear before the same editor's puts, whatever the call order.
		 */
		public void clear() {
			_editor.clear();
		}
	}
}
