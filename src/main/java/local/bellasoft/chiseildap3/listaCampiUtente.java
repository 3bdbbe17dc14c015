/*
 * Holds one contact as an ordered list of named fields; the constructor keeps the list it is given
 * rather than a copy, so every change here shows in the caller's list.
 */
package local.bellasoft.chiseildap3;

import java.io.Serializable;
import java.util.ArrayList;

public class listaCampiUtente implements Serializable {
	
	private ArrayList<singoloCampoUtente> listaCampi = new ArrayList<singoloCampoUtente>();
	
	public listaCampiUtente(ArrayList<singoloCampoUtente> listaCampi) {
		this.listaCampi = listaCampi;
	}
	
	public ArrayList<singoloCampoUtente> getListaCampi() {
		return listaCampi;
	}
	
	public singoloCampoUtente getSingoloCampo(int n){
		return listaCampi.get(n);
	}
	
	public void addCampo(int posizione,singoloCampoUtente singlefield){
		listaCampi.add(posizione, singlefield);
	}
	
	public void deleteCampo(int posizione){
		listaCampi.remove(posizione);
	}
	
	/**
	 * Removes from the end, leaving the list empty with the same effect as clear.
	 */
	public void cancellaTutto(){
		if(listaCampi.size()>0){
			for(int i = listaCampi.size()-1;i>=0;i--){
				listaCampi.remove(i);
			}
		}
	}
	
	public int numeroCampi(){
		return listaCampi.size();
	}

}
