/*
 * Wraps one private SharedPreferences file in a process-wide singleton with typed getters and
 * setters. initializeInstance must run once with a Context before getInstance, which otherwise
 * throws IllegalStateException. Server details, screen and desktop sizes, timer state, launch
 * count, zoom and the selected media or presentation items are both written and read here. The
 * settings keys are only read, each with a default that is returned while the key is absent.
 */
package cz.bellaria.android.remotepc.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cz.bellaria.android.remotepc.fragment.PageMediaFragment;
import cz.bellaria.android.remotepc.fragment.PagePresentationFragment;

public class PreferencesManager
{
	/**
	 * Keys for values this class writes itself; each setter stores under one of these keys and its
	 * getter reads the same key.
	 */
	private final static String KEY_IP						= "IP";
	private final static String KEY_SCREEN_SIZE_WIDTH		= "SCREEN_SIZE_WIDTH";
	private final static String KEY_SCREEN_SIZE_HEIGHT		= "SCREEN_SIZE_HEIGHT";
	private final static String KEY_DESKTOP_SIZE_WIDTH		= "DESKTOP_SIZE_WIDTH";
	private final static String KEY_DESKTOP_SIZE_HEIGHT		= "DESKTOP_SIZE_HEIGHT";
	private final static String KEY_TIME_RUNNING			= "TIME_RUNNING";
	private final static String KEY_TIME_ELAPSED			= "TIME_ELAPSED";
	private final static String KEY_JAVA_HOME				= "JAVA_HOME";
	private final static String KEY_JAVA_VERSION			= "JAVA_VERSION";
	private final static String KEY_JAVA_ARCH				= "JAVA_ARCH";
	private final static String KEY_SERVER_OS_NAME			= "SERVER_OS_NAME";
	private final static String KEY_SERVER_OS_VERSION		= "SERVER_OS_VERSION";
	private final static String KEY_SERVER_OS_ARCH			= "SERVER_OS_ARCH";
	private final static String KEY_SERVER_APP_CODE			= "SERVER_APP_CODE";
	private final static String KEY_SERVER_APP_NAME			= "SERVER_APP_NAME";
	private final static String KEY_LAUNCH_COUNT			= "LAUNCH_COUNT";
	private final static String KEY_TIME_EXIT				= "TIME_EXIT";
	private final static String KEY_ZOOM					= "ZOOM";
	private final static String KEY_MEDIA_ITEM_ID			= "MEDIA_ITEM_ID";
	private final static String KEY_PRESENTATION_ITEM_ID	= "PRESENTATION_ITEM_ID";

	//SETTINGS SECTION
	private final static String KEY_FADE				= "fade";
	private final static String KEY_VIBRATE				= "vibrate";
	private final static String KEY_WAKE_LOCK			= "wake_lock";
	private final static String KEY_CURSOR_SPEED		= "cursor_speed";
	private final static String KEY_SCROLL_INVERTED		= "scroll_inverted";
	private final static String KEY_LONG_CLICK			= "long_click";
	private final static String KEY_STD_CHARSET			= "std_charset";
	private final static String KEY_STD_LIMIT			= "std_limit";
	private final static String KEY_STD_PART			= "std_part";
	private final static String KEY_FRAME_TIME			= "frame_time";
	private final static String KEY_POINTER_TIME		= "pointer_time";
	private final static String KEY_LIVE_WRITING		= "live_writing";

	/**
	 * Created by the first initializeInstance and never replaced afterwards; both static accessors
	 * are synchronized on the class, so creation and lookup cannot interleave.
	 */
	private static PreferencesManager sInstance;

	private final SharedPreferences mPref;

	private PreferencesManager( Context context )
	{
		// The package name plus "_preferences" is the name Android uses for the default shared
		// preferences file, so values written through that default file are read here.
		mPref = context.getSharedPreferences( context.getPackageName() + "_preferences", Context.MODE_PRIVATE );
	}

	public static synchronized void initializeInstance( Context c )
	{
		// A second call, even with another Context, is ignored, and the preferences opened with
		// the first Context stay in use.
		if( sInstance == null )
			sInstance = new PreferencesManager( c );
	}

