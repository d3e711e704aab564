// Stand-in for the and library's Swing component SectionListener: hears a Section expand or collapse.
package and.swing.section;

import java.util.EventListener;

public interface SectionListener extends EventListener {

	void sectionStateChange(SectionEvent e);
}
