/*
 * The farming tab. It stacks four collapsible sections, A–D, in a vertical panel. Each section is
 * built lazily over the hotbed gas's source list for its kind, using the shared controller.
 * Section A is expanded by default unless B, C or D already is.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.ecosafe.hotbedgas.HgSource;
import weldalin.ecosafe.hotbedgas.HotbedGas;
import weldalin.ecosafe.hotbedgas.HotbedGasController;

import and.swing.section.Section;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Вкладка с разделами по сельскому хозяйству
 */
public class FarmingPane extends HGPartPane
{
	private static final long serialVersionUID = 1L;

	private JPanel sectionPanel;
	private Section sec4APane;
	private Section sec4BPane;
	private Section sec4CPane;
	private Section sec4DPane;

	public FarmingPane(HGPanel owner, HotbedGas hotbedGas, HotbedGasController controller)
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
			sectionPanel.add(getSec4APane());
			sectionPanel.add(getSec4BPane());
			sectionPanel.add(getSec4CPane());
			sectionPanel.add(getSec4DPane());
			// A is opened only when B, C and D are all collapsed, so the tab always shows at least
			// one open section.
			if (!getSec4BPane().isExpanded() && !getSec4CPane().isExpanded()&& !getSec4DPane().isExpanded())
			{
				getSec4APane().setExpanded(true);
			}
		}
		return sectionPanel;
	}

	/**
	 * Each getter builds its section once. Later calls, including the expansion check, return that
	 * same instance.
	 */
	private Section getSec4APane()
	{
		if (sec4APane == null)
		{
			sec4APane = new Sec4APane("A. Внутренняя ферментация животных", getHotbedGas().getList(HgSource.KIND_HG4A), getController(), getHotbedGas());
		}

		return sec4APane;
	}

	private Section getSec4BPane()
	{
		if (sec4BPane == null)
		{
			// The list is kept as a raw List and passed straight to Sec4BPane.
			List list = getHotbedGas().getList(HgSource.KIND_HG4B);
			sec4BPane = new Sec4BPane("B. Сбор, хранение и использование навоза", list, getController(), getHotbedGas());
		}

		return sec4BPane;
	}

	private Section getSec4CPane()
	{
		if (sec4CPane == null)
		{
			sec4CPane = new Sec4CPane("C. Рисоводство", getHotbedGas().getList(HgSource.KIND_HG4C), getController(), getHotbedGas());
		}
		return sec4CPane;
	}
	
	private Section getSec4DPane()
	{
		if (sec4DPane == null)
		{
			sec4DPane = new Sec4DPane("D. Сельскохозяйственные земли", getHotbedGas().getList(HgSource.KIND_HG4D), getController(), getHotbedGas());
		}
		return sec4DPane;
	}
}
