/*
 * Gathers the app's shared names and numbers: the database name and version, the column names of a
 * last-loaded table and a favorites table, string keys, menu item ids and store links. Both tables
 * store three sound, rate and volume triples plus a sleep time and a name under identical column
 * strings. The last-loaded table adds a display-volumes column, and both tables use the _id key
 * column.
 */
package org.lanrizo.sleepytime;

public class SleepyTimeConstants {
	public static final int DB_VERSION = 1;
	public static final String DB_NAME = "SleepyTime";
	
	/**
	 * Columns of the last-loaded table, one sound, rate and volume group per slot 1 to 3.
	 */
	public static final String DB_TABLE_LASTLOAD = "lastload";
	public static final String DB_TABLE_LASTLOAD_SOUND1 = "sound1";
	public static final String DB_TABLE_LASTLOAD_RATE1 = "rate1";
	public static final String DB_TABLE_LASTLOAD_VOLUME1 = "volume1";
	
	public static final String DB_TABLE_LASTLOAD_SOUND2 = "sound2";
	public static final String DB_TABLE_LASTLOAD_RATE2 = "rate2";
	public static final String DB_TABLE_LASTLOAD_VOLUME2 = "volume2";
	
	public static final String DB_TABLE_LASTLOAD_SOUND3 = "sound3";
	public static final String DB_TABLE_LASTLOAD_RATE3 = "rate3";
	public static final String DB_TABLE_LASTLOAD_VOLUME3 = "volume3";
	
	public static final String DB_TABLE_LASTLOAD_TIME = "sleeptime";
	public static final String DB_TABLE_LASTLOAD_DISPLAY_VOLUMES = "displayvolumes";
	public static final String DB_TABLE_LASTLOAD_NAME = "name";
	
	
	/**
	 * Same column strings as the last-loaded table except that there is no display-volumes column.
	 */
	public static final String DB_TABLE_FAVORITES = "favorites";
	public static final String DB_TABLE_FAVORITES_SOUND1 = "sound1";
	public static final String DB_TABLE_FAVORITES_RATE1 = "rate1";
	public static final String DB_TABLE_FAVORITES_VOLUME1 = "volume1";
	
	public static final String DB_TABLE_FAVORITES_SOUND2 = "sound2";
	public static final String DB_TABLE_FAVORITES_RATE2 = "rate2";
	public static final String DB_TABLE_FAVORITES_VOLUME2 = "volume2";
	
	public static final String DB_TABLE_FAVORITES_SOUND3 = "sound3";
	public static final String DB_TABLE_FAVORITES_RATE3 = "rate3";
	public static final String DB_TABLE_FAVORITES_VOLUME3 = "volume3";
	
	public static final String DB_TABLE_FAVORITES_TIME = "sleeptime";
	public static final String DB_TABLE_FAVORITES_NAME = "name";
	
	/**
	 * Key column shared by both tables.
	 */
	public static final String DB_TABLE_ID = "_id";
	
	public static final String KEY_APPSTATE = "org.lanrizo.sleepytime.appstate";
	public static final String KEY_APPSTATEFAVS = "org.lanrizo.sleepytime.appstatefavs";
	public static final String KEY_DOWNLOAD_MODEL = "org.lanrizo.sleepytime.dlm";
	/**
	 * SleepyTimeService.onCreate reads this as a boolean from the default shared preferences and
	 * uses true when the key is absent.
	 */
	public static final String KEY_NOTIFICATION = "org.lanrizo.sleepytime.notification";
	public static final String INTENT_FAVORITE = "org.lanrizo.sleepytime.favorite";
	/**
	 * Java system property holding the base URL of the download server.
	 */
	public static final String KEY_MIRROR = "org.lanrizo.sleepytime.mirror";
	
	/**
	 * Menu item ids, distinct values from 1 to 6.
	 */
	public static final int MENU_ABOUT = 1;
	
	
	public static final int MENU_CLEAR_CACHE = 2;
	public static final int MENU_DOWNLOAD_ALL = 3;
	public static final int MENU_WAKEYTIME = 4;
	public static final int MENU_SETTINGS = 5;
	public static final int MENU_ADDSOUND = 6;
	
	
    public static final String MARKET_AMAZON = "http://www.amazon.com/gp/mas/dl/android?p=org.lanrizo.sleepytime";
    public static final String MARKET_GOOGLE = "market://search?q=pname:org.lanrizo.sleepytime";
    /**
     * Holds the same string as MARKET_GOOGLE.
     */
    public static final String MARKET = "market://search?q=pname:org.lanrizo.sleepytime";
	
	
}
