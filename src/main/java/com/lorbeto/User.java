/*
 * Holds the signed-in player's profile and session token in memory and mirrors them to the app's
 * preference store. Only the user id is stored under a fixed key. Every other field is stored
 * under its own key plus "_" and that id, so load() must read the id before the rest, and the
 * per-field setters write to preferences only once an id exists. The user also creates one
 * instance of each sub-collection (device, achievements, inventory, friends, matches, datastore)
 * in its constructor. It hands out new action objects that carry the app reference.
 */
package com.lorbeto;

public final class User {

	// LORBETO USER FIELDS
	
	static final String ID  = "id";
    static final String NAME = "name";
    static final String EMAIL = "email";
    static final String PASSWORD = "password";
    static final String NEW_PASSWORD = "new_password";
    static final String FACEBOOK_ID = "facebook_id";
    static final String PUSH_ENABLED = "push_enabled";
    
    static final String USER_NAME = "username";
    static final String USER_ID = "userid";
    
    static final String SESSION_ID = "session_id";
    
    static final String USER = "user";
        
    /**
     * Fallbacks that load() returns when a preference key is absent, for example on first run or
     * after reset() has removed the entry.
     */
    static final String DEFAULT_SESSION_ID = "";	
	private static final String DEFAULT_NAME = "";
	private static final String DEFAULT_EMAIL = "";
	private static final String DEFAULT_FACEBOOK_ID = "";
	private static final boolean PUSH_ENABLED_DEFAULT = false;
	private static final String ID_DEFAULT = "";

	
	private static final String TAG = User.class.getName();
	
	// PREF
	
	private static final String PREF_SESSION_ID = "user_session_id";
	/**
	 * Only PREF_ID is read and written as-is; the other prefixes get "_" plus the user id
	 * appended, so id "42" stores the name under "user_name_42" and data for several ids can sit
	 * side by side.
	 */
	private static final String PREF_ID= "user_id";
	private static final String PREF_NAME = "user_name";
	private static final String PREF_EMAIL = "user_email";
	private static final String PREF_FACEBOOK_ID = "user_facebook_id";
    private static final String PREF_PUSH_ENABLED = "user_push_enabled";
    
	
	// TOKEN
	private String _sessionId;
	
	// ATTRIBTUES
	private String _id;
	private String _name;
	private String _email;
	private String _facebookId;
	private boolean _pushEnabled;	
		
	/**
	 * Shared by every sub-object and action, and the source of pref() for all reads and writes
	 * below.
	 */
	private LorbetoApp _app;
		
	// SUB
	private Device _device;
	private UserAchievementMap _achievementList;
	private InventoryMap _inventory;	
	private FriendList _lorbetoFriends;
	private FriendFacebookList _facebookFriends;
	private OpenMatchMap _openMatches;
	private ClosedMatchMap _closedMatches;
	private Datastore _datastore;
	
	/*
	 *  CONSTRUCTOR	
	 */
	
	User(LorbetoApp app){
	
		// Every sub-object gets the same app; they are built once here, and no shown code
		// reassigns them, so the accessors always return these same instances.
		_app = app;
		_device = new Device(_app);
		_achievementList = new UserAchievementMap(_app);
		_inventory = new InventoryMap(_app);
		_facebookFriends = new FriendFacebookList(_app);
		_openMatches = new OpenMatchMap(_app);
		_closedMatches = new ClosedMatchMap(_app);
		_datastore  = new Datastore(_app);
		_lorbetoFriends = new FriendList(_app);
		
	}	
	
	public Device device(){
		
		return _device;
		
	}
	
	public Datastore datastore(){
		
		return _datastore;
		
	}
	
	// ======== STORE SESSION ========
	
