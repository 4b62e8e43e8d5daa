/*
 * Sorts an operating system name into one of four enum constants and keeps the result in a static
 * field shared by the whole process. initialize matches lowercase substrings in a fixed order and
 * stores the version on the chosen constant, getOs reads the result, and clean resets it to OTHER
 * with no version.
 */
package cz.bellaria.android.remotepc.utils;

import java.io.IOException;
import java.util.Locale;

public class OSInfo
{
	private static OS os = OS.OTHER;

	public enum OS
	{
		WINDOWS,
		UNIX,
		MAC,
		OTHER;

		private String version;

		public String getVersion()
		{
			return version;
		}

		public void setVersion( String version )
		{
			this.version = version;
		}
	}

	public static void initialize( String name, String version )
	{
		try
		{
			if( name == null )
				throw new IOException( "os.name not found" );

			name = name.toLowerCase( Locale.ENGLISH );

			// Order matters: Windows is tried first, then Mac, then the Unix family; e.g. "Mac OS
			// X" becomes "mac os x", matches "mac os" and gives MAC, while "Linux" matches "nux"
			// and gives UNIX.
			if( name.contains( "windows" ) )
				os = OS.WINDOWS;
			else if( name.contains( "mac os" ) || name.contains( "darwin" ) )
				os = OS.MAC;
			else if( name.contains( "nux" ) ||
					name.contains( "mpe/ix" ) ||
					name.contains( "freebsd" ) ||
					name.contains( "irix" ) ||
					name.contains( "digital unix" ) ||
					name.contains( "unix" ) ||
					name.contains( "sun os" ) ||
					name.contains( "sunos" ) ||
					name.contains( "solaris" ) ||
					name.contains( "hp-ux" ) ||
					name.contains( "aix" ) )
				os = OS.UNIX;
			else
				os = OS.OTHER;
		}
		catch( Exception ex )
		{
			// A null name ends up here through the thrown IOException and gives OTHER.
			os = OS.OTHER;
		}
		finally
		{
			// Runs on every path; the version is stored on the enum constant itself, so everyone
			// holding that constant sees it until the next initialize overwrites it.
			os.setVersion( version );
		}
	}

	public static void clean()
	{
		os = OS.OTHER;
		// os is reset first so that the version is cleared on OTHER; the other constants keep
		// whatever version they last received.
		os.setVersion( null );
	}

	public static OS getOs()
	{
		return os;
	}
}
