/*
 * Shows a caller card as a floating overlay popup for a set time. The caller runs the task with
 * seven strings: name, company, role, phone, display milliseconds, position and size.
 * doInBackground only copies them into messaggi. onPostExecute then runs on the UI thread: it
 * builds the window, inflates the layout chosen by size, fills four text views and starts a
 * CountDownTimer that shows the popup and later cancels it. The close button, the dismiss listener
 * and the timer's end all lead to dismissing the popup and stopping the timer.
 */
package local.bellasoft.chiseildap3;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public final class mostraDialogChiSei extends AsyncTask<String, String, String[]> {
    private Context mContext;
    private Dialog dialogPopup;
    private CountDownTimer contatore;
    private ImageView chiudi_popup;
    private View view;
    /**
     * Every slot is overwritten in doInBackground, so the input array must hold at least seven
     * strings or an ArrayIndexOutOfBoundsException is thrown.
     */
    String[] messaggi=new String[]{"ND","ND","ND","ND","5000","TOP","LITTLE"};

    public mostraDialogChiSei(Context context){
        mContext=context;
    }

    @Override
    protected String[] doInBackground(String[] parametri) {
        messaggi[0]=parametri[0]; // nome
        messaggi[1]=parametri[1]; // azienda
        messaggi[2]=parametri[2]; // funzione
        messaggi[3]=parametri[3]; // numero telefono
        messaggi[4]=parametri[4]; // numero millisecondi visualizzazione
        messaggi[5]=parametri[5]; // posizione
        messaggi[6]=parametri[6]; // dimensione (BIG, MEDIUM, LITTLE)
        return (messaggi);
    }

    @Override
    protected void onPostExecute(final String[] parametri) {
        // The application context has no window token, so the dialog can be shown only as an
        // overlay window type, set below, which needs the overlay permission.
        dialogPopup = new Dialog(mContext.getApplicationContext());
        dialogPopup.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        dialogPopup.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        dialogPopup.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // NOT_TOUCH_MODAL lets touches outside the popup reach the windows behind it, while the
        // keyguard and screen-on flags let it appear over the lock screen.
        dialogPopup.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // TYPE_APPLICATION_OVERLAY takes the place of TYPE_SYSTEM_ALERT for overlays from Android
        // O on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dialogPopup.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        else{
            dialogPopup.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialogPopup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialogPopup.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();


        // A window feature must be requested before any content view is set, or Android throws, so
        // this has to precede the inflation below.
        dialogPopup.requestWindowFeature(Window.FEATURE_SWIPE_TO_DISMISS);
        dialogPopup.setCancelable(true);
        dialogPopup.setCanceledOnTouchOutside(false);



        //Imposto la dimensione del popup

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Size labels are compared case-sensitively, so "big" selects none of the three layouts.
        if (parametri[6].equals("BIG")) {
            view = inflater.inflate(R.layout.popup_close_big, null);
            dialogPopup.setContentView(view);
        }
        if (parametri[6].equals("MEDIUM")) {
            view = inflater.inflate(R.layout.popup_close_medium, null);
            dialogPopup.setContentView(view);
        }
        if (parametri[6].equals("LITTLE")) {
            view = inflater.inflate(R.layout.popup_close_small, null);
            dialogPopup.setContentView(view);
        }


        // Imposto la posizione del popup

        if (parametri[5].equals("TOP")){
            wlp.gravity = Gravity.TOP;
            wlp.x = 0;
            wlp.y = 20;}
        if (parametri[5].equals("MIDDLE")){
            wlp.gravity = Gravity.CENTER_VERTICAL;
            wlp.x = 0;
            wlp.y = 20;};
        if (parametri[5].equals("BOTTOM")){
            wlp.gravity = Gravity.BOTTOM;
            wlp.x = 0;
            wlp.y = 20;}


        // Gravity and offsets written into wlp take effect only here; TOP and BOTTOM place the
        // popup 20 pixels from that edge, and an unknown position keeps the default gravity.
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // The lookup works only after a content view is set, so close_popup_button must exist in
        // all three layouts.
        chiudi_popup =(ImageView) dialogPopup.findViewById(R.id.close_popup_button);
        chiudi_popup.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View view) {
                // cancella closes the dialog and stops the timer in separate guarded calls, so it
                // works also when contatore is null (display time "0000").
                cancella();
            }
        });

        dialogPopup.setContentView(view);
        // Imposto i campi
        ((TextView) dialogPopup.findViewById(R.id.testoNome)).setText(parametri[0]);
        ((TextView) dialogPopup.findViewById(R.id.testoAziendaMulti)).setText(parametri[1]);
        ((TextView) dialogPopup.findViewById(R.id.testoFunzione)).setText(parametri[2]);
        ((TextView) dialogPopup.findViewById(R.id.numeroTelefono)).setText(parametri[3]);


        // "0000" means no timer: the popup stays until the user closes or swipes it, and contatore
        // stays null, so the cancel in onDismiss throws and is swallowed.
        if (parametri[4].equals("0000")){
            if (!dialogPopup.isShowing()) {dialogPopup.show();}
        }
        else {
            String tempoVisualizzazione= parametri[4];

            // The display time is parsed as milliseconds, so "5000" gives a five-second timer. The
            // first onTick arrives right after start and shows the popup at once.
            contatore=new CountDownTimer(Integer.valueOf(tempoVisualizzazione), 4900) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Once cancella has marked the task cancelled, a pending tick no longer shows
                    // the popup again.
                    if (!isCancelled()) {
                        dialogPopup.show();
                    }
                }

                @Override
                public void onFinish() {
                    try {
                        dialogPopup.cancel();
                    }
                    catch (Exception e) {}
                }

            }.start();
        };



        // Stops the timer on any dismissal, including swipe or back, so a later tick cannot reopen
        // the popup.
        dialogPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                try {
                    contatore.cancel();
                }
                catch (Exception e){}
            }
        });

    }

    /**
     * Each step is wrapped separately, so a null or already closed dialog does not keep the timer
     * from being cancelled.
     */
    protected void cancella() {
        // Cancelled before onPostExecute, the task never builds the popup.
        cancel(false);
        try {
            dialogPopup.dismiss();
        }
        catch (Exception e){}
        try {
            contatore.cancel();
        }
        catch (Exception e){}

    }
}
