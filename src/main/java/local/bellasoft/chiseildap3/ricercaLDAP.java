/*
 * Looks up people in an LDAP directory and turns each matching entry into a list of labelled
 * fields. ricerca picks a filter from the search type and connects with the host, port and base DN
 * from shared preferences. It runs one paged subtree search and, except for "SCARICONE", converts
 * each entry into eleven fields. It then drops entries lacking a short uid or any contact value,
 * strips empty fields and may cache the kept entries in the local database. The list and kept
 * count come back in a valoriDaLDAP, and the work runs on whichever thread calls ricerca.
 */
package local.bellasoft.chiseildap3;

import android.content.Context;
import android.content.SharedPreferences;

import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPConnectionOptions;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.LDAPSearchException;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.controls.SimplePagedResultsControl;

import java.util.ArrayList;

public class ricercaLDAP extends Thread {

    private SharedPreferences impostazioni;
    private Context mContext;
    private Filter filtro;

    /**
     * The same list object is held by valoridaldap and set again on it before returning; every
     * kept entry is appended here.
     */
    private ArrayList<listaCampiUtente> listaUtenti = new ArrayList<listaCampiUtente>();
    private valoriDaLDAP valoridaldap = new valoriDaLDAP(listaUtenti,0);

    public ricercaLDAP(Context context) {
        mContext = context;
    }

