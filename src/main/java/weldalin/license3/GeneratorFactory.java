/*
 * RMI remote factory returning a LicenseGenerator, either from a user and password or, for
 * activation, from a user alone.
 */
package weldalin.license3;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface GeneratorFactory extends Remote {

    LicenseGenerator getLicenseGenerator(String user, String password) throws RemoteException;

    LicenseGenerator getActivateGenerator(String user) throws RemoteException;

}
