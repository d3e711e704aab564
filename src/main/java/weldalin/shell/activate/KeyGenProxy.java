/*
 * Sends an activation request to a servlet under the base URL, through the HTTP proxy with
 * credentials when one is set, and returns the key bytes the servlet answers with. The
 * three-argument activate uses the local host's description as the computer name and delegates to
 * the four-argument form. That form serialises user, serial, sign, regkey and, when known, the
 * computer name into one POST via ServletWriter.
 */
package weldalin.shell.activate;

import weldalin.common.TaskParams;
import weldalin.gias.GiasTask;
import weldalin.license3.LicenseData;
import weldalin.license3.LicenseGenerator;
import weldalin.update.ServletWriter;

import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.UnknownHostException;
import java.rmi.RemoteException;

/**
 * Активация лицензии запросом к сервлету сервера,
 * при необходимости через прокси-сервер
 */
public class KeyGenProxy implements LicenseGenerator {

    /**
     * Resolved against webBase, so it is taken relative to the base URL's path.
     */
    private static final String LICENSE_KEYGEN = "keygenerator3/activatekey";

    private URL webBase;
    private String user;
    private Proxy proxy;
	private String proxyUser;
	private String proxyPassword;

    public KeyGenProxy(URL web, String user, Proxy proxy, String proxyUser, String proxyPassword) {
        this.webBase = web;
        this.user = user;
        this.proxy = proxy;
        this.proxyUser = proxyUser;
        this.proxyPassword = proxyPassword;
    }

    @Override
    public byte[] activate(String regkey, int serial, String sign) throws RemoteException {
    	String compname = null;
		try {
			InetAddress addr = InetAddress.getLocalHost();
	    	// The string holds the host name and address separated by a slash. If the lookup
	    	// fails, compname stays null and the request leaves it out.
	    	compname = addr.toString();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return activate(regkey, serial, sign, compname);
    }
    
	public byte[] activate(String regkey, int serial, String sign, String compname) throws RemoteException {
        try {
            URL servlet = new URL(webBase, LICENSE_KEYGEN);
            
            String info = null;
            try {
                // Extra client info is collected only on Windows with GiasTask.J2D set. Any
                // failure there is printed and ignored, so activation proceeds without the info.
                if (TaskParams.isWindows && GiasTask.J2D) {
                	info = GiasTask.info();
                }
            } catch (Exception e) {
				e.printStackTrace();
			}
            
            Serializable[] objs;
            // The array has five elements when a computer name is known and four otherwise. When
            // info is present it is appended to the name after a semicolon, as name;info.
            if (compname != null) {
            	if (info != null) {
            		compname += ";" + info;
            	}
            	objs = new Serializable[] {user, serial, sign, regkey, compname};
            } else {
            	objs = new Serializable[] {user, serial, sign, regkey};
            }
            
            ObjectInputStream in = ServletWriter.postObjects(servlet, objs, proxy, proxyUser, proxyPassword);
            
            try {
                Object o = in.readObject();
                // A String reply is the server's error text and becomes the RemoteException
                // message. The generic handler below catches it and rethrows it with that same
                // message. Any other reply is cast to the key bytes.
                if (o instanceof String) {
                	throw new RemoteException((String)o);
                }
                return (byte[])o;
            } finally {
                // Runs whether the reply was key bytes or an error.
                in.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            String msg = "Не удается установить соединение с сервером. - "+webBase.getHost();
            if (webBase.getPort() > 0) {
            	msg += ":" + webBase.getPort();
            } else if (webBase.getDefaultPort() > 0) {
            	msg += ":" + webBase.getDefaultPort();
            }
            throw new RemoteException(msg);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RemoteException(e.getMessage());
        }
    }

    public byte[] activate(String regkey, LicenseData data) {
        return null;
    }

    public LicenseData getLicenseData(byte[] data) throws RemoteException {
        return null;
    }

    public byte[] getKey(LicenseData data) throws RemoteException {
        return null;
    }

}
