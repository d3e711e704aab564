/*
 * Listener told through valueChanged when the selected regions change.
 */
package weldalin.common;

import java.util.EventListener;

public interface RegionsSelectionListener extends EventListener {
	void valueChanged(RegionsSelectionEvent e);
}
