/*
 * Drives the settings screen through the main screen's menu and checks what it writes to the
 * shared preferences read back through strumentiProva. Switches and spinners are saved as they
 * change and shown again on reopening. The Fatto button validates and stores the server fields,
 * and the LDAP test reports against a live in-memory directory and against a closed port. Cache
 * deletion empties the contacts database, and the popup test shows either a dialog or the
 * activityPopup screen depending on the experimental switch.
 */
package local.bellasoft.chiseildap3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * The settings screen, opened from the main screen's impostazioni menu item.
 */
@RunWith(RobolectricTestRunner.class)
public class activityImpostazioniTest {

    private activityMainChiSeiLDAP main;

    @Before
    public void avvia() {
        // true starts the telephony variant, whose toolbar menu has the impostazioni item that
        // apri taps.
        main = strumentiProva.avviaApp(true);
    }

    private activityImpostazioni apri() {
        // The menu tap only records an Intent; the settings activity is built from that Intent so
        // it gets the extras the main screen sent.
        shadowOf(main).clickMenuItem(R.id.impostazioni);
        return Robolectric.buildActivity(activityImpostazioni.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private void scrivi(activityImpostazioni impostazioni, int id, String testo) {
        ((EditText) impostazioni.findViewById(id)).setText(testo);
    }

    @Test
    public void ogniSceltaSiSalvaSubitoESiRivedeRiaprendo() {
        activityImpostazioni impostazioni = apri();
        ((Switch) impostazioni.findViewById(R.id.datiCache)).setChecked(false);
        ((Switch) impostazioni.findViewById(R.id.setPopupSperimentale)).setChecked(true);
        ((Spinner) impostazioni.findViewById(R.id.listaTempiPopup)).setSelection(1);
        ((Spinner) impostazioni.findViewById(R.id.listaPosizioneServizio)).setSelection(0);
        // Spinner selections reach their listeners through the main looper, so it is drained
        // before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(strumentiProva.impostazioni().getBoolean("CACHE", true));
        assertTrue(strumentiProva.impostazioni().getBoolean("POPUPEXP", false));
        // Spinner position 1 is stored as the string 10000 and position 0 of the position list as
        // TOP: the preference keeps the value, not the index.
        assertEquals("10000", strumentiProva.impostazioni().getString("TEMPOPOPUP", ""));
        assertEquals("TOP", strumentiProva.impostazioni().getString("POSIZIONESERVIZIO", ""));

        // A second screen built from a new Intent shows the same choices, so they are read back
        // from the preferences and not from the first screen's views.
        impostazioni = apri();
        assertFalse(((Switch) impostazioni.findViewById(R.id.datiCache)).isChecked());
        assertTrue(((Switch) impostazioni.findViewById(R.id.setPopupSperimentale)).isChecked());
        assertEquals(1, ((Spinner) impostazioni.findViewById(R.id.listaTempiPopup)).getSelectedItemPosition());
        assertEquals(0, ((Spinner) impostazioni.findViewById(R.id.listaPosizioneServizio)).getSelectedItemPosition());
        // The server field still shows the first-run default, since this test never edits it.
        assertEquals("10.10.10.10", ((EditText) impostazioni.findViewById(R.id.serverLDAP)).getText().toString());
    }

    @Test
    public void fattoSalvaIlServerOChiedeIndirizzoEPorta() {
        activityImpostazioni impostazioni = apri();
        // An empty address is refused with the inserisciIpPorta message, and the stored address
        // keeps its default.
        scrivi(impostazioni, R.id.serverLDAP, "");
        impostazioni.findViewById(R.id.buttonFatto).performClick();
        assertEquals(impostazioni.getString(R.string.inserisciIpPorta), strumentiProva.messaggioPopup());
        assertEquals("10.10.10.10", strumentiProva.impostazioni().getString("IPLDAP", ""));

        scrivi(impostazioni, R.id.serverLDAP, "127.0.0.1");
        // A port that is not a number is stored as 389, the standard LDAP port, and does not block
        // saving.
        scrivi(impostazioni, R.id.portaLDAP, "porta");
        scrivi(impostazioni, R.id.directoryLDAP, "o=azienda");
        impostazioni.findViewById(R.id.buttonFatto).performClick();
        assertEquals("127.0.0.1", strumentiProva.impostazioni().getString("IPLDAP", ""));
        assertEquals(389, strumentiProva.impostazioni().getInt("PORTALDAP", 0));
        assertEquals("o=azienda", strumentiProva.impostazioni().getString("DIRECTORYLDAP", ""));
        // A valid save restarts the main screen and finishes the settings screen.
        assertEquals(activityMainChiSeiLDAP.class.getName(), shadowOf(impostazioni).getNextStartedActivity().getComponent().getClassName());
        assertTrue(impostazioni.isFinishing());
    }

    @Test
    public void testLDAPDiceSeIlServerRisponde() throws Exception {
        InMemoryDirectoryServer server = strumentiProva.avviaDirectory();
        activityImpostazioni impostazioni = apri();
        // Only the port of the in-memory server is typed in; the reply arrives asynchronously, so
        // the test waits for the serverOK popup.
        scrivi(impostazioni, R.id.portaLDAP, Integer.toString(server.getListenPort()));
        impostazioni.findViewById(R.id.buttonTestLDAP).performClick();
        strumentiProva.aspetta(() -> strumentiProva.messaggioPopup().equals(impostazioni.getString(R.string.serverOK)));
        server.shutDown(true);

        // The server is already shut down, and portaChiusa gives a port where nothing listens,
        // which must produce the serverNRCommenti message.
        scrivi(impostazioni, R.id.portaLDAP, Integer.toString(strumentiProva.portaChiusa()));
        impostazioni.findViewById(R.id.buttonTestLDAP).performClick();
        strumentiProva.aspetta(() -> strumentiProva.messaggioPopup().equals(impostazioni.getString(R.string.serverNRCommenti)));
    }

    @Test
    public void cancellaCacheSvuotaIlDatabase() {
        databaseContattiLDAP database = new databaseContattiLDAP(RuntimeEnvironment.getApplication());
        listaCampiUtente utente = new listaCampiUtente(new ArrayList<>());
        // One record holding only a MATRICOLA field is written straight into the database before
        // the screen opens.
        utente.addCampo(0, new singoloCampoUtente(0, "MATRICOLA", "rossim", "", ""));
        database.inserisciUtente(utente);
        activityImpostazioni impostazioni = apri();
        impostazioni.findViewById(R.id.buttonCancelCache).performClick();
        assertEquals(impostazioni.getString(R.string.cacheCancellata), strumentiProva.messaggioPopup());
        assertEquals(0, database.visualizzaRecords().size());
        database.close();
    }

    @Test
    public void testPopupMostraLEsempioNeiDueTipiDiPopup() {
        activityImpostazioni impostazioni = apri();
        // With the experimental switch as fresh settings leave it, the button shows a dialog
        // filled with the testNome and testNumero sample strings.
        impostazioni.findViewById(R.id.buttonTestPopup).performClick();
        strumentiProva.aspetta(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(impostazioni.getString(R.string.testNome), ((TextView) dialog.findViewById(R.id.testoNome)).getText().toString());
        assertEquals(impostazioni.getString(R.string.testNumero), ((TextView) dialog.findViewById(R.id.numeroTelefono)).getText().toString());

        ((Switch) impostazioni.findViewById(R.id.setPopupSperimentale)).setChecked(true);
        // Once the switch is on, the same button starts activityPopup, which is built from the
        // recorded Intent, and the looper is drained before its sample company and role are read.
        impostazioni.findViewById(R.id.buttonTestPopup).performClick();
        Intent aperta = shadowOf(impostazioni).getNextStartedActivity();
        activityPopup popup = Robolectric.buildActivity(activityPopup.class, aperta).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(impostazioni.getString(R.string.testNumero), ((TextView) popup.findViewById(R.id.numeroTelefono)).getText().toString());
        assertEquals(impostazioni.getString(R.string.testAzienda), ((TextView) popup.findViewById(R.id.testoAziendaMulti)).getText().toString());
        assertEquals(impostazioni.getString(R.string.testFunzione), ((TextView) popup.findViewById(R.id.testoFunzione)).getText().toString());
    }
}
