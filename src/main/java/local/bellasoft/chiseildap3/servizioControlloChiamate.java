/*
 * Background service that keeps a call-intercepting receiver registered for outgoing-call and
 * phone-state broadcasts while it runs. onCreate opens the shared preferences file and, on Android
 * O and later, puts the service in the foreground with a notification on its own channel. It then
 * registers the receiver on the application context and broadcasts AGGIORNAMAINACTIVITY with
 * SERVIZIOATTIVO true. onDestroy unregisters that same receiver instance, broadcasts
 * SERVIZIOATTIVO false and shows a toast when the SERVIZIO preference is on. onStartCommand
 * returns START_STICKY, and binding is refused.
 */
package local.bellasoft.chiseildap3;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

public class servizioControlloChiamate extends Service
{
private SharedPreferences impostazioni;
public static final String PREFS_CHISEI = "Preferenze_ChiSei_File";
/**
 * The anonymous subclass only forwards to intercettaChiamate.onReceive, so all handling of the
 * received broadcasts is done there; this one instance must also be the one passed to
 * unregisterReceiver in onDestroy.
 */
BroadcastReceiver broadcastIntercetta = new intercettaChiamate()
    {
    @Override
    public void onReceive (Context context, Intent intent)
        {
        super.onReceive (context, intent);
        }
    };

@Override
public void onCreate ()
    {
    super.onCreate ();
    // startupService opens the same file by its literal name, and onDestroy reads the SERVIZIO
    // flag from it.
    impostazioni= getSharedPreferences(PREFS_CHISEI, MODE_PRIVATE);

    // A service launched with startForegroundService must call startForeground, which on O and
    // later needs a channel; below O this block is skipped and the service runs without a
    // notification.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
        NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService (NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(
                "ChiSeiLDAP_SERVIZIO",
                getApplicationContext().getString(R.string.canaleNotificheServizio),
                NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(getApplicationContext().getString(R.string.canaleNotificheServizioDescrizione));
        // Configure the notification channel.
        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        channel.enableVibration(true);
        channel.setVibrationPattern(new long[]{300,100,100});
        notificationManager.createNotificationChannel(channel);
        // Create a notification and set the notification channel.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "ChiSeiLDAP_SERVIZIO");
        builder.setSmallIcon(R.drawable.call_info)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText((getString(R.string.servizioAttivo)));

        Intent intentMainActivity = new Intent(getApplicationContext(),activityMainChiSeiLDAP.class);
        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent with this request code and
        // refreshes its data, so tapping the notification always opens the main activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 730812, intentMainActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        // Id 1 identifies the ongoing notification, which stays for as long as the service is in
        // the foreground.
        startForeground(1,notification);
        }
    IntentFilter filter = new IntentFilter ();
    // These two actions deliver both outgoing calls and incoming or ended calls to the receiver.
    filter.addAction (Intent.ACTION_NEW_OUTGOING_CALL);
    filter.addAction (TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    // Any exception here is caught silently; if registration throws, the status broadcast to the
    // main activity is not sent.
    try
        {
        // Registered on the application context, where onDestroy unregisters it.
        getApplicationContext().registerReceiver (broadcastIntercetta, filter);
        // Avvio il processo di aggiornamento degli oggetti grafici sulla mainActivity
        Intent inviaBroadCastMainAc = new Intent();
        inviaBroadCastMainAc.setAction ("AGGIORNAMAINACTIVITY");
        inviaBroadCastMainAc.putExtra("SERVIZIOATTIVO",true);
        getApplicationContext().sendBroadcast (inviaBroadCastMainAc);
        }
        catch (Exception e)
        {
        }
    }

@Override
public void onDestroy ()
    {
    super.onDestroy ();
    // Unregistering comes first inside the try, so if it throws, the false status broadcast and
    // the toast are both skipped.
    try {
        getApplicationContext().unregisterReceiver(broadcastIntercetta);
        // Avvio il processo di aggiornamento degli oggetti grafici sulla mainActivity
        Intent inviaBroadCastMainAc = new Intent();
        inviaBroadCastMainAc.setAction("AGGIORNAMAINACTIVITY");
        inviaBroadCastMainAc.putExtra("SERVIZIOATTIVO", false);
        getApplicationContext().sendBroadcast (inviaBroadCastMainAc);
        // SERVIZIO defaults to false, so no toast appears until that preference has been stored as
        // true.
        if (impostazioni.getBoolean ("SERVIZIO",false))
        {
            new toastPersonalizzato (getApplicationContext ()).execute (getApplicationContext ().getString (R.string.servizioInterrotto),"BOTTOM");
        }
    }

    catch (Exception e)
    {
    }
    }

@Override
public int onStartCommand (Intent intent, int flags, int startId)
    {
    // START_STICKY asks the system to recreate the service after killing it, which runs onCreate
    // and re-registers the receiver.
    return START_STICKY;
    }

@Override
public IBinder onBind (Intent intent)
    {
    // Returning null means clients cannot bind; the service is only started and stopped.
    return null;
    }

}
