/*
 * Drives servizioControlloChiamate with the phone-state and outgoing-call broadcasts a device
 * sends, against the in-memory directory that strumentiProva starts. It then checks what the user
 * sees: the popup dialog or popup activity, the toasts, and the notification left after the call.
 * Each call is a RINGING broadcast followed by an IDLE one, both sent through stato, which idles
 * the main looper so receivers run before the assertions. The lookup answers on worker threads, so
 * popupDi and attendiToast poll through strumentiProva.aspetta. Settings written with commit()
 * apply from the next broadcast on.
 */
package local.bellasoft.chiseildap3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.TextView;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Calls while servizioControlloChiamate runs, with the broadcasts Android sends.
 */
@RunWith(RobolectricTestRunner.class)
public class intercettaChiamateTest {

    /**
     * Every broadcast is sent through this application, and its shadow records started services,
     * started activities and shown toasts.
     */
    private Application app = RuntimeEnvironment.getApplication();
    private InMemoryDirectoryServer server;
    /**
     * Built from the service intent recorded while the launcher activity started; only create()
     * runs here, and destroy() runs in ferma.
     */
    private ServiceController<servizioControlloChiamate> servizio;

    @Before
    public void avvia() throws Exception {
        // avviaApp must run first, since the service intent read two lines below is the one
        // recorded during that launch.
        strumentiProva.avviaApp(true);
        server = strumentiProva.avviaDirectory();
        servizio = Robolectric.buildService(servizioControlloChiamate.class, shadowOf(app).getNextStartedService()).create();
        // An IDLE before each test puts the call receiver in the same no-call state it has after a
        // finished call.
        fine("0600000000");
    }

    @After
    public void ferma() {
        // Ends any call a failed test left ringing before the service is destroyed and the
        // directory stopped.
        fine("0600000000");
        servizio.destroy();
        server.shutDown(true);
    }

