/*
 * Lists the contacts of a search result, passed as the serialized "listaUtenti" extra, under a
 * header whose text depends on the count: exactly one contact shows an information text, any other
 * count a prompt to choose. A non-empty list uses adapterLDAPMulti with a footer; an empty one
 * uses adapterLDAPVertical. Back and Up start activityMainChiSeiLDAP with the received "filtro"
 * and "valore" so the main screen can restore its search. Unlike the history and info screens,
 * this one is not finished on pause.
 */
package local.bellasoft.chiseildap3;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class activityVisualizzaMulti extends AppCompatActivity {

    private Toolbar toolbar;
    public TextView testoRicerca;
    private ArrayList<listaCampiUtente> listaUtenti = new ArrayList<listaCampiUtente>();
    private String filtro, valore;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_risultati_ricerca);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // *** RECUPERO I PARAMETRI ***
        Bundle dati = getIntent().getExtras();
        filtro = dati.getString("filtro");
        valore = dati.getString("valore");

        // *** LISTA CAMPI UTENTE ***
        listaUtenti = (ArrayList<listaCampiUtente>) dati.getSerializable("listaUtenti");

        Integer contenuta = listaUtenti.size();

        // ***********************************************
        // *** LISTA ***
        // ***********************************************
        ListView view_risultati = (ListView) findViewById(R.id.listaRisultatiRicercaLDAP);

        // ***********************************************
        // *** ADATTATORE PERSONALIZZATO ***
        // ***********************************************
        LayoutInflater inflater = getLayoutInflater();
        View headerView = inflater.inflate(R.layout.header_risultati_ricerca, null);

        // *** AGGIUNGO L'HEADER ***
        view_risultati.addHeaderView(headerView);

        // ***********************************************
        // *** TESTO RISULTATI ***
        // ***********************************************
        testoRicerca = (TextView) headerView.findViewById(R.id.testoRicerca);
        // The Integer is unboxed for the comparison with the int literal, so this compares values.
        // Example: 1 result shows infoContatto, while 0 or 5 results show selezionaContatto.
        if (contenuta == 1) {
            testoRicerca.setText(getString(R.string.infoContatto));
        } else{
            testoRicerca.setText(getString(R.string.selezionaContatto));
        }

        // ***********************************************
        // *** PADDING ***
        // ***********************************************
        view_risultati.setPadding(10,0,10,10);


        for (int i = 0; i <= listaUtenti.size()-1; i++) {
        }


        // ***********************************************
        // *** LISTA INFO ***
        // ***********************************************
        if (contenuta != 0) {
            // The footer goes in before setAdapter, the order older ListView versions need for
            // footer views.
            final adapterLDAPMulti adapter = new adapterLDAPMulti(this, listaUtenti);
            LayoutInflater inflaterfooter = getLayoutInflater();
            View footerView = inflaterfooter.inflate(R.layout.footer_risultati_ricerca, null);
            view_risultati.addFooterView(footerView);
            view_risultati.setAdapter(adapter);
        } else{
            // With no results the empty list still goes to an adapter, so the screen shows only
            // the header.
            final adapterLDAPVertical adapterv = new adapterLDAPVertical(listaUtenti, this);
            view_risultati.setAdapter(adapterv);
        }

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

        finish();

        // finish() does not end the method; the main screen is still started with the search
        // parameters.
        Intent cerca = new Intent(this, activityMainChiSeiLDAP.class);
        cerca.putExtra("filtro", filtro);
        cerca.putExtra("valore", valore);
        startActivity(cerca);

    }
    /**
     * Not finishing here keeps the result list in the back stack while another screen covers it.
     */
    @Override
    public void onPause() {
        // *** NON FACCIO NULLA ***
        super.onPause();
    }
}
