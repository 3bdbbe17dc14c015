/*
 * Runs searches from the main screen through strumentiProva.cerca against the in-memory directory.
 * It checks which screen opens, what that screen carries and what the local cache holds
 * afterwards. One match opens activityVisualizzaSingolo with the fields under "listaCampi", while
 * several open activityVisualizzaMulti with "listaUtenti" and "n_utenti". No match, short text or
 * an unreachable server ends in an AlertDialog read through messaggioPopup. Each test starts the
 * app and the directory anew.
 */
package local.bellasoft.chiseildap3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Searches typed on the main screen against a directory on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class ricercaLDAPTest {

    private InMemoryDirectoryServer server;
    private activityMainChiSeiLDAP main;

    @Before
    public void avvia() throws Exception {
        main = strumentiProva.avviaApp(true);
        server = strumentiProva.avviaDirectory();
    }

    @After
    public void ferma() {
        server.shutDown(true);
    }

    /**
     * Returns the first value of the first field whose name matches regardless of case, or null
     * when no field does.
     */
    private String valore(listaCampiUtente utente, String nome) {
        for (int i = 0; i < utente.numeroCampi(); i++) {
            if (utente.getSingoloCampo(i).getNomeCampo().equalsIgnoreCase(nome)) {
                return utente.getSingoloCampo(i).getValoreCampo1();
            }
        }
        return null;
    }

    @Test
    public void ogniFiltroApreIlSuoUnicoContattoEMemorizzaloUnaVolta() {
        // posizione in lista_filtri, testo, matricola attesa
        String[][] casi = {{"0", "Bianchi", "bianchig"}, {"1", "Mario", "rossim"}, {"2", "rossil", "rossil"},
                {"3", "0612345678", "rossim"}, {"4", "3339876543", "rossil"}, {"5", "Verdi Anna", "verdia"}};
        for (String[] caso : casi) {
            strumentiProva.cerca(main, Integer.parseInt(caso[0]), caso[1]);
            Intent aperta = shadowOf(main).getNextStartedActivity();
            assertEquals(caso[1], activityVisualizzaSingolo.class.getName(), aperta.getComponent().getClassName());
            listaCampiUtente utente = (listaCampiUtente) aperta.getSerializableExtra("listaCampi");
            assertEquals(caso[1], caso[2], valore(utente, "MATRICOLA"));
            // Only the case-insensitive name filter and the fixed-number filter find this contact,
            // so its other fields are checked only on those cases.
            if (caso[2].equals("rossim")) {
                assertEquals("Rossi Mario", valore(utente, "NOME"));
                assertEquals("+390612345678", valore(utente, "FISSO"));
                assertEquals("+393331234567", valore(utente, "MOBILE"));
                assertEquals("Commerciale", valore(utente, "STRUTTURA"));
            }
        }
        // rossim trovato due volte, rossil due volte: una riga ciascuno
        assertEquals(4, strumentiProva.contattiInCache());
    }

    @Test
    public void piuContattiApronoLaListaETuttiScartatiNessuno() {
        // With CACHE off the results are not stored, so the count below stays 0.
        strumentiProva.impostazioni().edit().putBoolean("CACHE", false).commit();
        strumentiProva.cerca(main, 0, "Rossi");
        Intent aperta = shadowOf(main).getNextStartedActivity();
        assertEquals(activityVisualizzaMulti.class.getName(), aperta.getComponent().getClassName());
        // rossiesterno ha una matricola di nove caratteri o più: scartato
        assertEquals(2, aperta.getIntExtra("n_utenti", 0));
        assertEquals(0, strumentiProva.contattiInCache());

        activityVisualizzaMulti multi = Robolectric.buildActivity(activityVisualizzaMulti.class, aperta).setup().get();
        ListView lista = (ListView) multi.findViewById(R.id.listaRisultatiRicercaLDAP);
        // header, due contatti, footer
        assertEquals(4, lista.getCount());
        ArrayList<listaCampiUtente> utenti = (ArrayList<listaCampiUtente>) aperta.getSerializableExtra("listaUtenti");
        // Position 0 is the header, so position 2 is the second contact and must open
        // utenti.get(1).
        lista.getAdapter().getView(2, null, lista).performClick();
        Intent singolo = shadowOf(multi).getNextStartedActivity();
        assertEquals(activityVisualizzaSingolo.class.getName(), singolo.getComponent().getClassName());
        assertEquals(valore(utenti.get(1), "MATRICOLA"), valore((listaCampiUtente) singolo.getSerializableExtra("listaCampi"), "MATRICOLA"));

        // nerip non ha mail ne' numeri: scartato anche lui
        strumentiProva.cerca(main, 0, "Neri");
        assertEquals(main.getString(R.string.nessunContatto), strumentiProva.messaggioPopup());
        // Filter position 1 with a name that matches nobody gives the same no-contact popup.
        strumentiProva.cerca(main, 1, "Nessuno");
        assertEquals(main.getString(R.string.nessunContatto), strumentiProva.messaggioPopup());
    }

    @Test
    public void testoCortoEServerSpentoDannoIlLoroPopup() throws Exception {
        // Two letters are rejected before any search.
        strumentiProva.cerca(main, 0, "Ro");
        assertEquals(main.getString(R.string.noCampoVuoto), strumentiProva.messaggioPopup());

        // una ricerca fallita (base DN sbagliata) chiude comunque la connessione
        strumentiProva.impostazioni().edit().putString("DIRECTORYLDAP", "o=altra").commit();
        strumentiProva.cerca(main, 0, "Rossi");
        assertEquals(main.getString(R.string.serverNR), strumentiProva.messaggioPopup());
        // The connection thread's name contains host and port, so when no thread carries it any
        // longer the connection has been closed.
        String connessione = "127.0.0.1:" + server.getListenPort();
        strumentiProva.aspetta(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().contains(connessione)));

        // The port comes from portaChiusa, so the connection is refused; no screen opens and
        // nothing reaches the cache.
        strumentiProva.puntaA(strumentiProva.portaChiusa());
        strumentiProva.cerca(main, 0, "Rossi");
        assertEquals(main.getString(R.string.serverNR), strumentiProva.messaggioPopup());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(0, strumentiProva.contattiInCache());
    }
}
