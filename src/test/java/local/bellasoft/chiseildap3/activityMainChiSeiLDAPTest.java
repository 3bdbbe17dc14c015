/*
 * Covers the main screen on its first launch, in its drawer and toolbar menu on devices with and
 * without telephony, through the info screen's first and later openings, and with the button that
 * starts and stops servizioControlloChiamate. On the first launch it checks the default settings,
 * the service start and the info screen. Activities are built from the Intents the screen records,
 * and the main looper is drained wherever the screen updates after a service change.
 */
package local.bellasoft.chiseildap3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class activityMainChiSeiLDAPTest {

    @Test
    public void primoAvvioScriveLeImpostazioniAvviaIlServizioEApreInfo() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Telephony is declared before launch, and the package manager's launcher Intent is used
        // so the screen starts as the system would start it.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        Intent avvio = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activityMainChiSeiLDAP main = Robolectric.buildActivity(activityMainChiSeiLDAP.class, avvio).setup().get();

        // PRIMA stays true after the first launch; it is cleared by the info screen's OK button.
        assertTrue(strumentiProva.impostazioni().getBoolean("PRIMA", false));
        assertEquals("10.10.10.10", strumentiProva.impostazioni().getString("IPLDAP", ""));
        assertEquals("BOTTOM", strumentiProva.impostazioni().getString("POSIZIONESERVIZIO", ""));
        // On the first launch the service starts without any tap.
        assertEquals(servizioControlloChiamate.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent aperta;
        // Recorded Intents without a component are skipped until the explicit one that opens
        // activityInfo.
        do {
            aperta = shadowOf(main).getNextStartedActivity();
        } while (aperta.getComponent() == null);
        assertEquals(activityInfo.class.getName(), aperta.getComponent().getClassName());
        // The filter spinner offers six choices.
        assertEquals(6, ((Spinner) main.findViewById(R.id.listaFiltri)).getCount());
    }

    /** Taps drawer row n as a finger would, and returns the screen it opens. */
    private String toccaDrawer(activityMainChiSeiLDAP main, int n) {
        // Sends a down and an up event 10 ms apart, one pixel inside the row's top-left corner, so
        // the row gets a tap as a touch; getChildAt(n) matches adapter position n while no row is
        // scrolled away.
        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.navList);
        View riga = drawer.getChildAt(n);
        long ora = SystemClock.uptimeMillis();
        drawer.dispatchTouchEvent(MotionEvent.obtain(ora, ora, MotionEvent.ACTION_DOWN, riga.getLeft() + 1, riga.getTop() + 1, 0));
        drawer.dispatchTouchEvent(MotionEvent.obtain(ora, ora + 10, MotionEvent.ACTION_UP, riga.getLeft() + 1, riga.getTop() + 1, 0));
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void drawerEMenuSuTelefonoESenzaTelefonia() {
        activityMainChiSeiLDAP main = strumentiProva.avviaApp(true);
        // With telephony the drawer has the header plus two titles: row 1 opens the settings and
        // row 2 the info screen.
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.navList)).getAdapter().getItemCount());
        assertEquals(activityImpostazioni.class.getName(), toccaDrawer(main, 1));
        assertEquals(activityInfo.class.getName(), toccaDrawer(main, 2));
        assertTrue(((android.support.v7.widget.Toolbar) main.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.impostazioni) != null);

        main = strumentiProva.avviaApp(false);
        // Without telephony one title is left, so info moves to row 1, the toolbar loses
        // impostazioni but keeps about, and the service button reads servizioNonDisponibile.
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.navList)).getAdapter().getItemCount());
        assertEquals(activityInfo.class.getName(), toccaDrawer(main, 1));
        assertTrue(((android.support.v7.widget.Toolbar) main.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.impostazioni) == null);
        assertTrue(((android.support.v7.widget.Toolbar) main.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.about) != null);
        assertEquals(main.getString(R.string.servizioNonDisponibile), ((Button) main.findViewById(R.id.statoServizio)).getText().toString());

        main.findViewById(R.id.buttonInfoChiSei).performClick();
        assertEquals(main.getString(R.string.aboutGoogle), strumentiProva.messaggioPopup());
    }

    @Test
    public void infoChiudeLaPrimaVoltaEIndietroTornaAllaPrincipale() {
        activityMainChiSeiLDAP main = strumentiProva.avviaApp(true);
        shadowOf(main).clickMenuItem(R.id.about);
        activityInfo info = Robolectric.buildActivity(activityInfo.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The OK button clears PRIMA and closes the info screen.
        info.buttonOk.performClick();
        assertFalse(strumentiProva.impostazioni().getBoolean("PRIMA", true));
        assertTrue(info.isFinishing());

        shadowOf(main).clickMenuItem(R.id.about);
        info = Robolectric.buildActivity(activityInfo.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Once PRIMA is false the OK button is hidden, and Back restarts the main screen.
        assertEquals(View.GONE, info.buttonOk.getVisibility());
        info.onBackPressed();
        assertEquals(activityMainChiSeiLDAP.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tastoServizioFermaEAvviaIlServizio() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        activityMainChiSeiLDAP main = strumentiProva.avviaApp(true);
        // Drains the services started at launch, so the next one read is the one the button
        // starts.
        while (shadowOf(app).getNextStartedService() != null) { }
        Button stato = (Button) main.findViewById(R.id.statoServizio);
        assertEquals(main.getString(R.string.toccaPerAvviare), stato.getText().toString());

        stato.performClick();
        Intent avvio = shadowOf(app).getNextStartedService();
        assertEquals(servizioControlloChiamate.class.getName(), avvio.getComponent().getClassName());
        // Robolectric only records the started service, so it is created here from that Intent;
        // after the looper is drained the button shows servizioAvviato in GreenYellow.
        ServiceController<servizioControlloChiamate> servizio = Robolectric.buildService(servizioControlloChiamate.class, avvio).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.servizioAvviato), stato.getText().toString());
        assertEquals(main.getResources().getColor(R.color.GreenYellow), stato.getCurrentTextColor());

        ActivityManager.RunningServiceInfo attivo = new ActivityManager.RunningServiceInfo();
        attivo.service = new ComponentName(app, servizioControlloChiamate.class);
        // The service is listed as running before the tap, and the tap then stops it.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(attivo));
        stato.performClick();
        assertEquals(servizioControlloChiamate.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Destroying the service and draining the looper turns the button back to toccaPerAvviare
        // in Red.
        servizio.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.toccaPerAvviare), stato.getText().toString());
        assertEquals(main.getResources().getColor(R.color.Red), stato.getCurrentTextColor());
        // il toast passa per un AsyncTask: si attende il suo onPostExecute
        strumentiProva.aspetta(() -> main.getString(R.string.servizioInterrotto).equals(ShadowToast.getTextOfLatestToast()));

        // fermo, il servizio non riceve piu' le chiamate
        for (org.robolectric.shadows.ShadowApplication.Wrapper registrato : shadowOf(app).getRegisteredReceivers()) {
            // After the stop, no registered receiver is an intercettaChiamate.
            assertFalse(registrato.getBroadcastReceiver() instanceof intercettaChiamate);
        }
    }
}
