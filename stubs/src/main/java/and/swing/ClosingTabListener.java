// Stand-in for the and library's Swing component ClosingTabListener: asked before a tab closes, may refuse.
package and.swing;

import java.util.EventListener;

public interface ClosingTabListener extends EventListener {

	/** @return false to keep the tab open */
	boolean closingTab(ClosingTabEvent e);
}
