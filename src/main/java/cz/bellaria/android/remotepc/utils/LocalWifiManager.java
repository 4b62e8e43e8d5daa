/*
 * Offers Wi-Fi calls that do nothing: the WifiManager passed to the constructor is ignored,
 * getConnectionInfo always returns null, setWifiEnabled always returns false, and only the
 * privacy-policy method has an effect, making the given button visible.
 */
package cz.bellaria.android.remotepc.utils;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.Button;

@SuppressWarnings("unused")
public class LocalWifiManager
{
	public LocalWifiManager( WifiManager wifi )
	{
		//do nothing
	}

	public WifiInfo getConnectionInfo()
	{
		return null;
	}

	public boolean setWifiEnabled( boolean enabled )
	{
		return false;
	}

	public void addAttribsToPrivacyPolicyBtn( Button btnUrl )
	{
		btnUrl.setVisibility(View.VISIBLE);
	}
}
