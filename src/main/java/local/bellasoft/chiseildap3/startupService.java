/*
 * Receiver that starts servizioControlloChiamate after device boot or after the app package is
 * replaced, but only when the ALBOOT preference is true. On O and later it calls
 * startForegroundService and leaves the notification to the service itself. On older versions it
 * starts the service normally and posts its own auto-cancelling notification. In both cases a
 * toast announces the start when SERVIZIO is true.
 */
package local.bellasoft.chiseildap3;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.Objects;

public class startupService extends BroadcastReceiver
{
@Override
public void onReceive (Context context, Intent intent)
{
    final SharedPreferences impostazioni = context.getSharedPreferences("Preferenze_ChiSei_File", Context.MODE_PRIVATE);
    // Objects.equals tolerates a null action, and ALBOOT defaults to false, so nothing starts
    // until that preference has been stored as true.
    if ((Objects.equals(intent.getAction(), Intent.ACTION_BOOT_COMPLETED) && impostazioni.getBoolean("ALBOOT", false)) || (Objects.equals (intent.getAction (),Intent.ACTION_MY_PACKAGE_REPLACED) && impostazioni.getBoolean("ALBOOT", false)))
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // startForegroundService obliges the service to call startForeground soon after, which
            // servizioControlloChiamate.onCreate does under the same version check.
            context.getApplicationContext().startForegroundService(new Intent(context.getApplicationContext(), servizioControlloChiamate.class));
        }
        else
        {
            context.getApplicationContext().startService(new Intent(context.getApplicationContext(), servizioControlloChiamate.class));
            Bitmap icona = BitmapFactory.decodeResource(context.getResources(), R.drawable.chiseildap);
            Notification.Builder builder = new Notification.Builder(context);
            builder.setSmallIcon(R.drawable.call_info)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.servizioAvviato))
                .setLargeIcon(icona)
                .setAutoCancel(true);

            // setColor only exists from Lollipop onwards, so older devices get the notification
            // without an accent color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                builder.setColor(ContextCompat.getColor(context, android.R.color.holo_blue_light));
            }
            Notification notification = builder.build();
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A later notify with id 99999 replaces this notification instead of adding a second
            // one.
            notificationManager.notify(99999, notification);
        }
        // The toast is shown on both version branches, independently of the notification.
        if (impostazioni.getBoolean("SERVIZIO", false))
        {
            new toastPersonalizzato(context).execute(context.getString(R.string.servizioAvviato), "BOTTOM");
        }
    }
}
}