	void load(){
		
		// Load basic info from pref
				
		_id = _app.pref().getString(PREF_ID, ID_DEFAULT);
		// The id has to be read first because every following key is built from it; with no stored
		// id, _id is "" and the keys become, for example, "user_name_".
		_sessionId = _app.pref().getString(PREF_SESSION_ID + "_" + _id, DEFAULT_SESSION_ID);				
		_name = _app.pref().getString(PREF_NAME + "_" + _id, DEFAULT_NAME);
		_email = _app.pref().getString(PREF_EMAIL + "_" + _id, DEFAULT_EMAIL);
		_facebookId = _app.pref().getString(PREF_FACEBOOK_ID + "_" + _id, DEFAULT_FACEBOOK_ID);		
        _pushEnabled = _app.pref().getBoolean(PREF_PUSH_ENABLED + "_" + _id, PUSH_ENABLED_DEFAULT);
		
	}
	
	void save(){
		
		// All six values go through one editor and a single commit, written under the current _id,
		// and the global PREF_ID is set to that id as well.
		LorbetoPreferences.Editor editor = _app.pref().edit();
		
		editor.putString(PREF_ID, _id);
		editor.putString(PREF_SESSION_ID + "_" + _id, _sessionId);
		editor.putString(PREF_NAME + "_" + _id, _name);
		editor.putString(PREF_EMAIL + "_" + _id, _email);
		editor.putString(PREF_FACEBOOK_ID + "_" + _id, _facebookId);	
		editor.putBoolean(PREF_PUSH_ENABLED + "_" + _id, _pushEnabled );
		
		editor.commit();
		
	}	
	
	void reset(){
		
		LorbetoPreferences.Editor editor = _app.pref().edit();
		
		// Removal runs only when a non-empty id is stored; the entries removed are those keyed by
		// the in-memory _id, while PREF_ID itself stays in place.
		String id = _app.pref().getString(PREF_ID, ID_DEFAULT);
		
		if(!LorbetoUtil.isNullOrEmpty(id)){
			
			editor.remove(PREF_SESSION_ID + "_" + _id);
			editor.remove(PREF_NAME + "_" + _id);
			editor.remove(PREF_EMAIL + "_" + _id);
			editor.remove(PREF_FACEBOOK_ID + "_" + _id);	
			editor.remove(PREF_PUSH_ENABLED + "_" + _id);
			
			editor.commit();
			
			// Re-reads every field from preferences so the in-memory state matches what remains
			// after the removals.
			load();
		}			
	}	
	
	// ======== SESSION ID ========
	
	public boolean hasSessionId() {
		
		return !LorbetoUtil.isNullOrEmpty(_sessionId);
		
	}
		
	/**
	 * @return session ID
	 */
	String getSessionId() {
		
		return _sessionId;
	}

	/**
	 * Store session ID and save preference
	 * @param sessionId
	 */
	void setSessionId(String sessionId) {
		
		// The field always changes, but the preference is written only once an id exists, because
		// the key needs it; a token set before setId stays in memory only until save() runs.
		_sessionId = sessionId;
				
		// Store in pref
		Lorbeto.LOGV(TAG, "_sessionId " + _sessionId);
		
		if(hasId()){
			
			LorbetoPreferences.Editor editor = _app.pref().edit();			
			editor.putString(PREF_SESSION_ID + "_" + _id, _sessionId);
			editor.commit();
			
		}
				
	}
	
	// ======== ID ========
	
	public boolean hasId(){
		
		return !LorbetoUtil.isNullOrEmpty(_id);
	
	}
	
	public String getId(){
		
		return _id;
	
	}
	
	void setId(String id){
		
		// Writes only the global PREF_ID; values already in memory are not copied to keys for the
		// new id, so save() is needed afterwards to store them under it.
		_id = id;
				
		LorbetoPreferences.Editor editor = _app.pref().edit();			
		
		editor.putString(PREF_ID, _id);		
		editor.commit();
		
	}
	
	// ======== NAME ========
	
	public String getName() {
		return _name;
	}

	void setName(String name) {
		
		// Same pattern as setSessionId: always kept in memory, and persisted under the id-suffixed
		// key only when an id is set.
		_name = name;
		
		if(hasId()){
		
			// Store in pref
		
			LorbetoPreferences.Editor editor = _app.pref().edit();			
			
			editor.putString(PREF_NAME + "_" + _id, _name);		
			editor.commit();
		
		}	
				
	}

