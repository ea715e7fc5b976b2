package com.lorbeto;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class LorbetoApp {
	private final static String TAG = LorbetoApp.class.getName();

	private static final String UNIQUE_APP_ID = "unique_app_id";
	private static final String DASHBOARD_VERSION = "dashboard_version";
	private static final String APP_VERSION = "app_version";
	private static final String APP_VERSION_DEFAULT = "0";
	private String _uniqueAppId;
	private int _dashboardVersion;
	
	private AppAchievementMap _achievementList;
	private LeaderboardMap _leaderboards;
	private RewardMap _appRewards;
	private ProductMap _productList;
	private List<ILorbetoApp> _appListeners = new ArrayList<ILorbetoApp>();
	private LorbetoHttpClient _httpClient;
	private LorbetoPreferences _pref;
	private User _user;
	
	public static interface ILorbetoApp {
		public void onError(StatusCodes code, String message);
	}
	
	private Context _activity;
	private String _authKey;
	private String _appVersion;
	
	/**
	* Primary constructor for the SDK.
	* @param	authKey				API key of the application
	* @param 	dashboardVersion	dashboard version to use
	* @param 	appVersion			version of the client application
	* @param 	activity			context, generally the Activity
	*/
	public LorbetoApp(String authKey, int dashboardVersion, float appVersion, Context activity) {
		// With a null context nothing is set up: the user, the maps, the preferences and the HTTP
		// client all stay null.
		if (activity != null) {
			_activity = activity;
			
			// The user is created first because requests read its session id when their headers
			// are built.
			_user = new User(this);
			_achievementList = new AppAchievementMap(this);
			_leaderboards = new LeaderboardMap(this);
			_productList = new ProductMap(this);
			_appRewards = new RewardMap(this);
			
			Notification.getInstance().init(activity);
			
			_authKey = authKey;
			_dashboardVersion = dashboardVersion;
			// Stored as Float.toString, so 1.0f becomes "1.0".
			_appVersion = Float.toString(appVersion);
			
			// The client must exist before load(), which calls its load().
			_httpClient = new LorbetoHttpClient(_activity, this);
			
			load();		
		}
	}
	
	/**
	 * Reads the unique app id and dashboard version from the preferences named by the auth key,
	 * and writes back only when something new was produced.
	 */
	private void load() {
		_pref = LorbetoPreferences.get(_activity, _authKey);
		_httpClient.load();
		
		// Create new guid if it does not exist
		String guid = UUID.randomUUID().toString();
		_uniqueAppId = _pref.getString(UNIQUE_APP_ID, guid);
		
		// Keep the higher of the stored and the given dashboard version
		int version = _pref.getInt(DASHBOARD_VERSION, _dashboardVersion);
		if (version > _dashboardVersion) {
			_dashboardVersion = version;
		}
		
		// A returned id equal to the fresh guid means none was stored. A given version above the
		// stored one, such as 5 over a stored 3, also needs saving. A stored 7 over a given 5 is
		// kept without a write.
		if (_uniqueAppId.equals(guid) || _dashboardVersion > version) {
			save();
		}
		
		_user.load();
	}
	
	/**
	 * Rereads preferences. A stored id wins over the newly generated guid.
	 */
	public void refresh() {
		load();		
	}
	
	private void save() {
		// Fetched here if load() has not yet set it.
		if (_pref == null) {
			_pref = LorbetoPreferences.get(_activity, _authKey);
		}
		
		LorbetoPreferences.Editor editor = _pref.edit();
		editor.putString(UNIQUE_APP_ID, _uniqueAppId);
		editor.putInt(DASHBOARD_VERSION, _dashboardVersion);
		editor.putString(APP_VERSION, _appVersion);
		
		editor.commit();
	}
	
	/**
	 * Clears every key, including the unique app id. The in-memory fields keep their values until
	 * the next load.
	 */
	public void reset() {
		if (_pref == null) {
			_pref = LorbetoPreferences.get(_activity, _authKey);
		}
		
		LorbetoPreferences.Editor editor = _pref.edit();
		editor.clear();
		editor.commit();
	}
	
	Context getActivity() {
		return _activity;
	}
	
	LorbetoPreferences pref() {
		return _pref;
	}
	
	LorbetoHttpClient getHttpClient() {
		return _httpClient;
	}
	
	public String getUniqueAppId() {
		return _uniqueAppId;
	}
	
	public String getAuthKey() {
		return _authKey;
	}
	
	public int getDashboardVersion() {
		return _dashboardVersion;
	}
	
	/**
	 * Persists immediately. Unlike load, this does not keep the higher version, so it can lower
	 * the stored value. It needs _pref set by load().
	 */
	public void setDashboardVersion(int version) {
		_dashboardVersion = version;
		
		LorbetoPreferences.Editor editor = _pref.edit();
		editor.putInt(DASHBOARD_VERSION, _dashboardVersion);
		editor.commit();
	}
	
	public String getAppVersion() {
		return _appVersion;
	}
	
	public void setAppVersion(float appVersion) {
		_appVersion = Float.toString(appVersion);
		
		LorbetoPreferences.Editor editor = _pref.edit();
		editor.putString(APP_VERSION, _appVersion);
		editor.commit();
	}
	
	/**
	* Information
	* <p> Logs the message locally and creates an action that sends it at info level.
	*/
	public ActionAppLog logInfo(String message) {
		// Only info messages are also written to the local log.
		Lorbeto.LOGI(TAG, message);
		return new ActionAppLog(this, LogLevels.INFO, message);
	}
	
	/**
	* Debug
	* <p> Creates an action that sends the message at debug level.
	*/
	public ActionAppLog logDebug(String message) {
		return new ActionAppLog(this, LogLevels.DEBUG, message);
	}
	
	/**
	* Warning
	* <p> Creates an action that sends the message at warning level.
	*/
	public ActionAppLog logWarning(String message) {
		return new ActionAppLog(this, LogLevels.WARNING, message);
	}
	
	/**
	* Error
	* <p> Creates an action that sends the message at error level.
	*/
	public ActionAppLog logError(String message) {
		return new ActionAppLog(this, LogLevels.ERROR, message);
	}
	
	/**
	* Critical
	* <p> Creates an action that sends the message at critical level.
	*/
	public ActionAppLog logCritical(String message) {
		return new ActionAppLog(this, LogLevels.CRITICAL, message);
	}

	/**
	* The current user of the application
	*/
	public User getUser() {
		return _user;
	}

	/** Achievements **/
	public AppAchievementMap getAchievements() {
		return _achievementList;
	}
	
	/** Leaderboard **/
	public LeaderboardMap getLeaderboards() {
		return _leaderboards;
	}	
	
	/** Product **/
	public ProductMap getProduct() {
		return _productList;
	}

	/** Rewards **/
	public RewardMap getRewards() {
		return _appRewards;
	}

	/** App Platform **/
	public ActionAppPlatform getPlatform() {
		return new ActionAppPlatform(this);
	}	

	/**
	* Login with Facebook
	* <p> Call this method to sign in a user with his Facebook account
	*/
	public ActionFacebookSignin facebookLogin(String token) {
		// Sends the unique app id together with the token.
		return new ActionFacebookSignin(this, _uniqueAppId, token);
	}
	/**
	* Signin 
	* <p> Call this method to sign in a user with his account
	*/
	public ActionUserSignin signin(String email, String password) {
		return new ActionUserSignin(this, getUser(), email, password);
	}
	
	/**
	* Signup 
	* <p> Call this method to sign up a user
	*/	
	public ActionUserSignup signup(String emailOrName) {
		return new ActionUserSignup(this, getUser(), emailOrName);
	}
	
	/**
	* Get the userId 
	* <p> Getting the userId with the nickname.
	*/	
	public ActionUserGetUserId getUserId(String nickname) {
		return new ActionUserGetUserId(this, nickname);
	}
	
	/**
	* Password reset 
	* <p> Reset password of single user with his email address
	*/	
	public ActionUserPasswordReset passwordReset(String email) {
		return new ActionUserPasswordReset(this, email);
	}
	
}