	public static synchronized PreferencesManager getInstance()
	{
		if( sInstance == null )
			throw new IllegalStateException( PreferencesManager.class.getSimpleName() +
				" is not initialized, call initializeInstance(..) method first." );
		return sInstance;
	}

	public void setIp( String ip )
	{
		// commit writes synchronously on the calling thread and returns a success flag, which is
		// dropped here; every setter below follows the same pattern.
		mPref.edit().putString( KEY_IP, ip ).commit();
	}

	public String getIp()
	{
		return mPref.getString( KEY_IP, null );
	}

	public void setServerOSName( String osName )
	{
		mPref.edit().putString( KEY_SERVER_OS_NAME, osName ).commit();
	}

	public String getServerOSName()
	{
		return mPref.getString( KEY_SERVER_OS_NAME, null );
	}

	public void setServerOSVersion( String osVersion )
	{
		mPref.edit().putString( KEY_SERVER_OS_VERSION, osVersion ).commit();
	}

	public String getServerOSVersion()
	{
		return mPref.getString( KEY_SERVER_OS_VERSION, null );
	}

	public void setServerOSArch( String osArch )
	{
		mPref.edit().putString( KEY_SERVER_OS_ARCH, osArch ).commit();
	}

	public String getServerOSArch()
	{
		return mPref.getString( KEY_SERVER_OS_ARCH, null );
	}

	public void setServerAppCode( int appCode )
	{
		mPref.edit().putInt( KEY_SERVER_APP_CODE, appCode ).commit();
	}

	public int getServerAppCode()
	{
		// Returns 0 when no code has been stored, as the size getters do, so a stored 0 and an
		// unset key look the same to callers.
		return mPref.getInt( KEY_SERVER_APP_CODE, 0 );
	}

	public void setServerAppName( String appName )
	{
		mPref.edit().putString( KEY_SERVER_APP_NAME, appName ).commit();
	}

	public String getServerAppName()
	{
		return mPref.getString( KEY_SERVER_APP_NAME, null );
	}

	public void setJavaHome( String javaHome )
	{
		mPref.edit().putString( KEY_JAVA_HOME, javaHome ).commit();
	}

	public String getJavaHome()
	{
		return mPref.getString( KEY_JAVA_HOME, null );
	}

	public void setJavaVersion( String javaVersion )
	{
		mPref.edit().putString( KEY_JAVA_VERSION, javaVersion ).commit();
	}

	public String getJavaVersion()
	{
		return mPref.getString( KEY_JAVA_VERSION, null );
	}

	public String getJavaArch()
	{
		return mPref.getString( KEY_JAVA_ARCH, null );
	}

	public void setJavaArch( String javaArch )
	{
		mPref.edit().putString( KEY_JAVA_ARCH, javaArch ).commit();
	}

	public void setScreenSizeWidth( int width )
	{
		mPref.edit().putInt( KEY_SCREEN_SIZE_WIDTH, width ).commit();
	}

	public int getScreenSizeWidth()
	{
		return mPref.getInt( KEY_SCREEN_SIZE_WIDTH, 0 );
	}

	public void setScreenSizeHeight( int height )
	{
		mPref.edit().putInt( KEY_SCREEN_SIZE_HEIGHT, height ).commit();
	}

	public int getScreenSizeHeight()
	{
		return mPref.getInt( KEY_SCREEN_SIZE_HEIGHT, 0 );
	}

	public boolean isFadeEnabled()
	{
		// Feature toggles default to true when the key is absent; scroll inversion is the only one
		// that defaults to false.
		return mPref.getBoolean( KEY_FADE, true );
	}

	public boolean isVibrateEnabled()
	{
		return mPref.getBoolean( KEY_VIBRATE, true );
	}

	public boolean isWakeLockEnabled()
	{
		return mPref.getBoolean( KEY_WAKE_LOCK, true );
	}

	public void setMediaItemId( int itemId )
	{
		mPref.edit().putInt( KEY_MEDIA_ITEM_ID, itemId ).commit();
	}

	public int getMediaItemId()
	{
		// Without a stored id, the fragment's DEFAULT_ITEM_ID is returned, so changing that
		// constant changes what a fresh install sees.
		return mPref.getInt( KEY_MEDIA_ITEM_ID, PageMediaFragment.DEFAULT_ITEM_ID );
	}

