package com.lorbeto;

/**
 * Each constant carries the integer code used for the status, and GetValue maps an int back to a
 * constant. Codes are not unique and not in numeric order.
 */
public enum StatusCodes
{
	UNKNOWN(-1),
    SUCCESS(0),
    APP_API_KEY_INVALID(1),//Invalid/Empty/Null
    APP_SESSION_ID_INVALID(2),//Invalid/Empty
    APP_DASHBOARD_VERSION_INVALID(3),//Version is not the expected version
    APP_VERSION_INVALID(4),//If the app has been made invalid
    APP_VERSION_EXPIRED(5),
    APP_UNDER_MAINTENANCE(6),
    APP_API_CALL_INVALID(7),//The json request format is valid, but it does not contain valid data for the api call
    JSON_INVALID(8),
    BAD_REQUEST(10),
    MAX_SIZE_LIMIT(11),
    NETWORK_ERROR(12),
    PROTOCOL_ERROR(13),
    INVALID_APP_ID(701),
    APP_DELETED(702),//If the app has been deleted
    APP_BEING_DELETED_CLEARED(703),//Only for deletion phases
    APP_BURST_LIMIT_REACHED(704),//The developer has exceeded the api limit
    NOT_ANDROID_PLATFORM(802),//Only for android
    APP_LOG_LEVEL_INVALID(901),
    USER_SIGNUP_ERROR(1001),//Regular Signup
    USER_SIGNIN_NOT_FOUND(1002),//Signin
    USER_SIGNIN_ERROR(1003),//Signin
    /**
     * Shares 1003 with USER_SIGNIN_ERROR, so GetValue(1003) always returns USER_SIGNIN_ERROR,
     * never this constant.
     */
    USER_UPDATE_ERROR(1003),//Update Credentials
    USER_NOT_FOUND(1004),//User not found
    USER_RESET_PASSWORD_NOT_FOUND(1005),//Reset Password
    USER_RESET_PASSWORD_NO_EMAIL(1006),//Reset Password
    USER_UPDATE_PASSWORD_EMPTY(6012),
    USER_UPDATE_USER_EMPTY(6013),
    OBJECT_NO_DATA(1802),//Storage
    OBJECT_EXISTS(1803),//Storage
    OBJECT_NOT_FOUND(1804),//Storage
    FRIEND_INVALID_REQUEST(2001),
    FRIEND_NOT_FOUND(2002),//Not a friend
    FRIEND_MESSAGE_TOO_LONG(2003),//Friend message is too long
    FRIEND_BLOCKED(2004),//Friend is blocked
    FRIEND_EXISTING(2005),//Friend request exists
    FRIEND_NOT_INVITED(2006),
    FRIEND_RESPONSE_INVALID(2007),
    FRIEND_INVITE_NOT_FOUND(2008),
    FRIEND_INVITE_RESPONDED(2009),
    FRIEND_NOT_INSTALLED(6014),
    FACEBOOK_ALREADY_CONNECTED(2801),
    FACEBOOK_NO_TOKEN(2802),
    FACEBOOK_TOKEN_ERROR(2803),
    FACEBOOK_NO_MATCH(2804),
    FACEBOOK_NOT_CONNECTED(2805),
    FACEBOOK_ID_TAKEN(501),
    LEADERBOARD_BAD_NAME(3001),
    LEADERBOARD_INVALID_RANGE(3002),
    LEADERBOARD_INVALID_SCORE_TYPE(3003),
    LEADERBOARD_MISSING_SCORE(3004),
    LEADERBOARD_FACEBOOK_ERROR(3005),
    LEADERBOARD_INVALID_TYPE(3006),
    LEADERBOARD_INVALID_COUNT_TYPE(3007),
    LEADERBOARD_INVALID_FACEBOOK(1007),
    ACHIEVE_BAD_NAME(4001),
    ACHIEVE_INVALID_TYPE(4002),
    ACHIEVE_INVALID_RANGE(4003),
    ACHIEVE_INVALID_PROGRESS(4004),
    INVENTORY_MISSING_ITEM(5001),
    INVENTORY_INVALID_ITEM(5002),
    INVENTORY_NOT_ENOUGH_ITEMS(5003),
    INVENTORY_BAD_TYPE(5004),
    INVENTORY_NEGATIVE_VALUE(5005),
    INVENTORY_INVALID_PURCHASE(5006),
    INVENTORY_TOO_MANY_ITEMS(5007),
    INVENTORY_IOS_INVALID_RECEIPT(5008),
    INVENTORY_IOS_BAD_PLATFORM(5009),
    INVENTORY_IOS_DUPLICATE(5010),
    INVENTORY_ANDROID_DUPLICATE(5011),
    INVENTORY_ANDROID_BAD_PLATFORM(5012),
    INVENTORY_ANDROID_WRONG_VERSION(5013),
    INVENTORY_CANNOT_PURCHASE(5016),
    INVENTORY_ANDROID_MISSING_KEY(5017),
    MATCH_SELF(6001),//Match a user
    MATCH_USER_NOT_FOUND(6002),//Match a user
    MATCH_GAMES_EXCEEDED(6003),//Match a user
    MATCH_NOT_FOUND(6004),
    MATCH_REJECTED_MATCH(6005),
    MATCH_CLOSED(6006),
    MATCH_INVALID_MOVE(6007),
    MATCH_WRONG_TURN(6008),
    MATCH_ITEMS_SELECTED(6009),
    MATCH_NUDGE_SELF(6010),
    MATCH_ALREADY_NUDGED(6011),
    MATCH_EXCEEDED_ITEMS(6015),
    /**
     * Shares 6014 with FRIEND_NOT_INSTALLED, which is declared earlier, so GetValue(6014) returns
     * FRIEND_NOT_INSTALLED.
     */
    MATCH_UNKOWN(6014),
    MATCH_MISSING_ITEMS(6016),
    MATCH_INVALID_REWARD(6666),
    PUSH_UNAVAILABLE(7000),
    PUSH_UDID_TAKEN(7001),
    PUSH_TOKEN_TAKEN(7002),
    ACTION_FAILED(10001),
    /**
     * Shares 10001 with ACTION_FAILED, so GetValue(10001) returns ACTION_FAILED. Moving either
     * constant changes which one is returned.
     */
    USER_EMAIL_INVALID(10001),//Regular Signup/Update Credentials
    USER_NAME_INVALID(10002),//Regular Signup/Update Credentials
    USER_EMAIL_TAKEN(10003),//Regular Signup/Update Credentials
    USER_NAME_TAKEN(10004),//Regular Signup/Update Credentials
    USER_NAME_EMAIL_PASSWORD_INVALID(10005),//Regular Signup
    ACTIVITY_NULL(11001),
    INVALID_KEY(100000);