	// ======== EMAIL ========

	public String getEmail() {
		return _email;
	}

	void setEmail(String email) {
		
		// Persisted only when an id is set, under PREF_EMAIL plus "_" and the id.
		_email = email;
		
		if(hasId()){
		
			// Store in pref
		
			LorbetoPreferences.Editor editor = _app.pref().edit();			
			
			editor.putString(PREF_EMAIL + "_" + _id, _email);		
			editor.commit();
		
		}	
				
	}
	
	// ======== FACEBOOK ========
	
	public String getFacebookId() {
		return _facebookId;
	}

	void setFacebookId(String facebookId) {
		
		// Persisted only when an id is set, under PREF_FACEBOOK_ID plus "_" and the id.
		_facebookId = facebookId;
		
		if(hasId()){
		
			// Store in pref
			
			LorbetoPreferences.Editor editor = _app.pref().edit();			
			
			editor.putString(PREF_FACEBOOK_ID + "_" + _id, _facebookId);		
			editor.commit();
		
		}	
				
	}
	
	public ActionFacebookConnect facebookConnectAccount(String token){
		
		// Each call builds a new action object bound to the app; no state on this user is changed
		// here.
		return new ActionFacebookConnect(_app, token);
		
	}
	
	public ActionFacebookDeauthorize facebookDeauthorizeAccount(){
		
		return new ActionFacebookDeauthorize(_app);
		
	}
		
	// ======== PUSH ENABLED ========
	
	public Boolean getPushEnabled() {
		// The primitive field is boxed to Boolean, which UserList uses for compareTo when it sorts
		// by this flag.
		return _pushEnabled;
	}

	void setPushEnabled(boolean pushEnabled){
		
		// Persisted only when an id is set, using putBoolean rather than putString.
		_pushEnabled = pushEnabled;
		
		if(hasId()){
		
			// Store in pref	

			LorbetoPreferences.Editor editor = _app.pref().edit();			
	
			editor.putBoolean(PREF_PUSH_ENABLED + "_" + _id, _pushEnabled );
			editor.commit();
			
		}
			
	}
	
	// ======== ACHIEVEMENT LIST =======
	
	public UserAchievementMap achievements(){
		
		return _achievementList;
		
	}
	
	// ======== INVENTORY ========
	
	public InventoryMap inventory(){
		
		return _inventory;
		
	}
	
	// ======== FACEBOOK FRIENDS ========
	
	public FriendFacebookList getFacebookFriends(){
		
		return _facebookFriends;
		
	}
	
	// ======== FRIENDS ========
	
	public FriendList getFriends(){
		
		return _lorbetoFriends;
		
	}
	
	
	// ======== OPENED MATCHES ========
	
	public OpenMatchMap getOpenedMatches(){
		
		return _openMatches;
		
	}
	
	// ======== CLOSED MATCHES ========
	
	public ClosedMatchMap getClosedMatches(){
		
		return _closedMatches;
		
	}
	
	// ======== USER ACTIONS I ========
	
	public ActionUserGet get(){

		// This and every action accessor below return a fresh instance bound to the app on each
		// call.
		return new ActionUserGet(_app);

	}
	
	public ActionUserUpdate update(){
		
		return new ActionUserUpdate(_app);
		
	}
	
	public ActionUserUpdate update(String name, String email, String password){
		
		return new ActionUserUpdate(_app, name, email, password);
		
	}
	
	public ActionUserUpdate update(String name, String email){
		
		return new ActionUserUpdate(_app, name, email);
		
	}
	
	public ActionUserUpdate update(String nameOrEmail){
		
		return new ActionUserUpdate(_app, nameOrEmail);
		
	}
	
	public ActionUserSignout signout(){
		
		return new ActionUserSignout(_app);
		
	}

	
}
