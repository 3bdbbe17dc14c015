/*
 * Feeds a RecyclerView drawer whose first row shows one name and image and whose later rows show
 * titles paired with icons by index. The list is always one longer than titoli, and row n above 0
 * reads entry n-1 of both titoli and icone, so icone needs at least as many entries as titoli.
 */
package local.bellasoft.chiseildap3;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Drawer rows: position 0 is the header with the app name and image, positions 1.. are the
 * titles with their icons.
 */
public class adapterDrawer extends RecyclerView.Adapter<adapterDrawer.ViewHolder> {

    /**
     * titoli and icone are parallel arrays read at the same index; only titoli's length sets the
     * row count.
     */
    private String[] titoli;
    private int[] icone;
    private String nome;
    private int immagine;
    private Context mContext;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icona;
        TextView testo;

        public ViewHolder(View riga) {
            super(riga);
            icona = (ImageView) riga.findViewById(R.id.iconaDrawer);
            testo = (TextView) riga.findViewById(R.id.testoDrawer);
        }
    }

    public adapterDrawer(String[] titoli, int[] icone, String nome, int immagine, Context context) {
        this.titoli = titoli;
        this.icone = icone;
        this.nome = nome;
        this.immagine = immagine;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header uses the same riga_drawer layout as every other row; false leaves attaching
        // the view to the RecyclerView.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.riga_drawer, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // *** HEADER ***
        if (position == 0) {
            holder.testo.setText(nome);
            holder.icona.setImageResource(immagine);
        } else {
            // Shifted by one for the header, so row 1 shows titoli[0] with icone[0].
            holder.testo.setText(titoli[position - 1]);
            holder.icona.setImageResource(icone[position - 1]);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header: two titles give three rows.
        return titoli.length + 1;
    }
}
