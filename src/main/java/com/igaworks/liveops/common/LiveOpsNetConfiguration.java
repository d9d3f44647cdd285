/*
 * Holds the fixed server addresses, ports, endpoint URLs and numeric result codes for the backend,
 * the tracking server and the push service. It also turns a result code into its constant's name
 * for log output.
 */
package com.igaworks.liveops.common;

public class LiveOpsNetConfiguration {
	// IGAWorks Backend Server (https)
	public final static String BACKEND_URL_DOMAIN = "https://as.ad-brix.com";
	/**
	 * Paired with the https domain above; request code receives it alongside the URL, as the push
	 * manager does with the push port.
	 */
	public final static int BACKEND_PORT = 443;
	
	/**
	 * Unlike the other two domains, this one uses plain http on port 80.
	 */
	public final static String ADBRIX_SERVER_DOMAIN = "http://api.ad-brix.com";
	public final static int ADBRIX_SERVER_PORT = 80;
	
	public final static String PUSH_SERVICE_DOMAIN = "https://ps.ad-brix.com";
	public final static int PUSH_SERVICE_PORT = 443;	
	
	public static boolean isDev = false;
		
	/**
	 * Maps result codes 1 to 6 to the name of the matching constant below. SUCCESS (0), negative
	 * values and anything above 6 all yield "Unknown error Code"; for example, 4 returns
	 * "INVALID_APP_KEY" and 7 returns the fallback.
	 */
	public static String getServerErrorMsg(int code){
		String msg = "";
		
		switch (code) {
		case 1:
			msg = "CANT_FIND_DOCUMENT";
			break;
		case 2:
			msg = "COLLECTION_IS_ALREADY_EXIST";
			break;
		case 3:
			msg = "INVALID_USER_COLLECTION_NAME";
			break;
		case 4:
			msg = "INVALID_APP_KEY";
			break;
		case 5:
			msg = "INVALID_MESSAGE";
			break;
		case 6:
			msg = "INVALID_SESSION";
			break;
		default:
			msg = "Unknown error Code";
			break;
		}
		
		return msg;
	}
	
	
	
	/**
	 * Server result codes
	 */
	
	public final static int SUCCESS = 0;
	/**
	 * The same numbers that getServerErrorMsg switches on; changing a value here needs a matching
	 * change there.
	 */
	public final static int CANT_FIND_DOCUMENT = 1;
	public final static int COLLECTION_IS_ALREADY_EXIST = 2;
	public final static int INVALID_USER_COLLECTION_NAME = 3;
	public final static int INVALID_APP_KEY = 4;
	public final static int INVALID_MESSAGE = 5;
	public final static int INVALID_SESSION = 6;
	
	/**
	 * User Information URI
	 */
	public static final String LOGIN_USERS = BACKEND_URL_DOMAIN + "/v1/users/login";
	/**
	 * Each endpoint is built at class load by appending a versioned path to BACKEND_URL_DOMAIN, so
	 * changing the domain moves every user and collection URL together.
	 */
	public static final String LOGIN_USERS_PUID = BACKEND_URL_DOMAIN + "/v1/users/loginWithPuid";
	public static final String CREATE_USERS = BACKEND_URL_DOMAIN + "/v1/users/create";
	public static final String SAVE_USERS = BACKEND_URL_DOMAIN + "/v1/users/save";
	public static final String ENABLE_PUSH_SERVICE_USERS = BACKEND_URL_DOMAIN + "/v1/users/enablePushService";
	
	/**
	 * User State URI
	 */
	public static final String USER_UPDATE_CONVERSION = BACKEND_URL_DOMAIN + "/v1/users/updateConversion";
	public static final String UPDATE_REGISTRATION_USERS = BACKEND_URL_DOMAIN + "/v1/users/updateRegistration";
	
	/**
	 * Collection URI
	 */
	public static final String GET_COLLECTION_ROW = BACKEND_URL_DOMAIN + "/v1/collections/getRow"; 
	public static final String CREATE_COLLECTIONS = BACKEND_URL_DOMAIN + "/v1/collections/create";
	public static final String CREATE_ROW_COLLECTIONS = BACKEND_URL_DOMAIN + "/v1/collections/createRow";
	/**
	 * Deletion goes through the collections batch path, not a path named for removal.
	 */
	public static final String DELETE_COLLECTION_ROW = BACKEND_URL_DOMAIN + "/v1/collections/batch"; 
	public static final String UPDATE_COLLECTION_ROW = BACKEND_URL_DOMAIN + "/v1/collections/save";
	public static final String REMOVE_COLLECTIONS = BACKEND_URL_DOMAIN + "/v1/collections/remove";
	
	/**
	 * Collection state URI
	 */
	public static final String COLLECTION_COUNT = BACKEND_URL_DOMAIN + "/v1/collections/count";
	
	
	/**
	 * Built on the http tracking domain rather than the https backend.
	 */
	public final static String ADBRIX_completeTrackingSession = ADBRIX_SERVER_DOMAIN + "/v1/Message/PushTrackingComplete";

	/**
	 * Push Service URI
	 */
	public final static String PUSH_createRegistration = PUSH_SERVICE_DOMAIN + "/v1/push/upsertRegistration";
	/**
	 * This and the registration URL both sit on PUSH_SERVICE_DOMAIN and are meant to be sent with
	 * PUSH_SERVICE_PORT.
	 */
	public final static String PUSH_addEventImmediate = PUSH_SERVICE_DOMAIN + "/v1/push/addEventImmediate";
	
}// end of LiveOpsNetConfiguration Class
