/*
 * Posts a notification about an incoming caller from a record of named fields. visualizza picks
 * the name, company, sector and structure out of the record by field name. It then builds a
 * Notification, with a channel on Android O and later, and derives an id from the caller number.
 * Finally it adds a tap action that opens the detail screen, plus call-back and SMS actions. That
 * id also serves as the request code of every PendingIntent, so a later caller whose number ends
 * in the same digits updates the earlier notification.
 */
package local.bellasoft.chiseildap3;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class mostraNotifica {

    /**
     * A new builder is created on every visualizza call.
     */
    private Notification.Builder noti;

    public Context mContext;

    String mobile ="ND";
    String fisso="ND";
    String nominativo="ND";
    String societa="ND";
    String settore="ND";
    String struttura="ND";
    String messaggioCompleto="ND";
    /**
     * Overwritten by every visualizza call before notify.
     */
    Integer id_notifica=999999;

    public mostraNotifica(Context context) {
        mContext = context;
    }

    public void visualizza(listaCampiUtente registro, String numero_chiamante) {
        // Estraggo i valori dei campi da mostrare
        for (int contatore=0;contatore<=registro.numeroCampi()-1;contatore++) {
            // Matching on the upper-cased name accepts Italian and English labels in any case,
            // such as "Company" or "SOCIETA". If a name appears twice, the later field wins, and
            // only the first value of each field is read.
            singoloCampoUtente campo = registro.getSingoloCampo(contatore);
            if (campo.getNomeCampo().toUpperCase().equals("MOBILE")) {mobile=campo.getValoreCampo1();}
            if (campo.getNomeCampo().toUpperCase().equals("FISSO")) {fisso=campo.getValoreCampo1();}
            if (campo.getNomeCampo().toUpperCase().equals("NOME") || campo.getNomeCampo().toUpperCase().equals("NAME")) {nominativo=campo.getValoreCampo1();}
            if (campo.getNomeCampo().toUpperCase().equals("SOCIETA") || campo.getNomeCampo().toUpperCase().equals("COMPANY")) {societa=campo.getValoreCampo1();}
            if (campo.getNomeCampo().toUpperCase().equals("STRUTTURA") || campo.getNomeCampo().toUpperCase().equals("STRUCTURE")) {struttura=campo.getValoreCampo1();}
            if (campo.getNomeCampo().toUpperCase().equals("SETTORE") || campo.getNomeCampo().toUpperCase().equals("SECTOR")) {settore=campo.getValoreCampo1();}
        }

        messaggioCompleto=nominativo;
        noti = new Notification.Builder(mContext);
        noti.setContentTitle(nominativo);
        // setColor exists only from Lollipop on, hence the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            noti.setColor(ContextCompat.getColor(mContext, android.R.color.holo_blue_light));
        }
        // From Android O a notification needs a channel to be shown; creating one again with the
        // same id on each call is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Crea il canale di notifiche
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("ChiSeiLDAP_NOTIFICHE", mContext.getString(R.string.canaleNotifiche), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(mContext.getString(R.string.canaleNotificheDescrizione));
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{300, 100, 100});
            notificationManager.createNotificationChannel(notificationChannel);
            noti.setChannelId("ChiSeiLDAP_NOTIFICHE");
        }
        // Aggiungo l'icona
        Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.chiseildap);
        noti.setLargeIcon(icon);
        noti.setSmallIcon(R.drawable.call_info);
        // With auto-cancel off, the notification stays after the user taps it.
        noti.setAutoCancel(false);
        noti.build();

        if (mobile.equals("ND")){mobile=fisso;}

        // The id is the number's last five characters as an integer, so "+390612345678" gives
        // 45678. Shorter numbers, non-digits in those places, "00000000" and null all fall back to
        // 9999, and null becomes "00000000" so the string calls below have a value.
        if ((numero_chiamante!=null) && !numero_chiamante.equals("00000000")) {
            try {
                id_notifica = Integer.parseInt(numero_chiamante.substring(numero_chiamante.length() - 5, numero_chiamante.length()));
            }
            catch (Exception e) {id_notifica=9999;}

        }
            else {if (numero_chiamante!=null) {id_notifica=9999;}
            else {id_notifica=9999; numero_chiamante="00000000";}
        }

        // Test se si tratta di notifica di multinumero
        if (!nominativo.equals(mContext.getString(R.string.nonPresente)) && !nominativo.equals(mContext.getString(R.string.multiNominativi))) {
            // The detail screen is offered only for a single identified person; for the "not
            // present" or "multiple names" text no content intent is set.
            Intent intent = new Intent(mContext, activityVisualizzaSingolo.class);
            intent.putExtra("listaCampi", registro);
            // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent with the same request
            // code take this record as its extras.
            PendingIntent pIntent = PendingIntent.getActivity(mContext, id_notifica, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            noti.setContentIntent(pIntent);
        }

        // Collapses a doubled prefix, so "+39+390612345" becomes "+390612345".
        noti.setContentText(numero_chiamante.replace("+39+39","+39"));
        messaggioCompleto=numero_chiamante.replace("+39+39","+39");
        // The body is the number, then company, sector and upper-cased structure, each only when
        // found, then the time.
        if (!societa.equals("ND")){messaggioCompleto=messaggioCompleto+"\n"+societa;}
        if (!settore.equals("ND")){messaggioCompleto=messaggioCompleto+"\n"+settore;}
        if (!struttura.equals("ND")){messaggioCompleto=messaggioCompleto+"\n"+struttura.toUpperCase();}

        // Aggiungo l'orario esatto della chiamata
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm - dd/MM/yyyy");
        // Hour and minute, then day/month/year, are taken from the device clock when posting.
        String orario_esatto = sdf.format(Calendar.getInstance().getTime());
        messaggioCompleto=messaggioCompleto+"\n"+orario_esatto;

        noti.setStyle(new Notification.BigTextStyle().bigText(messaggioCompleto));
        String uri = "tel:" + numero_chiamante.trim() ;
        // ACTION_DIAL opens the dialer with the number filled in but does not call. The SMS action
        // reuses the request code, yet differs in action and data, so it stays a separate
        // PendingIntent.
        Intent ic = new Intent(Intent.ACTION_DIAL);
        ic.setData(Uri.parse(uri));
        PendingIntent contentIntentcall = PendingIntent.getActivity(mContext, id_notifica, ic, 0);
        noti.addAction(android.R.drawable.sym_action_call,mContext.getString(R.string.richiama), contentIntentcall);
        Intent sendIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("smsto:"+numero_chiamante.trim()));
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, id_notifica,sendIntent, 0);
        noti.addAction(android.R.drawable.sym_action_chat,mContext.getString(R.string.messaggio), contentIntent);
        NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifying with an id already in use replaces that notification.
        notificationManager.notify(id_notifica, noti.build());
    }
}
