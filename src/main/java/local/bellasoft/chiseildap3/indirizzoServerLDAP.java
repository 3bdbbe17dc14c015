/*
 * Keeps a directory string, an address string and a port in static fields, so every caller in the
 * process shares one copy, read and written through unchecked accessors.
 */
package local.bellasoft.chiseildap3;

import android.app.Application;

public class indirizzoServerLDAP extends Application {
	public static String directory;
	public static String ip;
	public static int porta;
	
	public static void setIp_server_ldap(String ip) {
		indirizzoServerLDAP.ip = ip;
	}

	public static String getIp_server_ldap(){
		return ip;
	}

	public static void setDirectory_server_ldap(String directory) {
		indirizzoServerLDAP.directory = directory;
	}
	
	public static String getDirectory_server_ldap(){
		return directory;
	}

	public static void setPorta_server_ldap(int porta) {
		indirizzoServerLDAP.porta = porta;
	}
	
	public static int getPorta_server_ldap(){
		return porta;
	}
}
