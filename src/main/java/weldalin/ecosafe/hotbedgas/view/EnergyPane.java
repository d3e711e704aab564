/*
 * The energy tab. It stacks five collapsible sections vertically: A.1–A.3 use Sec1APane, and B.1
 * and B.2 use their own pane classes. Each section is built lazily over the hotbed gas's source
 * list for its kind and shares the tab's controller. After all five are added, A.1 is expanded if
 * none of the others already is.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.ecosafe.hotbedgas.HgSource;
import weldalin.ecosafe.hotbedgas.HotbedGas;
import weldalin.ecosafe.hotbedgas.HotbedGasController;

import and.swing.section.Section;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Вкладка с разделами по энергетике
 */
public class EnergyPane extends HGPartPane
{
	private static final long serialVersionUID = -5552552758469085788L;

	private JPanel sectionPanel;
	private Section sec1A1Pane;
	private Section sec1A2Pane;
	private Section sec1A3Pane;
	private Section sec1B1Pane;
	private Section sec1B2Pane;

	public EnergyPane(HGPanel owner, HotbedGas hotbedGas, HotbedGasController controller)
	{
		super(owner, hotbedGas, controller);
		add(getSectionPanel());
	}

	private JPanel getSectionPanel()
	{
		if (sectionPanel == null)
		{
			sectionPanel = new JPanel();
			BoxLayout layout = new BoxLayout(sectionPanel, BoxLayout.Y_AXIS);
			sectionPanel.setLayout(layout);
			sectionPanel.setFont(this.getFont());
			sectionPanel.add(getSec1A1Pane());
			sectionPanel.add(getSec1A2Pane());
			sectionPanel.add(getSec1A3Pane());
			sectionPanel.add(getSec1B1Pane());
			sectionPanel.add(getSec1B2Pane());
			// The getters return the sections created just above, so this checks their initial
			// state. If A.2, A.3, B.1 and B.2 are all collapsed, A.1 is opened so the tab never
			// shows only closed sections.
			if (!getSec1A2Pane().isExpanded() && !getSec1A3Pane().isExpanded() && !getSec1B1Pane().isExpanded()&& !getSec1B2Pane().isExpanded())
				getSec1A1Pane().setExpanded(true);
		}
		return sectionPanel;
	}

	
	/**
	 * Each section getter creates its pane only once. getSectionPanel calls these getters twice,
	 * and the second call must return the same instance.
	 */
	private Section getSec1A1Pane()
	{
		if (sec1A1Pane == null)
		{
			// A.1, A.2 and A.3 use the same pane class and differ only in title and source kind.
			sec1A1Pane = new Sec1APane("A.1.Производство энергии", getHotbedGas().getList(HgSource.KIND_HG1A1), getController(), getHotbedGas());
		}

		return sec1A1Pane;
	}
	
	private Section getSec1A2Pane()
	{
		if (sec1A2Pane == null)
		{
			sec1A2Pane = new Sec1APane("A.2.Промышленность и строительство", getHotbedGas().getList(HgSource.KIND_HG1A2), getController(), getHotbedGas());
		}

		return sec1A2Pane;
	}

	private Section getSec1A3Pane()
	{
		if (sec1A3Pane == null)
		{
			sec1A3Pane = new Sec1APane("A.3.Транспорт (подвижные источники)", getHotbedGas().getList(HgSource.KIND_HG1A3), getController(), getHotbedGas());
		}

		return sec1A3Pane;
	}

	private Section getSec1B1Pane()
	{
		if (sec1B1Pane == null)
		{
			sec1B1Pane = new Sec1B1Pane("B.1.Твердое топливо", getHotbedGas().getList(HgSource.KIND_HG1B1), getController(), getHotbedGas());
		}

		return sec1B1Pane;
	}
	
	private Section getSec1B2Pane()
	{
		if (sec1B2Pane == null)
		{
			sec1B2Pane = new Sec1B2Pane("B.2.Нефть и природный газ", getHotbedGas().getList(HgSource.KIND_HG1B2), getController(), getHotbedGas());
		}

		return sec1B2Pane;
	}


}
