/*
 * Shows a toast that uses a custom layout titled with the app name and takes its message and
 * position from execute(message, position). doInBackground only copies the two arguments on the
 * worker thread. onPostExecute then builds and shows the toast on the UI thread, and cancella
 * hides it. The position is matched against TOP, MIDDLE and BOTTOM, and any other value keeps the
 * bottom default.
 */
package local.bellasoft.chiseildap3;

import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class toastPersonalizzato extends AsyncTask<String, String, String[]>
{
String[] toastMessage = {"ND", "ND"};
private Context mContext;
private Toast toast;

//----------------------------------------------------------------
public toastPersonalizzato (Context context)
    {
    mContext = context;
    }

/** The system calls this to perform work in a worker thread and
 * delivers it the parameters given to AsyncTask.execute() */
protected String[] doInBackground (String... toastMessage)
    {
    // At least two arguments are needed, since fewer throw ArrayIndexOutOfBoundsException; they
    // are copied into the field array, and that same array object is returned.
    this.toastMessage[0] = toastMessage[0];
    this.toastMessage[1] = toastMessage[1];

    return this.toastMessage;
    }


protected void OnProgressUpdate (String progress)
    {
    super.onProgressUpdate (progress);
    }



@Override
protected void onPostExecute (String[] toastMessage)
    {
    // LENGTH_LONG keeps the toast visible for the system's long duration.
    toast = Toast.makeText (mContext, toastMessage[0], Toast.LENGTH_LONG);
    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
    View vistaToast = inflater.inflate (R.layout.toast_personalizzato, null);
    TextView titoloToastSemplice = (TextView) vistaToast.findViewById (R.id.titoloToastSemplice);
    titoloToastSemplice.setText (R.string.app_name);
    TextView toastSemplice = (TextView) vistaToast.findViewById (R.id.toastSemplice);
    toastSemplice.setText (toastMessage[0]);
    toast.setView (vistaToast);
    // The default is bottom-centred, 50 pixels from the edge, and the checks below override it; a
    // null position makes equals throw NullPointerException.
    toast.setGravity (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
    if (toastMessage[1].equals ("TOP"))
        { toast.setGravity (Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50); }
    if (toastMessage[1].equals ("MIDDLE"))
        { toast.setGravity (Gravity.CENTER, 0, 0); }
    if (toastMessage[1].equals ("BOTTOM"))
        { toast.setGravity (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50); }
    toast.show ();
    }

//----------------------------------------------------------------
protected void cancella()
    {
    // toast is only assigned in onPostExecute, so calling this earlier throws
    // NullPointerException.
    toast.cancel ();
    }
//--------------------------------------------------------------------------
}
