package cz.bellaria.android.remotepc.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * Drawable calls that work on every API level the app supports.
 */
public class SupportUtils
{
	public static Drawable getDrawable( Context context, int id )
	{
		return ContextCompat.getDrawable( context, id );
	}

	/**
	 * Sets the drawable as the view's background.
	 */
	public static void setDrawable( View view, Drawable drawable )
	{
		ViewCompat.setBackground( view, drawable );
	}
}
