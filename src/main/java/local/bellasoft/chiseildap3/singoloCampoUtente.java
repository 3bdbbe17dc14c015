/*
 * Serializable value holder for one named field of a user record, carrying an index and up to four
 * string values. The constructor fills only the first three values, and isEmpty decides emptiness
 * from the first value alone.
 */
package local.bellasoft.chiseildap3;

import java.io.Serializable;

public class singoloCampoUtente implements Serializable
{
private Integer indice;
private String nomeCampo;
private String valoreCampo1;
private String valoreCampo2;
private String valoreCampo3;
private String valoreCampo4;
private Boolean empty;


//----------------------------------------------------------------------------------------------------------------------------
public singoloCampoUtente (Integer indice, String nomeCampo, String valoreCampo1, String valoreCampo2, String valoreCampo3)
    {
    this.indice=indice;
    this.nomeCampo=nomeCampo;
    this.valoreCampo1=valoreCampo1;
    this.valoreCampo2=valoreCampo2;
    // valoreCampo4 is left null here and is only set through setValoreCampo4.
    this.valoreCampo3=valoreCampo3;
    }
//----------------------------------------------------------------------------------------------------------------------------
public Integer getIndice ()
    {
    return indice;
    }

public void setIndice (Integer indice)
    {
    this.indice = indice;
    }

public String getNomeCampo ()
    {
    return nomeCampo;
    }

public void setNomeCampo (String nomeCampo)
    {
    this.nomeCampo = nomeCampo;
    }

public String getValoreCampo1 ()
    {
    return valoreCampo1;
    }

public void setValoreCampo1 (String valoreCampo1)
    {
    this.valoreCampo1 = valoreCampo1;
    }

public String getValoreCampo2 ()
    {
    return valoreCampo2;
    }

public void setValoreCampo2 (String valoreCampo2)
    {
    this.valoreCampo2 = valoreCampo2;
    }

public String getValoreCampo3 ()
    {
    return valoreCampo3;
    }

public void setValoreCampo3 (String valoreCampo3)
    {
    this.valoreCampo3 = valoreCampo3;
    }

public String getValoreCampo4 ()
    {
    return valoreCampo4;
    }

public void setValoreCampo4 (String valoreCampo4)
    {
    this.valoreCampo4 = valoreCampo4;
    }

//----------------------------------------------------------------------------------------------------------------------------

public Boolean isEmpty()
    {
    // Only valoreCampo1 is checked: a field whose first value is null counts as empty even if
    // values two to four are set, and any non-null first value counts as filled.
    if (this.valoreCampo1==null) { return true; }
    else { return false ; }
    }

}