    /**
     * Timeouts are in milliseconds; connection and search failures reach the caller as
     * LDAPException.
     */
    public valoriDaLDAP ricerca (String tipoRicerca, String stringa_da_ricercare, int timeout_connessione, int timeout_risposta,Boolean cache) throws LDAPException {
        // Settings are read again on every call, so a changed host or base DN applies to the next
        // search.
        impostazioni = mContext.getSharedPreferences("Preferenze_ChiSei_File", mContext.MODE_PRIVATE);

        // Type strings are compared case-sensitively; MATRICOLA and UID both match uid exactly.
        if (tipoRicerca.equals("MATRICOLA")) {
            filtro = Filter.createEqualityFilter("uid", stringa_da_ricercare);
        }

        if (tipoRicerca.equals("UID")) {
            filtro = Filter.createEqualityFilter("uid", stringa_da_ricercare);
        }

        // Phone searches drop "+39" and match the digits anywhere, so "+390612345" gives
        // "(mobile=*0612345*)". encodeValue escapes characters such as * and parentheses so the
        // input cannot change the filter's structure.
        if (tipoRicerca.equals("MOBILE")) {
            filtro = Filter.create("(mobile=*" + Filter.encodeValue(stringa_da_ricercare.replace("+39","")) + "*)");
        }

        if (tipoRicerca.equals("TELEPHONE")) {
            filtro = Filter.create("(telephoneNumber=*" + Filter.encodeValue(stringa_da_ricercare.replace("+39","")) + "*)");
        }

        if (tipoRicerca.equals("FISSO")){
            filtro = Filter.create("(telephoneNumber=*" + Filter.encodeValue(stringa_da_ricercare.replace("+39","")) + "*)");
        }


        if (tipoRicerca.equals("NAME")) {
            filtro = Filter.createEqualityFilter("givenName", stringa_da_ricercare);
        }

        if (tipoRicerca.equals("SURNAME")) {
            filtro = Filter.createEqualityFilter("sn", stringa_da_ricercare);
        }

        if (tipoRicerca.equals("NOME")) {
            filtro = Filter.createEqualityFilter("givenName", stringa_da_ricercare);
        }

        if (tipoRicerca.equals("COGNOME")) {
            filtro = Filter.createEqualityFilter("sn", stringa_da_ricercare);
        }


        // Only a leading wildcard is used, so this matches entries whose mobile or telephoneNumber
        // ends with the number.
        if (tipoRicerca.equals("FISSOMOBILE")) {
            filtro = Filter.create("|(mobile=*"+Filter.encodeValue(stringa_da_ricercare.replace("+39",""))+")(telephoneNumber=*"+Filter.encodeValue(stringa_da_ricercare.replace("+39",""))+")");

        }

        // A prefix match on displayName, so "ABC" gives "(displayName=ABC*)".
        if (tipoRicerca.equals("SURNAME AND NAME") || tipoRicerca.equals("COGNOME E NOME")) {
            filtro = Filter.create("(displayName="+ Filter.encodeValue(stringa_da_ricercare) + "*)");
        }

        // A prefix match on UID whose entries are counted but not converted below.
        if (tipoRicerca.equals("SCARICONE")) {
            filtro = Filter.create("(UID=" + Filter.encodeValue(stringa_da_ricercare) + "*)");

        }

        // Only these attributes are requested, so any other attribute read from an entry below
        // comes back null.
        String[] campi_ritornati = {"uid",
                                    "cn",
                                    "sn",
                                    "givenName",
                                    "displayName",
                                    "mail",
                                    "telephoneNumber",
                                    "mobile",
                                    "department",
                                    "descrizStruttura",
                                    "tigPosizione",
                                    "l",
                                    "streetAddress",
                                    "company"};

        // With abandon-on-timeout, an operation that exceeds the response timeout is abandoned on
        // the server.
        LDAPConnectionOptions opzioni        = new LDAPConnectionOptions();
        opzioni.setConnectTimeoutMillis(timeout_connessione);
        opzioni.setResponseTimeoutMillis(timeout_risposta);
        opzioni.setAbandonOnTimeout(true);

        // The port defaults to 389, the standard LDAP port. The constructor connects at once and
        // throws LDAPException if the server cannot be reached, and no bind follows before the
        // search.
        LDAPConnection connessione           = new LDAPConnection(opzioni,impostazioni.getString("IPLDAP", ""), impostazioni.getInt("PORTALDAP", 389));


        // SUB covers the base entry and every entry below it.
        SearchRequest richiestaDiRicerca=new SearchRequest(impostazioni.getString("DIRECTORYLDAP", ""),SearchScope.SUB,filtro,campi_ritornati);
        ASN1OctetString token=null;
        // A null cookie asks for the first page of at most 1000 entries; the returned cookie is
        // not read, so only that page is processed.
        richiestaDiRicerca.setControls(new SimplePagedResultsControl(1000,token));


        SearchResult risultato;
        // The connection is closed before rethrowing, so the caller still gets the error without
        // an open connection left behind.
        try {
            risultato=connessione.search(richiestaDiRicerca);
        }
        catch (LDAPSearchException e) {
            // A failed search (timeout, size limit, wrong base DN) closes the connection too.
            connessione.close();
            throw e;
        }

        // 99999 stays only if getEntryCount throws; n_utenti_reali starts equal to the count and
        // loses one for each dropped entry.
        int n_utenti=99999;
        int n_utenti_reali=n_utenti;
        try {n_utenti = risultato.getEntryCount();
        n_utenti_reali = n_utenti;}
        catch (Exception e) {}

        if (!tipoRicerca.equals("SCARICONE")) {
            if (n_utenti != 0) {
                // Each entry becomes eleven fields at fixed positions: 0 uid, 1 cn, 2 mail, 3
                // telephone, 4 mobile, 5 company, 6 structure, 7 department, 8 position, 9 city
                // and 10 address. Missing attributes get "ND", so the positions hold until
                // filtering.
                for (int contatore = 0; contatore < n_utenti; contatore++) {
                    listaCampiUtente oggetto = new listaCampiUtente(new ArrayList<singoloCampoUtente>());
                    oggetto.cancellaTutto();
                    SearchResultEntry utente = risultato.getSearchEntries().get(contatore);
                    if (utente.getAttributeValue("uid") != null) {
                        oggetto.addCampo(0, new singoloCampoUtente(0, mContext.getString(R.string.matricolaR), utente.getAttributeValue("uid"), "", ""));
                    } else {
                        oggetto.addCampo(0, new singoloCampoUtente(0, mContext.getString(R.string.matricolaR), "ND", "", ""));
                    }

                    if (utente.getAttributeValue("cn") != null) {
                        // The second value shows surname and given name in parentheses; a missing
                        // sn or givenName appears as "null" in that text.
                        oggetto.addCampo(1, new singoloCampoUtente(0, mContext.getString(R.string.nomeR), utente.getAttributeValue("cn"), "(" + utente.getAttributeValue("sn") + " " + utente.getAttributeValue("givenName") + ")", ""));
                    } else {
                        oggetto.addCampo(1, new singoloCampoUtente(0, mContext.getString(R.string.nomeR), "ND", "", ""));
                    }

                    if (utente.getAttributeValue("mail") != null) {
                        oggetto.addCampo(2, new singoloCampoUtente(0, mContext.getString(R.string.emailR), utente.getAttributeValue("mail"), mContext.getString(R.string.toccaMail), ""));
                    } else {
                        oggetto.addCampo(2, new singoloCampoUtente(0, mContext.getString(R.string.emailR), "ND", "ND", ""));
                    }

                    if (utente.getAttributeValue("telephoneNumber") != null) {
                        oggetto.addCampo(3, new singoloCampoUtente(0, mContext.getString(R.string.telefonoR), utente.getAttributeValue("telephoneNumber"), mContext.getString(R.string.toccaChiama), ""));
                    } else {
                        oggetto.addCampo(3, new singoloCampoUtente(0, mContext.getString(R.string.telefonoR), "ND", "", ""));
                    }

                    if (utente.getAttributeValue("mobile") != null) {
                        oggetto.addCampo(4, new singoloCampoUtente(0, mContext.getString(R.string.cellulareR), utente.getAttributeValue("mobile"), mContext.getString(R.string.toccaChiama), ""));
                    } else {
                        oggetto.addCampo(4, new singoloCampoUtente(0, mContext.getString(R.string.cellulareR), "ND", "", ""));
                    }
                    if (utente.getAttributeValue("company") != null) {
                        oggetto.addCampo(5, new singoloCampoUtente(0, mContext.getString(R.string.societaR), utente.getAttributeValue("company"), "", ""));
                    } else {
                        oggetto.addCampo(5, new singoloCampoUtente(0, mContext.getString(R.string.societaR), "ND", "", ""));
                    }
                    if (utente.getAttributeValue("descrizStruttura") != null) {
                        oggetto.addCampo(6, new singoloCampoUtente(0, mContext.getString(R.string.strutturaR), utente.getAttributeValue("descrizStruttura"), "", ""));
                    } else {
                        oggetto.addCampo(6, new singoloCampoUtente(0, mContext.getString(R.string.strutturaR), "ND", "", ""));
                    }
                    if (utente.getAttributeValue("department") != null) {
                        oggetto.addCampo(7, new singoloCampoUtente(0, mContext.getString(R.string.settoreR), utente.getAttributeValue("department"), "", ""));
                    } else {
                        oggetto.addCampo(7, new singoloCampoUtente(0, mContext.getString(R.string.settoreR), "ND", "", ""));
                    }
                    if (utente.getAttributeValue("tigPosizione") != null) {
                        oggetto.addCampo(8, new singoloCampoUtente(0, mContext.getString(R.string.posizioneR), utente.getAttributeValue("tigPosizione"), "", ""));
                    } else {
                        oggetto.addCampo(8, new singoloCampoUtente(0, mContext.getString(R.string.posizioneR), "ND", "", ""));
                    }
                    if (utente.getAttributeValue("l") != null) {
                        oggetto.addCampo(9, new singoloCampoUtente(0, mContext.getString(R.string.cittaR), utente.getAttributeValue("l"), "", ""));
                    } else {
                        oggetto.addCampo(9, new singoloCampoUtente(0, mContext.getString(R.string.cittaR), "ND", "", ""));
                    }
                    if (utente.getAttributeValue("streetAddress") != null) {
                        oggetto.addCampo(10, new singoloCampoUtente(0, mContext.getString(R.string.indirizzoR), utente.getAttributeValue("streetAddress"), "", ""));
                    } else {
                        oggetto.addCampo(10, new singoloCampoUtente(0, mContext.getString(R.string.indirizzoR), "ND", "", ""));
                    }

                    // A phone value other than "ND" or "--" that lacks "+39" gets it prepended, so
                    // "0612345" becomes "+390612345".
                    if (!oggetto.getSingoloCampo(3).getValoreCampo1().equals("ND") && !oggetto.getSingoloCampo(3).getValoreCampo1().equals("--") && (oggetto.getSingoloCampo(3).getValoreCampo1().indexOf("+39")==-1)) {
                        oggetto.getSingoloCampo(3).setValoreCampo1("+39" + oggetto.getSingoloCampo(3).getValoreCampo1());
                    }
                    if (!oggetto.getSingoloCampo(4).getValoreCampo1().equals("ND") && !oggetto.getSingoloCampo(4).getValoreCampo1().equals("--") && (oggetto.getSingoloCampo(4).getValoreCampo1().indexOf("+39")==-1)) {
                        oggetto.getSingoloCampo(4).setValoreCampo1("+39" + oggetto.getSingoloCampo(4).getValoreCampo1());
                    }

                    for (int loop = 0; loop <= oggetto.numeroCampi() - 1; loop++) {
                    }
                    // An entry is kept only if its uid is present and under nine characters and at
                    // least one of mail, telephone or mobile is set. Each other case lowers
                    // n_utenti_reali by one, so three entries with one ten-character uid leave 2.
                    if (!oggetto.getSingoloCampo(0).getValoreCampo1().equals("ND") && oggetto.getSingoloCampo(0).getValoreCampo1().length()<9) {
                        if ( oggetto.getSingoloCampo(2).getValoreCampo1().equals("ND") && oggetto.getSingoloCampo(3).getValoreCampo1().equals("ND") && oggetto.getSingoloCampo(4).getValoreCampo1().equals("ND")){
                            n_utenti_reali--;
                        }
                        else {
                            // Walking from the end keeps the indices of fields not yet visited
                            // stable while "ND", "dummy" in any case and "--" are deleted.
                            for (int loopinverso = oggetto.numeroCampi() - 1; loopinverso >= 0; loopinverso--) {
                                singoloCampoUtente campo = oggetto.getSingoloCampo(loopinverso);
                                if (campo.getValoreCampo1().equals("ND") || campo.getValoreCampo1().toLowerCase().equals("dummy") || campo.getValoreCampo1().equals("--")) {
                                    oggetto.deleteCampo(loopinverso);
                                }
                            }
                            if (oggetto.numeroCampi() > 0) {
                                listaUtenti.add(oggetto);
                                // Se si tratta di ricerca-completa inserisco nel database e nella cache...
                                if ((impostazioni.getBoolean("CACHE", false))&&(cache==true)){
                                    // Caching needs both the CACHE preference and the cache
                                    // argument. The row for this key is deleted first so the
                                    // insert replaces it rather than adding a second one, and
                                    // failures of either step are ignored.
                                    databaseContattiLDAP databaseLocale=new databaseContattiLDAP(mContext);
                                    // The first remaining field, the uid unless it was itself
                                    // removed as "dummy" or "--", is the row key.
                                    String idcodice= oggetto.getListaCampi().get(0).getValoreCampo1();
                                    try {
                                        databaseLocale.cancellaRigaByMatricola(idcodice);
                                    }
                                    catch (Exception e){};
                                    try {
                                        databaseLocale.inserisciUtente(oggetto);
                                    } catch (Exception e) {}
                                    databaseLocale.close();
                                }
                            }
                            else {
                                n_utenti_reali--;
                            }
                        }
                    }
                    else {
                        n_utenti_reali--;
                    }
                }
            }
            else {
                // Non ci sono risultati...
                listaCampiUtente oggetto = new listaCampiUtente(new ArrayList<singoloCampoUtente>());
                // With no entries, callers still get a one-element list of "ND" values, and a
                // count of 0 marks it as empty.
                oggetto.addCampo(0,new singoloCampoUtente(0,"ND","ND","ND","ND"));
                listaUtenti.add(oggetto);
                valoridaldap.setN_risultati(0);
            }
        }
        // This closes the connection after a successful search; the failure path closed it above.
        connessione.close();

        // The count is the number of kept entries, the raw entry count for "SCARICONE", and 0 when
        // nothing matched.
        valoridaldap.setN_risultati(n_utenti_reali);
        valoridaldap.setLista(listaUtenti);

        return (valoridaldap);

    }

}
