/*
 * Runs the app's main search screen: it reads a search term and a filter choice, runs a directory
 * lookup on a background thread with up to three attempts, and opens a detail screen for one hit
 * or a list screen for several. On first launch it seeds default preferences and starts
 * servizioControlloChiamate; on later launches it repairs two stored settings. The service button
 * shows the service state, toggles the service, and is also repainted by an "AGGIORNAMAINACTIVITY"
 * broadcast. Every screen it opens receives the current filter index and text as "filtro" and
 * "valore" extras, the same keys onCreate reads from its own intent to restore the form.
 */
package local.bellasoft.chiseildap3;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Search state lives in fields shared by the drawer, menu, button and search-thread handlers, so
 * any of them can build an intent carrying the current filter and text.
 */
public class activityMainChiSeiLDAP extends AppCompatActivity {

    /**
     * Refers to the activity itself, so anonymous listeners and threads can reach a Context where
     * this would mean the listener.
     */
    private Context mContext = this;

    RecyclerView mRecyclerView;

    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;

    DrawerLayout Drawer;

    ActionBarDrawerToggle mDrawerToggle;

    private Toolbar toolbar;

    /**
     * Assigned by the search thread and read by that same thread right after a successful attempt.
     */
    private valoriDaLDAP risultatiRicercaLdap;

    /**
     * Holds the single hit handed to the detail screen; it is reassigned from the result list when
     * exactly one user is found.
     */
    private listaCampiUtente listaCampi = new listaCampiUtente(new ArrayList<>());
    /**
     * Reused for two purposes: the LDAP result list before opening the multi-result screen, and
     * the history records loaded from the database by the Storico button.
     */
    private ArrayList<listaCampiUtente> listaUtenti = new ArrayList<>();

    private ProgressDialog progress;

    /**
     * Mirrors the spinner position (0 upward); it is sent to other screens as a string and parsed
     * back in onCreate.
     */
    private int filtro = 0;
    /**
     * Both start empty so the restore checks below see no value when the intent brings none.
     */
    private String valore_inserito = "";
    private String filtro_inserito = "";

    private TextView numeroVersione;
    private Spinner listaFiltri;
    private EditText testoInserito;
    private Button buttonRicerca;
    private Button buttonInfo;
    private Button buttonStorico;
    private Button buttonCancText;
    private Button statoServizio;

    private databaseContattiLDAP databaseContatti;

    private String stringa;

    /**
     * Name of the private preference file that holds the connection, popup, notification and
     * service settings written on first launch.
     */
    public static final String PREFS_CHISEI = "Preferenze_ChiSei_File";
    private SharedPreferences impostazioni;
    private SharedPreferences.Editor impostazioniEditor;

    /**
     * Computed once in onCreate; it picks the drawer entries, the menu resource and whether the
     * service button does anything.
     */
    private boolean hasTelephony;

    // servizio
    private BroadcastReceiver broadcastServizioAttivo;

    /**
     * Kept in a field so a toast from an earlier tap can be cancelled before the service is
     * toggled again.
     */
    private toastPersonalizzato toastServizio;

    /**
     * 389 is the standard LDAP port; it is the fallback whenever the stored port cannot be read as
     * a number.
     */
    private Integer appPorta = 389;

