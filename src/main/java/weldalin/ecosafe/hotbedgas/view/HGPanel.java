/*
 * Top-level view of one hotbed gas record, shown as a row of seven scrolling tabs, one per
 * section. Every section pane gets this panel as its owner, along with the same HotbedGas and the
 * same controller. The controller may be null when the one-argument constructor is used, as the
 * import and export views do. Sections 1 to 5 are cached in fields by lazy getters. Sections 6 and
 * 8 are created directly. The tab pane itself is built once, so each section pane is created
 * exactly once per panel.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.ecosafe.hotbedgas.HotbedGas;
import weldalin.ecosafe.hotbedgas.HotbedGasController;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class HGPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private HotbedGas hotbedGas;
	private JTabbedPane jTabbedPane = null;
	private JPanel section4Pane = null;
	private JPanel section5Pane = null;
	private JPanel section1Pane = null;
	private JPanel section3Pane = null;
	private JPanel section2Pane = null;
	private HotbedGasController controller;
	
	/**
	 * Constructor
	 * @param hotbedGas
	 */
	public HGPanel(HotbedGas hotbedGas) {
		// Passes a null controller, which every section pane then receives from getController.
		this(hotbedGas, null);
	}
	
	/**
	 * Constructor
	 * @param hotbedGas
	 * @param controller
	 */
	public HGPanel(HotbedGas hotbedGas, HotbedGasController controller) {
		this.hotbedGas = hotbedGas;
		this.controller = controller;
		setLayout(new BorderLayout());
		// hotbedGas and controller are assigned before this call because building the tab pane
		// constructs every section pane with them.
		add(getJTabbedPane(), BorderLayout.CENTER);
	}
	
	/**
	 * Контроллер
	 * @return контроллер
	 */
	private HotbedGasController getController() {
		return controller;
	}
	
	/**
	 * Get owner window
	 * @return window
	 */
	Window getOwner() {
		// Returns null until this panel has been added to a window.
		return SwingUtilities.getWindowAncestor(this);
	}

	/**
	 * This method initializes jTabbedPane	
	 * 	
	 * @return javax.swing.JTabbedPane	
	 */
	private JTabbedPane getJTabbedPane() {
		if (jTabbedPane == null) {
			jTabbedPane = new JTabbedPane();
			// The scroll layout keeps all seven tabs in one row instead of wrapping them.
			jTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
			// Uses this panel's font at construction time, which the section panes also copy from
			// their owner.
			jTabbedPane.setFont(getFont());
			// 1
			jTabbedPane.addTab(
					"Энергоносители", 
					weldalin.ecosafe.hotbedgas.HotbedGasResources.getInstance().getIcon("one.png"), 
					getSection1Pane(), 
					null
			);
			// 2
			jTabbedPane.addTab(
					"Промышленные процессы", 
					weldalin.ecosafe.hotbedgas.HotbedGasResources.getInstance().getIcon("two.png"), 
					getSection2Pane(), 
					null
			);
			// 3
			jTabbedPane.addTab(
					"Использование продукции", 
					weldalin.ecosafe.hotbedgas.HotbedGasResources.getInstance().getIcon("three.png"), 
					getSection3Pane(), 
					"3. Использование промышленной продукции" // tips 
			);
			// 4
			jTabbedPane.addTab(
					"Сельское хозяйство", 
					weldalin.ecosafe.hotbedgas.HotbedGasResources.getInstance().getIcon("four.png"), 
					getSection4Pane(), 
					null
			);
			// 5
			jTabbedPane.addTab(
					"Лесное хозяйство", 
					weldalin.ecosafe.hotbedgas.HotbedGasResources.getInstance().getIcon("five.png"), 
					getSection5Pane(), 
					"5. Изменение землепользования и лесное хозяйство" // tips 
			);
			// 6
			jTabbedPane.addTab(
					"Отходы", 
					weldalin.ecosafe.hotbedgas.HotbedGasResources.getInstance().getIcon("six.png"), 
					createSection6Pane(),
					null
			);
			// 8
			jTabbedPane.addTab(
					"Выбросы от биомассы", 
					weldalin.ecosafe.hotbedgas.HotbedGasResources.getInstance().getIcon("eight.png"), 
					createSection8Pane(), 
					"8. Выбросы CO2 и других парниковых газов при сгорании биомассы" // tips 
			);
		}
		// addTab order sets the tab indexes, so sections 1 to 6 take indexes 0 to 5 and section 8
		// takes index 6.
		return jTabbedPane;
	}

	/**
	 * This method initializes section1Pane	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getSection1Pane() {
		if (section1Pane == null) {
			// Passing this as owner lets HGPartPane copy this panel's font and lets the section
			// find its window through getOwner.
			section1Pane = new EnergyPane(this, hotbedGas, getController());
		}
		return section1Pane;
	}

	/**
	 * This method initializes section2Pane	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getSection2Pane() {
		if (section2Pane == null) {
			section2Pane = new IndustrialProcessPane(this, hotbedGas, getController());
		}
		return section2Pane;
	}

	/**
	 * This method initializes section3Pane	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getSection3Pane() {
		if (section3Pane == null) {
			section3Pane = new IndustrialProductionPane(this, hotbedGas, getController());
		}
		return section3Pane;
	}

	/**
	 * This method initializes section4Pane	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getSection4Pane() {
		if (section4Pane == null) {
			section4Pane = new FarmingPane(this, hotbedGas, getController());
		}
		return section4Pane;
	}

	/**
	 * This method initializes section5Pane	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getSection5Pane() {
		if (section5Pane == null) {
			section5Pane = new ForestPane(this, hotbedGas, getController());
		}
		return section5Pane;
	}

	/**
	 * Unlike sections 1 to 5, this builds a new pane on every call; it is called only from the
	 * one-time tab pane setup.
	 */
	private JPanel createSection6Pane() {
		return new WastePane(this, hotbedGas, getController());
	}
	
	private JPanel createSection8Pane() {
		return new BiomassPane(this, hotbedGas, getController());
	}
}
