/*
 * Shows a floating contact-info popup that can appear over the lock screen without taking focus,
 * filled from the string array extra "valori". Entries 0–3 fill the four text fields, entry 5
 * picks the vertical position, entry 6 the layout size, and entry 4 a duration in milliseconds:
 * "0000" keeps the popup until it is closed, any other value starts a CountDownTimer that finishes
 * it. The popup closes on its close icon, on a "chiudi_popup" broadcast or at timer end, never on
 * Back. onDestroy unregisters the receiver and cancels the timer.
 */
package local.bellasoft.chiseildap3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class activityPopup extends Activity {

    private View view;
    private String[] parametri;
    private Context mContext = this;
    private CountDownTimer contatore;
    private ImageView chiudi_popup;


    /**
     * Lets other code close the popup by broadcasting the action "chiudi_popup"; the receiver
     * holds this activity, so it must be unregistered in onDestroy.
     */
    private final BroadcastReceiver chiudiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("POPUP","ARRIVATA RICHIESTA DI CHIUSURA POPUP");
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Registered on the application context, not the activity, so only the explicit unregister
        // in onDestroy removes it.
        getApplicationContext().registerReceiver(chiudiReceiver, new IntentFilter("chiudi_popup"));

        super.onCreate(savedInstanceState);


        WindowManager.LayoutParams finestra_lp = getWindow().getAttributes();
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        // *** APERTURA DEI LOCK ***
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // NOT_FOCUSABLE and NOT_TOUCH_MODAL let keys and touches outside the popup reach the
        // window behind it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // requestWindowFeature must run before any setContentView, which here happens only further
        // down or in the timer.
        requestWindowFeature(Window.FEATURE_SWIPE_TO_DISMISS);
        setFinishOnTouchOutside(false);

        // *** RECUPERO I PARAMETRI ***
        Bundle bundle = getIntent().getExtras();
        // The array must hold at least seven entries: indexes 0 to 6 are read below and a shorter
        // array throws.
        parametri = bundle.getStringArray("valori");

        // *** POSIZIONE PARTENZA ***
        switch (parametri[5]){
            case "TOP":
                finestra_lp.gravity = Gravity.TOP;
                finestra_lp.x = 0;
                finestra_lp.y = 20;
                break;
            case "MIDDLE":
                finestra_lp.gravity = Gravity.CENTER_VERTICAL;
                finestra_lp.x = 0;
                finestra_lp.y = 20;
                break;
            case "BOTTOM":
                finestra_lp.gravity = Gravity.BOTTOM;
                finestra_lp.x = 0;
                finestra_lp.y = 20;
        }

        // *** POPUP ***
        switch (parametri[6]){
            case "BIG":
                view = inflater.inflate(R.layout.popup_close_big,null);
                break;
            case "MEDIUM":
                view = inflater.inflate(R.layout.popup_close_medium,null);
                break;
            case "LITTLE":
                view = inflater.inflate(R.layout.popup_close_small,null);
                break;
            default:
                view = inflater.inflate(R.layout.popup_close_medium,null);
        }

        // *** SETTO I VALORI ***
        TextView testoNome = (TextView) view.findViewById(R.id.testoNome);
        TextView numeroTelefono = (TextView) view.findViewById(R.id.numeroTelefono);
        TextView testoAziendaMulti = (TextView) view.findViewById(R.id.testoAziendaMulti);
        TextView testoFunzione = (TextView) view.findViewById(R.id.testoFunzione);

        testoNome.setText(parametri[0]);
        numeroTelefono.setText(parametri[1]);
        testoAziendaMulti.setText(parametri[2]);
        testoFunzione.setText(parametri[3]);


        // *** DURATA ***
        if (parametri[4].equals("0000")){

            setContentView(view,finestra_lp);

        }else{

            final String durata = parametri[4];

            // Runs for the given number of milliseconds, ticking every 4900 ms; the first tick
            // comes right after start, so the content appears at once. Example: "10000" sets the
            // content at about 0 and 4.9 s, and onFinish closes the popup at 10 s. A non-numeric
            // value makes Integer.valueOf throw.
            contatore = new CountDownTimer(Integer.valueOf(durata),4900) {
                @Override
                public void onTick(long l) {
                    Log.d("DURATA",durata);
                    setContentView(view,finestra_lp);
                }

                @Override
                public void onFinish() {
                    finish();
                }
            }.start();

        }

        // *** CHIUDI POPUP ***
        chiudi_popup = (ImageView) view.findViewById(R.id.close_popup_button);
        chiudi_popup.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();

                        try {
                            Log.d("POPUP","TASTO CANCELLA");
                            // contatore is null when the duration is "0000"; the empty catch
                            // absorbs that case.
                            contatore.cancel();
                        } catch (Exception e) {
                        }
                    };
                });
    }


    @Override
    public void onPause() {
        Log.d("POPUP","IN PAUSA");
        getIntent().setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        super.onPause();
    }

    @Override
    public void onResume() {
        getIntent().setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Log.d("POPUP","RESUME");
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("POPUP","NUOVO INTENT");
    }

    @Override
    protected void onStop() {
        Log.d("POPUP","ONSTOP");
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        Log.d("POPUP","ONDESTROY");
        try{
            getApplicationContext().unregisterReceiver(chiudiReceiver);
            // The timer stops with the popup, however it was closed; contatore is null for "0000".
            contatore.cancel();
        }catch(Exception e){}
        super.onDestroy();
    }


    // ***********************************************
    // *** BACK BUTTON ***
    // ***********************************************
    @Override
    public void onBackPressed() {
        // *** NON FACCIO NULLA ***
    }

}
