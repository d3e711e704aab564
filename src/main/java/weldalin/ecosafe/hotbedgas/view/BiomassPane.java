/*
 * The biomass tab. It holds one vertical section panel with a single section, category 8, built
 * over the hotbed gas's KIND_HG8 source list.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.ecosafe.hotbedgas.HgSource;
import weldalin.ecosafe.hotbedgas.HotbedGas;
import weldalin.ecosafe.hotbedgas.HotbedGasController;

import and.swing.section.Section;

import java.awt.BorderLayout;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class BiomassPane extends HGPartPane
{

	private static final long serialVersionUID = 1L;
	private JPanel sectionPanel;

	public BiomassPane(HGPanel owner, HotbedGas hotbedGas, HotbedGasController controller)
	{
		super(owner, hotbedGas, controller);
		add(getSectionPanel(), BorderLayout.CENTER);
	}

	private JPanel getSectionPanel()
	{
		if (sectionPanel == null)
		{
			sectionPanel = new JPanel();
			BoxLayout layout = new BoxLayout(sectionPanel, BoxLayout.Y_AXIS);
			sectionPanel.setLayout(layout);
			sectionPanel.setFont(this.getFont());
			// This is the only section on the tab, so it is expanded at once and nothing stays
			// hidden.
			Section section = createSec8Pane();
			sectionPanel.add(section);
			section.setExpanded(true);
		}
		return sectionPanel;
	}

	private Section createSec8Pane()
	{
		return new Sec8Pane("8. Выбросы CO2 и других парниковых газов при сгорании биомассы", getHotbedGas().getList(HgSource.KIND_HG8), getController(), getHotbedGas());
	}
}
