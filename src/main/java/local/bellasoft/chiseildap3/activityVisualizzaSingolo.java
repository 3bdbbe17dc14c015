/*
 * Shows every field of one contact, passed as the serialized "listaCampi" extra, through
 * adapterLDAP. It first scans the fields for a mobile and a landline entry; if neither exists, or
 * inElenco reports either number as present, a plain footer is added, otherwise a footer with a
 * button that fills an Android contact-insert form with name, numbers, email and company. Back
 * goes to the main search with "filtro" and "valore" when the "main" flag is set, else to the
 * history screen, rebuilt from databaseContattiLDAP, when "storico" is set.
 */
package local.bellasoft.chiseildap3;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class activityVisualizzaSingolo extends AppCompatActivity {

    public Button bottoneAggiungi;
    private Toolbar toolbar;
    /**
     * getBoolean returns false for a missing key, so a caller that sets neither flag gets a Back
     * that only closes this screen.
     */
    private Boolean main, storico;
    public TextView testoRicerca;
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
        main = dati.getBoolean("main");
        storico = dati.getBoolean("storico");
        final listaCampiUtente listaCampi = (listaCampiUtente) dati.getSerializable("listaCampi");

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
        testoRicerca.setText(getString(R.string.infoContatto));

        // ***********************************************
        // *** PADDING ***
        // ***********************************************
        view_risultati.setPadding(10,0,10,10);


        // ***********************************************
        // *** CICLO PER TROVARE IL NUMERO ***
        // ***********************************************
        Boolean CELL = false;
        Boolean TEL = false;
        Integer x;
        String cellulare = "ND";
        String telefono = "ND";
        for (x = listaCampi.numeroCampi() - 1; x > -1; x--) {
            singoloCampoUtente infoCella = listaCampi.getSingoloCampo(x);
            // Field names are matched against the cellulareR and telefonoR string resources, so
            // matching follows those resource values exactly.
            if (infoCella.getNomeCampo().equals(getString(R.string.cellulareR))) {
                CELL = true;
                cellulare = infoCella.getValoreCampo1();
            }
            if (infoCella.getNomeCampo().equals(getString(R.string.telefonoR))) {
                TEL = true;
                telefono = infoCella.getValoreCampo1();
            }

        }

        // ***********************************************
        // *** LISTA INFO ***
        // ***********************************************
        if (((CELL==false) && (TEL==false)) || (new inElenco(this).vero(cellulare)) || ((new inElenco(this).vero(telefono)))) {

            LayoutInflater inflaterfooter = getLayoutInflater();
            View footerView = inflaterfooter.inflate(R.layout.footer_risultati_ricerca, null);
            view_risultati.addFooterView(footerView);
        } else{

            // ***********************************************
            // *** BOTTONE AGGIUNGI RUBRICA ***
            // ***********************************************
            LayoutInflater inflaterfooter = getLayoutInflater();
            View footerView = inflaterfooter.inflate(R.layout.footer_risultati_aggiungi, null);
            view_risultati.addFooterView((footerView));
            bottoneAggiungi = (Button) findViewById(R.id.bottoneAggiungi);
            bottoneAggiungi.setOnClickListener(
                    new View.OnClickListener() {
                        // TargetApi only silences lint for this method; it does not check the
                        // running version.
                        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public void onClick(View v) {
                            // Insert.ACTION with the contacts content type opens the system
                            // contact editor prefilled with the extras below; nothing is saved
                            // until the user confirms there.
                            Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
                            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

                            Integer x;
                            for (x = listaCampi.numeroCampi() - 1; x > -1; x--) {
                                singoloCampoUtente tagliata = listaCampi.getSingoloCampo(x);

                                // *** _ID ***
                                if (!tagliata.getNomeCampo().toLowerCase().equals("_id")) {

                                    //NOME E COGNOME
                                    if (tagliata.getNomeCampo().equals(getString(R.string.nomeR))) {
                                        String nomeUtente = tagliata.getValoreCampo1();
                                        String[] parole = null;
                                        // The first word is moved to the end. Example: "Alfa Beta
                                        // Gamma" splits into three words and becomes "Beta Gamma
                                        // Alfa "+"Alfa" trimmed of order, i.e. "Beta Gamma Alfa";
                                        // a single word "Alfa" skips the loop and stays "Alfa".
                                        parole = nomeUtente.split(" ");
                                        String nuovoUser = "";
                                        // *** CAMBIO NOME E COGNOME DI POSTO ***
                                        for (Integer elenco = 1; elenco < parole.length; elenco++) {
                                            nuovoUser = nuovoUser + parole[elenco] + " ";
                                        }
                                        nuovoUser = nuovoUser + parole[0];
                                        intent.putExtra(ContactsContract.Intents.Insert.NAME, nuovoUser);
                                    }

                                    //CELLULARE
                                    if (tagliata.getNomeCampo().equals(getString(R.string.cellulareR))) {
                                        // A doubled "+39+39" prefix is collapsed to a single
                                        // "+39"; other numbers pass unchanged. The mobile becomes
                                        // the primary phone.
                                        intent.putExtra(ContactsContract.Intents.Insert.PHONE, tagliata.getValoreCampo1().replace("+39+39", "+39"));
                                        intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                                    }
                                    //TELEFONO
                                    if (tagliata.getNomeCampo().equals(getString(R.string.telefonoR))) {
                                        // The landline goes in as the secondary phone, typed as
                                        // work.
                                        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, tagliata.getValoreCampo1().replace("+39+39", "+39"));
                                        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                                    }

                                    //EMAIL
                                    if (tagliata.getNomeCampo().equals(getString(R.string.emailR))) {
                                        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, tagliata.getValoreCampo1());
                                        intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
                                    }

                                    //SOCIETA
                                    if (tagliata.getNomeCampo().equals(getString(R.string.societaR))) {
                                        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, tagliata.getValoreCampo1());
                                    }
                                }
                            }

                            startActivity(intent);

                        }
                    }
            );
        }

        // ***********************************************
        // *** ADATTATORE PERSONALIZZATO ***
        // ***********************************************
        final adapterLDAP adapter = new adapterLDAP(listaCampi, this);
        view_risultati.setAdapter(adapter);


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

        // Finishing first does not stop the navigation below from running.
        finish();

        if (main) {
            Intent cerca = new Intent(this, activityMainChiSeiLDAP.class);
            cerca.putExtra("filtro", filtro);
            cerca.putExtra("valore", valore);
            startActivity(cerca);
        } else if (storico) {
            Intent cerca = new Intent(this, activityListaStorico.class);
            // Records are read again from the database, so rows deleted since the history was
            // opened do not come back; the helper is closed once read.
            databaseContattiLDAP contattiLDAP = new databaseContattiLDAP(this);
            // *** LISTA UTENTI ***
            ArrayList<listaCampiUtente> listaUtenti = new ArrayList<listaCampiUtente>();
            listaUtenti = contattiLDAP.visualizzaRecords();
            contattiLDAP.close();
            // The count goes in as an Integer, which activityListaStorico converts to text and
            // parses; it reads "nRecords" and "listaUtenti" from these extras.
            cerca.putExtra("nRecords", listaUtenti.size());
            cerca.putExtra("listaUtenti", listaUtenti);
            cerca.putExtra("visualizza", false);
            cerca.putExtra("main", true);
            cerca.putExtra("storico", false);
            cerca.putExtra("notifica", false);
            startActivity(cerca);
        }

    }

    /**
     * Not finishing here keeps this screen in the back stack while the contact editor or another
     * screen covers it.
     */
    @Override
    public void onPause() {
        // *** NON FACCIO NULLA ***
        super.onPause();
    }
}
