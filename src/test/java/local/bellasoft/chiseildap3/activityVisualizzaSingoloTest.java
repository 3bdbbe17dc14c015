/*
 * Opens a contact's detail through a real search against an in-memory directory that is started
 * before each test and shut down after it. It checks the detail rows' values, their dial and mail
 * taps, and the button that hands the contact to the system's insert-contact screen. That button
 * is absent when the contact's number is already in the phone's contacts, and it is absent for the
 * bianchig record as well.
 */
package local.bellasoft.chiseildap3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The contact detail opened by a search: its rows, dialling and mailing, and add to contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class activityVisualizzaSingoloTest {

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

    private activityVisualizzaSingolo apri(String matricola) {
        // Searches with filter position 2 for the given value, and builds the detail from the
        // Intent the search records.
        strumentiProva.cerca(main, 2, matricola);
        return Robolectric.buildActivity(activityVisualizzaSingolo.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void righeChiamanoScrivonoEAggiungonoInRubrica() {
        activityVisualizzaSingolo singolo = apri("rossim");
        assertEquals(singolo.getString(R.string.infoContatto), singolo.testoRicerca.getText().toString());
        ListView lista = (ListView) singolo.findViewById(R.id.listaRisultatiRicercaLDAP);
        // header, poi MATRICOLA, NOME, EMAIL, FISSO, MOBILE...
        assertEquals("Rossi Mario", ((TextView) lista.getAdapter().getView(2, null, lista).findViewById(R.id.valoreCampo)).getText().toString());

        // Position 4 is FISSO, whose hint makes a tap dial; position 3 is EMAIL, whose tap opens a
        // mail.
        lista.getAdapter().getView(4, null, lista).performClick();
        Intent chiama = shadowOf(singolo).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, chiama.getAction());
        assertEquals("tel:+390612345678", chiama.getDataString());
        lista.getAdapter().getView(3, null, lista).performClick();
        assertEquals("mailto:mario.rossi@azienda.it", shadowOf(singolo).getNextStartedActivity().getDataString());

        // The insert Intent carries the mobile as PHONE and the fixed number as SECONDARY_PHONE,
        // and the name as Mario Rossi, while the list shows Rossi Mario.
        singolo.bottoneAggiungi.performClick();
        Intent aggiungi = shadowOf(singolo).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, aggiungi.getAction());
        assertEquals("Mario Rossi", aggiungi.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+393331234567", aggiungi.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("+390612345678", aggiungi.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));
        assertEquals("mario.rossi@azienda.it", aggiungi.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("Azienda Spa", aggiungi.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
    }

    @Test
    public void numeroGiaInRubricaOContattoSenzaNumeriNonAggiungono() {
        // The test contacts now hold the mobile number, so the detail for rossim has no add
        // button.
        strumentiProva.rubricaDiProva.installa("+393331234567");
        assertNull(apri("rossim").findViewById(R.id.bottoneAggiungi));
        assertNull(apri("bianchig").findViewById(R.id.bottoneAggiungi));
    }
}
