package com.evvolio.qingkele;

import android.os.Environment;

/**
 * App-wide constants and the storage paths chosen in QKApplication.initSDcard. Every PATH_* value
 * ends with "/".
 */
public class GlobalConst {

	/** SharedPreferences file of the app settings. */
	public static final String SHARE_PRE_FILE_NAME = "app_settings";
	/** Key holding the chosen storage root. */
	public static final String SHARE_PRE_PATH_KEY = "sdcard_root";

	/** Push service API key (placeholder, no real key here). */
	public static final String BAIDU_TUISONG_KEY = "push-api-key-placeholder";
	/** WeChat app id (placeholder, no real id here). */
	public static final String WX_APP_ID = "wx0000000000000000";

	/** App directory, image and database subdirectories. */
	public static final String PATH_TIVNAME = "QKApp/";
	public static final String PATH_TIVIMGNAME = "images/";
	public static final String PATH_TIVDBNAME = "db/";

	/** First and second storage volume; the first defaults to the primary external storage. */
	public static String PATH_SDCARD = Environment.getExternalStorageDirectory().getPath() + "/";
	public static String PATH_SDCARD2 = "";

	/** Storage root and the cache directories under it; set in initSDcard. */
	public static String SDCARD_ROOT = PATH_SDCARD + PATH_TIVNAME;
	public static String PATH_IMG_CACHE = SDCARD_ROOT + PATH_TIVIMGNAME;
	public static String PATH_DB_CACHE = SDCARD_ROOT + PATH_TIVDBNAME;
}
