/*
 * Shows text that another app hands over through the Android "process text" action (API 23 and
 * later) in a popupOK dialog, then closes. onResume reads the launching intent and at once swaps
 * in an empty one, so a later resume of the same instance finds no action and shows nothing.
 * Leaving the screen finishes it, because onPause calls finish().
 */
package local.bellasoft.chiseildap3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class activityChiamaDaListaChiamate extends Activity {

    private Context mContext = this;
    private String numeroTelefono;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Finishing here means the screen is dropped as soon as anything covers it, rather than
        // staying behind other apps.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // Marks the intent as consumed: any later getIntent() on this instance returns an intent
        // with a null action, so the popup cannot appear twice.
        setIntent(new Intent());
        // ACTION_PROCESS_TEXT and its extras only exist from Android M; on older versions the
        // activity shows nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String cosa = intent.getAction();
           // getAction() is null when the activity is started without an action: nothing is shown.
           if(Intent.ACTION_PROCESS_TEXT.equals(cosa)) {
               if (intent.hasExtra(Intent.EXTRA_PROCESS_TEXT)) {
                   boolean readOnly = intent.getBooleanExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, false);
                   final CharSequence numeroTelefono = intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
                   // The thread only posts the dialog back to the UI thread through runOnUiThread,
                   // where popupOK is built with this activity as its context.
                   Thread threadPopup = new Thread() {
                       public void run() {
                           runOnUiThread(new Runnable() {
                               public void run() {
                                   new popupOK(mContext).visualizza(getString(R.string.dialogAttenzione), numeroTelefono.toString());
                               }
                           });
                       }
                   };
                   threadPopup.start();
               }
           }
        }

    }

    private void sendProcessedText() {
        Intent result = new Intent();
        result.putExtra(Intent.EXTRA_PROCESS_TEXT, numeroTelefono);
        setResult(Activity.RESULT_OK, result);
        super.finish();
    }
}
