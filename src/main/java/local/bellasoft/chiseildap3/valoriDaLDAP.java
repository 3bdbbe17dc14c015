/*
 * Result container that pairs a list of listaCampiUtente entries with a result count. n_risultati
 * is set separately from the list and is not derived from it, so it can differ from lista.size().
 * getLista returns the raw ArrayList type, so callers must cast its elements.
 */
package local.bellasoft.chiseildap3;

import java.util.ArrayList;

//---------------------------------------------------------------------------------------------------------------------------
public class valoriDaLDAP
{
//---------------------------------------------------------------------------------------------------------------------------
public ArrayList<listaCampiUtente> lista;
public int n_risultati;
//---------------------------------------------------------------------------------------------------------------------------
public valoriDaLDAP (ArrayList<listaCampiUtente> lista, int n_risultati)
        {
        // The list reference is stored as given, so later changes made by the caller through their
        // own reference show up here.
        this.lista=lista;
        this.n_risultati=n_risultati;
        }


public ArrayList getLista ()
    {
    return lista;
    }

public int getN_risultati ()
    {
    return n_risultati;
    }

public void setLista (ArrayList<listaCampiUtente> lista)
    {
    this.lista = lista;
    }

public void setN_risultati (int n_risultati)
    {
    this.n_risultati = n_risultati;
    }

//---------------------------------------------------------------------------------------------------------------------------

}
