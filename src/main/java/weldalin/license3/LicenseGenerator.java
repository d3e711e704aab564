/*
 * RMI remote interface that turns LicenseData into key bytes and key bytes back into LicenseData.
 * It also offers three activate overloads returning bytes: one takes a key, an officer serial and
 * computer data, one adds an issue number, and one takes a decoded key with LicenseData.
 */
package weldalin.license3;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface LicenseGenerator extends Remote {

    byte[] getKey(LicenseData licData) throws RemoteException;

    LicenseData getLicenseData(byte[] key) throws RemoteException;

    byte[] activate(String key, int officerSerial, String compData) throws RemoteException;

    byte[] activate(String key, int officerSerial, String compData, String issueNumber) throws RemoteException;

    byte[] activate(String regKeyDecoded, LicenseData data) throws RemoteException;

}