	private final int code;
	
	StatusCodes(int code){
		this.code = code;
	}

    public boolean Compare(int value)
    {
        return this.code == value;
    }
	
	/**
	 * Linear scan in declaration order that returns the first constant whose code equals _id.
	 * Reordering constants changes the result for any shared code.
	 */
	public static StatusCodes GetValue(int _id)
	{
		StatusCodes[] valid = StatusCodes.values();
		for(int i = 0; i < valid.length; i++)
			if(valid[i].Compare(_id))
				return valid[i];
		// Any int with no matching constant maps here, for example 9 or 999. The same constant is
		// returned for a real -1, so callers cannot tell the two cases apart.
		return UNKNOWN;
	}

    public static class StatusCodeHelper
    {
        /**
         * Only a few constants have their own text. Every other one, APP_VERSION_EXPIRED included,
         * falls through to the default "Unknown".
         */
        public static String GetStatusMessage(StatusCodes code)
        {
            // Switching on a null enum throws NullPointerException, so code must be non-null.
            switch(code)
            {
                case UNKNOWN:
                    return "Unknown";
                case SUCCESS:
                    return "Success";
                case APP_API_KEY_INVALID:
                    return "Invalid Api Key";
                case APP_SESSION_ID_INVALID:
                    return "Invalid Session";
                case APP_DASHBOARD_VERSION_INVALID:
                    return "The client dashboard version is not valid";
                case APP_VERSION_INVALID:
                    return "The client app version is not valid";
                case APP_UNDER_MAINTENANCE:
                    return "The app is under maintenance";
                case APP_API_CALL_INVALID:
                    return "Invalid api call";
                case JSON_INVALID:
                    return "Not a valid JSON request.";
                case ACTION_FAILED:
                    return "Action failed execution";
                default:
                    return "Unknown";
            }
        }
    }
}
