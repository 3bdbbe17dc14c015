package local.bellasoft.chiseildap3;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Dialog with a title, a message and an OK button that closes it.
 */
public class popupOK {

    private Context mContext;

    public popupOK(Context context) {
        mContext = context;
    }

    public void visualizza(String titolo, String messaggio) {
        // OK with a null listener still dismisses the dialog; mContext must be able to show one,
        // such as an Activity.
        new AlertDialog.Builder(mContext)
                .setTitle(titolo)
                .setMessage(messaggio)
                .setPositiveButton(mContext.getString(R.string.OK), null)
                .show();
    }
}
