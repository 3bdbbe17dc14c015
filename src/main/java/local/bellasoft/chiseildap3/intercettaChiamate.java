/*
 * Receives phone-call broadcasts, turns them into call-state changes and, when a new incoming call
 * starts (or an outgoing one, if INUSCITA is set), looks up the number. The lookup runs on its own
 * thread: first the local cache if CACHE is set, then a remote search retried up to 11 times.
 * Depending on the result count and the preferences it shows toasts, caches a single match and
 * opens a popup as a dialog or an activity. When the call goes idle it shows a notification and
 * closes the popup. Static fields carry the call state across receiver instances, and instance
 * fields carry the last search result from the thread to the idle handler.
 */
package local.bellasoft.chiseildap3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

public class intercettaChiamate extends BroadcastReceiver{
    /**
     * Reloaded on every onReceive before any handler reads it.
     */
    SharedPreferences impostazioni;
	private String numero;
    private valoriDaLDAP risultatiRicerca;
    private String nome;
    private String settore;
    private String societa;
    private String struttura;
    private databaseContattiLDAP databaseContatti;
    /**
     * -1 means nothing to show, 0 no match, 1 a single match kept in listaCampi, 9999 every remote
     * attempt failed, and any other count several matches.
     */
    private Integer n_risultati = -1;
    private toastPersonalizzato toastRicerca;
    private mostraDialogChiSei dialogChiSei;
    private ArrayList<listaCampiUtente> listeCampiUtenti = new ArrayList<>();
    private listaCampiUtente listaCampi = new listaCampiUtente(new ArrayList<>());
    /**
     * Counts RINGING broadcasts since the last OFFHOOK; it is not reset on IDLE.
     */
    private Integer contaRicevuti = 0;
    


	/**
	 * Static so the call state survives across receiver instances.
	 */
	private static boolean isIncoming;
    private static String savedNumber;
    /**
     * Starts at IDLE, so an IDLE broadcast before any call is ignored.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static Date callStartTime;



	@Override
	public void onReceive(Context context, Intent intent) {
		
        int state = 0;
        String number;

		this.impostazioni=context.getSharedPreferences("Preferenze_ChiSei_File",Context.MODE_PRIVATE);

    	// An outgoing-call broadcast counts as OFFHOOK with the dialled number; otherwise state
    	// stays 0, equal to CALL_STATE_IDLE, unless the state string matches OFFHOOK or RINGING.
    	if(intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)){
    		 number = intent.getExtras().getString("android.intent.extra.PHONE_NUMBER");
    		 Log.d("BELLANUMERO-OUT", number);
    		 state = TelephonyManager.CALL_STATE_OFFHOOK;
    	 } else {
    		 String stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
             number = intent.getExtras().getString("incoming_number");
             if(stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)){
            	 state = TelephonyManager.CALL_STATE_IDLE;
             }
             else if(stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
            	 state = TelephonyManager.CALL_STATE_OFFHOOK;
            	 contaRicevuti = 0;
             }
             else if(stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)){
            	 state = TelephonyManager.CALL_STATE_RINGING;
            	 contaRicevuti = contaRicevuti + 1;
             }
    	 }

        // On Android P and later, a broadcast without a number is passed on only once more than
        // one RINGING has arrived since the last OFFHOOK; earlier versions pass every broadcast.
        if (number != null || (contaRicevuti > 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            onCallStateChanged(context, state, number);
        }
	}
	
	/**
	 * If inElenco's vero returns true for the number, the lookup runs only when IN_ELENCO is set;
	 * otherwise a giaInRubrica toast shows when SERVIZIO is set.
	 */
	protected void onIncomingCallStarted(Context ctx, String number, Date start){
		
		inElenco inE=new inElenco(ctx);
		Boolean ie=inE.vero(number);
		if (!ie || (ie && impostazioni.getBoolean("IN_ELENCO", false))){
			gestisciChiamata(ctx,number);
		}else if (impostazioni.getBoolean("SERVIZIO", false)){
			toastPersonalizzato toastNR = new toastPersonalizzato(ctx);
			toastNR.execute(ctx.getString(R.string.giaInRubrica), impostazioni.getString("POSIZIONESERVIZIO", ""));
		}

	}

