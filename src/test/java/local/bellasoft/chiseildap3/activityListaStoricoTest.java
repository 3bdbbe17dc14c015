/*
 * Fills the history through two real searches against the in-memory directory, then checks the
 * history list: its order, opening a record and coming back with Back, deleting one record by long
 * press, and clearing all of them with the delete button. Row 0 of the list is a header text, so
 * contacts start at row 1, with the latest search first.
 */
package local.bellasoft.chiseildap3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The history that the main screen's Storico button opens, with records that searches stored.
 */
@RunWith(RobolectricTestRunner.class)
public class activityListaStoricoTest {

    /**
     * The Storico button only records an Intent; the history is built from it so it receives the
     * extras the main screen sent.
     */
    private activityListaStorico apriStorico(activityMainChiSeiLDAP main) {
        main.findViewById(R.id.tastoStorico).performClick();
        return Robolectric.buildActivity(activityListaStorico.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private String testo(ListView lista, int posizione, int id) {
        // Asks the adapter for a new view at the position rather than reading the on-screen
        // children.
        return ((TextView) lista.getAdapter().getView(posizione, null, lista).findViewById(id)).getText().toString();
    }

    @Test
    public void storicoApreEliminaUnaVoceESvuota() throws Exception {
        activityMainChiSeiLDAP main = strumentiProva.avviaApp(true);
        InMemoryDirectoryServer server = strumentiProva.avviaDirectory();
        // Each search stores its contact, leaving two records in the cache.
        strumentiProva.cerca(main, 2, "rossim");
        strumentiProva.cerca(main, 2, "bianchig");
        server.shutDown(true);
        // Drains the Intents the searches recorded, so the next Intent read from main is the
        // history's.
        while (shadowOf(main).getNextStartedActivity() != null) { }

        activityListaStorico storico = apriStorico(main);
        ListView lista = (ListView) storico.findViewById(R.id.listaRisultatiStorico);
        assertEquals(storico.getString(R.string.infoStorico), testo(lista, 0, R.id.testoRicerca));
        // Bianchi Giulia, searched second, is listed first.
        assertEquals("Bianchi Giulia", testo(lista, 1, R.id.nomeMulti));
        assertEquals("Rossi Mario", testo(lista, 2, R.id.nomeMulti));

        // tocco: dettaglio, e Back torna allo storico
        lista.getAdapter().getView(2, null, lista).performClick();
        activityVisualizzaSingolo singolo = Robolectric.buildActivity(activityVisualizzaSingolo.class,
                shadowOf(storico).getNextStartedActivity()).setup().get();
        // Back from a detail opened from the history restarts activityListaStorico with nRecords 2
        // instead of returning to the search.
        singolo.onBackPressed();
        Intent indietro = shadowOf(singolo).getNextStartedActivity();
        assertEquals(activityListaStorico.class.getName(), indietro.getComponent().getClassName());
        assertEquals(2, indietro.getIntExtra("nRecords", 0));

        // pressione lunga: eliminaVoce cancella il record per _id; sull'header non cancella nulla
        shadowOf(Looper.getMainLooper()).idle();
        // The header row carries no _id, so choosing the first menu item there leaves both
        // records.
        lista.getChildAt(0).performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals(2, strumentiProva.contattiInCache());
        // On row 1 the first item deletes Bianchi Giulia by the _id tag the history adapter sets,
        // shows the name followed by cancellato, and the list refreshes so Rossi Mario moves up to
        // row 1.
        lista.getChildAt(1).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu).clickOnItem(0);
        assertEquals("Bianchi Giulia\n" + storico.getString(R.string.cancellato), strumentiProva.messaggioPopup());
        assertEquals(1, strumentiProva.contattiInCache());
        assertEquals("Rossi Mario", testo(lista, 1, R.id.nomeMulti));

        // bottoneCancella empties the whole cache, and a reopened history shows
        // nessunRecordStorico in its header row.
        storico.findViewById(R.id.bottoneCancella).performClick();
        assertEquals(storico.getString(R.string.cacheCancellata), strumentiProva.messaggioPopup());
        assertEquals(0, strumentiProva.contattiInCache());

        storico = apriStorico(main);
        lista = (ListView) storico.findViewById(R.id.listaRisultatiStorico);
        assertEquals(storico.getString(R.string.nessunRecordStorico), testo(lista, 0, R.id.testoRicerca));
    }
}
