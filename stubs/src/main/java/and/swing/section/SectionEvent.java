// Stand-in for the and library's Swing component SectionEvent: a Section expanded or collapsed, with the height of its content.
package and.swing.section;

import java.util.EventObject;

public class SectionEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final boolean expanded;
	private final int expandedHeight;

	public SectionEvent(Section source, boolean expanded, int expandedHeight) {
		super(source);
		this.expanded = expanded;
		this.expandedHeight = expandedHeight;
	}

	/** @return the new state */
	public boolean isExpanded() {
		return expanded;
	}

	/** @return the height that the section's content takes when it is expanded */
	public int getExpandedHeight() {
		return expandedHeight;
	}
}
