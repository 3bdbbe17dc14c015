package local.bellasoft.chiseildap3;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * History rows: as adapterLDAPMulti, with the record's _id as the row's tag for the context menu.
 */
public class adapterLDAPStorico extends adapterLDAPMulti {

    public adapterLDAPStorico(Context context, ArrayList<listaCampiUtente> lista) {
        super(context, lista);
        // Only this subclass sets storico, so taps here send main false and storico true.
        storico = true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View riga = super.getView(position, convertView, parent);
        // The tag is the record's _id value, or "" when the record has no _id field.
        riga.setTag(valore(lista.get(position), tabellaContattiLDAP._ID));
        // The row takes the long press too, so that the list's context menu opens on it.
        riga.setLongClickable(true);
        return riga;
    }
}
