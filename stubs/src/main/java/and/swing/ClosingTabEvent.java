// Stand-in for the and library's Swing component ClosingTabEvent: a tab that is about to close, by its index.
package and.swing;

import java.util.EventObject;

public class ClosingTabEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final int index;

	public ClosingTabEvent(Object source, int index) {
		super(source);
		this.index = index;
	}

	/** @return the index of the closing tab, or -1 when unknown */
	public int getIndex() {
		return index;
	}
}
