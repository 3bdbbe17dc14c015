/*
 * Settings screen for the LDAP lookup. It fills its text fields, switches and spinners from the
 * private preferences file "Preferenze_ChiSei_File", then attaches listeners that write each
 * switch or spinner change back through one shared editor as soon as it happens. The buttons show
 * a sample popup, clear the contact cache, test the LDAP server on a worker thread, or save the
 * server fields and go to activityMainChiSeiLDAP. The launching intent must carry "filtro" and
 * "valore" extras, which are passed back unchanged whenever the screen hands control to the main
 * activity.
 */
package local.bellasoft.chiseildap3;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;

public class activityImpostazioni extends AppCompatActivity
{
    private ProgressDialog progress;
    /**
     * Values received from the launching intent and only copied into the intent that opens
     * activityMainChiSeiLDAP, so the main screen gets back the same search context it had before.
     */
    private String filtro, valore;
    private EditText serverLDAP, portaLDAP, directoryLDAP;
    private Spinner listaTempiPopup, listaPosizionePopup, listaDimensionePopup, listaTipoNotifiche, listaPosizioneServizio;
    private Switch switchServizioAlBoot, switchInUscita, switchPopup, switchInElenco, switchNotifiche, switchServizio, switchCache,switchPopupSperimentale;
    private Button buttonTestPopup, buttonTestLDAP, buttonOk, buttonCancellaCache;
    private valoriDaLDAP test;
    private ProgressBar progressBar;
    private databaseContattiLDAP databaseContatti;
    /**
     * Holds the activity itself so the anonymous listeners below can use it as a Context; inside
     * those listeners, this refers to the listener object.
     */
    private Context mContext = this;
    private Toolbar toolbar;
    /**
     * A single editor is shared by every listener and button, and each of them calls apply after
     * its puts, so each change is written at once and no later save step is needed.
     */
    private SharedPreferences.Editor impostazioniEditor;
    private SharedPreferences impostazioni;
    /**
     * Outcome of the most recent LDAP test, set by the worker thread and then read by the runnable
     * it posts to the UI thread.
     */
    public boolean trovato = false;

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impostazioni);

        // getExtras is read without a null check, so starting this activity without extras fails
        // at the next line.
        Bundle b = getIntent().getExtras();

        filtro = b.getString("filtro");
        valore = b.getString("valore");

        toolbar = (Toolbar)findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        impostazioni = getSharedPreferences("Preferenze_ChiSei_File", MODE_PRIVATE);
        impostazioniEditor = impostazioni.edit();

        serverLDAP = (EditText) findViewById(R.id.serverLDAP);
        portaLDAP = (EditText) findViewById(R.id.portaLDAP);
        directoryLDAP = (EditText) findViewById(R.id.directoryLDAP);

        listaTempiPopup = (Spinner) findViewById(R.id.listaTempiPopup);
        listaPosizionePopup = (Spinner) findViewById(R.id.listaPosizioniPopup);
        listaDimensionePopup = (Spinner) findViewById(R.id.listaDimensionePopup);
        listaTipoNotifiche = (Spinner) findViewById(R.id.listaTipoNotifiche);
        listaPosizioneServizio = (Spinner) findViewById(R.id.listaPosizioneServizio);

        switchServizioAlBoot = (Switch) findViewById(R.id.servizioBoot);
        switchPopup = (Switch) findViewById(R.id.popup);
        switchNotifiche = (Switch) findViewById(R.id.notifiche);
        switchInElenco = (Switch) findViewById(R.id.inElenco);
        switchInUscita = (Switch) findViewById(R.id.inUscita);
        switchServizio = (Switch) findViewById(R.id.toastServizio);
        switchCache = (Switch) findViewById(R.id.datiCache);
        switchPopupSperimentale = (Switch) findViewById(R.id.setPopupSperimentale);

        buttonTestPopup = (Button) findViewById(R.id.buttonTestPopup);
        buttonTestLDAP = (Button) findViewById(R.id.buttonTestLDAP);
        buttonOk = (Button) findViewById(R.id.buttonFatto);
        buttonCancellaCache = (Button) findViewById(R.id.buttonCancelCache);

        // Once a server address has been saved, the keyboard stays hidden when the screen opens;
        // on a first setup it may appear for the empty fields.
        if(impostazioni.contains("IPLDAP"))
        {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        // Each spinner takes its entries from a string-array resource. Positions in these arrays
        // must stay in step with the index-to-value switches in the listeners and with the
        // setSelection calls below; reordering a resource needs both updated.
        ArrayAdapter<CharSequence> adapterTempi = ArrayAdapter.createFromResource(this,R.array.lista_tempi_popup,android.R.layout.simple_spinner_item);
        adapterTempi.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        listaTempiPopup.setAdapter(adapterTempi);

        ArrayAdapter<CharSequence> adapterPosizionePopup = ArrayAdapter.createFromResource(this,R.array.lista_posizioni_popup,android.R.layout.simple_spinner_item);
        adapterPosizionePopup.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        listaPosizionePopup.setAdapter(adapterPosizionePopup);

        ArrayAdapter<CharSequence> adapterDimensionePopup = ArrayAdapter.createFromResource(this,R.array.lista_dimensioni_popup,android.R.layout.simple_spinner_item);
        adapterDimensionePopup.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        listaDimensionePopup.setAdapter(adapterDimensionePopup);

        ArrayAdapter<CharSequence> adapterTipoNotifiche = ArrayAdapter.createFromResource(this,R.array.lista_tipo_notifiche,android.R.layout.simple_spinner_item);
        adapterTipoNotifiche.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        listaTipoNotifiche.setAdapter(adapterTipoNotifiche);

        // The service-position spinner reuses the popup-position array, so both spinners map
        // positions 0, 1 and 2 to TOP, MIDDLE and BOTTOM.
        ArrayAdapter<CharSequence> adapterPosizioneServizio = ArrayAdapter.createFromResource(this,R.array.lista_posizioni_popup,android.R.layout.simple_spinner_item);
        adapterPosizioneServizio.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        listaPosizioneServizio.setAdapter(adapterPosizioneServizio);

        // Each field is filled only when its key exists, so on a first run the layout's own
        // contents stay. The 389 default on the port read is never used, because the key was just
        // checked.
        if(impostazioni.contains("IPLDAP")) {serverLDAP.setText(impostazioni.getString("IPLDAP", ""));}
        if(impostazioni.contains("PORTALDAP")) {portaLDAP.setText(Integer.toString(impostazioni.getInt("PORTALDAP", 389)));}
        if(impostazioni.contains("DIRECTORYLDAP")) {directoryLDAP.setText(impostazioni.getString("DIRECTORYLDAP", ""));}

        // The switches are set before any listener is attached, so loading the saved state does
        // not write it straight back.
        switchServizioAlBoot.setChecked(impostazioni.getBoolean("ALBOOT", false));
        switchInUscita.setChecked(impostazioni.getBoolean("INUSCITA", false));
        switchPopup.setChecked(impostazioni.getBoolean("POPUP", false));
        switchInElenco.setChecked(impostazioni.getBoolean("IN_ELENCO", false));
        switchNotifiche.setChecked(impostazioni.getBoolean("NOTIFICHE", false));
        switchServizio.setChecked(impostazioni.getBoolean("SERVIZIO", false));
        switchCache.setChecked(impostazioni.getBoolean("CACHE", false));
        switchPopupSperimentale.setChecked(impostazioni.getBoolean("POPUPEXP", false));

        // Stored strings are matched to spinner positions. If the value is absent or matches no
        // case (for example ""), no setSelection call runs and the spinner keeps position 0.
        if(impostazioni.getString("TEMPOPOPUP", "").equals("5000"))listaTempiPopup.setSelection(0);
        if(impostazioni.getString("TEMPOPOPUP", "").equals("10000"))listaTempiPopup.setSelection(1);
        if(impostazioni.getString("TEMPOPOPUP", "").equals("15000"))listaTempiPopup.setSelection(2);
        if(impostazioni.getString("TEMPOPOPUP", "").equals("0000"))listaTempiPopup.setSelection(3);

        if(impostazioni.getString("POSIZIONEPOPUP", "").equals("TOP"))listaPosizionePopup.setSelection(0);
        if(impostazioni.getString("POSIZIONEPOPUP", "").equals("MIDDLE"))listaPosizionePopup.setSelection(1);
        if(impostazioni.getString("POSIZIONEPOPUP", "").equals("BOTTOM"))listaPosizionePopup.setSelection(2);

        if(impostazioni.getString("DIMENSIONEPOPUP", "").equals("BIG"))listaDimensionePopup.setSelection(0);
        if(impostazioni.getString("DIMENSIONEPOPUP", "").equals("MEDIUM"))listaDimensionePopup.setSelection(1);
        if(impostazioni.getString("DIMENSIONEPOPUP", "").equals("LITTLE"))listaDimensionePopup.setSelection(2);

        if(impostazioni.getString("TIPONOTIFICHE", "").equals("TROVATE"))listaTipoNotifiche.setSelection(0);
        if(impostazioni.getString("TIPONOTIFICHE", "").equals("TUTTE"))listaTipoNotifiche.setSelection(1);

        if(impostazioni.getString("POSIZIONESERVIZIO", "").equals("TOP"))listaPosizioneServizio.setSelection(0);
        if(impostazioni.getString("POSIZIONESERVIZIO", "").equals("MIDDLE"))listaPosizioneServizio.setSelection(1);
        if(impostazioni.getString("POSIZIONESERVIZIO", "").equals("BOTTOM"))listaPosizioneServizio.setSelection(2);

        // Each switch listener below follows the same pattern: it stores isChecked under its own
        // key and applies at once.
        switchServizioAlBoot.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked) {impostazioniEditor.putBoolean("ALBOOT", true);} else {impostazioniEditor.putBoolean("ALBOOT", false);}
                impostazioniEditor.apply();
            }
        });

        switchInUscita.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked) {impostazioniEditor.putBoolean("INUSCITA", true);} else {impostazioniEditor.putBoolean("INUSCITA", false);}
                impostazioniEditor.apply();
            }
        });

        switchPopup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked) {impostazioniEditor.putBoolean("POPUP", true);} else {impostazioniEditor.putBoolean("POPUP", false);}
                impostazioniEditor.apply();
            }
        });

        // Spinner listeners turn a position into the stored string, with default falling back to
        // the position-0 value. Android also reports the initial selection once the spinner is
        // laid out, so a key that was absent is written here with the value of position 0, for
        // example TEMPOPOPUP becomes "5000".
        listaTempiPopup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                switch(position)
                {
                    case 0: {impostazioniEditor.putString("TEMPOPOPUP", "5000"); break;}
                    case 1: {impostazioniEditor.putString("TEMPOPOPUP", "10000"); break;}
                    case 2: {impostazioniEditor.putString("TEMPOPOPUP", "15000"); break;}
                    // Position 3 is stored as the literal "0000", which the loading code and the
                    // test button compare as a string, never as a number.
                    case 3: {impostazioniEditor.putString("TEMPOPOPUP", "0000"); break;}
                    default:{impostazioniEditor.putString("TEMPOPOPUP", "5000"); break;}
                }
                impostazioniEditor.apply();
            }

            // Nothing is written when the selection is cleared; the last stored value stays.
            @Override
            public void onNothingSelected(AdapterView<?> parent){}
        });

        listaPosizionePopup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                switch(position)
                {
                    case 0: {impostazioniEditor.putString("POSIZIONEPOPUP", "TOP"); break;}
                    case 1: {impostazioniEditor.putString("POSIZIONEPOPUP", "MIDDLE"); break;}
                    case 2: {impostazioniEditor.putString("POSIZIONEPOPUP", "BOTTOM"); break;}
                    default:{impostazioniEditor.putString("POSIZIONEPOPUP", "TOP"); break;}
                }
                impostazioniEditor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent){}
        });

        listaDimensionePopup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                switch(position)
                {
                    case 0: {impostazioniEditor.putString("DIMENSIONEPOPUP", "BIG"); break;}
                    case 1: {impostazioniEditor.putString("DIMENSIONEPOPUP", "MEDIUM"); break;}
                    case 2: {impostazioniEditor.putString("DIMENSIONEPOPUP", "LITTLE"); break;}
                    default:{impostazioniEditor.putString("DIMENSIONEPOPUP", "BIG"); break;}
                }
                impostazioniEditor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent){}
        });

        switchNotifiche.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked) {impostazioniEditor.putBoolean("NOTIFICHE", true);} else {impostazioniEditor.putBoolean("NOTIFICHE", false);}
                impostazioniEditor.apply();
            }
        });

        // Only two notification types exist; any other position is stored as "TROVATE".
        listaTipoNotifiche.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                switch(position)
                {
                    case 0: {impostazioniEditor.putString("TIPONOTIFICHE", "TROVATE"); break;}
                    case 1: {impostazioniEditor.putString("TIPONOTIFICHE", "TUTTE"); break;}
                    default:{impostazioniEditor.putString("TIPONOTIFICHE", "TROVATE"); break;}
                }
                impostazioniEditor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent){}
        });

        switchInElenco.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked) {impostazioniEditor.putBoolean("IN_ELENCO", true);} else {impostazioniEditor.putBoolean("IN_ELENCO", false);}
                impostazioniEditor.apply();
            }
        });

        switchCache.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked) {impostazioniEditor.putBoolean("CACHE", true);} else {impostazioniEditor.putBoolean("CACHE", false);}
                impostazioniEditor.apply();
            }
        });

        switchServizio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked) {impostazioniEditor.putBoolean("SERVIZIO", true);} else {impostazioniEditor.putBoolean("SERVIZIO", false);}
                impostazioniEditor.apply();
            }
        });

        // Writes POSIZIONESERVIZIO with the same TOP/MIDDLE/BOTTOM mapping as the popup position,
        // but under its own key, so the two settings are independent.
        listaPosizioneServizio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                switch(position)
                {
                    case 0: {impostazioniEditor.putString("POSIZIONESERVIZIO", "TOP"); break;}
                    case 1: {impostazioniEditor.putString("POSIZIONESERVIZIO", "MIDDLE"); break;}
                    case 2: {impostazioniEditor.putString("POSIZIONESERVIZIO", "BOTTOM"); break;}
                    default:{impostazioniEditor.putString("POSIZIONESERVIZIO", "TOP"); break;}
                }
                impostazioniEditor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent){}
        });

        switchPopupSperimentale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked) {impostazioniEditor.putBoolean("POPUPEXP", true);} else {impostazioniEditor.putBoolean("POPUPEXP", false);}
                impostazioniEditor.apply();
            }
        });

        // The test popup reads the saved preferences instead of the spinners. Because every
        // spinner change is applied at once, the two agree.
        buttonTestPopup.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String [] valori;
                String tempoPopup = impostazioni.getString("TEMPOPOPUP", "");
                // The "0000" option is shown for 15000 in the test, so the sample popup always
                // gets one of the three numeric durations.
                if(tempoPopup.equals("0000")) tempoPopup = "15000";

                // The POPUPEXP switch chooses the popup type. When it is off, mostraDialogChiSei
                // gets seven strings: name, company, role, number. When it is on, activityPopup
                // gets one "valori" array in its own order (name, number, company, role), with a
                // different first element.
                if(impostazioni.getBoolean("POPUPEXP", false) == false)
                {
                    // Seven strings go in this order: test name, company, role and number, then
                    // duration, position and size, with position and size taken as stored.
                    new mostraDialogChiSei(mContext).execute(mContext.getString(R.string.testNome), mContext.getString(R.string.testAzienda),
                            mContext.getString(R.string.testFunzione), mContext.getString(R.string.testNumero), tempoPopup,
                            impostazioni.getString("POSIZIONEPOPUP", ""), impostazioni.getString("DIMENSIONEPOPUP", ""));
                }
                else
                {
                    valori = new String [] {mContext.getString(R.string.popupSperimentale), mContext.getString(R.string.testNumero),
                            mContext.getString(R.string.testAzienda), mContext.getString(R.string.testFunzione), tempoPopup,
                            impostazioni.getString("POSIZIONEPOPUP", ""), impostazioni.getString("DIMENSIONEPOPUP", "")};
                    // The experimental popup is a separate activity, started with the array under
                    // the "valori" extra; this screen stays open under it.
                    Intent intent = new Intent(mContext, activityPopup.class);
                    intent.putExtra("valori",valori);
                    mContext.startActivity(intent);
                }
            }
        });

        buttonCancellaCache.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A fresh databaseContattiLDAP is built for this context on each click, and
                // cancellaDatabase is called on it. The confirmation popup follows straight after,
                // so no result from that call decides what the user sees.
                databaseContatti = new databaseContattiLDAP (mContext);
                databaseContatti.cancellaDatabase();
                new popupOK(mContext).visualizza(getString(R.string.OK), getString(R.string.cacheCancellata));
            }
        });

        buttonTestLDAP.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The indeterminate progress dialog is shown on the UI thread before the worker
                // starts. The worker cancels it on every path, including after an exception.
                progress = ProgressDialog.show(mContext, getString(R.string.attendere), getString(R.string.testInCorso), true);
                // The network test runs on its own thread so the UI thread is not blocked while
                // ricerca waits for the server.
                Thread thread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // The fields are stored before the test runs, so they are kept even if
                            // the server does not answer. If the port is empty or not a number,
                            // parseInt throws before anything is put on the shared editor.
                            impostazioniEditor.putInt("PORTALDAP", Integer.parseInt(portaLDAP.getText().toString()));
                            impostazioniEditor.putString("IPLDAP", serverLDAP.getText().toString());
                            impostazioniEditor.putString("DIRECTORYLDAP", directoryLDAP.getText().toString());
                            impostazioniEditor.apply();

                            // The static fields of indirizzoServerLDAP are set to the same field
                            // values before ricerca is called, so the in-memory server setting
                            // changes together with the saved one.
                            indirizzoServerLDAP.ip = serverLDAP.getText().toString();
                            // The port is parsed a second time. Any text that reaches this line
                            // has already parsed once above, so it yields the same number.
                            indirizzoServerLDAP.porta = Integer.parseInt(portaLDAP.getText().toString());
                            indirizzoServerLDAP.directory = directoryLDAP.getText().toString();

                            // The test passes when ricerca returns a result count below 9999. Any
                            // exception, such as a non-numeric port or a failed search, sets
                            // trovato to false in the catch block.
                            if(new ricercaLDAP(mContext).ricerca("MATRICOLA", "00477510", 5000, 5000,false).getN_risultati() < 9999) trovato = true; else trovato = false;
                        }
                        catch (Exception e)
                        {
                            trovato = false;
                        }
                        progress.cancel();
                        // The popupOK dialogs must be built on the UI thread, so the result is
                        // posted there. It reads trovato after this thread has written it.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // A success message appears only when trovato is true; otherwise
                                // the warning popup with the serverNRCommenti text is shown.
                                if(trovato) {new popupOK(mContext).visualizza(getString(R.string.OK), getString(R.string.serverOK));}
                                else {new popupOK(mContext).visualizza(getString(R.string.dialogAttenzione), getString(R.string.serverNRCommenti));}
                            }
                        });
                    }
                });
                thread.start();
            }
        });

        buttonOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Server and port must both be non-empty; the directory may be left blank. If
                // either is missing, nothing is saved and a warning asks for address and port.
                if(!serverLDAP.getText().toString().equals("") && !portaLDAP.getText().toString().equals(""))
                {
                    indirizzoServerLDAP.ip = serverLDAP.getText().toString();
                    try
                    {
                        // A port that is not a number does not block saving; for example "abc"
                        // gives 389, and 389 is what gets stored under PORTALDAP.
                        indirizzoServerLDAP.porta = Integer.parseInt(portaLDAP.getText().toString());
                    }
                    catch (Exception e)
                    {
                        indirizzoServerLDAP.porta = 389;
                    }
                    indirizzoServerLDAP.directory = directoryLDAP.getText().toString();

                    // Unlike the LDAP test, which saves the raw text, this saves the values
                    // already placed in indirizzoServerLDAP, so a fallback port of 389 is the one
                    // stored.
                    impostazioniEditor.putString("IPLDAP", indirizzoServerLDAP.ip);
                    impostazioniEditor.putInt("PORTALDAP", indirizzoServerLDAP.porta);
                    impostazioniEditor.putString("DIRECTORYLDAP", indirizzoServerLDAP.directory);
                    impostazioniEditor.apply();

                    // The main activity is started with the original filtro and valore, and finish
                    // removes this screen from the back stack, so Back from the main screen does
                    // not return here.
                    Intent intent = new Intent(mContext, activityMainChiSeiLDAP.class);
                    intent.putExtra("filtro",filtro);
                    intent.putExtra("valore",valore);
                    startActivity(intent);
                    finish();
                }
                else
                {
                    new popupOK(mContext).visualizza(getResources().getString(R.string.dialogAttenzione), getResources().getString(R.string.inserisciIpPorta));
                }
            }
        });
    }

    /**
     * The toolbar's up arrow, enabled in onCreate, is sent to onBackPressed so both ways out
     * behave the same. Other menu items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                onBackPressed();
                return true;
            }
            default:
            {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Back does not call the superclass. Instead it reopens activityMainChiSeiLDAP with the same
     * extras and finishes this activity. Switch and spinner changes are already saved by their
     * listeners, but edits to server, port or directory are kept only if the LDAP test or the
     * confirm button ran first.
     */
    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent(this, activityMainChiSeiLDAP.class);
        intent.putExtra("filtro",filtro);
        intent.putExtra("valore",valore);
        startActivity(intent);
        finish();
    }
}
