/*
 * Shows an information screen whose OK button appears only on first use, tracked by the boolean
 * "PRIMA" in the private preferences file PREFS_CHISEI. The "filtro" and "valore" extras received
 * on launch are kept only to be handed back to activityMainChiSeiLDAP when the user goes Back or
 * Up, so the main screen can restore its search. OK sets "PRIMA" to false and closes the screen;
 * the screen also finishes whenever it pauses.
 */
package local.bellasoft.chiseildap3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class activityInfo extends AppCompatActivity {

    private Toolbar toolbar;
    public Context mContext = this;
    private String filtro, valore;
    public SharedPreferences impostazioni;
    public SharedPreferences.Editor impostazioniEditor;
    public static final String PREFS_CHISEI = "Preferenze_ChiSei_File";
    public Button buttonOk;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        // ***********************************************
        // *** RECUPERO I PARAMETRI ***
        // ***********************************************
        Intent serve = getIntent();
        // The launcher must supply extras: getExtras() returns null for an intent without any, and
        // the next line would then throw.
        Bundle dati = serve.getExtras();
        filtro = dati.getString("filtro");
        valore = dati.getString("valore");


        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // ***********************************************
        // *** PREFERENZE ***
        // ***********************************************
        impostazioni = getSharedPreferences(PREFS_CHISEI, MODE_PRIVATE);
        // The editor is kept in a field so the OK listener below can write through it.
        impostazioniEditor = impostazioni.edit();


        // ***********************************************
        // *** PULSANTI ***
        // ***********************************************
        buttonOk = (Button) findViewById(R.id.buttonOk);

        // *** PRIMA VOLTA? ***
        Boolean prima = impostazioni.getBoolean("PRIMA",true);
        // "PRIMA" defaults to true when it was never saved, so a fresh install shows the button;
        // after the first OK it is false and the button is hidden.
        if (!prima) {
            buttonOk.setVisibility(View.GONE);
        }

        // *** BOTTONE OK ***
        buttonOk.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is checked again so the write happens only once; apply() stores
                        // it asynchronously without blocking the click.
                        if (impostazioni.getBoolean("PRIMA",true)) {
                            impostazioniEditor.putBoolean("PRIMA", false);
                            impostazioniEditor.apply();
                        }
                        // *** CHIUDO LA FINESTRA ***
                        finish();
                    }
                }
                );

    }



    // ***********************************************
    // *** TOOLBAR ***
    // ***********************************************
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up is routed through onBackPressed, so both return to the main screen with the
                // saved search parameters.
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
        // Back does not just pop this screen: it starts a new main activity carrying filtro and
        // valore, then finishes this one.
        Intent cerca = new Intent(this, activityMainChiSeiLDAP.class);
        cerca.putExtra("filtro", filtro);
        cerca.putExtra("valore", valore);
        startActivity(cerca);
        // *** CHIUDO LA FINESTRA ***
        finish();



    }

    @Override
    public void onPause() {
        super.onPause();
        // Finishing on pause drops the screen when the user leaves it, so it is never found again
        // in the back stack.
        finish();
    }
}