    /**
     * Builds the whole screen and wires every listener; the order matters because the restored
     * text must be set before the clear-button check, and the spinner adapter must exist before
     * the restored selection is applied.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_chiseildap);

        // Parallel arrays: the label at index i uses the icon at index i. Phones get settings plus
        // info; devices without telephony get info only.
        String INFOCHISEI[] = { mContext.getString(R.string.impostazioni_applicazione), mContext.getString(R.string.info) };
        int INFOCHISEIICONE[] = { android.R.drawable.ic_menu_preferences, android.R.drawable.ic_menu_info_details };

        String INFO[] = { mContext.getString(R.string.info) };
        int INFOICONE[] = { android.R.drawable.ic_menu_info_details };

        hasTelephony = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

        // One editor is kept for the activity's lifetime, so puts made by different handlers are
        // written only when a later apply or commit runs.
        impostazioni = getSharedPreferences(PREFS_CHISEI, MODE_PRIVATE);
        impostazioniEditor = impostazioni.edit();

        statoServizio = (Button) findViewById(R.id.statoServizio);
        numeroVersione = (TextView) findViewById(R.id.numeroVersione);
        listaFiltri = (Spinner) findViewById(R.id.listaFiltri);
        testoInserito = (EditText) findViewById(R.id.testoInserito);
        buttonRicerca = (Button) findViewById(R.id.tastoRicerca);
        buttonInfo = (Button) findViewById(R.id.buttonInfoChiSei);
        buttonStorico = (Button) findViewById(R.id.tastoStorico);
        buttonCancText = (Button) findViewById(R.id.testoInseritoCanc);

        //Recupero dalla notifica
        Bundle extras = getIntent().getExtras();
        // With no extras the call throws and is swallowed, leaving both fields empty; a missing
        // key leaves null, which the try blocks around later uses also absorb.
        try {
            filtro_inserito = extras.getString("filtro");
            valore_inserito = extras.getString("valore");
        } catch (Exception e) {
        }

        // servizio
        IntentFilter filter = new IntentFilter();
        // The sender must use this exact action string, or the service button is never repainted
        // from broadcasts.
        filter.addAction("AGGIORNAMAINACTIVITY");

        broadcastServizioAttivo = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("AGGIORNAMAINACTIVITY")) {
                    // Reads the boolean extra SERVIZIOATTIVO: true paints the started look, false
                    // the tap-to-start look, the same two states aggiornaStatoServizio uses.
                    Boolean statoServizio = intent.getExtras().getBoolean("SERVIZIOATTIVO");
                    if (statoServizio) {
                        // Servizio attivo
                        ((Button) findViewById(R.id.statoServizio)).setText(getString(R.string.servizioAvviato));
                        ((Button) findViewById(R.id.statoServizio)).setTextColor(getResources().getColor(R.color.GreenYellow));
                        ((Button) findViewById(R.id.statoServizio)).setBackground(getResources().getDrawable(R.drawable.servizioavviato));
                    }
                    else {
                        // Servizio non attivo
                        ((Button) findViewById(R.id.statoServizio)).setText(getString(R.string.toccaPerAvviare));
                        ((Button) findViewById(R.id.statoServizio)).setTextColor(getResources().getColor(R.color.Red));
                        ((Button) findViewById(R.id.statoServizio)).setBackground(getResources().getDrawable(R.drawable.serviziointerrotto));
                    }
                }
            }
        };

        // Registered for the activity's lifetime and released in onDestroy.
        registerReceiver(broadcastServizioAttivo, filter);

        try {
            // Pre-fills the search box from the intent, so a screen opened from here can return
            // with the same text.
            if (valore_inserito.length() > 0) {
                testoInserito.setText(valore_inserito);
            }
        }
        catch (Exception ex) {

        }

        // Controllo se va visualizzato il tasto "Cancella testo"
        if (testoInserito.length() == 0) {
            // INVISIBLE rather than GONE, so the layout keeps the button's space when it is
            // hidden.
            buttonCancText.setVisibility(View.INVISIBLE);
        } else {
            buttonCancText.setVisibility(View.VISIBLE);
        }

        // Recupero il numero di versione
        try {
            // Shows versionName from the package manager, or "ND" if it cannot be read.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            numeroVersione.setText(version);
        }
        catch (Exception ex) {
            numeroVersione.setText("ND");
        }
        // Recupero il numero di versione

        // controllo se è la primissima volta che viene lanciata l'app
        // se è la prima volta vengono inserite le impostazioni di default
        if (!impostazioni.contains("PRIMA")) {
            // PRIMA only exists after this block runs once, so every default below is written a
            // single time per install.
            impostazioniEditor.putBoolean("PRIMA", true);

            // connessione LDAP
            impostazioniEditor.putString("IPLDAP", "10.10.10.10");
            // The port is stored as an int here; the else branch relies on that when it reads it
            // back with getInt.
            impostazioniEditor.putInt("PORTALDAP", 389);
            impostazioniEditor.putString("DIRECTORYLDAP", "o=");

            // generali
            impostazioniEditor.putBoolean("ALBOOT", true); //l'app si avvia al boot del dispositivo

            impostazioniEditor.putBoolean("INUSCITA", false);

            // impostazioni popup
            impostazioniEditor.putBoolean("POPUP", true);
            impostazioniEditor.putString("POSIZIONEPOPUP", "TOP");
            impostazioniEditor.putString("TEMPOPOPUP", "0000");
            impostazioniEditor.putString("DIMENSIONEPOPUP", "MEDIUM");
            impostazioniEditor.putBoolean("POPUPEXP", false); // esclusione contatti in rubrica

            // impostazioni notifiche
            impostazioniEditor.putBoolean("NOTIFICHE", true); //si attivano le notifiche
            impostazioniEditor.putString("TIPONOTIFICHE", "TROVATE");
            impostazioniEditor.putString("POSIZIONESERVIZIO", "BOTTOM");
            impostazioniEditor.putBoolean("IN_ELENCO", false); // esclusione contatti in rubrica

            // servizio
            impostazioniEditor.putBoolean("SERVIZIO", true);
            impostazioniEditor.putBoolean("CACHE", true);
            // The call-monitoring service is started at once on first launch, and
            // SERVIZIOABILITATO is recorded as true to match.
            startService(new Intent(this, servizioControlloChiamate.class)); //avvio del servizio
            impostazioniEditor.putBoolean("SERVIZIOABILITATO", true);
            // apply writes all of the defaults above together, in the background.
            impostazioniEditor.apply();

            toastPersonalizzato toastPrimoAvvio = new toastPersonalizzato(this);
            toastPrimoAvvio.execute(getString(R.string.servizioAvviato), "BOTTOM");
        }
        else
        {
            // se POPUPEXP non esiste
            if (!impostazioni.contains("POPUPEXP"))
            {
                // Adds a POPUPEXP key set to false when a stored preference file lacks it, so
                // later reads find it.
                impostazioniEditor.putBoolean("POPUPEXP", false).commit();
            }

            // se porta è stringa, ma dovrebbe essere intero
            try {
                // If PORTALDAP holds a string, getInt throws ClassCastException; the string is
                // parsed and written back as an int. For example "636" becomes 636, while a
                // non-number like "abc" falls back to 389.
                appPorta = impostazioni.getInt("PORTALDAP", 389);
            }
            catch (ClassCastException cce) {
                try
                {
                    appPorta = Integer.parseInt(impostazioni.getString("PORTALDAP", "389"));
                }
                catch (Exception ex)
                {
                    appPorta = 389;
                }
                // After this rewrite the value is an int, so the next launch takes the plain
                // getInt path.
                impostazioniEditor.putInt("PORTALDAP", appPorta).commit();
            }
        }
        // controllo se è la primissima volta che viene lanciata l'app

        // controlla e richiede i permessi
        controllaPermessi();

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        // Drawer
        mRecyclerView = (RecyclerView) findViewById(R.id.navList);
        // The drawer list has a fixed size, so item changes do not trigger a relayout of the
        // RecyclerView.
        mRecyclerView.setHasFixedSize(true);

        // The drawer adapter receives the entry arrays chosen by hasTelephony, so adapter
        // positions mean different entries on the two kinds of device.
        if (hasTelephony) {
            mAdapter = new adapterDrawer(INFOCHISEI, INFOCHISEIICONE, mContext.getString(R.string.app_name), R.drawable.chiseildap, mContext);
        } else {
            mAdapter = new adapterDrawer(INFO, INFOICONE, mContext.getString(R.string.app_name), R.drawable.chiseildap, mContext);
        }
        mRecyclerView.setAdapter(mAdapter);
        // Returns true only for a completed single tap, so scrolls and long presses never count as
        // clicks in the touch listener below.
        final GestureDetector mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                // Acts only when the touch is over a child row and the gesture detector reports a
                // tap; otherwise it returns false and the event goes on normally.
                if (child != null && mGestureDetector.onTouchEvent(motionEvent)) {
                    recyclerView.playSoundEffect(SoundEffectConstants.CLICK);
                    // Position 0 has no case. Position 1 opens settings on phones and info
                    // otherwise; position 2 always opens info, since it follows settings in the
                    // phone layout.
                    switch(recyclerView.getChildAdapterPosition(child)) {
                        case 1:
                            if (hasTelephony) {
                                // Impostazioni
                                Intent intent = new Intent(mContext, activityImpostazioni.class);
                                intent.putExtra("filtro", Integer.toString(filtro));
                                intent.putExtra("valore", testoInserito.getText().toString());
                                intent.putExtra("main", true);
                                intent.putExtra("storico", false);
                                intent.putExtra("notifica", false);
                                startActivity(intent);
                            } else {
                                // Info
                                Intent intent = new Intent(mContext, activityInfo.class);
                                intent.putExtra("filtro", Integer.toString(filtro));
                                intent.putExtra("valore", testoInserito.getText().toString());
                                intent.putExtra("main", true);
                                intent.putExtra("storico", false);
                                intent.putExtra("notifica", false);
                                startActivity(intent);
                            }
                            break;
                        case 2:
                            // Info
                            Intent intentInfo = new Intent(mContext, activityInfo.class);
                            intentInfo.putExtra("filtro", Integer.toString(filtro));
                            intentInfo.putExtra("valore", testoInserito.getText().toString());
                            intentInfo.putExtra("main", true);
                            intentInfo.putExtra("storico", false);
                            intentInfo.putExtra("notifica", false);
                            startActivity(intentInfo);
                            break;
                    }
                    // The drawer closes after any tapped row, including positions with no case.
                    Drawer.closeDrawers();
                    return true;
                }
                return false;
            }
            @Override public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) { }
            @Override public void onRequestDisallowInterceptTouchEvent (boolean disallow) {}
        });
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        Drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, Drawer, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
            @Override public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        // The toggle listens to drawer slides so the toolbar icon follows the open and closed
        // state.
        Drawer.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        // Drawer

        // Inizializzazione della listaFiltri | Menu a tendina
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.lista_filtri, android.R.layout.simple_spinner_item);
        // Spinner entries come from the lista_filtri array resource, and their order defines the
        // filtro indexes used below.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        listaFiltri.setAdapter(adapter);

        try {
            if (filtro_inserito.length() > 0) {
                // A non-numeric filtro extra makes parseInt throw; the empty catch then leaves the
                // spinner on its first entry.
                listaFiltri.setSelection(Integer.parseInt(filtro_inserito));
            }
        }
        catch (Exception e) {

        }
        // Inizializzazione della listaFiltri

        // listaFiltri
        listaFiltri.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected position is also what gets sent to other screens as "filtro".
                filtro = position;
                // Positions 0 and 1 take free text; positions 2 to 4 switch the keyboard to
                // digits; any other position falls back to text.
                switch (filtro) {
                    case 0:
                    case 1:
                        testoInserito.setInputType(InputType.TYPE_CLASS_TEXT);
                        break;
                    case 2:
                    case 3:
                    case 4:
                        testoInserito.setInputType(InputType.TYPE_CLASS_NUMBER);
                        break;
                    default:
                        testoInserito.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // listaFiltri

        // "Ricerca"
        buttonRicerca.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The minimum of 3 characters is checked on the raw text, before stripping, so the
                // final query can still end up shorter.
                if (testoInserito.getText().length() < 3) {
                    popupOK popupAttenzione = new popupOK(mContext);
                    popupAttenzione.visualizza(getString(R.string.dialogAttenzione), getString(R.string.noCampoVuoto));
                } else {
                    //Recupero il filtro selezionato da usare per la query
                    final String selected = listaFiltri.getSelectedItem().toString();

                    //Nascondo la tastiera
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // Hides the keyboard before the progress dialog covers the screen.
                    imm.hideSoftInputFromWindow(testoInserito.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // The dialog is indeterminate and is dismissed by the search thread once its
                    // attempts end.
                    progress = ProgressDialog.show(mContext, getString(R.string.attendere), getString(R.string.ricercaInCorsoPopup), true);

                    //Query
                    stringa = testoInserito.getText().toString().toLowerCase();
                    // After lowercasing, these substrings are removed in this order. For example
                    // "Rossi or Bianchi" becomes "rossibianchi", and "D'Amico" becomes "damico".
                    stringa = stringa.replace("'", "");
                    stringa = stringa.replace("drop", "");
                    stringa = stringa.replace("table", "");
                    stringa = stringa.replace("union", "");
                    stringa = stringa.replace("--", "");
                    stringa = stringa.replace("=", "");
                    // Only " or " with a space on each side is removed, so a word like "moro"
                    // keeps its letters.
                    stringa = stringa.replace(" or ", "");

                    // The lookup runs off the UI thread; its result goes back to the UI through
                    // runOnUiThread or startActivity.
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            Boolean ricercaRiuscita = false;
                            int tentativi = 0;
                            // On success the loop breaks at once. After failures the counter
                            // reaches 1, 2, then 3; at 3 the check tentativi > 2 stops it, so
                            // there are at most three attempts.
                            while (!ricercaRiuscita) {
                                tentativi++;

                                // Provo la connessione
                                try {
                                    ricercaLDAP ricercaRubrica = new ricercaLDAP(mContext);
                                    // Any exception from building or running the search counts as
                                    // a failed attempt and leads to the next try.
                                    risultatiRicercaLdap = ricercaRubrica.ricerca(selected, stringa, 5000, 5000, true);
                                    ricercaRiuscita = true;
                                    break;
                                }
                                catch(Exception ex) {
                                    ricercaRiuscita = false;
                                }

                                // Runs only after a failed attempt, because success breaks out of
                                // the loop first.
                                if (tentativi > 2) {
                                    ricercaRiuscita = false;
                                    break;
                                }
                            }

                            // Cancello la lista utenti in memoria
                            listaCampi.cancellaTutto();

                            // Tolgo il popup "Attendere..."
                            progress.cancel();

                            // Controllo che la ricerca sia andata a buon fine
                            if (!ricercaRiuscita) {
                                // Errore durante la ricerca: Popup "Attenzione: Server Non Raggiungibile"
                                new Thread() {
                                    // Dialogs must be created on the UI thread, so the popup is
                                    // posted with runOnUiThread.
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                popupOK popupAttenzione = new popupOK(mContext);
                                                popupAttenzione.visualizza(getString(R.string.dialogAttenzione), getString(R.string.serverNR));
                                            }
                                        });
                                    }
                                }.start();
                            } else {
                                // Recupero il risultato
                                Integer numero_risultati = risultatiRicercaLdap.getN_risultati();

                                // Controllo i risultati
                                if (numero_risultati == 9999) {
                                    // Errore durante la ricerca: Popup "Attenzione: Server Non Raggiungibile"
                                    new Thread() {
                                        // A count of exactly 9999 gets the same server-unreachable
                                        // popup as a search whose attempts all threw.
                                        public void run() {
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    popupOK popupAttenzione = new popupOK(mContext);
                                                    popupAttenzione.visualizza(getString(R.string.dialogAttenzione), getString(R.string.serverNR));
                                                }
                                            });
                                        }
                                    }.start();
                                } else if (numero_risultati > 999 && numero_risultati < 9999) {
                                    //numero risultati troppo elevato: attivazione dialog "ATTENZIONE"
                                    new Thread() {
                                        // Counts from 1000 to 9998 open no result screen; only a
                                        // warning popup is shown.
                                        public void run() {
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    // Attivazione dialog "ATTENZIONE"
                                                    popupOK popupAttenzione = new popupOK(mContext);
                                                    popupAttenzione.visualizza(getString(R.string.dialogAttenzione), getString(R.string.oltrecento));
                                                }
                                            });
                                        }
                                    }.start();
                                } else if (numero_risultati == 0) {
                                    //Generazione del popup "NESSUN RISULTATO TROVATO"
                                    new Thread() {
                                        // Zero hits shows the no-contact popup and opens no
                                        // screen.
                                        public void run() {
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    //Attivazione dialogNessunRisultato
                                                    popupOK popupAttenzione = new popupOK(mContext);
                                                    popupAttenzione.visualizza(getString(R.string.dialogAttenzione), getString(R.string.nessunContatto));
                                                }
                                            });
                                        }
                                    }.start();
                                } else if (numero_risultati > 0 || numero_risultati < 101) {
                                    // Recupero la lista utenti
                                    listaUtenti = risultatiRicercaLdap.getLista();

                                    // Se è stato trovato un solo utente ...
                                    if (risultatiRicercaLdap.getN_risultati() == 1) {
                                        // Passo direttamente alla vista di dettaglio
                                        listaCampi = listaUtenti.get(0);

                                        // A single hit skips the list and goes straight to the
                                        // detail screen; n_utenti 1 and the serialized listaCampi
                                        // travel as extras.
                                        Intent intent = new Intent(mContext, activityVisualizzaSingolo.class);
                                        intent.putExtra("n_utenti", 1);
                                        intent.putExtra("listaCampi", listaCampi);
                                        intent.putExtra("filtro", Integer.toString(filtro));
                                        intent.putExtra("valore", stringa);
                                        intent.putExtra("main", true);
                                        intent.putExtra("storico", false);
                                        intent.putExtra("notifica", false);
                                        startActivity(intent);
                                    } else {
                                        // Cliccato il tasto ricerca, apertura nuova activity
                                        Intent intent = new Intent(mContext, activityVisualizzaMulti.class);
                                        // The extra "valore" carries the stripped query rather
                                        // than the raw text typed in the box.
                                        intent.putExtra("filtro", Integer.toString(filtro));
                                        intent.putExtra("valore", stringa);
                                        intent.putExtra("main", true);
                                        intent.putExtra("storico", false);
                                        intent.putExtra("notifica", false);
                                        intent.putExtra("n_utenti", risultatiRicercaLdap.getN_risultati());
                                        intent.putExtra("listaUtenti", listaUtenti);
                                        startActivity(intent);
                                    }
                                }
                            }
                        }
                    });
                    // The click handler returns right after this call; the UI stays responsive
                    // while the dialog is shown.
                    thread.start();
                }
            }
        });
        // "Ricerca"

        //"Cancella testo"
        buttonCancText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clearing the text fires the TextWatcher below, which hides this button.
                testoInserito.setText("");
            }
        });
        //"Cancella testo"

        testoInserito.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Visualizzo o nascondo il tasto in base al fatto che la riga contenga del testo o meno
                if (testoInserito.length() > 0) {
                    // Runs on every edit, including the setText calls in onCreate and in the clear
                    // button.
                    buttonCancText.setVisibility(View.VISIBLE);
                } else {
                    buttonCancText.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // "Storico"
        buttonStorico.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // History comes from the local database, not from LDAP.
                Intent activityStoria = new Intent(mContext, activityListaStorico.class);

                // Recupero la lista utenti in memoria
                databaseContatti = new databaseContattiLDAP(mContext);
                // The database is opened per tap and closed as soon as the records are read; the
                // list replaces whatever listaUtenti held before.
                listaUtenti = databaseContatti.visualizzaRecords();
                databaseContatti.close();

                // The record count travels with the list, so the history screen gets both the size
                // and the data.
                activityStoria.putExtra("nRecords", listaUtenti.size());
                activityStoria.putExtra("listaUtenti", listaUtenti);
                activityStoria.putExtra("visualizza", false);
                activityStoria.putExtra("filtro", Integer.toString(filtro));
                activityStoria.putExtra("valore", testoInserito.getText().toString());
                activityStoria.putExtra("main", true);
                activityStoria.putExtra("storico", false);
                activityStoria.putExtra("notifica", false);

                startActivity(activityStoria);
            }
        });
        // "Storico"

        // "Stato servizio"
        statoServizio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Without telephony the tap does nothing; the button then only shows the
                // not-available label.
                if (hasTelephony) {
                    // The button toggles based on whether the service is running now, not on a
                    // stored flag.
                    if (servizioAvviato(servizioControlloChiamate.class)) {
                        // ferma il servizio
                        impostaStatoServizio(false);
                        // impostaStatoServizio has already run its apply, so this value is written
                        // by the apply at the end of the handler.
                        impostazioniEditor.putBoolean("STATOSERVIZIO", false);

                        // servizio
                        try {
                            // Cancels the toast shown by the previous start, if one is still up.
                            if (toastServizio != null) {
                                toastServizio.cancella();
                            }
                        } catch (Exception ex) {

                        }

                        impostazioni.getBoolean("SERVIZIO", false);
                    } else {
                        // avvia il servizio
                        impostaStatoServizio(true);
                        impostazioniEditor.putBoolean("STATOSERVIZIO", true);

                        // servizio
                        try {
                            if (toastServizio != null) {
                                toastServizio.cancella();
                            }
                        } catch (Exception ex) {

                        }

                        // The started toast appears only when the SERVIZIO preference is true.
                        if (impostazioni.getBoolean("SERVIZIO", false)) {
                            toastServizio = new toastPersonalizzato(mContext);
                            toastServizio.execute(getString(R.string.servizioAvviato), "BOTTOM");
                        }

                        // Below Android O the start is also announced with a notification; the
                        // fixed id 99999 makes repeated starts replace one notification instead of
                        // stacking them.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            Bitmap icona = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.chiseildap);
                            Notification.Builder notifica = new Notification.Builder(mContext);
                            notifica.setSmallIcon(R.drawable.call_info)
                                    .setContentTitle(mContext.getString(R.string.app_name))
                                    .setContentText(mContext.getString(R.string.servizioAvviato))
                                    .setLargeIcon(icona)
                                    .setAutoCancel(true);

                            // setColor needs Lollipop or later, so older versions keep the default
                            // colour.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                notifica.setColor(ContextCompat.getColor(mContext, android.R.color.holo_blue_light));
                            }

                            NotificationManager notificationmanager = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);
                            notificationmanager.notify(99999, notifica.build());
                        }
                    }
                    // Writes STATOSERVIZIO for either branch.
                    impostazioniEditor.apply();
                }
            }
        });
        // "Stato servizio"

        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (hasTelephony) {
                    popupOK popupGoogle = new popupOK(mContext);
                    popupGoogle.visualizza(getString(R.string.titoloGoogle), getString(R.string.aboutGoogle));
                } else {
                    popupOK popupGoogle = new popupOK(mContext);
                    popupGoogle.visualizza(getString(R.string.titoloGoogle), getString(R.string.aboutGoogle));
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the toolbar's navigation icon first; only other items reach
        // the switch.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            // Settings and about pass the same five extras as the drawer, so the target screens
            // can send the form values back.
            case R.id.impostazioni:
                Intent intent = new Intent(mContext, activityImpostazioni.class);
                intent.putExtra("filtro", Integer.toString(filtro));
                intent.putExtra("valore", testoInserito.getText().toString());
                intent.putExtra("main", true);
                intent.putExtra("storico", false);
                intent.putExtra("notifica", false);
                startActivity(intent);

                return super.onOptionsItemSelected(item);

            case R.id.about:
                Intent intentInfo = new Intent(mContext, activityInfo.class);
                intentInfo.putExtra("filtro", Integer.toString(filtro));
                intentInfo.putExtra("valore", testoInserito.getText().toString());
                intentInfo.putExtra("main", true);
                intentInfo.putExtra("storico", false);
                intentInfo.putExtra("notifica", false);
                startActivity(intentInfo);

                return super.onOptionsItemSelected(item);

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after onPostCreate matches the toggle icon to a drawer state restored by the
        // framework.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle adjust its icon after rotation or another configuration change.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    // servizio
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Phones get the smartphone menu; other devices get the tablet menu and a not-available
        // label on the service button.
        if (hasTelephony) {
            getMenuInflater().inflate(R.menu.smartphone, menu);
        } else {
            getMenuInflater().inflate(R.menu.tablet, menu);
            ((Button) findViewById(R.id.statoServizio)).setText(getString(R.string.servizioNonDisponibile));
        }
        return true;
    }

    /**
     * Starts or stops servizioControlloChiamate, records the choice as SERVIZIOABILITATO, then
     * repaints the button from the running services.
     */
    private void impostaStatoServizio(boolean stato) {
        if (stato) {
            startService(new Intent(this, servizioControlloChiamate.class));
            impostazioniEditor.putBoolean("SERVIZIOABILITATO", true);
        } else {
            stopService(new Intent(this, servizioControlloChiamate.class));
            impostazioniEditor.putBoolean("SERVIZIOABILITATO", false);
        }
        impostazioniEditor.apply();

        // The repaint checks the running services, so the button reflects what the system reports
        // after the start or stop call.
        aggiornaStatoServizio();
    }

