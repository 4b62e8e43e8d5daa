/*
 * Holds the string constants of the client-server text protocol: short codes naming the message
 * type, and short keys naming fields or commands inside a message. Values are unique only within
 * their group, because several keys reuse the same string across groups, so a key only has one
 * meaning once the message type is known.
 */
package cz.bellaria.android.remotepc.utils;

public class ParserConst
{
	//types of messages from server
	public static final String MAIN = "A";
	public static final String DESKTOP = "De";
	public static final String MOUSE = "Mo";
	public static final String SERVICE = "Se";
	public static final String KEYBOARD = "Ke";
	public static final String MEDIA = "Mu";
	public static final String POWER = "Po";
	public static final String PRESENTATION = "Pr";
	public static final String CMD_LINE = "Cl";
	public static final String EXIT = "Ex";
	public static final String ANDROID = "An";

	//services messages to server
	public static final String serviceHello = "hello";

	public static final String ACK = "ack";
	public static final String NACK = "nack";

	//mouse
	public static final String mouseLocationKey = "loc";
	public static final String mouseClickLeftKey = "cl";
	public static final String mouseClickRightKey = "cr";
	/**
	 * Down and up variants split a button action into separate press and release messages, unlike
	 * the plain click keys above, which name one whole click.
	 */
	public static final String mouseClickLeftDownKey = "cld";
	public static final String mouseClickLeftUpKey = "clu";
	public static final String mouseClickRightDownKey = "crd";
	public static final String mouseClickRightUpKey = "cru";
	public static final String mouseWheelKey = "whl";

	//keyboard
	public static final String keyboardKeyPressKey = "key";
	/**
	 * Keys ending in 2 are separate values beside the key with the same stem, so the two are told
	 * apart by value alone.
	 */
	public static final String keyboardKeyPressNewKey = "key2";
	public static final String keyboardInputKey = "inp";
	public static final String keyboardMessageKey = "msg";
	public static final String keyboardShortcutKey = "sct";
	public static final String keyboardShortcutNewKey = "sct2";

	//media
	public static final String mediaStopKey = "sp";
	public static final String mediaSkipBackwardKey = "sb";
	public static final String mediaSkipForwardKey = "sf";
	/**
	 * Media skipping follows the same pattern as the mouse: plain "sb"/"sf" for a single skip, and
	 * "d"/"u" suffixes for separate press and release.
	 */
	public static final String mediaSkipBackwardDownKey = "sbd";
	public static final String mediaSkipForwardDownKey = "sfd";
	public static final String mediaSkipBackwardUpKey = "sbu";
	public static final String mediaSkipForwardUpKey = "sfu";
	public static final String mediaRepeatKey = "rt";
	public static final String mediaShuffleKey = "sh";
	public static final String mediaPlayKey = "py";
	public static final String mediaSoundKey = "sd";
	/**
	 * The on and off keys extend the "sd" stem with "on" or "off", so they remain distinct from
	 * mediaSoundKey itself.
	 */
	public static final String mediaSoundOnKey = "sdon";
	public static final String mediaSoundOffKey = "sdoff";

	//presentation
	public static final String presentationFullscreenKey = "fs";
	public static final String presentationNextSlideKey = "ns";
	public static final String presentationPreviousSlideKey = "ps";
	/**
	 * "cl" equals mouseClickLeftKey, so the same key means a presentation close or a left click
	 * depending on the message type it arrives with.
	 */
	public static final String presentationCloseKey = "cl";

	//desktop - server
	public static final String desktopStartKey = "start";
	public static final String desktopStopKey = "stop";
	public static final String desktopZoomKey = "zoom";
	public static final String desktopFrameTimeKey = "ftime";
	public static final String desktopPointerTimeKey = "ptime";
	public static final String desktopOrientationKey = "orient";
	public static final String desktopSizeKey = "size";

	//cmd line - server
	public static final String cmdLineInKey = "commands";
	/**
	 * These names match the std_limit, std_charset and std_part settings that PreferencesManager
	 * reads as strings, but they are spelled in camel case.
	 */
	public static final String cmdLineStdLimit = "stdLimit";
	public static final String cmdLineStdCharset = "stdCharset";
	public static final String cmdLineStdPart = "stdPart";

	//client-server
	public static final String commandKey = "cmd";

	//android - client-server
	public static final String clientNameKey = "name";
	public static final String clientCodeKey = "code";
	public static final String clientAppKey = "app";
	public static final String clientXorEncryptKey = "xor";
	/**
	 * "screenSize" is also the value of serverScreenSizeKey, so both directions use the same field
	 * name.
	 */
	public static final String clientScreenSizeKey = "screenSize";

	//server - android
	public static final String serverNameKey = "serverName";
	public static final String serverCodeKey = "serverCode";
	public static final String serverOSNameKey = "osName";
	public static final String serverOSVersionKey = "osVersion";
	public static final String serverOSArchKey = "osArch";
	public static final String serverScreenSizeKey = "screenSize";
	public static final String serverJavaHomeKey = "javaHome";
	public static final String serverJavaVersionKey = "javaVersion";
	public static final String serverJavaArchKey = "javaArch";

	//server cmd line - android
	public static final String serverCliOutKey = "out";
	public static final String serverCliErrKey = "err";
	public static final String serverIndexKey = "idx";
	public static final String serverRingPhoneKey = "ringPhone";

	//key in JSONObject to android
	public static final String serverKeyCode = "keyCode";
	public static final String serverKeyChar = "keyChar";

	//power - client server
	public static final String powerLockKey = "lk";
	public static final String powerSwitchUserKey = "su";
	/**
	 * "sb" equals mediaSkipBackwardKey, and powerRestartKey's "rt" equals mediaRepeatKey; only the
	 * message type separates them.
	 */
	public static final String powerStandByKey = "sb";
	public static final String powerHibernateKey = "hb";
	public static final String powerTurnOffKey = "to";
	public static final String powerRestartKey = "rt";

	//type
	public static final String typeKey = "type";
}