    /**
     * Puts the number under "incoming_number", and a null number gives a call with no number;
     * idling the main looper delivers the broadcast before this returns.
     */
    private void stato(String stato, String numero) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, stato).putExtra("incoming_number", numero));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The end of a call: Android sends IDLE with the call's number. */
    private void fine(String numero) {
        stato(TelephonyManager.EXTRA_STATE_IDLE, numero);
    }

    /**
     * Matching on the name field means an earlier dialog for another caller cannot satisfy the
     * wait; after aspetta's 20 seconds the test fails.
     */
    private Dialog popupDi(String nome) {
        strumentiProva.aspetta(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.testoNome)).getText().toString().equals(nome));
        return ShadowDialog.getLatestDialog();
    }

    private String testo(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Compares the resource text with the text Robolectric recorded for the latest toast, polling
     * because the toast follows the lookup.
     */
    private void attendiToast(int messaggio) {
        strumentiProva.aspetta(() -> app.getString(messaggio).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Reads each toast's text from the toastSemplice view inside its layout, so it covers every
     * toast shown so far, not only the latest.
     */
    private java.util.List<String> toastMostrati() {
        java.util.List<String> testi = new java.util.ArrayList<>();
        for (android.widget.Toast toast : shadowOf(app).getShownToasts()) {
            testi.add(((TextView) toast.getView().findViewById(R.id.toastSemplice)).getText().toString());
        }
        return testi;
    }

    private Notification notifica(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void chiamataDaNumeroNotoMostraPopupNotificaEPoiRispondeDallaCache() {
        // A known number in international form: the popup must show the contact, and the searching
        // toast must already have been shown.
        stato(TelephonyManager.EXTRA_STATE_RINGING, "+390612345678");
        Dialog popup = popupDi("Rossi Mario");
        assertTrue(toastMostrati().contains(app.getString(R.string.ricercaInCorso)));
        assertEquals("Azienda Spa", testo(popup, R.id.testoAziendaMulti));
        assertEquals("Vendite", testo(popup, R.id.testoFunzione));
        assertEquals("+390612345678", testo(popup, R.id.numeroTelefono));
        // The dialog's window is anchored to the top of the screen.
        assertEquals(Gravity.TOP, popup.getWindow().getAttributes().gravity);

        // Ending the call closes the popup and leaves a notification whose id, 45678, is the last
        // five digits of the number.
        fine("+390612345678");
        assertFalse(popup.isShowing());
        Notification chiamata = notifica(45678);
        assertEquals("Rossi Mario", chiamata.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("+390612345678", chiamata.extras.getString(Notification.EXTRA_TEXT));
        // The big text lists number, company, function and structure on separate lines, with the
        // structure upper-cased here.
        assertTrue(chiamata.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString().startsWith("+390612345678\nAzienda Spa\nVendite\nCOMMERCIALE\n"));
        assertEquals(app.getString(R.string.richiama), chiamata.actions[0].title);
        // The first action calls the number back through a tel: URI.
        assertEquals("tel:+390612345678", shadowOf(chiamata.actions[0].actionIntent).getSavedIntent().getDataString());
        assertEquals(app.getString(R.string.messaggio), chiamata.actions[1].title);
        // Tapping the notification opens the detail screen, built from the saved content intent,
        // with the contact-info heading.
        activityVisualizzaSingolo dettaglio = Robolectric.buildActivity(activityVisualizzaSingolo.class,
                shadowOf(chiamata.contentIntent).getSavedIntent()).setup().get();
        assertEquals(app.getString(R.string.infoContatto), dettaglio.testoRicerca.getText().toString());
        databaseContattiLDAP database = new databaseContattiLDAP(app);
        // The cache finds the contact by its national form, although the number arrived with the
        // +39 prefix.
        assertEquals(1, database.cercaFissoMobile("0612345678").size());
        database.close();

        // senza directory: risponde la cache; la X chiude il popup anche senza timer ("0000")
        server.shutDown(true);
        stato(TelephonyManager.EXTRA_STATE_RINGING, "+390612345678");
        popup = popupDi("Rossi Mario");
        popup.findViewById(R.id.close_popup_button).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void popupSperimentaleSiChiudeAFineChiamataConLaXEAlTempo() {
        // With POPUPEXP the service starts activityPopup instead of a dialog; the test builds that
        // activity from the recorded intent.
        strumentiProva.impostazioni().edit().putBoolean("POPUPEXP", true).commit();
        stato(TelephonyManager.EXTRA_STATE_RINGING, "0612345678");
        strumentiProva.aspetta(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent aperta = shadowOf(app).getNextStartedActivity();
        activityPopup popup = Robolectric.buildActivity(activityPopup.class, aperta).setup().get();
        assertEquals("Rossi Mario", ((TextView) popup.findViewById(R.id.testoNome)).getText().toString());
        assertEquals("0612345678", ((TextView) popup.findViewById(R.id.numeroTelefono)).getText().toString());
        assertEquals("Azienda Spa", ((TextView) popup.findViewById(R.id.testoAziendaMulti)).getText().toString());
        // An IDLE closes the popup activity already open.
        fine("0612345678");
        assertTrue(popup.isFinishing());

        // A second instance from the same intent closes with its X button.
        popup = Robolectric.buildActivity(activityPopup.class, aperta).setup().get();
        popup.findViewById(R.id.close_popup_button).performClick();
        assertTrue(popup.isFinishing());

        // With the fifth entry of "valori" set to 5000 and the looper advanced six seconds, the
        // popup closes with no call end and no click.
        String[] valori = aperta.getStringArrayExtra("valori");
        valori[4] = "5000";
        popup = Robolectric.buildActivity(activityPopup.class, new Intent(aperta).putExtra("valori", valori)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void numeriAssentiMultipliInRubricaNascostiEInUscita() {
        // "TUTTE" makes an unknown number leave a notification as well; 99999 is the last five
        // digits of that number.
        strumentiProva.impostazioni().edit().putString("TIPONOTIFICHE", "TUTTE").commit();
        stato(TelephonyManager.EXTRA_STATE_RINGING, "0699999999");
        attendiToast(R.string.nonPresente);
        fine("0699999999");
        assertEquals(app.getString(R.string.nonPresente), notifica(99999).extras.getString(Notification.EXTRA_TITLE));

        // A number matching more than one contact gives the multiple-names toast.
        stato(TelephonyManager.EXTRA_STATE_RINGING, "0611111111");
        attendiToast(R.string.multiNominativi);
        fine("0611111111");

        // A missing number, sent in two RINGING broadcasts, gives the hidden-number toast.
        stato(TelephonyManager.EXTRA_STATE_RINGING, null);
        stato(TelephonyManager.EXTRA_STATE_RINGING, null);
        attendiToast(R.string.numeroNascosto);
        fine(null);

        // With INUSCITA unset, an outgoing call only shows the no-outgoing toast; once it is true,
        // the same call shows the popup.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "0612345678"));
        attendiToast(R.string.noInUscita);
        fine("0612345678");
        strumentiProva.impostazioni().edit().putBoolean("INUSCITA", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "0612345678"));
        popupDi("Rossi Mario");
        fine("0612345678");

        // Once the number is in the phone's contacts, the toast says so instead of reporting a
        // search result.
        strumentiProva.rubricaDiProva.installa("0611111111");
        stato(TelephonyManager.EXTRA_STATE_RINGING, "0611111111");
        attendiToast(R.string.giaInRubrica);
        fine("0611111111");
        strumentiProva.impostazioni().edit().putBoolean("SERVIZIO", false).commit();
        // Reset so that the count below covers only this call.
        ShadowToast.reset();
        stato(TelephonyManager.EXTRA_STATE_RINGING, "0611111111");
        assertEquals(0, ShadowToast.shownToastCount());
        fine("0611111111");
        // IN_ELENCO with the service back on makes a number already in the contacts be searched
        // again.
        strumentiProva.impostazioni().edit().putBoolean("IN_ELENCO", true).putBoolean("SERVIZIO", true).commit();
        stato(TelephonyManager.EXTRA_STATE_RINGING, "0611111111");
        attendiToast(R.string.multiNominativi);
    }
}