	/**
	 * Applies the same inElenco rule as incoming calls, but only when INUSCITA is set; without it,
	 * only a noInUscita toast shows, and only when SERVIZIO is set.
	 */
	protected void onOutgoingCallStarted(Context ctx, String number, Date start){

		inElenco inE=new inElenco(ctx);
		Boolean ie=inE.vero(number);
		if(impostazioni.getBoolean("INUSCITA", false)){
			if (!ie || (ie && impostazioni.getBoolean("IN_ELENCO", false))){
				gestisciChiamata(ctx,number);
			}else if (impostazioni.getBoolean("SERVIZIO", false)){
				toastPersonalizzato toastNR = new toastPersonalizzato(ctx);
				toastNR.execute(ctx.getString(R.string.giaInRubrica), impostazioni.getString("POSIZIONESERVIZIO", ""));
			}
			
		}else{
			if (impostazioni.getBoolean("SERVIZIO", false)){
			toastPersonalizzato toastNR = new toastPersonalizzato(ctx);
			toastNR.execute(ctx.getString(R.string.noInUscita), impostazioni.getString("POSIZIONESERVIZIO", ""));
			}
		}

	}

	protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end){

	}


	protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end){

		if(impostazioni.getBoolean("INUSCITA", false)){
			
		}
	}



	protected void onMissedCall(Context ctx, String number, Date start){

	}


	/**
	 * Duplicate broadcasts for the same state are ignored. A new call's state is recorded before its
	 * search thread starts, as that thread reads it to tell a ringing call from an ended one.
	 */
	public void onCallStateChanged(Context ctx, int state, String number) {
	
		if(lastState == state)
			return;
	     switch (state) {
	         case TelephonyManager.CALL_STATE_RINGING:
	        	 
	        	 isIncoming = true;
	        	 callStartTime = new Date();
	        	 savedNumber = number;
	        	 lastState = state;
	        	 onIncomingCallStarted(ctx, number, callStartTime);
	        	 Log.d("INTERCETTA", "SUONANDO");
	        	 Log.d("INTERCETTA", String.valueOf(savedNumber));
	        	 break;
	         case TelephonyManager.CALL_STATE_OFFHOOK:
	             //Transition of ringing->offhook are pickups of incoming calls. Nothing done on them
	             if(lastState != TelephonyManager.CALL_STATE_RINGING){
	                 isIncoming = false;
	                 callStartTime = new Date();
	                 savedNumber = number;
	                 lastState = state;
	                 onOutgoingCallStarted(ctx, number, callStartTime);
	             }
                 break;
	         default:
	        	 //Went to idle- this is the end of a call. Ended outgoing calls are handled only if enabled
	             if(lastState != TelephonyManager.CALL_STATE_RINGING && !isIncoming
	            		 && !impostazioni.getBoolean("INUSCITA", false)){
	                 break;
	             }
	             // Reached when any incoming call ends, answered or not, and when an outgoing call
	             // ends with INUSCITA set; the notification uses the number saved at call start,
	             // not the idle broadcast's.
	             if(impostazioni.getBoolean("NOTIFICHE",false)){
	            	 this.gestisciNotifica(ctx, savedNumber);
	             }
	             try{
	                 if(impostazioni.getBoolean("POPUPEXP",false)){
	                	 // With POPUPEXP the popup is an activity closed by the "chiudi_popup"
	                	 // broadcast; otherwise the dialog is cancelled, and any exception is
	                	 // ignored.
	                	 ctx.sendBroadcast(new Intent("chiudi_popup"));
	                 }else{
	                 // dialogChiSei is the popup this receiver showed: the service keeps one receiver
	                 // for every broadcast. It is null if no popup was shown.
	                 dialogChiSei.cancella();
	                 }
	             }catch (Exception e){}
	             break;
	     }
	     // Also records OFFHOOK after RINGING and every IDLE, which is the value the search thread
	     // checks.
	     lastState = state;
	}

    /**
     * Replaces a null number so inElenco receives a string, then acts on the last result: 0 shows
     * a "not present" notification only when TIPONOTIFICHE is "TUTTE", 1 shows the stored match,
     * and -1 or any other count shows nothing.
     */
    private void gestisciNotifica(Context context,String numero){
    	inElenco inE;
    	Boolean ie;
    	if(numero==null){
    		numero="00000000";
    	}
    	inE=new inElenco(context);
    	if (!(ie=inE.vero(numero)) || (ie && impostazioni.getBoolean("IN_ELENCO", false))){
    	// n_risultati holds this receiver's last search, as the service keeps one receiver for
    	// every broadcast.
    	switch (this.n_risultati){
    	
    	case -1:
    		//chiamata scartata
    		break;
    	case 0:
    		//svolgo solo se le preferenze me lo permettono!
    		if (impostazioni.getString("TIPONOTIFICHE", null).equals("TUTTE")){
    			// The ND placeholders are overwritten by the two setters below, so the
    			// notification gets one field: a name label with a not-present value.
    			singoloCampoUtente singlefield = new singoloCampoUtente(0,"ND","ND","ND","ND");
    			singlefield.setNomeCampo(context.getResources().getString(R.string.nomeR));
    			singlefield.setValoreCampo1(context.getResources().getString(R.string.nonPresente));
    			listaCampiUtente listacampiarray = new listaCampiUtente(new ArrayList<singoloCampoUtente>());
    			listacampiarray.addCampo(0,singlefield);
    			mostraNotifica notificheAndroid = new mostraNotifica(context);
    			notificheAndroid.visualizza(listacampiarray, numero);

    		}
    		break;
    	case 1:
    		mostraNotifica notificheAndroid = new mostraNotifica(context);
    		notificheAndroid.visualizza(listaCampi, numero);
    		break;
    	default:
    		if (impostazioni.getString("TIPONOTIFICHE", null).equals("TUTTE")){
    		}
    		break;
    	}
    	}
    }

    
    private void gestisciChiamata(Context ctx,String numeroPassato){
    	// Changes the StrictMode policy of the calling thread only.
    	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    	StrictMode.setThreadPolicy(policy);

    	// Reset before the thread starts so a result from an earlier call is not reused; until the
    	// thread sets it, a call-end notification sees -1 and shows nothing.
    	n_risultati=-1;
    	
    	
    	Thread thread = new Thread()
    	{
    	    @Override
    	    public void run() {

    	    	Boolean trovatoInCache=false;

				// A null number becomes the marker "NULL", which at 4 characters fails the length
				// check and reaches the hidden-number branch.
				if(numeroPassato==null){
					numero="NULL";
				}
				else{
					numero=numeroPassato;
				}

                //ESCI SE NUMERO COMPOSTO DA MENO DI 6 CIFRE
                if(numero.length() > 5){

                //CONSULTA DATABASE
                if(impostazioni.getBoolean("CACHE", false)){
                	// trovatoInCache is set as soon as the cache query returns, whatever its
                	// count; an empty result becomes -1 so the remote search still runs.
                	databaseContatti = new databaseContattiLDAP(ctx);
					try{
						listeCampiUtenti = databaseContatti.cercaFissoMobile(numero);
						n_risultati=listeCampiUtenti.size();
						trovatoInCache=true;
						if(n_risultati==0){
							n_risultati=-1;
						}
						databaseContatti.close();
					}catch (Exception e){
					}
                } //fine if di ricerca tramite cache

                // Runs when the cache is off, returned nothing, or threw.
                if(n_risultati<0){//esegui ricerca

					Integer st=0;
					Boolean cycle=true;

					//toast:
					toastRicerca = new toastPersonalizzato(ctx);
					if(impostazioni.getBoolean("SERVIZIO", false)){
						toastRicerca.execute(ctx.getString(R.string.ricercaInCorso), impostazioni.getString("POSIZIONESERVIZIO", "BOTTOM"));
					}
					//ricerca, ritentata con timeout crescente fino a 11 volte:
					while(cycle){
						try{
							// Any Throwable counts as a failed attempt; the third argument is 1000
							// on the first try and grows by 1000 per retry, up to 11000 on the
							// eleventh.
							risultatiRicerca = new ricercaLDAP(ctx).ricerca("FISSOMOBILE",numero.replace("+39",""),st*1000+1000,5000,true);

							try{
							// If the count cannot be read, n_risultati keeps -1, but the list is
							// still taken.
							n_risultati = risultatiRicerca.getN_risultati();
							}catch (Exception et) {}
							listeCampiUtenti = risultatiRicerca.getLista();
							cycle = false;
						}catch(Throwable o){
							st=st+1;
							if(st>10){
								// Every attempt failed: the server counts as unreachable.
								n_risultati=9999;
								break;
							}
						}

					}
					// The searching toast goes once the search ends, found or not.
					try {
						toastRicerca.cancella();
					}catch(Exception es){}
                } //fine di ricerca

					//gestisci i risultati
					if (n_risultati == 9999){
						// Reached after all 11 attempts failed.
						if(impostazioni.getBoolean("SERVIZIO", false)){
							toastPersonalizzato toastSERVER = new toastPersonalizzato(ctx);
							toastSERVER.execute(ctx.getString(R.string.serverNR), impostazioni.getString("POSIZIONESERVIZIO", ""));
						}
					}else{
						// The default branch covers every count other than -1, 0 and 1, which in
						// practice means two or more matches.
						switch(n_risultati){
							case -1:
								break;
							case 0:
								if(impostazioni.getBoolean("SERVIZIO", false)){
									toastPersonalizzato toastNR = new toastPersonalizzato(ctx);
									toastNR.execute(ctx.getString(R.string.nonPresente), impostazioni.getString("POSIZIONESERVIZIO", ""));
								}
								break;

							case 1:
								// Only the first and only match is used.
								listaCampi = listeCampiUtenti.get(0);

								//CACHE
								if (impostazioni.getBoolean("CACHE", false)){
									if(!trovatoInCache){
										databaseContattiLDAP databaseContatti = new databaseContattiLDAP(ctx);
										// The first field's value is taken as the matricola, so an
										// earlier row cached under that value is deleted before
										// the insert.
										String matricola = listaCampi.getListaCampi().get(0).getValoreCampo1();
										try {
											databaseContatti.cancellaRigaByMatricola(matricola);
										} catch (Exception ef){}
										try{
											databaseContatti.inserisciUtente(listaCampi);
										} catch (Exception er){}
										databaseContatti.close();
									}
								}
								//POPUP
								if(impostazioni.getBoolean("POPUP", false) && lastState !=TelephonyManager.CALL_STATE_IDLE){

								      // Runs only while the call has not gone idle; a later field
								      // with the same name overwrites an earlier one.
								      for(int i=0;i<listaCampi.numeroCampi();i++){
								    	  singoloCampoUtente singlefield = listaCampi.getSingoloCampo(i);
								    	  if(singlefield.getNomeCampo().toUpperCase().equals("NOME") || singlefield.getNomeCampo().toUpperCase().equals("NAME")){
								    		  nome=singlefield.getValoreCampo1();
								    	  }
								    	  if(singlefield.getNomeCampo().toUpperCase().equals("SOCIETA") || singlefield.getNomeCampo().toUpperCase().equals("COMPANY")){
								    		  societa=singlefield.getValoreCampo1();
								    	  } 
								    	  if(singlefield.getNomeCampo().toUpperCase().equals("SETTORE") || singlefield.getNomeCampo().toUpperCase().equals("SECTOR")){
								    		  settore=singlefield.getValoreCampo1();
								    	  }
								    	  if(singlefield.getNomeCampo().toUpperCase().equals("STRUTTURA") || singlefield.getNomeCampo().toUpperCase().equals("STRUCTURE")){
								    		  struttura=singlefield.getValoreCampo1();
								    	  }

								      }
										if(!impostazioni.getBoolean("POPUPEXP",false)){
											dialogChiSei = new mostraDialogChiSei(ctx);
											// Argument order is nome, societa, settore, numero,
											// then the three popup preferences; the activity's
											// array below puts numero second, so each consumer
											// must match its own order.
											dialogChiSei.execute(new String[] {nome, societa, settore, numero,impostazioni.getString("TEMPOPOPUP", null),impostazioni.getString("POSIZIONEPOPUP", null),impostazioni.getString("DIMENSIONEPOPUP", null)});
										}else{
											String[] valori = new String[] {nome, numero, societa, settore,impostazioni.getString("TEMPOPOPUP", null),impostazioni.getString("POSIZIONEPOPUP", null),impostazioni.getString("DIMENSIONEPOPUP", null)};
											Intent intentPopup = new Intent(ctx, activityPopup.class);
											// NEW_TASK is required to start an activity from a
											// receiver context.
											intentPopup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intentPopup.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											intentPopup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intentPopup.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
											intentPopup.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
											intentPopup.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
											intentPopup.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
											intentPopup.putExtra("valori", valori);
											try{
												// Waits 100 ms before opening the popup; an
												// interruption skips opening it.
												Thread.sleep(100);
												ctx.startActivity(intentPopup);
											}catch(InterruptedException e){
											}

										}
								}
								
								// If the call ended before the search finished, the idle handler
								// saw no result, so the notification is sent from here.
								if(lastState == TelephonyManager.CALL_STATE_IDLE){
									gestisciNotifica(ctx, numeroPassato);
								}
								
								break;
								
								
							default:
								
								if(impostazioni.getBoolean("SERVIZIO", false)){
									toastPersonalizzato toastMulti = new toastPersonalizzato(ctx);
									toastMulti.execute(ctx.getString(R.string.multiNominativi), impostazioni.getString("POSIZIONESERVIZIO", ""));
								}
								
								break;
                       	
						}
					
                    }
                }else if(numero=="NULL"){
                    // Reached for numbers of 5 characters or fewer; only the "NULL" marker shows
                    // the hidden-number toast, and the == holds because numero then refers to the
                    // same literal.
                    if(impostazioni.getBoolean("SERVIZIO", false)){
                        toastPersonalizzato toastNumNas = new toastPersonalizzato(ctx);
                        toastNumNas.execute(ctx.getString(R.string.numeroNascosto), impostazioni.getString("POSIZIONESERVIZIO", ""));
                    }
                }

    	    }
    	  };
      
    	  // gestisciChiamata returns at once; onReceive does not wait for the search.
    	  thread.start();
		
    }

}
