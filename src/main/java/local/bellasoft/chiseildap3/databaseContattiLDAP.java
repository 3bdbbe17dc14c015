/*
 * Caches contact records in a local SQLite table, contatti_memorizzati, so that a phone number can
 * be matched without a remote search. inserisciUtente maps field names, in Italian or English, to
 * columns and adds a timestamp. cercaFissoMobile and visualizzaRecords turn rows back into
 * listaCampiUtente objects whose fields are named after the columns, and they skip null and "ND"
 * values. The cancella methods delete every row, or only the rows matching an id, a matricola or a
 * phone number. onCreate and the version-12 branch of onUpgrade create the same table, so the two
 * statements must be kept identical.
 */
package local.bellasoft.chiseildap3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class databaseContattiLDAP extends SQLiteOpenHelper {
	
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs; any older version
     * below 12 loses all cached rows.
     */
    private static final int SCHEMA_VERSION = 12;
    private static final String DATABASE_NAME = "databaseContattiLDAP.db";
        
    public databaseContattiLDAP(Context context) {
        super(context, DATABASE_NAME, null, SCHEMA_VERSION);
    }
    
    
    
    @Override
    public void onCreate(SQLiteDatabase db) {
       // The column order here fixes the indexes that the readers walk; matricola is NOT NULL, so
       // a field list without MATRICOLA or USERID stores no row.
       db.execSQL(MessageFormat.format(
                "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT NOT NULL,{3} TEXT,{4} TEXT,{5} TEXT,{6} TEXT,{7} TEXT,{8} TEXT,{9} TEXT,{10} TEXT,{11} TEXT,{12} TEXT,{13} TEXT);",
                "contatti_memorizzati", "_id", "matricola", "nome", "email", "mobile","fisso","societa", "struttura", "settore", "posizione", "citta", "indirizzo", "dataora"));
    }
    
    
    /**
     * Builds one row from the field list; if two fields map to the same column, the later one wins
     * because ContentValues.put replaces the value, and a null field name throws out of this
     * method from the string switch.
     */
    public void inserisciUtente(listaCampiUtente listacampi){
        String dataora;
        SQLiteDatabase db;
        ContentValues values;

        // Stored as text in the device's time zone, for example "05-03-2024 14:07"; as text it
        // does not sort chronologically.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        dataora = sdf.format(new Date());
        db = getWritableDatabase();
        
        values = new ContentValues();
        for(int i=0;i<listacampi.getListaCampi().size();i++){
        	switch (listacampi.getListaCampi().get(i).getNomeCampo()){
        	case "MATRICOLA":
        	case "USERID":
        		values.put("matricola", listacampi.getListaCampi().get(i).getValoreCampo1());
        		break;
        	case "NOME":
        	case "NAME":
        		values.put("nome", listacampi.getListaCampi().get(i).getValoreCampo1());
        			break;
        	case "EMAIL":
        		values.put("email", listacampi.getListaCampi().get(i).getValoreCampo1());
        		break;
        	case "MOBILE":
        		values.put("mobile", listacampi.getListaCampi().get(i).getValoreCampo1());
        		break;
        	case "FISSO":
        	case "TELEPHONE":
        		values.put("fisso", listacampi.getListaCampi().get(i).getValoreCampo1());
        		break;
        	case "SOCIETA":
        	case "COMPANY":
        		values.put("societa", listacampi.getListaCampi().get(i).getValoreCampo1());
        		break;
        	case "STRUTTURA":
        	case "STRUCTURE":
        		values.put("struttura", listacampi.getListaCampi().get(i).getValoreCampo1());
        		break;
        	case "SETTORE":
        	case "SECTOR":
        		values.put("settore", listacampi.getListaCampi().get(i).getValoreCampo1());
        		break;
        	case "POSIZIONE":
        	case "POSITION":
        		values.put("posizione", listacampi.getListaCampi().get(i).getValoreCampo1());
        		break;
        	case "CITTA":
        	case "CITY":
        		values.put("citta", listacampi.getListaCampi().get(i).getValoreCampo1());
        		break;
        	case "INDIRIZZO":
        	case "ADDRESS":
        		values.put("indirizzo", listacampi.getListaCampi().get(i).getValoreCampo1());
        		break;
        	default:
        		values.put("ND", listacampi.getListaCampi().get(i).getValoreCampo1());
        	}
        }
        values.put("dataora", dataora);
        // Insert failures are not passed on, so callers cannot tell whether the row was stored.
        try{
            db.insert("contatti_memorizzati", null, values);
        }catch (Exception e){
        	
        }
    }

    
    /**
     * Matches the number as a substring of mobile or fisso and orders the hits by nome; for
     * example "+39061234" becomes the filter "%061234%", which matches a stored "0612345678".
     */
    public ArrayList<listaCampiUtente> cercaFissoMobile(String numero){
    	Cursor cur;
    	SQLiteDatabase db;
    	listaCampiUtente singleuser;
    	singoloCampoUtente singlefield;
    	int i;
    	ArrayList<listaCampiUtente> lcp= new ArrayList<listaCampiUtente>();
    	i=0;
    	
    	db=getReadableDatabase();
    	
    	String filtro = "%"+numero.replace("+39", "")+"%";
    	cur = db.query("contatti_memorizzati", tabellaContattiLDAP.COLUMNS,
                "mobile like ? OR fisso like ?", new String[]{filtro, filtro}, null, null, "nome");
    	
    	try{
	        while (cur.moveToNext()) {
	        	int index;
	        	// A fresh list is already empty, so cancellaTutto removes nothing here.
	        	singleuser = new listaCampiUtente(new ArrayList<singoloCampoUtente>());
	        	singleuser.cancellaTutto();
	        	index = cur.getColumnCount();
	        	index = index -1;
	        	// Columns are walked from last to first and each field is inserted at position 0,
	        	// so the fields end up in column order.
	        	while (index>=0){
	        		singlefield = new singoloCampoUtente(null,"","","","");
	        		if(!(cur.getString(index) == null)){
	        			if (!cur.getString(index).equals("ND")){
	        				singlefield.setNomeCampo(cur.getColumnName(index));
	        				singlefield.setValoreCampo1(cur.getString(index));
	        				singleuser.addCampo(0, singlefield);
	        			}
        			}
	        		index = index - 1;
	        	}
	        	// i always equals lcp.size() here, so this appends.
	        	lcp.add(i,singleuser);
	            i++;
	            
	        }
    	}catch (Exception e){
    	}
    	// Any exception while reading ends the loop early, and the rows read so far are returned.
    	cur.close();
    	
    	return lcp;
    	
    }
    
    /**
     * Same row-to-field conversion as cercaFissoMobile, but with no filter: every cached row,
     * ordered by nome.
     */
    public ArrayList<listaCampiUtente> visualizzaRecords() {
    	Cursor cur;
    	SQLiteDatabase db;
    	listaCampiUtente singleuser;
    	singoloCampoUtente singlefield;
    	int i;
    	ArrayList<listaCampiUtente> lcp= new ArrayList<listaCampiUtente>();
    	i=0;
    	
    	db=getReadableDatabase();
    	
    	
        cur = db.query("contatti_memorizzati", tabellaContattiLDAP.COLUMNS,
                null, null, null, null, "nome");
    	
    	try{
	        while (cur.moveToNext()) {
	        	int index;
	        	singleuser = new listaCampiUtente(new ArrayList<singoloCampoUtente>());
	        	singleuser.cancellaTutto();
	        	index = cur.getColumnCount();
	        	index = index -1;
	        	while (index>=0){
	        		singlefield = new singoloCampoUtente(null,"","","","");
	        		if(!(cur.getString(index) == null)){
	        			if (!cur.getString(index).equals("ND")){
	        				singlefield.setNomeCampo(cur.getColumnName(index));
	        				singlefield.setValoreCampo1(cur.getString(index));
	        				singleuser.addCampo(0, singlefield);
	        			}
        			}
	        		index = index - 1;
	        	}
	        	
	        	lcp.add(i,singleuser);
	            i++;
	            
	        }
    	}catch (Exception e){
    	}
    	cur.close();
    	
    	return lcp;
    	
    }
    
    /**
     * Removes every row but keeps the table, so the AUTOINCREMENT ids do not restart.
     */
    public void cancellaDatabase(){
        SQLiteDatabase db;
        db = getWritableDatabase();
        db.execSQL("DELETE FROM contatti_memorizzati");
        
    }
    
    public void cancellaRiga(Integer id){
    	SQLiteDatabase db;
    	db = getWritableDatabase();
    	db.execSQL("DELETE FROM contatti_memorizzati WHERE _id="+id);
    }
    
    /**
     * intercettaChiamate calls this before inserting a contact again, so the new row replaces the
     * one cached for the same matricola.
     */
    public void cancellaRigaByMatricola(String matricola){
    	SQLiteDatabase db;
    	db = getWritableDatabase();
    	db.execSQL("DELETE FROM contatti_memorizzati WHERE matricola=?", new Object[]{matricola});
    }

    /**
     * Exact equality, unlike the substring match in cercaFissoMobile.
     */
    public void cancellaRigaByTelefono(String telefono){
        SQLiteDatabase db;
        db = getWritableDatabase();
        db.execSQL("DELETE FROM contatti_memorizzati WHERE mobile=? OR fisso=?", new Object[]{telefono, telefono});
    }
    
    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
       // Both steps run in order; starting from a version below 3, the table altered here is then
       // dropped and recreated by the next block.
       if(oldVersion<3){
    	   db.execSQL("DELETE FROM contatti_memorizzati");
    	   db.execSQL("ALTER TABLE contatti_memorizzati ADD COLUMN dataora TEXT;");
       }
       if(oldVersion<12){
    	   db.execSQL("DROP TABLE contatti_memorizzati");
    	   db.execSQL(MessageFormat.format(
                   "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT NOT NULL,{3} TEXT,{4} TEXT,{5} TEXT,{6} TEXT,{7} TEXT,{8} TEXT,{9} TEXT,{10} TEXT,{11} TEXT,{12} TEXT,{13} TEXT);",
                   "contatti_memorizzati", "_id", "matricola", "nome", "email", "mobile","fisso","societa", "struttura", "settore", "posizione", "citta", "indirizzo", "dataora"));
       }
    }

}
