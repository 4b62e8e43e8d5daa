package cz.bellaria.android.remotepc.utils;

import android.util.Patterns;

import java.util.regex.Pattern;

public class CommonUtils
{
	/**
	 * Four groups of one to three digits, joined by dots.
	 */
	private static final Pattern IP_FORM = Pattern.compile( "\\d{1,3}(\\.\\d{1,3}){3}" );

	/**
	 * Checks the form of a typed address only, so "999.1.1.1" passes here.
	 */
	public static boolean isIPValid( String ip )
	{
		return IP_FORM.matcher( ip ).matches();
	}

	/**
	 * Checks that the address is a real IPv4 address, each part 0 to 255.
	 */
	public static boolean isIPAddress( String ip )
	{
		return Patterns.IP_ADDRESS.matcher( ip ).matches();
	}

	public static int[] convertStringToIntArray( String[] array )
	{
		int[] result = new int[array.length];
		for( int i = 0; i < array.length; i++ )
			result[i] = Integer.parseInt( array[i] );
		return result;
	}
}
