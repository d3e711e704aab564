// Stand-in for the and library's ConnectionListener: told when a DbSource opens or closes its connection.
package and.dbcomp;

import java.util.EventListener;

public interface ConnectionListener extends EventListener {

	void connectionOpen(ConnectionEvent e);

	void connectionClose(ConnectionEvent e);
}
