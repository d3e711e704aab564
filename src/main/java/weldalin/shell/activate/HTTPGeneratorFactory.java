/*
 * Builds the license activation client. getActivateGenerator turns the configured host and port
 * into an HTTPS base URL, reads the proxy preferences from the task shell, and hands both to a
 * KeyGenProxy. An HTTP proxy is set only when both the proxy host and port preferences are
 * non-empty, while the proxy user and password are passed along either way. Failures in building
 * the URL, parsing the port or resolving the proxy host are printed and rethrown as
 * RemoteException.
 */
package weldalin.shell.activate;

import weldalin.common.TaskShell;
import weldalin.license3.GeneratorFactory;
import weldalin.license3.LicenseGenerator;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.rmi.RemoteException;

public class HTTPGeneratorFactory implements GeneratorFactory {
	
	private String host;
	private int port;
    private TaskShell taskShell;

	public HTTPGeneratorFactory(TaskShell taskShell, String host, int port) {
		super();
		this.host = host;
		this.port = port;
		this.taskShell = taskShell;
	}

	@Override
	public LicenseGenerator getActivateGenerator(String user) throws RemoteException {
		try {
			URL webBase;
			if (port == 80) {
				webBase = new URL("https://"+host);
			} else {
				webBase = new URL("https://"+host+":"+port);
			}
			Proxy proxy = null;
            String proxyHost = taskShell.getProperty("proxyServerPreference", "");
            String proxyPort = taskShell.getProperty("proxyPortPreference", "");
            String proxyUser = taskShell.getProperty("proxyUser", "");
            String proxyPassword = taskShell.getProperty("proxyPassword", "");
            if (proxyHost != null && proxyHost.length() > 0 && proxyPort != null && proxyPort.length() > 0) {
                // The proxy host is resolved here, so an unknown name fails at once with
                // UnknownHostException. A non-numeric port throws NumberFormatException.
                SocketAddress address = new InetSocketAddress(InetAddress.getByName(proxyHost), Integer.parseInt(proxyPort));
                proxy = new Proxy(Proxy.Type.HTTP, address);
            }
			return new KeyGenProxy(webBase, user, proxy, proxyUser, proxyPassword);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new RemoteException(e.getMessage());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			throw new RemoteException(e.getMessage());
		} catch (UnknownHostException e) {
			e.printStackTrace();
			throw new RemoteException(e.getMessage());
		}
	}

	@Override
	public LicenseGenerator getLicenseGenerator(String user, String passwd) throws RemoteException {
		return null;
	}

}
