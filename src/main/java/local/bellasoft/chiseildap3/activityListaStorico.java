/*
 * Shows the stored history of contacts, received as the serialized "listaUtenti" list with its
 * count "nRecords", through adapterLDAPStorico under a header. With records present, a footer
 * button wipes the whole databaseContattiLDAP store and a long-press menu deletes one row by the
 * database id held in its view tag; after either deletion the list is reloaded from the database,
 * a new adapter is set and popupOK confirms. With zero records the header shows a no-records text
 * and adapterLDAPVertical is used instead. Back and Up start activityMainChiSeiLDAP with the saved
 * "filtro" and "valore", and the screen finishes whenever it pauses.
 */
package local.bellasoft.chiseildap3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class activityListaStorico extends AppCompatActivity {

    private Toolbar toolbar;
    private ListView view_risultati;
    private Button bottoneCancellaTutto;
    private String filtro, valore;
    public Context mContext = this;
    View fondo;
    /**
     * Replaced in onCreate by the list carried in the intent.
     */
    private ArrayList<listaCampiUtente> listaUtenti = new ArrayList<listaCampiUtente>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_storico);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // ***********************************************
        // *** ADATTATORE PERSONALIZZATO HEADER ***
        // ***********************************************
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent; it is added to the list before any adapter is set, which
        // older ListView versions require for header views.
        View headerView = inflater.inflate(R.layout.header_risultati_ricerca, null);

        // ***********************************************
        // *** LISTA ***
        // ***********************************************
        view_risultati = (ListView) findViewById(R.id.listaRisultatiStorico);

        //*** AGGIUNGO L'HEADER ***
        view_risultati.addHeaderView(headerView);

        // *** TESTO RISULTATI ***
        TextView testoRicerca = (TextView) headerView.findViewById(R.id.testoRicerca);

        // ***********************************************
        // *** RECUPERO I PARAMETRI ***
        // ***********************************************
        Intent serve = getIntent();
        Bundle dati = serve.getExtras();
        filtro = dati.getString("filtro");
        valore = dati.getString("valore");
        // The caller stores an Integer here; it is turned into text and parsed back below. A
        // missing "nRecords" extra makes get() return null and toString() throw.
        String nRecords = dati.get("nRecords").toString();
        // Unchecked cast: the caller must have put an ArrayList of listaCampiUtente under
        // "listaUtenti".
        listaUtenti = (ArrayList<listaCampiUtente>) dati.getSerializable("listaUtenti");
        final adapterLDAPStorico adapter;

        // ***********************************************
        // *** PADDING ***
        // ***********************************************
        view_risultati.setPadding(10, 0, 10, 10);


        // Example: nRecords "3" shows the history with the delete-all footer and the context menu;
        // "0" shows the no-records text and no footer.
        if (Integer.valueOf(nRecords) != 0) {

            testoRicerca.setText(getString(R.string.infoStorico));

            // ***********************************************
            // *** BOTTONE CANCELLA TUTTO ***
            // ***********************************************

            // *** INFLATER FOOTER BOTTONI ***
            fondo = getLayoutInflater().inflate(R.layout.footer_storico_cancella, null);

            // *** FOOTER CON BOTTONI ***
            view_risultati.addFooterView(fondo);

            bottoneCancellaTutto = (Button) findViewById(R.id.bottoneCancella);
            bottoneCancellaTutto.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // *** CANCELLO TUTTO ***
                            databaseContattiLDAP contattiLDAP = new databaseContattiLDAP(mContext);
                            // After the wipe the list is read back from the database rather than
                            // cleared in memory, so what is shown matches what is stored.
                            contattiLDAP.cancellaDatabase();
                            // *** LISTA UTENTI ***
                            ArrayList<listaCampiUtente> listaUtenti = new ArrayList<listaCampiUtente>();
                            listaUtenti = contattiLDAP.visualizzaRecords();

                            // *** INSERISCO LE VOCI NELL'ADATTATORE PERSONALIZZATO ***
                            adapterLDAPStorico adapter = new adapterLDAPStorico(mContext,listaUtenti);
                            // A fresh adapter replaces the old one; invalidateViews makes rows
                            // already on screen redraw with the new data.
                            view_risultati.setAdapter(adapter);
                            view_risultati.invalidateViews();
                            view_risultati.deferNotifyDataSetChanged();

                            // *** CANCELLO IL BOTTONE ***
                            view_risultati.removeFooterView(fondo);

                            // *** POPUP ***
                            String messaggio = getString(R.string.cacheCancellata);
                            new popupOK(mContext).visualizza(getString(R.string.OK),messaggio);
                        }
                    }
            );

            // ***********************************************
            // *** ADATTATORE PERSONALIZZATO VOCE ***
            // ***********************************************
            adapter = new adapterLDAPStorico(this, listaUtenti);
            testoRicerca.setText(getString(R.string.infoStorico));
            view_risultati.setAdapter(adapter);
            // The context menu is registered only in this branch, so long-press deletion exists
            // only when records were shown.
            registerForContextMenu(view_risultati);


        } else {

            testoRicerca.setText(getString(R.string.nessunRecordStorico));
            final adapterLDAPVertical adapterv = new adapterLDAPVertical(listaUtenti, this);
            view_risultati.setAdapter(adapterv);

        }

    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(getString(R.string.titoloContextMenu));
        // Item id 0 is the single delete choice; onContextItemSelected checks for this id.
        menu.add(0, 0, 0, getString(R.string.eliminaVoce));
        super.onCreateContextMenu(menu,v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        View row = info.targetView;
        // The row tag holds the database id of the record; Integer.valueOf throws if the tag is
        // not numeric. The header and footer rows carry no such tag, and nothing is deleted.
        if (row.getTag() == null) {
            return true;
        }
        String voceInt = row.getTag().toString();
        TextView nomeMulti = (TextView) row.findViewById(R.id.nomeMulti);

        if (item.getItemId() == 0) {
            // *** CANCELLO LA VOCE ***
            databaseContattiLDAP contattiLDAP=new databaseContattiLDAP(this);
            Integer intero = Integer.valueOf(voceInt);
            // Deletes the database row whose id was stored as the tag of the pressed row.
            contattiLDAP.cancellaRiga(intero);

            // *** RECUPERO TUTTE LE VOCI ***
            ArrayList<listaCampiUtente> listaUtenti = new ArrayList<listaCampiUtente>();
            // The new list created on the line above is replaced straight away by the records
            // still in the database.
            listaUtenti = contattiLDAP.visualizzaRecords();

            // *** INSERISCO LE VOCI NELL'ADATTATORE PERSONALIZZATO ***
            adapterLDAPStorico adapterVoce = new adapterLDAPStorico(this,listaUtenti);
            view_risultati.setAdapter(adapterVoce);
            view_risultati.invalidateViews();
            view_risultati.deferNotifyDataSetChanged();

            // *** POPUP ***
            String messaggio = nomeMulti.getText().toString();
            messaggio = messaggio + "\n" + getString(R.string.cancellato);
            new popupOK(this).visualizza(getString(R.string.titoloDialogINFO),messaggio);
        }

        // Returning true marks the menu selection as handled, whether or not a row was deleted.
        return true;
    }


    // ***********************************************
    // *** TOOLBAR ***
    // ***********************************************
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ***********************************************
    // *** BACK BUTTON ***
    // ***********************************************
    @Override
    public void onBackPressed() {
        // *** CHIUDO LA FINESTRA ***
        finish();

        // finish() does not stop the rest of this method, so the main screen is still started with
        // the saved search parameters.
        Intent cerca = new Intent(this, activityMainChiSeiLDAP.class);
        cerca.putExtra("filtro", filtro);
        cerca.putExtra("valore", valore);
        startActivity(cerca);

    }
    @Override
    public void onPause() {
        super.onPause();
        // Finishing on pause drops the history screen whenever it is covered or left.
        finish();
    }


}