    /**
     * Paints one of three looks: started, stopped, or not available on devices without telephony.
     * It is called from onResume and after every toggle.
     */
    public void aggiornaStatoServizio() {
        if (hasTelephony) {
            if (servizioAvviato(servizioControlloChiamate.class)) {
                // Servizio avviato
                ((Button) findViewById(R.id.statoServizio)).setText(getString(R.string.servizioAvviato));
                ((Button) findViewById(R.id.statoServizio)).setTextColor(getResources().getColor(R.color.GreenYellow));
                ((Button) findViewById(R.id.statoServizio)).setBackground(getResources().getDrawable(R.drawable.servizioavviato));
            } else {
                // Servizio non avviato
                ((Button) findViewById(R.id.statoServizio)).setText(getString(R.string.toccaPerAvviare));
                ((Button) findViewById(R.id.statoServizio)).setTextColor(getResources().getColor(R.color.Red));
                ((Button) findViewById(R.id.statoServizio)).setBackground(getResources().getDrawable(R.drawable.serviziointerrotto));
            }
        } else {
            // Servizio non disponibile
            ((Button) findViewById(R.id.statoServizio)).setText(getString(R.string.servizioNonDisponibile));
            ((Button) findViewById(R.id.statoServizio)).setTextColor(getResources().getColor(android.R.color.holo_blue_light));
            ((Button) findViewById(R.id.statoServizio)).setBackground(getResources().getDrawable(R.drawable.servizionondisponibile));
        }
        // Also writes any puts still pending on the shared editor.
        impostazioniEditor.apply();
    }