	public void setPresentationItemId( int itemId )
	{
		mPref.edit().putInt( KEY_PRESENTATION_ITEM_ID, itemId ).commit();
	}

	public int getPresentationItemId()
	{
		return mPref.getInt( KEY_PRESENTATION_ITEM_ID, PagePresentationFragment.DEFAULT_ITEM_ID );
	}

	public void setTimeRunning( boolean timeRunning )
	{
		mPref.edit().putBoolean( KEY_TIME_RUNNING, timeRunning ).commit();
	}

	public boolean getTimeRunning()
	{
		return mPref.getBoolean( KEY_TIME_RUNNING, false );
	}

	public void setTimeElapsed( long timeElapsed )
	{
		mPref.edit().putLong( KEY_TIME_ELAPSED, timeElapsed ).commit();
	}

	public long getTimeElapsed()
	{
		return mPref.getLong( KEY_TIME_ELAPSED, 0L );
	}

	public void setTimeExit( long timeExit )
	{
		mPref.edit().putLong( KEY_TIME_EXIT, timeExit ).commit();
	}

	public long getTimeExit()
	{
		return mPref.getLong( KEY_TIME_EXIT, 0L );
	}

	public void incrementLaunchCount()
	{
		// The count is read and then written in two steps: a stored 4 becomes 5, and an absent key
		// counts as 0, so the first call stores 1.
		final int count = getLaunchCount();
		mPref.edit().putInt( KEY_LAUNCH_COUNT, count + 1 ).commit();
	}

	public int getLaunchCount()
	{
		return mPref.getInt( KEY_LAUNCH_COUNT, 0 );
	}

	public void setDesktopSizeWidth( int width )
	{
		mPref.edit().putInt( KEY_DESKTOP_SIZE_WIDTH, width ).commit();
	}

	public int getDesktopSizeWidth()
	{
		return mPref.getInt( KEY_DESKTOP_SIZE_WIDTH, 0 );
	}

	public void setDesktopSizeHeight( int height )
	{
		mPref.edit().putInt( KEY_DESKTOP_SIZE_HEIGHT, height ).commit();
	}

	public int getDesktopSizeHeight()
	{
		return mPref.getInt( KEY_DESKTOP_SIZE_HEIGHT, 0 );
	}

	public void setZoom( float zoom )
	{
		mPref.edit().putFloat( KEY_ZOOM, zoom ).commit();
	}

	public float getZoom()
	{
		// Returns 1.0f when no zoom has been saved.
		return mPref.getFloat( KEY_ZOOM, 1.0f );
	}

	public String getCursorSpeed()
	{
		// Numeric settings are kept as strings, such as "1" here and "750", "10", "300" and "500"
		// below, so turning them into numbers is left to the caller.
		return mPref.getString( KEY_CURSOR_SPEED, "1" );
	}

	public boolean isScrollInvertedEnabled()
	{
		return mPref.getBoolean( KEY_SCROLL_INVERTED, false );
	}

	public boolean isLongClickEnabled()
	{
		return mPref.getBoolean( KEY_LONG_CLICK, true );
	}

	public String getStdCharset()
	{
		return mPref.getString( KEY_STD_CHARSET, "UTF-8" );
	}

	public String getStdLimit()
	{
		return mPref.getString( KEY_STD_LIMIT, "750" );
	}

	public String getStdPart()
	{
		return mPref.getString( KEY_STD_PART, "10" );
	}

	public String getFrameTime()
	{
		return mPref.getString( KEY_FRAME_TIME, "300" );
	}

	public String getPointerTime()
	{
		return mPref.getString( KEY_POINTER_TIME, "500" );
	}

	public boolean isLiveWritingEnabled()
	{
		return mPref.getBoolean( KEY_LIVE_WRITING, true );
	}

	public void remove( String key )
	{
		// Takes the raw key string; the KEY_ constants are private, so a caller passes the literal
		// name, and removing a key that is not present leaves the stored values unchanged.
		mPref.edit().remove( key ).commit();
	}

	public boolean clear()
	{
		// Deletes every key, the settings included, and unlike the setters it returns the success
		// flag from commit.
		return mPref.edit().clear().commit();
	}
}
