/*
 * Listener told through regionChanged when a single region is selected.
 */
package weldalin.common;

import java.util.EventListener;

public interface RegionSelectionListener extends EventListener {
	void regionChanged(RegionSelectEvent e);
}
