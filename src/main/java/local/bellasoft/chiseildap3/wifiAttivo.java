/*
 * Reports whether Wi-Fi is connected by asking ConnectivityManager for the TYPE_WIFI network
 * state. vero returns true only when that network is connected.
 */
package local.bellasoft.chiseildap3;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class wifiAttivo
{
public Context mContext;

//----------------------------------------------------------------------------
public wifiAttivo (Context context)
    {
    mContext = context;
    }

//----------------------------------------------------------------------------
public boolean vero ()
    {
    ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService (Context.CONNECTIVITY_SERVICE);
    // getNetworkInfo returns null for a network type the device does not support, and isConnected
    // would then throw NullPointerException.
    NetworkInfo wifi = connManager.getNetworkInfo (ConnectivityManager.TYPE_WIFI);
    if (wifi.isConnected ()) { return true; }
    else { return false; }
    }

//----------------------------------------------------------------------------


}
