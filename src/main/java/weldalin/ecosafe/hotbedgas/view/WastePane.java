/*
 * Builds the waste panel from three collapsible sections for source kinds HG6A, HG6B1 and HG6B2,
 * stacked top to bottom and placed in the centre of the inherited pane. The panel and each section
 * are created on the first call to their getter and reused on later calls.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.ecosafe.hotbedgas.HgSource;
import weldalin.ecosafe.hotbedgas.HotbedGas;
import weldalin.ecosafe.hotbedgas.HotbedGasController;

import and.swing.section.Section;

import java.awt.BorderLayout;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class WastePane extends HGPartPane {

	private static final long serialVersionUID = 1L;
	private JPanel sectionPanel;
	private Section sec6APane;
	private Section sec6B1Pane;
	private Section sec6B2Pane;

	public WastePane(HGPanel owner, HotbedGas hotbedGas, HotbedGasController controller) {
		super(owner, hotbedGas, controller);
		// Building the panel here runs every lazy getter once, during construction.
		add(getSectionPanel(), BorderLayout.CENTER);
	}

	private JPanel getSectionPanel() {
		if (sectionPanel == null) {
			sectionPanel = new JPanel();
			BoxLayout layout = new BoxLayout(sectionPanel, BoxLayout.Y_AXIS);
			sectionPanel.setLayout(layout);
			sectionPanel.setFont(getFont());

			sectionPanel.add(getSec6APane());
			sectionPanel.add(getSec6B1Pane());
			sectionPanel.add(getSec6B2Pane());

			// If neither B section starts expanded, section A is opened so that one section shows
			// its content; with both B sections collapsed, A becomes expanded.
			if (!getSec6B1Pane().isExpanded() && !getSec6B2Pane().isExpanded())
				getSec6APane().setExpanded(true);
		}
		return sectionPanel;
	}

	private Section getSec6APane() {
		if (sec6APane == null) {
			// Each section gets the list for its own kind from the same data object, together with
			// the shared controller.
			sec6APane = new Sec6APane("A. Полигоны захоронения ТО", getHotbedGas().getList(HgSource.KIND_HG6A), getController(),
					getHotbedGas());
		}
		return sec6APane;
	}

	private Section getSec6B1Pane() {
		if (sec6B1Pane == null) {
			sec6B1Pane = new Sec6B1Pane("B. 1. Очистка бытовых и коммерческих сточных вод", getHotbedGas().getList(HgSource.KIND_HG6B1),
					getController(), getHotbedGas());
		}
		return sec6B1Pane;
	}

	private Section getSec6B2Pane() {
		if (sec6B2Pane == null) {
			sec6B2Pane = new Sec6B2Pane("B. 2. Очистка промышленных сточных вод", getHotbedGas().getList(HgSource.KIND_HG6B2),
					getController(), getHotbedGas());
		}
		return sec6B2Pane;
	}
}
