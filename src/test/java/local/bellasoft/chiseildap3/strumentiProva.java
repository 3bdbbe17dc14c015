/*
 * Shared helpers for the Robolectric tests, linked through the app's SharedPreferences file that
 * impostazioni returns. avviaDirectory loads contatti.ldif into an in-memory server on a free
 * loopback port and writes that port there through puntaA, which the app then reads. avviaApp,
 * cerca and aspetta drive the app on Robolectric's main looper, and aspetta sleeps between checks
 * so work on other threads can finish. rubricaDiProva answers phone-number lookups under the
 * contacts authority from a static set of numbers.
 */
package local.bellasoft.chiseildap3;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.Spinner;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldif.LDIFReader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: the directory on 127.0.0.1 loaded from contatti.ldif, the app's start, a search
 * from the main screen, the phone's contacts, and a wait on the worker threads.
 */
public class strumentiProva {

    public static InMemoryDirectoryServer avviaDirectory() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=azienda");
        // A null schema turns off schema checking, so the LDIF entries need no matching schema
        // definitions.
        config.setSchema(null);
        // Port 0 lets the system pick a free port, which getListenPort reads back.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        // The true argument clears existing entries before the import; the file is read from the
        // root of the test classpath.
        server.importFromLDIF(true, new LDIFReader(strumentiProva.class.getResourceAsStream("/contatti.ldif")));
        server.startListening();
        puntaA(server.getListenPort());
        return server;
    }

    /** Points the app's settings at a port of this machine. */
    public static void puntaA(int porta) {
        // The base DN matches the server's base in avviaDirectory, and puntaA keeps it, so a test
        // that changes it only affects later searches.
        impostazioni().edit().putString("IPLDAP", "127.0.0.1").putInt("PORTALDAP", porta)
                .putString("DIRECTORYLDAP", "o=azienda").commit();
    }

    public static int portaChiusa() throws Exception {
        // Binds a free loopback port and closes it on leaving the try, so the returned port has no
        // listener.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }

    public static android.content.SharedPreferences impostazioni() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Preferenze_ChiSei_File", Context.MODE_PRIVATE);
    }

    /** Starts the launcher activity as Android would, and drops the screens its first launch opens. */
    public static activityMainChiSeiLDAP avviaApp(boolean telefono) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Sets whether the package manager reports telephony.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, telefono);
        // The launch intent comes from the manifest, so the activity starts with the same action
        // and category as from the launcher.
        Intent avvio = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activityMainChiSeiLDAP main = Robolectric.buildActivity(activityMainChiSeiLDAP.class, avvio).setup().get();
        // Drains every activity the first launch started, so a test's next getNextStartedActivity
        // sees only what the test itself caused.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        return main;
    }

    /** Types a search on the main screen, presses Ricerca and waits for its answer. */
    public static void cerca(activityMainChiSeiLDAP main, int filtro, String testo) {
        // The dialog shown before the click is remembered, so a popup from an earlier search does
        // not count as this search's answer.
        final Dialog prima = ShadowDialog.getLatestDialog();
        ((Spinner) main.findViewById(R.id.listaFiltri)).setSelection(filtro);
        ((EditText) main.findViewById(R.id.testoInserito)).setText(testo);
        main.findViewById(R.id.tastoRicerca).performClick();
        // ProgressDialog extends AlertDialog, so it is excluded: the progress shown while
        // searching is not the answer.
        aspetta(() -> shadowOf(main).peekNextStartedActivity() != null || (ShadowDialog.getLatestDialog() != prima
                && ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)));
    }

    public static int contattiInCache() {
        databaseContattiLDAP database = new databaseContattiLDAP(RuntimeEnvironment.getApplication());
        int n = database.visualizzaRecords().size();
        database.close();
        return n;
    }

    /**
     * Assumes the latest dialog is an AlertDialog; any other kind throws ClassCastException.
     */
    public static String messaggioPopup() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void aspetta(BooleanSupplier condizione) {
        // Uses a wall-clock deadline; each pass runs the main looper's queued work, checks the
        // condition, then sleeps 20 ms so other threads can progress.
        long fine = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < fine) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condizione.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait at once without failing and without checking the
                // condition again.
                return;
            }
        }
        throw new AssertionError("condizione non raggiunta");
    }

    /** Stand-in for the phone's contacts provider, which Robolectric lacks: PhoneLookup finds the numbers in numeri. */
    public static class rubricaDiProva extends ContentProvider {
        /**
         * Static, so every provider instance and every later test share it until installa clears
         * it.
         */
        public static Set<String> numeri = new HashSet<>();

        public static void installa(String... presenti) {
            numeri.clear();
            for (String numero : presenti) {
                numeri.add(numero);
            }
            // Registers a new instance under ContactsContract.AUTHORITY, so the app's contact
            // lookups reach this query.
            Robolectric.setupContentProvider(rubricaDiProva.class, ContactsContract.AUTHORITY);
        }

        @Override
        public Cursor query(Uri uri, String[] colonne, String selezione, String[] argomenti, String ordine) {
            MatrixCursor cursore = new MatrixCursor(new String[]{ContactsContract.PhoneLookup._ID});
            // The number is the last path segment of a PhoneLookup URI and must match exactly, so
            // "0611111111" does not match "+390611111111"; a match returns one row with _ID 1.
            if (numeri.contains(uri.getLastPathSegment())) {
                cursore.addRow(new Object[]{1});
            }
            return cursore;
        }

        /**
         * The remaining operations change nothing and return null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues valori) { return null; }
        @Override public int delete(Uri uri, String selezione, String[] argomenti) { return 0; }
        @Override public int update(Uri uri, ContentValues valori, String selezione, String[] argomenti) { return 0; }
    }
}
