/*
 * Column names for the contatti_memorizzati table of stored contacts, with _ID coming from
 * BaseColumns. COLUMNS lists every column, starting with _ID, in a fixed order, so a cursor built
 * from it has its indexes in that order.
 */
package local.bellasoft.chiseildap3;

import android.provider.BaseColumns;

public interface tabellaContattiLDAP extends BaseColumns
{
String TABLE_NAME = "contatti_memorizzati";
String matricola = "matricola";
String nome = "nome";
String email = "email";
String mobile = "mobile";
String fisso = "fisso";
String societa = "societa";
String struttura = "struttura";
String settore = "settore";
String posizione = "posizione";
String citta = "citta";
String indirizzo = "indirizzo";
String dataora = "dataora";
String[] COLUMNS = { _ID,matricola,nome,email,mobile,fisso,societa,struttura,settore,posizione,citta,indirizzo,dataora  };
}