    /**
     * Scans every running service the ActivityManager reports and matches on the fully qualified
     * class name; it returns false when no entry matches.
     */
    private boolean servizioAvviato(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(this.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // controllo la prima volta
        if (!impostazioni.getBoolean("PRIMA", true)) {
            // Once PRIMA is stored as false, leaving the screen finishes the activity, so it is
            // rebuilt through onCreate on the next visit.
            finish();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // servizio
        aggiornaStatoServizio();

        // controllo la prima volta
        if (impostazioni.getBoolean("PRIMA", true)) {
            // Info
            Intent intent = new Intent(mContext, activityInfo.class);
            // While PRIMA is true or missing, every resume opens the info screen, carrying the
            // current form values like the other navigation paths.
            intent.putExtra("filtro", Integer.toString(filtro));
            intent.putExtra("valore", testoInserito.getText().toString());
            intent.putExtra("main", true);
            intent.putExtra("storico", false);
            intent.putExtra("notifica", false);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Receiver
        if (broadcastServizioAttivo != null) {
            // Setting the field to null after unregistering means the receiver is released only
            // once.
            unregisterReceiver(broadcastServizioAttivo);
            broadcastServizioAttivo = null;
        }
        super.onDestroy();
    }

    /**
     * Returns true below Android M, where permissions are granted at install time, and also when
     * the context or the array is null; otherwise it returns false at the first permission not
     * granted.
     */
    public static boolean hasPermissions(Context context, String... permessi) {
        // controllo permessi con Marshmellow
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permessi != null) {
            // One denied permission is enough to return false; an empty array returns true.
            for (String perm : permessi) {
                if (ActivityCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public void controllaPermessi() {
        String[] permessi =
                {
                        Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_CONTACTS
                };
        if (!hasPermissions(this, permessi)) {
            // Request code 1 covers all three permissions in one system prompt.
            ActivityCompat.requestPermissions(this, permessi, 1);
        } else {
            // A partire da Android 6 il permesso di sovrapposizione va richiesto durante l'esecuzione
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The overlay check runs only when the three permissions are already granted, so
                // on a first run it comes on a later onCreate.
                if (!Settings.canDrawOverlays(this)) {
                    // Opens the system overlay settings page for this package; request code 1234
                    // identifies the result.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + this.getPackageName()));
                    startActivityForResult(intent, 1234);
                }
            }
        }
    }
}
