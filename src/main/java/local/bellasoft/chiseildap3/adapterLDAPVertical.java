package local.bellasoft.chiseildap3;

import android.content.Context;

import java.util.ArrayList;

/**
 * The contact list that the result and history screens show when they have no contacts.
 */
public class adapterLDAPVertical extends adapterLDAPMulti {

    public adapterLDAPVertical(ArrayList<listaCampiUtente> lista, Context context) {
        // The list comes before the context here, unlike adapterLDAPMulti; rows behave as there.
        super(context, lista);
    }
}
