/*
 * Listener whose changeDirty receives a DirtyEvent.
 */
package weldalin.common;

import java.util.EventListener;

public interface DirtyListener extends EventListener {

	public void changeDirty(DirtyEvent event);
	
}
