package local.bellasoft.chiseildap3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per contact with its name and company; a tap opens the contact in
 * activityVisualizzaSingolo, as the main screen opens a single result.
 */
public class adapterLDAPMulti extends BaseAdapter {

    protected Context mContext;
    protected ArrayList<listaCampiUtente> lista;
    /**
     * True for the history: Back from the detail then rebuilds the history instead of the search.
     */
    protected boolean storico = false;

    public adapterLDAPMulti(Context context, ArrayList<listaCampiUtente> lista) {
        mContext = context;
        this.lista = lista;
    }

    @Override
    public int getCount() {
        return lista.size();
    }

    @Override
    public Object getItem(int position) {
        return lista.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated fresh each time; convertView is never reused.
        View riga = LayoutInflater.from(mContext).inflate(R.layout.riga_multi, parent, false);
        final listaCampiUtente utente = lista.get(position);
        // Search results name their fields NOME and SOCIETA, the stored ones nome and societa.
        ((TextView) riga.findViewById(R.id.nomeMulti)).setText(valore(utente, mContext.getString(R.string.nomeR)));
        ((TextView) riga.findViewById(R.id.societaMulti)).setText(valore(utente, mContext.getString(R.string.societaR)));
        riga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, activityVisualizzaSingolo.class);
                // The detail shows only this contact, so n_utenti is always 1.
                intent.putExtra("n_utenti", 1);
                intent.putExtra("listaCampi", utente);
                // filtro and valore come from the intent of the hosting screen, so mContext must
                // be an Activity or the cast throws.
                intent.putExtra("filtro", ((Activity) mContext).getIntent().getStringExtra("filtro"));
                intent.putExtra("valore", ((Activity) mContext).getIntent().getStringExtra("valore"));
                // main and storico are always opposite, and notifica is always false from a list
                // tap.
                intent.putExtra("main", !storico);
                intent.putExtra("storico", storico);
                intent.putExtra("notifica", false);
                mContext.startActivity(intent);
            }
        });
        return riga;
    }

    /**
     * Returns getValoreCampo1 of the first field whose name equals nomeCampo ignoring case, or ""
     * when none does, so the row shows blank text.
     */
    protected String valore(listaCampiUtente utente, String nomeCampo) {
        for (int i = 0; i < utente.numeroCampi(); i++) {
            if (utente.getSingoloCampo(i).getNomeCampo().equalsIgnoreCase(nomeCampo)) {
                return utente.getSingoloCampo(i).getValoreCampo1();
            }
        }
        return "";
    }
}
