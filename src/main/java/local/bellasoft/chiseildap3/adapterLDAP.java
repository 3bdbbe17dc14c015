/*
 * Shows one contact's fields as rows built from a listaCampiUtente, putting each field's name,
 * first value and second value into three text views. The second value is both the hint shown and
 * the switch for the tap action. When it equals the toccaChiama string, the row opens the dialler
 * on the first value. When it equals toccaMail, the row opens a mail composer addressed to it, and
 * rows with any other hint get no click listener.
 */
package local.bellasoft.chiseildap3;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One row per field of one contact: name, value and hint. The hints toccaChiama and toccaMail
 * make a tap on the row dial the number or write to the address.
 */
public class adapterLDAP extends BaseAdapter {

    private listaCampiUtente listaCampi;
    private Context mContext;

    public adapterLDAP(listaCampiUtente listaCampi, Context context) {
        this.listaCampi = listaCampi;
        mContext = context;
    }

    @Override
    public int getCount() {
        // Rows map one to one onto listaCampi positions, with no header row.
        return listaCampi.numeroCampi();
    }

    @Override
    public Object getItem(int position) {
        return listaCampi.getSingoloCampo(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row, so no listener set on an earlier row can carry over to
        // this one.
        View riga = LayoutInflater.from(mContext).inflate(R.layout.riga_ldap, parent, false);
        // Declared final so the click listeners below can still read this field after getView has
        // returned.
        final singoloCampoUtente campo = listaCampi.getSingoloCampo(position);
        ((TextView) riga.findViewById(R.id.nomeCampo)).setText(campo.getNomeCampo());
        ((TextView) riga.findViewById(R.id.valoreCampo)).setText(campo.getValoreCampo1());
        ((TextView) riga.findViewById(R.id.suggerimentoCampo)).setText(campo.getValoreCampo2());

        // *** CHIAMA O SCRIVI ***
        if (mContext.getString(R.string.toccaChiama).equals(campo.getValoreCampo2())) {
            riga.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL only fills in the dialler and the user still starts the call; a
                    // value of +390612345678 becomes tel:+390612345678.
                    mContext.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + campo.getValoreCampo1())));
                }
            });
        }
        // The two checks are independent; a view keeps one click listener, so if a hint matched
        // both strings the mail listener would replace the dial one.
        if (mContext.getString(R.string.toccaMail).equals(campo.getValoreCampo2())) {
            riga.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + campo.getValoreCampo1())));
                }
            });
        }
        return riga;
    }
}
