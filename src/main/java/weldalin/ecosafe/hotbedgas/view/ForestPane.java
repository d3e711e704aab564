/*
 * Shows the forest part of a hotbed gas record as two collapsible sections stacked top to bottom.
 * Section A is built over the sources of kind KIND_HG5A and section B over those of kind
 * KIND_HG5B, both taken from the shared HotbedGas. Each section gets the same controller and
 * record. Both are built lazily, once, when the section panel is first requested.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.ecosafe.hotbedgas.HgSource;
import weldalin.ecosafe.hotbedgas.HotbedGas;
import weldalin.ecosafe.hotbedgas.HotbedGasController;

import and.swing.section.Section;

import java.awt.BorderLayout;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class ForestPane extends HGPartPane {
	private static final long serialVersionUID = 1L;
	private JPanel sectionPanel = null;
	/**
	 * Built on first call to getSec5APane and reused after that, so the panel and the layout logic
	 * see one instance.
	 */
	private Section sec5APane;
	private Section sec5BPane;
	/**
	 * Constructor
	 * @param owner
	 * @param hotbedGas
	 * @param controller
	 */
	public ForestPane(HGPanel owner, HotbedGas hotbedGas,
			HotbedGasController controller) {
		super(owner, hotbedGas, controller);
		// getSectionPanel reads getHotbedGas and getController, which hold values only after the
		// superclass constructor has stored them.
		this.add(getSectionPanel(), BorderLayout.CENTER);
	}

	/**
	 * This method initializes sectionPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getSectionPanel() {
		if (sectionPanel == null) {
			sectionPanel = new JPanel();
			BoxLayout layout = new BoxLayout(sectionPanel, BoxLayout.Y_AXIS);
			sectionPanel.setLayout(layout); 
			sectionPanel.setFont(getFont());
			sectionPanel.add(getSec5APane());
			sectionPanel.add(getSec5BPane());
			// This check runs after both sections exist, and Sec5BPane decides whether B starts
			// expanded, so one of the two sections is always open when the pane first shows.
			if (!getSec5BPane().isExpanded()) {
				// Секция B свернута, разворачиваем A
				getSec5APane().setExpanded(true);
			}
		}
		return sectionPanel;
	}

	/**
	 * This method initializes sec5APane	
	 * 	
	 * @return and.swing.section.Section	
	 */
	private Section getSec5APane() {
		if (sec5APane == null) {
			sec5APane = new Sec5APane("A. Вырубка леса", getHotbedGas().getList(HgSource.KIND_HG5A), getController(), getHotbedGas());
		}
		return sec5APane;
	}

	/**
	 * This method initializes sec5BPane	
	 * 	
	 * @return and.swing.section.Section	
	 */
	private Section getSec5BPane() {
		if (sec5BPane == null) {
			sec5BPane = new Sec5BPane("B. Разведение лесов", getHotbedGas().getList(HgSource.KIND_HG5B), getController(), getHotbedGas());
		}
		return sec5BPane;
	}

}
