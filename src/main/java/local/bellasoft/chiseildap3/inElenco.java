package local.bellasoft.chiseildap3;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Reports whether a number is in the phone's own contacts; a null number (hidden caller) is not.
 */
public class inElenco {

    private Context mContext;

    public inElenco(Context context) {
        mContext = context;
    }

    public boolean vero(String numero) {
        if (numero == null) {
            return false;
        }
        // Uri.encode keeps characters such as + or spaces in the number from breaking the lookup
        // path.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(numero));
        // Without the contacts permission or provider the number counts as not in the contacts.
        try (Cursor cur = mContext.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null)) {
            // A null cursor counts as not found; only the _ID column is asked for, since only the
            // row count matters.
            return cur != null && cur.getCount() > 0;
        } catch (SecurityException e) {
            return false;
        }
    }
}
