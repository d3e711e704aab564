/*
 * Shows and edits one air-emission inventory, the list of emission sources and their pollutant
 * emissions, for one nature user, region, year and period. The top panel holds a toolbar, an info
 * panel and a parameter row with region, period and project controls. The centre splits a sources
 * panel over a pollutant panel. Every reload goes through reloadInventory and setInventory: they
 * swap the shared inventory and params fields, move the dirty listener to the new inventory and
 * rebuild the child, info and parameter panels. Periods are stored as -1 for base, 1 to 4 for
 * quarters and 0 for the whole year; combo-box indexes are converted to and from this scheme. The
 * panel can also copy sources from another nature user, exchange inventories with an archive
 * through XML, and return chosen sources to a task that opened it in selection mode.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.WeldalinException;
import weldalin.common.DirtyEvent;
import weldalin.common.EcoResources;
import weldalin.common.INatureUser;
import weldalin.common.ISelected;
import weldalin.common.NatureUser;
import weldalin.common.Region;
import weldalin.common.RegionsList;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskParams;
import weldalin.common.TaskParamsExt;
import weldalin.common.TaskView;
import weldalin.common.exchange.ImportException;
import weldalin.common.exchange.ImportKind;
import weldalin.common.exchange.ParentPackage;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.TaskPanelEvent;
import weldalin.common.view.TaskPanelListener;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionSourceEvent;
import weldalin.ecosafe.air.inventory.EmissionSourceRegion;
import weldalin.ecosafe.air.inventory.EmissionUnit;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.InventoryDetails;
import weldalin.ecosafe.air.inventory.dao.InventoryControllerBean;
import weldalin.ecosafe.natureuser.client.view.NUListPanel;
import weldalin.ecosafe.natureuser.client.view.SelectNUDialog;
import weldalin.gias.air.inventory.request.InventoryImporterBean;
import weldalin.gias.air.inventory.xml.InventoryArchiveParser;

import and.dbcomp.dao.ConcurrentVersionException;
import and.dbcomp.dao.DaoException;
import and.swing.JTableExt;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Listens to source selection in the sources panel, to its own combo boxes and region button
 * through actionPerformed, and to task-panel events.
 */
public class InventoryShortPanel extends TaskPanel implements
		SourceSelectedListener, ActionListener, TaskPanelListener {
	
	private static final Logger log = LoggerFactory.getLogger(InventoryShortPanel.class);
	/**
	 * Action command of the region combo box; actionPerformed sends it to adjustRegion.
	 */
	private static final String REGION_CHANGE_ACTION = "regionChange";

	/**
	 * Action keys passed to InventoryBaseAction for the select, mark and mark-all toolbar actions,
	 * which appear only when the task controller is in selection mode.
	 */
	protected static final String SELECT_ACTION = "end_select";
	protected static final String MARK_ACTION = "mark";
	protected static final String MARK_ALL_ACTION = "markall";

	private static final long serialVersionUID = 1L;
	/**
	 * Shell property keys that keep the positions of the vertical divider and the left divider
	 * between sessions; saveProperties writes both.
	 */
	private static final String INVENTORY_PANEL_DIVIDER = "InventoryPanel.divider";
	private static final String INVENTORY_PANEL_LEFTDIVIDER = "InventoryPanel.treeDivider";
	/**
	 * Library name handed to showDll when the ecolog action runs.
	 */
	protected static final String airLibName = "vosduh";
	/**
	 * Set by selectEmissionSource; the mark and select actions read it, so they expect a source to
	 * have been selected first.
	 */
	protected EmissionSource currentSource;
	/**
	 * Inventory to delete before the next write; copyInvFormOtherNu sets it to the inventory being
	 * replaced, and save or the per-period copy loop deletes it once and clears it.
	 */
	private Inventory delInv = null;
	protected InventoryController controller;
	/**
	 * Non-null only when the task controller implements ISelected; the toolbar and select action
	 * use its select mode bits.
	 */
	protected ISelected selectedController;

	protected InventoryPollPanel pollPanel = null;
	protected Inventory inventory;
	protected JPanel topPanel = null;
	private JPanel centerPanel = null;
	private JPanel bottomPanel;
	private JButton regionButton;
	private JToolBar toolBar;
	/**
	 * Shared by both split panes and by switchTabPaneSize, so it holds whichever divider position
	 * was read or remembered last.
	 */
	private int dividerLocation;
	/**
	 * True while the sources panel is hidden by switchTabPaneSize.
	 */
	private boolean tabMaximized;

	private JSplitPane jSplitPane = null;

	private EmissionSourcePanel sourcesPanel = null;
	private JPanel extPanel;
	protected JMenuBar menuBar;
	protected JPanel paramsPanel;
	protected JPanel infoPanel;
	private JComboBox<String> periodBox;
	private JComboBox<Region> regionBox;
	private JSplitPane splitPanel;
	
	protected NUListPanel nuListPanel;
	private Action ecologAction;
	private InventoryBaseAction copyOtherNuInvAction;
	private InventoryBaseAction putToArchiveAction;
	private InventoryBaseAction getFromArchiveAction;
	protected InventoryBaseAction selectAction;
	private InventoryBaseAction markAction;
	private InventoryBaseAction markAllAction;
	private SelectNUDialog selectNuDialog;
	private SelectInventoryNuPanel selectNuPanel;
	private JSpinner projLengthSpin;
	private JComboBox<String> periodProjectBox;
	private JSpinner startYearSpin;
	private JCheckBox extProjectCheckBox;
	private int selectMode;

	/**
	 * Builds the panel without a controller or inventory; only the selection controller is picked
	 * up, and the layout is left to a subclass or a later call.
	 */
	public InventoryShortPanel(TaskView taskView) {
		super(taskView);
		if (getTaskView().getTaskController() instanceof ISelected) {
			selectedController = (ISelected) getTaskView().getTaskController();
		}
	}

	/**
	 * When inInventory is null the inventory is loaded from the current task params; otherwise
	 * params and the shell region selection are rebuilt from the given inventory. The dirty
	 * listener must be attached before initialize so that edits made while building the view reach
	 * changeDirty.
	 */
	public InventoryShortPanel(TaskView taskView,
			InventoryController controller, Inventory inInventory)
			throws DaoException {
		super(taskView);
		this.controller = controller;
		if (getTaskView().getTaskController() instanceof ISelected) {
			selectedController = (ISelected) getTaskView().getTaskController();
		}

		Calendar c = Calendar.getInstance();
		c.set(2019, 6, 24);

		inventory = inInventory;
		if (inventory == null) {
			inventory = loadInventory();
		} else {
			params = new TaskParams(inventory.getRegion(), inventory.getYear(),
					inventory.getPeriod(), inventory.getNuCode());
			regionList.clearSelection();
			regionList.setSelected(inventory.getRegion(), true);
		}
		inventory.addDirtyListener(this);
		initialize(); 

		// Для базового года с данными по годам переключаемся на период, соответствующий году из параметров задачи
		if (inventory.getYear() == 0 && inventory.isYearsSourceData() &&
			inventory.getPeriod() != getTaskView().getTaskShell().getTaskParams().getYear() - inventory.getStartYear() - 1) {
		
			// Example: start year 2020 and task year 2022 give period 2022 - 2020 - 1 = 1, which
			// is the third project-year item, labelled with 2022.
			changeProjectPeriod(getTaskView().getTaskShell().getTaskParams().getYear() - inventory.getStartYear() - 1);
		}
			
		// Runs after any period switch so the checkbox, spinners and project period box show the
		// values of the inventory that is finally loaded.
		updateParamPanel();
	}

	// Вернуть инвентаризацию для отображения. Она может быть null, если контроллер не задан.
	protected Inventory loadInventory() throws DaoException {
		// Without a controller nothing is loaded and null is returned. Period 0 in the task params
		// is read as base (-1) and period 5 as whole year (0), so a params period of 5 loads the
		// year inventory.
		if (getController() != null) {
			if (params.getPeriod() == 0) {
				params = new TaskParams(params.getRegionCodes(),
						params.isIncludeChildReg(), params.getYear(),
						params.getPeriod() - 1, params.getNuCode());
			}
			if (params.getPeriod() == 5) {
				params = new TaskParams(params.getRegionCodes(),
						params.isIncludeChildReg(), params.getYear(), 0,
						params.getNuCode());
			}
			Inventory inv = getController().getInventory(params.getYear(),
					params.getPeriod(), params.getNuCode(),
					params.getRegionCode());

			return inv;
		}
		return null;
	}

	/**
	 * Lays out the split centre, the status bar and the top panel, then picks the source to show
	 * first. When there are no sources, the region box is synced with the shell region instead.
	 */
	protected void initialize() {

		setSize(800, 600);
		setLayout(new BorderLayout());
		add(getSplitPanel(), BorderLayout.CENTER);
		add(getBottomPanel(), BorderLayout.SOUTH);
		add(getTopPanel(), BorderLayout.NORTH);

		if (getInventory().getSources().size() > 0) {
			int index = 0;
			// The task params may carry extra data naming the source to open: a Long source
			// number, or a Map whose "POS" entry holds the number as text.
			if ((Object) getTaskView().getTaskParams() instanceof TaskParamsExt) {
				TaskParamsExt tp = (TaskParamsExt) (Object) getTaskView()
						.getTaskParams();
				Object extData = tp.getExtData();
				EmissionSource cs = null;
				if (extData instanceof Long) {
					Long numSourceL = (Long) tp.getExtData();
					if (numSourceL == null) {
						numSourceL = new Long(0);
					}
					// The Long is turned into an int by parsing its text; a value outside the int
					// range makes parseInt throw NumberFormatException.
					int numSource = Integer.parseInt(numSourceL.toString());
					cs = getInventory().getSource(numSource);
				}
				// A missing or non-numeric "POS" value falls back to source number 0.
				if (extData instanceof Map) {
					String pos = (String) ((Map) extData).get("POS");
					int numSource = 0;
					try {
						if (pos != null) {
							numSource = Integer.parseInt(pos.toString());
						}
					} catch (NumberFormatException e) {
						numSource = 0;
					}
					cs = getInventory().getSource(numSource);
				}
				// If no source was found, index stays 0 and the first row is shown.
				if (cs != null) {
					index = getInventory().getSources().indexOf(cs);
				}
			}
			getSourcesPanel().update(index);
		} else {
			adjustRegion(getRegionBox());
		}

	}

	/**
	 * Horizontal split with an optional left panel; the saved divider position defaults to 300,
	 * and a stored 0 is also treated as unset.
	 */
	protected JSplitPane getSplitPanel() {
		if (splitPanel == null) {
			splitPanel = new JSplitPane();
			splitPanel.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
			dividerLocation = getTaskView().getTaskShell().getProperty(
					INVENTORY_PANEL_LEFTDIVIDER, 300);
			if (dividerLocation == 0) {
				dividerLocation = 300;
			}
			// getLeftPanel returns null here, so the left side is hidden unless a subclass
			// supplies a panel.
			if (getLeftPanel() != null) {
				splitPanel.setLeftComponent(getLeftPanel());
			} else {
				splitPanel.getLeftComponent().setVisible(false);
				dividerLocation = 0;
				splitPanel.setDividerSize(0);
			}
			splitPanel.setRightComponent(getCenterPanel());
			splitPanel.setDividerSize(4);
			splitPanel.setDividerLocation(dividerLocation);
		}
		return splitPanel;
	}

	public Action getSaveAction() {
		return super.getSaveAction();
	}

	/**
	 * Hook for subclasses; a non-null panel also makes saveProperties store the left divider
	 * position.
	 */
	protected JPanel getLeftPanel() {
		return null;
	}

	/**
	 * This method initializes topPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	protected JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = createTopPanel();
		}
		return topPanel;
	}

	/**
	 * Stacks the toolbar, the info panel (built with 14 passed to createInfoPanel) and the
	 * parameter row from top to bottom.
	 */
	protected JPanel createTopPanel() {
		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(getToolBar(), BorderLayout.NORTH);
		topPanel.add(getInfoPanel(), BorderLayout.CENTER);
		topPanel.add(getParamsPanel(), BorderLayout.SOUTH);

		return topPanel;
	}

	/**
	 * This method initializes infoPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	protected JPanel getInfoPanel() {
		if (infoPanel == null) {
			infoPanel = createInfoPanel(14);
		}
		return infoPanel;
	}

	/**
	 * Drops the cached info panel and builds a new one so it reflects the current inventory; it
	 * does nothing before the top panel exists.
	 */
	protected void updateInfoPanel() {
		if (topPanel != null) {
			if (infoPanel != null) {
				topPanel.remove(infoPanel);
				infoPanel = null;
			}
			topPanel.add(getInfoPanel(), BorderLayout.CENTER);
			topPanel.revalidate();
			topPanel.repaint();
		}
	}

	/**
	 * This method initializes paramsPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	protected JPanel getParamsPanel() {
		if (paramsPanel == null) {
			paramsPanel = createParamsPanel();
		}
		return paramsPanel;
	}

	/**
	 * The region selector is always shown. A task year of 0 adds the extended-project checkbox and
	 * its hidden panel; a year above 0 adds the base/quarter/year period box. A negative year adds
	 * neither.
	 */
	protected JPanel createParamsPanel() {
		JPanel paramsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.add(new JLabel("Субъект РФ"));
		panel.add(getRegionBox());
		panel.add(getRegionButton());
		paramsPanel.add(panel);
		if (getTaskParams().getYear() == 0) {
			paramsPanel.add(getExtProjectCheckBox());
			paramsPanel.add(getExtPanel());
		
		}
		if (getTaskParams().getYear() > 0) {
			paramsPanel.add(new JLabel("   Период"));
			paramsPanel.add(getPeriodBox());
		}

		return paramsPanel;
	}

	/**
	 * Holds start year, project length and project period controls; it starts hidden and is shown
	 * only while the extended-project checkbox is selected.
	 */
	private JPanel getExtPanel() {
		if (extPanel == null) {
			extPanel = new JPanel(new FlowLayout());
			extPanel.add(new JLabel("Начальный год "));
			extPanel.add(getStartYear());
			extPanel.add(new JLabel("  Длительность"));
			extPanel.add(getProjectLength());
			extPanel.add(new JLabel("   Период"));
			extPanel.add(getProjectPeriodBox());
			extPanel.setVisible(false);
		}
		return extPanel;
	}

	/**
	 * Two listeners split the work: the action listener reacts to user clicks and flips the
	 * inventory's by-year flag, while the change listener also reacts to programmatic setSelected
	 * calls and keeps the extended panel's visibility in step.
	 */
	protected JCheckBox getExtProjectCheckBox() {
		if (extProjectCheckBox == null) {
			extProjectCheckBox = new JCheckBox("Расширенный проект ");
			extProjectCheckBox.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent arg0) {
					((InventoryDetails) getInventory())
							.setYearsSourceData(!getInventory()
									.isYearsSourceData());
					// The cast requires the inventory to be an InventoryDetails; the flag is
					// toggled, not set from the checkbox, so the two stay in step only if they
					// agreed before the click.
					updateParamPanel();

				}
			});
			extProjectCheckBox.addChangeListener(new ChangeListener() {

				@Override
				public void stateChanged(ChangeEvent e) {
					{
						// The visibility comparison stops the updateParamPanel call below from
						// re-entering this listener endlessly, since updateParamPanel itself calls
						// setSelected.
						if (getExtPanel().isVisible() != extProjectCheckBox
								.isSelected()) {
							getExtPanel()
									.setVisible(extProjectCheckBox.isSelected());
							updateParamPanel();

						}
					}
				}
			});
		}
		return extProjectCheckBox;
	}
	
	/**
	 * Spinner for the number of project years. A change is written to the inventory only when it
	 * differs, and the period list is then rebuilt to that many items.
	 */
	private JSpinner getProjectLength() {
		if (projLengthSpin == null) {
			projLengthSpin = new JSpinner();
			projLengthSpin.getModel().setValue(
					getInventory().getProjectLength());
			projLengthSpin.addChangeListener(new ChangeListener() {
				
				@Override
				public void stateChanged(ChangeEvent e) {
					if (getInventory().getProjectLength() != ((Integer) ((JSpinner) e
							.getSource()).getValue())) {
						((InventoryDetails) getInventory())
								.setProjectLength((Integer) ((JSpinner) e
										.getSource()).getValue());
						fillProjectPeriod();
					}
				}
			});
		}
		return projLengthSpin;
	}

	/**
	 * Lists project years. Its selection index is the stored period plus one, so index 0 is period
	 * -1.
	 */
	protected JComboBox<String> getProjectPeriodBox() {

		if (periodProjectBox == null) {
			periodProjectBox = new JComboBox<String>();
			periodProjectBox.setToolTipText("Выбор периода");
			fillProjectPeriod();
			periodProjectBox.setActionCommand("projectperiod");
			periodProjectBox.addActionListener(this);
		}
		return periodProjectBox;
	}

	/**
	 * Rebuilds one item per project year, labelled with the calendar year start year + i - 1; for
	 * example start year 2020 with length 3 gives items for 2020, 2021 and 2022.
	 */
	protected void fillProjectPeriod() {
		// removeAllItems and addItem fire action events; while the command is "null",
		// actionPerformed does not read them as a project period change.
		getProjectPeriodBox().setActionCommand("null");
		getProjectPeriodBox().removeAllItems();
		for (int i = 1; i <= getInventory().getProjectLength(); i++) {
			getProjectPeriodBox().addItem(
					i + " год проекта (" + (i+getInventory().getStartYear() - 1) + ")");
		}
		getProjectPeriodBox().setActionCommand("projectperiod");
	}

	/**
	 * An index of -1 means use the task year. Example: task year 2022 and start year 2020 give
	 * index 2, which is clamped into the item range and loads period 1 if that is not already
	 * loaded.
	 */
	void  setProjectPeriodBoxIndex(int index){

		//Устанавливаем период, указанный в параметрах задачи
        if (index == -1&&getProjectPeriodBox().getItemCount()>0)
        	index = getTaskView().getTaskShell().getTaskParams().getYear() - getInventory().getStartYear();
		        	
        // A task year before the start year gives a negative index, which becomes the first item.
        if (index < 0) index = 0;
        // With no items this clamp gives -1, and the selection below is skipped.
        if (index >= getProjectPeriodBox().getItemCount())
        	index = getProjectPeriodBox().getItemCount() -1;
        
		//Если требуемый период еще не загружен, то переключаемся
        if (index != getInventory().getPeriod()+1)
        	changeProjectPeriod( index - 1);
		// Selecting an item fires actionPerformed; since the matching period is already loaded by
		// then, no second reload happens.
		if (getProjectPeriodBox().getModel().getSize() > 0)
			getProjectPeriodBox().setSelectedIndex(index);		        	
	}
	
	/**
	 * Spinner for the first project year. Unlike the length spinner, it rebuilds the period labels
	 * on every change event, even when the value is unchanged.
	 */
	private JSpinner getStartYear() {
		if (startYearSpin == null) {
			startYearSpin = new JSpinner();
			startYearSpin.getModel().setValue(getInventory().getStartYear());
			startYearSpin.addChangeListener(new ChangeListener() {

				@Override
				public void stateChanged(ChangeEvent e) {
					if (getInventory().getStartYear() != ((Integer) ((JSpinner) e
							.getSource()).getValue())) {
						((InventoryDetails) getInventory())
								.setStartYear((Integer) ((JSpinner) e
										.getSource()).getValue());
					}
					fillProjectPeriod();
				}
			});
		}
		return startYearSpin;
	}


	protected JComboBox<Region> getRegionBox() {
		if (regionBox == null) {
			regionBox = createRegionBox();
		}
		return regionBox;
	}

	protected JComboBox<String> getPeriodBox() {
		if (periodBox == null) {
			periodBox = createPeriodBox();
		}
		return periodBox;
	}

	/**
	 * Items are indexed 0 = base, 1 to 4 = quarters, 5 = year; getPeriodIndex and getPeriod
	 * convert between these indexes and stored periods.
	 */
	protected JComboBox<String> createPeriodBox() {
		JComboBox<String> periodBox = new JComboBox<String>();
		periodBox.setToolTipText("Выбор периода");
		periodBox.addItem("базовый");
		periodBox.addItem("1 квартал");
		periodBox.addItem("2 квартал");
		periodBox.addItem("3 квартал");
		periodBox.addItem("4 квартал");
		periodBox.addItem("год");
		// The initial selection is set before the listener is added, so it does not trigger a
		// reload.
		periodBox.setSelectedIndex(getPeriodIndex(getInventory().getPeriod()));
		periodBox.setActionCommand("period");
		periodBox.addActionListener(this);
		return periodBox;
	}

	/**
	 * Stored period to box index: 0 (year) gives 5, any negative value gives 0 (base), 1 to 4 map
	 * to themselves.
	 */
	protected int getPeriodIndex(int period) {
		int index;
		if (period == 0) {
			index = 5;
		} else
			if (period < 0) {
			index = 0;
		} else {
			index = period;
		}
		return index;
	}

	/**
	 * Stored period to project-box index, which is period + 1. Example with 5 items: period 7
	 * gives 8, which exceeds 4 and becomes 3; anything below -1 becomes -1, which clears the
	 * selection.
	 */
	protected int getProjectPeriodIndex(int period) {
		int index = period + 1;
		if (index > getProjectPeriodBox().getItemCount() - 1) {
			index = getProjectPeriodBox().getItemCount() - 2;
		}
		if (index < -1) {
			index = -1;
		}
		return index;
	}

	/**
	 * This method initializes regionButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getRegionButton() {
		if (regionButton == null) {
			regionButton = new JButton();
			regionButton.setIcon(EcoResources.getInstance().getIcon(
					"select_regions.png"));
			regionButton.setActionCommand("select_regions");
			regionButton.addActionListener(this);
		}
		return regionButton;
	}

	/**
	 * The action command is set before filling, but fillRegionBox attaches the listener only at
	 * its end.
	 */
	private JComboBox<Region> createRegionBox() {
		JComboBox<Region> regionBox = new JComboBox<Region>();
		regionBox.setToolTipText("Выбор субъекта РФ");
		regionBox.setActionCommand(REGION_CHANGE_ACTION);
		fillRegionBox(regionBox);
		return regionBox;
	}

	/**
	 * Fills the box with the nature user's regions, resolved by the shell region controller, and
	 * selects the shell's current region. If the shell has none, the first region is selected and
	 * pushed back to the shell.
	 */
	protected void fillRegionBox(JComboBox<Region> regionBox) {
		// The listener is removed during the refill so that the selection changes fired by
		// removeAllItems and addItem do not call adjustRegion and reload the inventory.
		regionBox.removeActionListener(this);
		regionBox.removeAllItems();
		String[] r = new String[getNatureUser().getRegionCodes().size()];
		r = getNatureUser().getRegionCodes().toArray(r);
		try {
			RegionsList rl = getTaskView().getTaskShell().getRegionController()
					.createRegionList(r, false);
			for (Region region : rl) {
				regionBox.addItem(region);
			}
		}

		catch (WeldalinException e) {
			showError(e);
		}

		// setSelectedItem chooses only an item equal to the shell region; if none matches, the
		// current selection is kept.
		if (getRegionsList().getSelectedRegion() != null) {
			regionBox.setSelectedItem(getRegionsList().getSelectedRegion());
		} else {
			if (regionBox.getItemCount() > 0) {
				regionBox.setSelectedIndex(0);
				getRegionsList().setSelected(
						(Region) regionBox.getSelectedItem(), true);
			}
		}
		// Re-attaching the listener last means later user choices reach actionPerformed through
		// REGION_CHANGE_ACTION.
		regionBox.addActionListener(this);
	}

	/**
	 * This method initializes menuBar
	 * 
	 * @return javax.swing.JMenuBar
	 */
	@Override
	public JMenuBar getJMenuBar() {
		// The bar is built once and reused, so changes to editability after the first call do not
		// alter its menus.
		if (menuBar == null) {
			menuBar = createMenuBar();
		}
		return menuBar;
	}

	protected JMenuBar createMenuBar() {
		JMenuBar menuBar = new JMenuBar();

		menuBar.add(createServiceMenu());
		menuBar.add(getHelpMenu());
		return menuBar;
	}

	/**
	 * Save, add, copy and delete entries appear only when editable; coordinates, ecolog and copy
	 * from another nature user are always listed.
	 */
	protected JMenu createServiceMenu() {
		JMenu serviceMenu = new JMenu("Сервис");
		if (isEditable()) {
			serviceMenu.add(getSaveAction());
			serviceMenu.addSeparator();
			serviceMenu.add(getAddAction());
			serviceMenu.add(getSourcesPanel().getCopyAction());
			serviceMenu.add(getSourcesPanel().getDelAction());
		}
		serviceMenu.addSeparator();
		serviceMenu.add(getSourcesPanel().getCoordAction());
		serviceMenu.add(getEcologAction());
		serviceMenu.add(getInvFromOverNuAction());
		return serviceMenu;
	}

	/**
	 * Whether the action is enabled is decided once, at creation, from the period: it is enabled
	 * only for the base period (-1).
	 */
	protected Action getInvFromOverNuAction() {
		if (copyOtherNuInvAction == null) {
			copyOtherNuInvAction = new InventoryBaseAction(
					"other_nu_inv") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					copyInvFormOtherNu();
				}
			};
			copyOtherNuInvAction.setEnabled(params.getPeriod() == -1);
		}
		return copyOtherNuInvAction;
	}

	/**
	 * Asks for another nature user and replaces this inventory's sources with a copy of theirs.
	 * Year 0 builds an unsaved copy in memory; other years copy and save each period from base
	 * through quarter 4. The shared nature-user filter set is saved first and restored after an OK
	 * in the dialog, because the selection panel may change it.
	 */
	protected void copyInvFormOtherNu() {
		try {

			HashMap<String, ArrayList<String>> storeFilter = getController()
					.getNatureUserController().getFilterSet();
			// The window ancestor is cast to Dialog whenever it is not a Frame, so this panel must
			// sit inside one of the two.
			Window w = SwingUtilities.getWindowAncestor(this);
			try {
				selectNuPanel = new SelectInventoryNuPanel(getTaskView(),
						getController().getNatureUserController());
				if (w instanceof Frame) {
					selectNuDialog = new SelectNUDialog((Frame) w, selectNuPanel);
				} else {
					selectNuDialog = new SelectNUDialog((Dialog) w, selectNuPanel);
				}
			} catch (ServiceLocatorException e) {
				showError(e);
				return;
			}

			selectNuPanel.setRegionsList(getTaskView().getTaskShell()
					.getRegionsList());
			selectNuPanel.setSingleSelect(true);
			selectNuDialog.setVisible(true);
			// The filter set is restored only after OK; when the dialog is cancelled, any filter
			// changes made in it stay in place.
			if (selectNuDialog.isOk()) {

				// Возвращаем первоначальный набор фильтра
				getController().getNatureUserController().getFilterSet()
						.clear();
				if (storeFilter != null)
					for (String item : storeFilter.keySet()) {
						ArrayList<String> keys = storeFilter.get(item);
						getController().getNatureUserController()
								.getFilterSet().put(item, keys);
					}

				if (JOptionPane
						.showConfirmDialog(
								this,
								"Список источников выброса будет заменен списком \n"
										+ "из инвентаризации предприятия "
										+ selectNuPanel.getSelectNu().getName(),
								"Замена списка источников",
								JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {

					String selNuCode = selectNuPanel.getSelectNu().getId();
					// Only the first replaced inventory is remembered for deletion; it is removed
					// before the new data is written.
					if (delInv == null) {
						delInv = getInventory();
					}
					try {

						// For year 0 the selected user's inventory is loaded in full for its first
						// region code, cloned, and then given this panel's user, region and a new
						// state, so saving inserts it rather than updating the source.
						if (params.getYear() == 0) {
							NatureUser selNu = getController()
									.getNatureUserController().findNatureUser(
											selNuCode);

							String regCode = selNu.getRegionCodes().get(0);
							InventoryDetails inv = new InventoryDetails(
									params.getYear(), params.getPeriod(),
									selNuCode, regCode);
							((InventoryControllerBean) getController())
									.loadInventoryData(inv);
							InventoryDetails newInv = (InventoryDetails) inv
									.clone();
							
							for (EmissionSource newEs : newInv.getSources()) {
								EmissionSource es = inv
										.getSource(newEs.getNumber());
								for (EmissionUnit newEu : newEs.getEmissions()) {
									// Only units with a method attached need it cloned; the
									// original unit is matched by unit number and method id within
									// the source of the same number.
									if (newEu.getMethodicsId() != 0) {
										// Ищем соответствующий выброс в исходном источнике
										for (EmissionUnit item : es
												.getEmissions()) {
											if (item.getNumber() == newEu
													.getNumber()
													&& item.getMethodicsId() == newEu
															.getMethodicsId()) {
												controller
														.getEmissionSourcesDAO()
														.getEmissionUnitController()
														.cloneMethodics(item,
																newEu);
											}
										}
									}
								}
							}
							// When the clone carries a nature user object, it is replaced by this
							// panel's user; otherwise only the code is set.
							if (newInv.getNatureUser() != null) {
								NatureUser nu = getController()
										.getNatureUserController()
										.findNatureUser(params.getNuCode());
								newInv.setNatureUser(nu);
							} else
								newInv.setNuCode(params.getNuCode());
							newInv.setNew();
							newInv.setRegion(params.getRegionCode());
							
							setInventory(newInv);
							
							// The copy exists only in memory, so saving is enabled explicitly to
							// let the user store it.
							getSaveAction().setEnabled(true);

						} else {
							// Periods -1 to 4 cover base and quarters 1 to 4; the whole-year
							// period 0 is not copied. A failed copy returns at once, leaving the
							// periods already saved in place.
							for (int i = -1; i < 5; i++) {

								InventoryDetails inv = getCopyFormNu(selNuCode,
										params.getYear(), i,
										params.getRegionCode());
								if (inv == null)
									return;
								// Удаляем старую инвентаризацию перед сохранением новой
								if (delInv != null)
									try {
										System.out
												.println("Удаление предыдущей инвентаризации year="
														+ delInv.getYear()
														+ "  period="
														+ delInv.getPeriod());
										getController().delete(delInv);
										delInv = null;
									} catch (DaoException e) {
										e.printStackTrace();
									}

								// Update mode 1 is the same mode save uses for a normal write.
								getController().update(inv, 1);
								System.out
										.println("Сохранение инвентаризации year="
												+ inv.getYear() + "  period="
												+ inv.getPeriod());
								// Only the base period is shown afterwards; the quarter copies are
								// saved without being displayed.
								if (i == -1)
									setInventory(inv);

							}
						}
					} catch (DaoException ex) {
						showError(ex);
					} catch (ServiceLocatorException e) {
						e.printStackTrace();
					}

				}
			}
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends clones of another inventory's sources to the current one. The original's emissions
	 * and gas cleaning are cleared before cloning, then its emissions are reloaded from the
	 * controller; units of the clone are marked not new and dirty.
	 */
	protected void copyFormNu(String nuCode, int year, int period, String region) {
		Inventory another = null;
		try {
			another = getController().getInventory(year, period, nuCode,
					region);
			for (EmissionSource es : another.getSources()) {
				es.setEmissions(null);
				es.setGasCleaningList(null);
				EmissionSource newEs = es.clone();
				es.setEmissions(getController().getEmissionUnitsList(
						another.getYear(), another.getPeriod(),
						another.getNuCode(), es.getNumber()));
				for (EmissionUnit eu : newEs.getEmissions()) {
					eu.resetNew();
					eu.setDirty();
				}
				getInventory().addSource(newEs);
			}
		} catch (DaoException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new inventory owned by this panel's nature user that holds clones of another user's
	 * sources for one period.
	 */
	protected InventoryDetails getCopyFormNu(String nuCode, int year,
			int period, String region) {
		Inventory another = null;
		InventoryDetails inv = new InventoryDetails(year, period,
				params.getNuCode(), region);
		inv.setSources(new ArrayList<EmissionSource>());
		try {

			inv.setNatureUser(controller.getNatureUserController().findNatureUser(
					params.getNuCode()));

			another = getController().getInventory(year, period, nuCode,
					region);
			for (EmissionSource es : another.getSources()) {
				es.setGasCleaningList(null);
				EmissionSource newEs = es.clone();
				newEs.setNatureUser(inv.getNatureUser());

				for (EmissionUnit newEu : newEs.getEmissions()) {
					// Resetting the id to 0 detaches the copied unit from the stored row of the
					// other user; only base-period units (-1) are also flagged new.
					newEu.setId(0L);
					if (period == -1) 
						newEu.setNew();
					newEu.setDirty();
					EmissionUnit eu = null;
					for (EmissionUnit item : es.getEmissions()) {
						if (item.getNumber() == newEu.getNumber()) {
							item.setEmissionSource(es);
							newEu.setEmissionSource(newEs);
                          
							// Both units are linked to their sources before cloning the method,
							// and the search stops at the first unit with the same number that has
							// a method.
							if (item.getMethodicsId() != 0){
								controller.getEmissionSourcesDAO().getEmissionUnitController().cloneMethodics(item, newEu);
								break;
							}
						}
					}
				}
				inv.addSource(newEs);
			}
		} catch (DaoException  | ServiceLocatorException e) {
			showError(e);
			return null;
		}
		// On a DAO or lookup error null is returned instead of a partial copy.
		return inv;
	}

	@Override
	protected JMenu createHelpMenu() {
		JMenu helpMenu = super.createHelpMenu();
		helpMenu.add(createNormDocItem());
		return helpMenu;
	}

	protected void showHelp() {
		getTaskView().getTaskShell().showHelp("air/b302", "");
	}

	protected JMenuItem createNormDocItem() {
		JMenuItem helpItem = new JMenuItem();
		helpItem.setText("Нормативная документация");
		helpItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showNormDoc();
			}
		});
		return helpItem;
	}

	/**
	 * Assigning the same instance does nothing. Otherwise params and the shell region selection
	 * are rebuilt from the new inventory, the dirty listener moves over, and every dependent panel
	 * is refreshed.
	 */
	public void setInventory(Inventory inventory) {
		Inventory old = this.inventory;
		if (old != inventory) {
			if (old != null) {
				old.removeDirtyListener(this);
			}
			this.inventory = inventory;
			// This replaces params with a single-region TaskParams built from the inventory, so
			// any include-child-regions setting is not kept; reloadInventory puts the caller's
			// params back afterwards.
			params = new TaskParams(inventory.getRegion(), inventory.getYear(),
					inventory.getPeriod(), inventory.getNuCode());
			regionList.clearSelection();
			regionList.setSelected(inventory.getRegion(), true);
			this.inventory.addDirtyListener(this);
			updateChildPanel();
			updateParamPanel();
			updateInfoPanel();
			updateCountLabel();
		}
	}

	/**
	 * Syncs the extended-project controls with the inventory. Setting the checkbox fires its
	 * change listener, and setting the spinners fires theirs, but each of those only writes back
	 * when values differ.
	 */
	protected void updateParamPanel() {
		
		getExtProjectCheckBox().setSelected(getInventory().isYearsSourceData());
		if (getExtProjectCheckBox().isSelected()) {

			getStartYear().setValue(getInventory().getStartYear());
			getProjectLength().setValue(getInventory().getProjectLength());
			// The selected index comes from getProjectPeriodIndex, so base period -1 selects the
			// first project year.
			if (getProjectPeriodBox() != null
					&& getInventory().isYearsSourceData()) {
				getProjectPeriodBox().setSelectedIndex(
						getProjectPeriodIndex(getInventory().getPeriod()));
			}
		}
		getParamsPanel().revalidate();
		getParamsPanel().repaint();
	}

	/**
	 * Hands the current inventory to the pollutant panel and the sources panel.
	 */
	protected void updateChildPanel() {
		getPollPanel().setInventory(getInventory());
		getSourcesPanel().setInventory(getInventory());

	}

	protected void showDll(String dll, int numFunc) throws WeldalinException {
		showDll(dll, numFunc, true);
	}

	/**
	 * Runs an external library function through the shell, passing "0" when the panel is editable
	 * and "1" when it is read-only. The finally block restores the cursor and brings the owning
	 * window back whether the call succeeds or throws.
	 */
	protected void showDll(String dll, int numFunc, boolean modal)
			throws WeldalinException {
		Window w = SwingUtilities.getWindowAncestor(this);
		waitCursor();
		String params;
		try {
			params = (isEditable()) ? "0" : "1";
			getTaskView().getTaskShell().showDllTask(dll, getTaskParams(),
					numFunc, params, modal);
		} finally {
			defaultCursor();
			w.requestFocusInWindow();

			w.setVisible(true);
		}
	}

	/**
	 * This method initializes toolBar
	 * 
	 * @return javax.swing.JToolBar
	 */
	protected JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = createToolBar();
		}
		return toolBar;
	}

	/**
	 * Toolbar buttons are added only when a controller exists. Selection mode bit 1 adds the
	 * select button; bit 2 adds select, mark and mark-all. Editing buttons follow only when
	 * editable.
	 */
	protected JToolBar createToolBar() {
		JToolBar toolBar = new ToolBar();
		((ToolBar) toolBar).setTextVisible(true);
		toolBar.setFloatable(false);
		if (getController() != null) {
			toolBar.add(getLinkShellButton());
			toolBar.addSeparator();
			
			if (selectedController != null
					&& selectedController.isSelectabled()) {
				if ((selectedController.getSelectData().getSelectMode() & 1) != 0) {
					toolBar.add(getSelectAction());
				}
				if ((selectedController.getSelectData().getSelectMode() & 2) != 0) {
					toolBar.add(getSelectAction());
					toolBar.add(getMarkedAction());
					toolBar.add(getMarkedAllAction());
					toolBar.addSeparator();
				}

			}
			if (isEditable()) {
				toolBar.add(getSaveAction());
				// The archive buttons need an inventory, because their handlers read its year and
				// nature user.
				if (getInventory() != null) {
					toolBar.addSeparator();
					toolBar.add(getPutToArchiveAction());
					toolBar.add(getFromArchiveAction());
				}
				toolBar.addSeparator();
				toolBar.add(getSourcesPanel().getSelectAction());
				toolBar.add(getAddAction());
				toolBar.add(getCopyAction());
				toolBar.add(getDelAction());
				toolBar.addSeparator();

			}

		}
		return toolBar;
	}

	/**
	 * Toggles the mark on the current source and repaints so the table shows it; it expects a
	 * source to be selected.
	 */
	public Action getMarkedAction() {
		if (markAction == null) {
			markAction = new InventoryBaseAction(MARK_ACTION) {
				public void actionPerformed(ActionEvent e) {
					if (currentSource.isMarked()) {
						currentSource.resetMarked();
					} else {
						currentSource.setMarked();
					}
					repaint();
				}
			};
		}
		return markAction;
	}

	/**
	 * Flips each source's mark on its own rather than marking all: with three sources of which one
	 * is marked, two are marked afterwards.
	 */
	public Action getMarkedAllAction() {
		if (markAllAction == null) {
			markAllAction = new InventoryBaseAction(
					MARK_ALL_ACTION) {
				public void actionPerformed(ActionEvent e) {

					for (EmissionSource es : inventory.getSources()) {
						if (es.isMarked())
							es.resetMarked();
						else
							es.setMarked();
					}
					repaint();
				}
			};
		}
		return markAllAction;
	}

	/**
	 * This method initializes selectAction
	 * 
	 * @return javax.swing.Action
	 */
	protected Action getSelectAction() {
		// Ends selection mode. It flags the select data as OK, stores the chosen sources either as
		// strings or as objects, and closes the form.
		if (selectAction == null) {
			selectAction = new InventoryBaseAction(SELECT_ACTION) {
				public void actionPerformed(ActionEvent e) {
					// With bit 1 clear (multi-select), the marked sources are returned; with bit 1
					// set, only the current one is.
					selectedController.getSelectData().setOk();

					// если не режим одиночного выбора, то возвращаем отмеченные источники
					if ((selectedController.getSelectData().getSelectMode() & 1) == 0) {

						String result = "";
						// Bit 0x10 asks for EmissionSource objects in a result list instead of a
						// text result.
						if ((selectedController.getSelectData().getSelectMode() & 0x10) != 0) {
							List<Object> list = new ArrayList<Object>();
							for (EmissionSource es : inventory.getSources()) {
								if (es.isMarked()) {
									list.add(es);
								}
							}
							// result is still empty at this point, so the current source is
							// appended to the list after the marked ones.
							if ("".equals(result)) 
								list.add(currentSource);
							selectedController.getSelectData()
									.setResultList(list);
						} else {
							for (EmissionSource es : inventory.getSources()) {
								if (es.isMarked()) {
									// Each marked source becomes its number, plus ";" and its
									// nature user id when that user differs from the task's; lines
									// are joined with CR LF. Example: sources 3 and 12, with 12
									// owned by user "X", give "3", CR LF, "12;X".
									result += ( ( "".equals(result)) ? "": "\r\n" )
											+ es.getNumber()
											+ ((!Objects.equals(es.getNatureUser().getId(), params
													.getNuCode())) ? (";" + es
													.getNatureUser().getId())
													: "");
								}
							}
							// With nothing marked, the current source alone is returned, in the
							// same number[;user] format.
							if ("".equals(result)){
								selectedController.getSelectData()
								.setResult(
										""
												+ currentSource.getNumber()
												+ ((!Objects.equals(currentSource.getNatureUser().getId(), params
														.getNuCode())) ? (";" + currentSource
														.getNatureUser().getId())
														: ""));
							}else
							selectedController.getSelectData().setResult(
									result);
						}
					} else {
						// Single-select branch: only the current source is returned, as an object
						// list or as number[;user] text.
						String nuCode = currentSource.getNatureUser().getId();
						
						log.debug(" return singleData "+  currentSource.getNumber());
						if ((selectedController.getSelectData().getSelectMode() & 0x10) != 0) {
							List<Object> list = new ArrayList<Object>();
							list.add(currentSource);

							selectedController.getSelectData().setResultList(
									list);

						} else {
							selectedController.getSelectData()
									.setResult(
											""
													+ currentSource.getNumber()
													+ ((!Objects.equals(currentSource
															.getNatureUser()
															.getId(), params
															.getNuCode())) ? (";" + currentSource
															.getNatureUser()
															.getId())
															: ""));
					}
					}
					// The form is closed once the result has been stored.
					closeForm();
				}

			};
		}
		return selectAction;
	}

	protected Action getFromArchiveAction() {
		if (getFromArchiveAction == null) {
			getFromArchiveAction = new InventoryBaseAction(
					"from_archive") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					getFromArchive();
				}
			};
		}
		return getFromArchiveAction;
	}

	protected Action getPutToArchiveAction() {
		if (putToArchiveAction == null) {
			putToArchiveAction = new InventoryBaseAction(
					"put_archive") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					putToArchive();
				}
			};
		}
		return putToArchiveAction;
	}

	/**
	 * Loads the full base-period inventory for the task's nature user and year, serialises it to
	 * XML, writes a local copy, and passes the XML to the archive dialog. A DAO error skips
	 * serialisation, and the dialog then gets only the XML declaration.
	 */
	protected void putToArchive() {
		StringBuffer xml = new StringBuffer();

		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>");

		try {
			InventoryDetails invd = (InventoryDetails) getController()
					.getInventory(getInventory().getYear(), -1,
							getCurrentNuCode(), getInventory().getRegion());
			((InventoryControllerBean) getController())
					.loadInventoryData(invd);
			invd.toXML(xml);
			try (FileOutputStream  fo = new FileOutputStream("c://archive.xml")) {
				String str = xml.toString();
				// The byte count comes from the character length of the buffer, not from the
				// length of the encoded byte array.
				fo.write(str.getBytes(), 0, xml.length());
			}catch (IOException ex) {
				System.out.println(ex.getMessage());
			}
		} catch (DaoException e) {
			e.printStackTrace();
		}

		
		String result = getArchiveId(xml.toString());

	}

	/**
	 * An empty XML string opens the archive dialog for choosing rather than storing; a non-empty
	 * result is parsed and, if it holds exactly one inventory, replaces the stored data and is
	 * reloaded.
	 */
	protected void getFromArchive() {

		String xml = getArchiveId("");
		if (!xml.equals("")) {
			try {
				List<Inventory> invList = parseData(xml);
				if (invList.size() == 1) {
					Inventory inv = invList.get(0);

					// ImportKind.REPLACE hands the parsed inventory to the controller's import;
					// reloading then reads it back through the task params.
					getController().importObject(ImportKind.REPLACE, inv, null);
					reloadInventory(getTaskParams());
					// Marking the reloaded inventory dirty enables save, so the user is prompted
					// to keep it.
					getInventory().setDirty();
					getTaskView()
							.getTaskShell()
							.showMessage(
									this,
									"Загрузка архива успешно завершена.");
				}
			} catch (WeldalinException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The handler collects parsed packages into the given list; parseData casts it to
	 * InventoryArchiveParser, so overrides must return that type or parsing ends in a
	 * ClassCastException.
	 */
	protected DefaultHandler createParser(List<ParentPackage<?>> list)
			throws ImportException {
		return new InventoryArchiveParser(getInventory().getNuCode(), list,
				new InventoryImporterBean());
	}

	/**
	 * Parses archive XML with a SAX parser and returns the inventories it collected.
	 * Configuration, SAX and I/O failures are all wrapped in WeldalinException.
	 */
	protected List<Inventory> parseData(String data) throws WeldalinException {

		List<Inventory> invList = new ArrayList<Inventory>();
		List<ParentPackage<?>> itemList = new ArrayList<ParentPackage<?>>();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser saxParser = null;

		try {
			// внешние сущности и DTD не загружаются
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			saxParser = factory.newSAXParser();
			DefaultHandler dh = createParser(itemList);
				StringReader reader = new StringReader(data);
				saxParser.parse(new InputSource(reader), dh);
				// Any itemList contents are not returned; only the inventories the handler built
				// are.
				invList = ((InventoryArchiveParser) dh).getInventoryList();
		} catch (ParserConfigurationException e) {
			throw new WeldalinException(e);
		} catch (SAXException e) {
			throw new WeldalinException(e);
		} catch (IOException e) {
			throw new WeldalinException(e);
		}
		return invList;
	}

	/**
	 * Opens the archive dialog for the task's nature user, current user name, year and by-year
	 * flag, and returns whatever XML the dialog holds when it closes.
	 */
	protected String getArchiveId(String xml) {
		String userName = getTaskView().getTaskShell().getUser();
		Window w = SwingUtilities.getWindowAncestor(this);
		InventoryArchiveDlg dlg;
		if (w instanceof Frame) {
			dlg = new InventoryArchiveDlg((Frame) w, xml, getCurrentNuCode(),
					userName, getInventory().getYear(), getInventory()
							.isYearsSourceData());
		} else {
			dlg = new InventoryArchiveDlg((Dialog) w, xml, getCurrentNuCode(),
					userName, getInventory().getYear(), getInventory()
							.isYearsSourceData());
		}
		dlg.setVisible(true);
		return dlg.getXml();
	}

	/**
	 * The nature user code comes from the task view's params, which reloadInventory keeps in step
	 * with this panel's own params.
	 */
	protected String getCurrentNuCode() {
		return getTaskView().getTaskParams().getNuCode();
	}

	protected Action getAddAction() {
		return getSourcesPanel().getAddAction();
	}

	protected Action getCopyAction() {
		return getSourcesPanel().getCopyAction();
	}

	protected Action getDelAction() {
		return getSourcesPanel().getDelAction();
	}

	/**
	 * Switches to the shell's current nature user: it reloads that user's inventory for the
	 * current year, period and shell region, then rebuilds the info and parameter panels so they
	 * show the new user.
	 */
	protected void synchronizeShell() {
		INatureUser nu = getTaskView().getTaskShell().getNatureUser();
		if (nu != null) {
			try {

				natureUser = getController().getNatureUserController()
						.findNatureUser(nu.getId());
				Inventory inv = getController().getInventory(params.getYear(),
						params.getPeriod(), nu.getId(),
						getTaskView().getTaskShell().getRegionsList().getSelectedRegion()
								.getCode());

				setInventory(inv);

				// The cached panels are removed and nulled so the getters create fresh ones; the
				// region box created earlier is reused in the new parameter panel.
				getTopPanel().remove(getInfoPanel());
				getTopPanel().remove(getParamsPanel());
				infoPanel = null;
				paramsPanel = null;
				topPanel.add(getInfoPanel(), BorderLayout.CENTER);
				topPanel.add(getParamsPanel(), BorderLayout.SOUTH);
			} catch (DaoException e) {
				showError(e);
			} catch (ServiceLocatorException e) {
				showError(e);
			}
		}
	}

	/**
	 * Same reload and panel rebuild as synchronizeShell, but for the nature user passed in; null
	 * is ignored.
	 */
	protected void setNu(INatureUser nu) {
		if (nu != null) {
			try {

				natureUser = getController().getNatureUserController()
						.findNatureUser(nu.getId());
				Inventory inv = getController().getInventory(params.getYear(),
						params.getPeriod(), nu.getId(),
						getTaskView().getTaskShell().getRegionsList().getSelectedRegion()
								.getCode());

				setInventory(inv);

				getTopPanel().remove(getInfoPanel());
				getTopPanel().remove(getParamsPanel());
				infoPanel = null;
				paramsPanel = null;
				topPanel.add(getInfoPanel(), BorderLayout.CENTER);
				topPanel.add(getParamsPanel(), BorderLayout.SOUTH);
			} catch (DaoException e) {
				showError(e);
			} catch (ServiceLocatorException e) {
				showError(e);
			}
		}
	}

	protected JPanel getBottomPanel() {
		if (bottomPanel == null) {
			bottomPanel = createBottomPanel();
		}
		return bottomPanel;
	}

	/**
	 * The status panel comes from the superclass, and the count label is filled before it is
	 * added.
	 */
	protected JPanel createBottomPanel() {
		JPanel bottomPanel = new JPanel(new BorderLayout());
		JPanel statusPanel = createStatusPanel();
		updateCountLabel();
		bottomPanel.add(statusPanel, BorderLayout.SOUTH);
		return bottomPanel;
	}

	/**
	 * Shows the number of sources, or 0 when the inventory has no source list.
	 */
	protected void updateCountLabel() {
		getCountLabel().setText(
				"Количество источников:  "
						+ ((getInventory().getSources() != null) ? getInventory()
								.getSources().size() : 0));

	}

	protected InventoryController getController() {
		return controller;
	}

	public Inventory getInventory() {
		return inventory;
	}

	/**
	 * Stops listening to the panel that is being hidden.
	 */
	public void panelHide(TaskPanelEvent e) {
		((TaskPanel)e.getSource()).removeTaskPanelListener(this);
	}

	public void panelShow(TaskPanelEvent e) {

	}

	/**
	 * Records the newly selected source for the mark and select actions, then calls the
	 * changeStatus hook.
	 */
	public void selectEmissionSource(EmissionSourceEvent e) {
		currentSource = e.getEmissionSource();
		changeStatus();

	}

	protected void changeStatus() {

	}

	protected JPanel getCenterPanel() {
		if (centerPanel == null) {
			centerPanel = new JPanel();
			centerPanel.setLayout(new BorderLayout());
			centerPanel.add(getJSplitPane(), BorderLayout.CENTER);
		}
		return centerPanel;
	}

	/**
	 * Vertical split of sources over pollutants; the saved position defaults to 400, and a stored
	 * 0 is treated as unset.
	 */
	private JSplitPane getJSplitPane() {
		if (jSplitPane == null) {
			jSplitPane = new JSplitPane();
			jSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			jSplitPane.setDividerSize(4);
			dividerLocation = getTaskView().getTaskShell().getProperty(
					INVENTORY_PANEL_DIVIDER, 400);
			if (dividerLocation == 0) {
				dividerLocation = 400;
			}
			jSplitPane.setTopComponent(getTopComponent());
			jSplitPane.setBottomComponent(getBottomComponent());
			jSplitPane.setDividerLocation(dividerLocation);
		}
		return jSplitPane;
	}

	protected Component getTopComponent() {
		return getSourcesPanel();
	}

	protected Component getBottomComponent() {
		return getPollPanel();
	}

	/**
	 * Stores divider positions above 10 pixels; a smaller value, such as a collapsed pane at 5,
	 * leaves the previous position in place. The left divider is stored only when a left panel
	 * exists.
	 */
	@Override
	public void saveProperties() {
		super.saveProperties();
		if (getJSplitPane().getDividerLocation() > 10)
			dividerLocation = getJSplitPane().getDividerLocation();
		getTaskView().getTaskShell().setProperty(INVENTORY_PANEL_DIVIDER,
				dividerLocation);

		if (getLeftPanel() != null) {
			if (getSplitPanel().getDividerLocation() > 10)
				dividerLocation = getSplitPanel().getDividerLocation();
			getTaskView().getTaskShell().setProperty(
					INVENTORY_PANEL_LEFTDIVIDER, dividerLocation);
		}

	}

	/**
	 * Editing needs both the superclass's permission and a controller.
	 */
	public boolean isEditable() {
		if (super.isEditable() && (getController() != null))
			return true;
		else
			return false;
	}

	/**
	 * Deletes any replaced inventory first, then writes with update mode 1. On a version conflict
	 * the user chooses: Yes writes with mode 1 again, No writes with mode 2, and Cancel returns
	 * false. The dialog text describes Yes as overwriting the other user's changes and No as
	 * writing only non-conflicting ones.
	 */
	@Override
	public boolean save() {
		// A failed delete is only printed; the save goes on.
		if (delInv != null)
			try {
				System.out.println("Удаление предыдущей инвентаризации year="
						+ delInv.getYear() + "  period=" + delInv.getPeriod());
				getController().delete(delInv);
				delInv = null;
			} catch (DaoException e) {
				e.printStackTrace();
			}

		try {
			getController().update(getInventory(), 1);
			// Dirty is reset only after a successful write, so a failure leaves save enabled.
			getInventory().resetDirty();
			return true;
		} catch (ConcurrentVersionException e) {
			int i = JOptionPane
					.showConfirmDialog(
							this,
							e.getMessage()
									+ "\n"
									+ "Сохранение приведет к перезаписи некоторых изменений другого пользователя.\n"
									+ "Сохранить изменения?\n\n"
									+ "Нажмите Да - для перезаписи изменений другого пользователя.\n"
									+ "Нет - для записи изменений не конфликтующих с изменениями другого пользователя.\n"
									+ "Отмена - отмена попытки сохранения.",
							"Конфликт изменений", JOptionPane.YES_NO_CANCEL_OPTION);
			try {
				if (i == JOptionPane.YES_OPTION) {
					getController().update(getInventory(), 1);
					getInventory().resetDirty();
					return true;
				} else if (i == JOptionPane.NO_OPTION) {
					getController().update(getInventory(), 2);
					getInventory().resetDirty();
					return true;
				} else
					return false;
			} catch (DaoException e1) {
				showError(e1);
				return false;
			}
		} catch (DaoException e) {
			showError(e);
		}
		return false;
	}

	public boolean isDirty() {
		return getInventory().isDirty();
	}

	/**
	 * Column settings of the sources table are stored even when closing is refused. The dirty
	 * listener is dropped only when the superclass allows closing, since the inventory is then
	 * about to be replaced or discarded.
	 */
	@Override
	public boolean canClose() {
		boolean b = super.canClose();
		getSourcesPanel()
			.storeColumnStr();

		if (b) {
			getInventory().removeDirtyListener(this);
		}

		return b;
	}

	/**
	 * Read-only panels ignore dirty events entirely. Otherwise save is enabled to match the dirty
	 * state, and the table and count are refreshed.
	 */
	public void changeDirty(DirtyEvent e) {
		if (isEditable()) {
			super.changeDirty(e);
			getSaveAction().setEnabled(isDirty());
			getSourcesPanel().getSourcesTable().repaint();
			updateCountLabel();
		}
	}

	protected EmissionSource getCurrentSource() {
		return getSourcesPanel().getCurrentSource();
	}

	/**
	 * Toggles between hiding the sources panel, remembering the divider, and showing it again at
	 * that position.
	 */
	protected void switchTabPaneSize() {
		if (tabMaximized) {
			getSourcesPanel().setVisible(true);
			jSplitPane.setDividerLocation(dividerLocation);
		} else {
			dividerLocation = jSplitPane.getDividerLocation();
			getSourcesPanel().setVisible(false);
		}
		tabMaximized = !tabMaximized;
	}

	protected EmissionSourcePanel getSourcesPanel() {
		if (sourcesPanel == null) {
			sourcesPanel = createSourcesPanel();
		}
		return sourcesPanel;
	}

	/**
	 * Besides building the sources panel, this subscribes the outer panel to its source selection
	 * and wires column selection of its table to TableColumnListener.
	 */
	protected EmissionSourcePanel createSourcesPanel() {
		EmissionSourcePanel sourcesPanel = new EmissionSourcePanel(
				getTaskView(), getInventory(), getController());
		sourcesPanel.addSourceSelectedListener(this);
		sourcesPanel.addFocusListener(getFocusListener());
		sourcesPanel.getSourcesTable().getColumnModel()
				.getSelectionModel()
				.addListSelectionListener(
						new TableColumnListener(this,
								(JTableExt) sourcesPanel.getSourcesTable()));
		return sourcesPanel;
	}

	/**
	 * Reloads only if the current inventory may be closed, so unsaved changes are confirmed first.
	 * It returns false on refusal or on a DAO error, and the old inventory stays shown.
	 */
	protected boolean reloadInventory(TaskParams params) {
		if (canClose()) {
			try {
				Inventory newInventory = getController().getInventory(
						params.getYear(), params.getPeriod(),
						params.getNuCode(), params.getRegionCode());
				newInventory.addDirtyListener(this);
				setInventory(newInventory);
				// The passed params replace those that setInventory derived from the inventory,
				// and the task view gets them too, so getCurrentNuCode and getTaskParams follow
				// the reload.
				this.params = params;
				getTaskView().setTaskParams(params);
				updateChildPanel();
				updateInfoPanel();
				updateParamPanel();
				return true;
			} catch (DaoException e) {
				showError(e);
			}
		}
		return false;
	}

	/**
	 * The name and icon are set once, when the pollutant panel is first built.
	 */
	protected InventoryChildPanel getPollPanel() {
		if (pollPanel == null) {
			pollPanel = createPollPanel();
			pollPanel.setName("Выброс ЗВ");
			pollPanel.setIcon(InventoryResources.getInstance().getIcon("pollutants.png"));
		}
		return pollPanel;
	}

	/**
	 * The pollutant panel follows source and source-list selection in the sources panel; its
	 * column selection is reported to changeColumnSelection.
	 */
	protected InventoryPollPanel createPollPanel() {
		final InventoryPollPanel pollPanel = new InventoryPollPanel(
				getTaskView(), getInventory(), getController(), isEditable());
		getSourcesPanel().addSourceSelectedListener(pollPanel);
		getSourcesPanel().addSourcesListSelectedListener(pollPanel);
		pollPanel
				.getPollTable()
				.getColumnModel()
				.getSelectionModel()
				.addListSelectionListener(new ListSelectionListener() {

					public void valueChanged(ListSelectionEvent e) {
						changeColumnSelection(pollPanel.getPollTable());
					}
				});
		
		pollPanel.getPollTable().addFocusListener(getFocusListener());
		return pollPanel;
	}

	protected Action getEcologAction() {
		if (ecologAction == null) {
			ecologAction = new InventoryBaseAction(
					"ecolog") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					try {
						showEcolog();
					} catch (WeldalinException e1) {
						showError(e1);
					}
				}
			};
		}
		return ecologAction;
	}

	/**
	 * Runs only when the inventory can be closed. Base-year tasks (year 0) use function 3170 and
	 * later years 3171. Afterwards an editable panel reloads the inventory, because the external
	 * task may have changed stored data.
	 */
	private void showEcolog() throws WeldalinException {
		if (canClose()) {
			int numFunc = 3170;
			
			if (getTaskParams().getYear() > 0) {
				numFunc++;
			}
			showDll(airLibName, numFunc);
			if (isEditable()) {
				try {
					Inventory inv = getController().getInventory(
							params.getYear(), params.getPeriod(),
							params.getNuCode(), params.getRegionCode());
					setInventory(inv);
				} catch (DaoException e) {
					showError(e);
				}
			}
		}

	}

	/**
	 * Routes the combo-box and region-button commands; any other command goes to the superclass.
	 */
	public void actionPerformed(ActionEvent e) {
		if ("period".equals(e.getActionCommand())) {
			// The period box index is mapped back to a stored period, and a reload happens only
			// when that differs from the loaded one.
			int p = getPeriod(periodBox.getSelectedIndex());
			if (p != getInventory().getPeriod()) {
				changePeriod(p);
			}
		} 
		else if ("projectperiod".equals(e.getActionCommand())) {
				// The project period is the selected index minus one, the inverse of
				// getProjectPeriodIndex; with no selection, -1 - 1 gives -2.
				int  p = getProjectPeriodBox().getSelectedIndex()-1;
		if (p != getInventory().getPeriod())
				
				changeProjectPeriod(p);
			
		}
		else if ("select_regions".equals(e.getActionCommand())) {
			showRegionsDlg();
		} else if (REGION_CHANGE_ACTION.equals(e.getActionCommand())) {
			adjustRegion(regionBox);
		} else {
			super.actionPerformed(e);
		}
	}

	/**
	 * Reloads the same region, year and nature user for project period p.
	 */
	protected void changeProjectPeriod(int p) {
		TaskParams params = new TaskParams(getInventory().getRegion(),
				getInventory().getYear(), p, getInventory().getNuCode());
		reloadInventory(params);
	}

	/**
	 * Loads the nature user's regions and its source-to-region links for the task year, lets the
	 * user edit them in a dialog, and on OK stores them and reloads while a small wait frame is
	 * shown. Errors are only printed.
	 */
	protected void showRegionsDlg() {
		try {
			RegionsList regList = getController().getRegionsList(
					getTaskParams().getNuCode());
			
			List<EmissionSourceRegion> list = getController()
					.getSourceRegions(getTaskParams().getNuCode(),
							getTaskParams().getYear());
			Window w = SwingUtilities.getWindowAncestor(this);
			SourcesRegionDlg dlg;
			if (w instanceof Frame) {
				dlg = new SourcesRegionDlg((Frame) w, regList, list);
			} else {
				dlg = new SourcesRegionDlg((Dialog) w, regList, list);
			}
			dlg.setVisible(true);
			if (dlg.isOk()) {
				JFrame waitMess = new JFrame();
				waitMess.add(new JLabel("Подождите идет обработка"));
				waitMess.setVisible(true );
				getController().setSourceRegions(
						getTaskParams().getNuCode(),
						getTaskParams().getYear(), 
							list);
				reloadInventory(getTaskParams());
				waitMess.setVisible(false );
			}
			
		} catch (WeldalinException e2) {
			e2.printStackTrace();
		} catch (DaoException e2) {
			e2.printStackTrace();
		}
	}

	/**
	 * If the reload fails or closing is refused, the box is reset to the period that is still
	 * loaded, so the display does not show a period whose data is not on screen.
	 */
	protected void changePeriod(int p) {
		TaskParams params = new TaskParams(getInventory().getRegion(),
				getInventory().getYear(), p, getInventory().getNuCode());
		if (!reloadInventory(params) && periodBox != null) {
			periodBox.setSelectedIndex(getPeriodIndex(getInventory()
					.getPeriod()));
		}
	}

	/**
	 * Box index to stored period, the inverse of getPeriodIndex: 0 gives -1 (base), 5 gives 0
	 * (year), and 1 to 4 stay as they are.
	 */
	protected int getPeriod(int index) {
		int p;
		if (index == 0) {
			p = -1;
		} else if (index == 5) {
			p = 0;
		} else {
			p = index;
		}
		return p;
	}

	/**
	 * Makes the inventory follow the region chosen in the box. An empty selection falls back to
	 * the first item; a region equal to the shell's current one causes no reload.
	 */
	protected void adjustRegion(JComboBox regionBox) {
		if (regionBox.getSelectedItem() == null && regionBox.getItemCount() > 0) {
			regionBox.setSelectedIndex(0);
		}
		Region region = (Region) regionBox.getSelectedItem();
		if (region != null && !((Object) region).equals(getRegionsList().getSelectedRegion())) {
			TaskParams params = new TaskParams(region.getCode(), getInventory()
					.getYear(), getInventory().getPeriod(), getInventory()
					.getNuCode());
			// On success the shell list is reset to just this region; on failure the box goes back
			// to the shell's region so the two agree again.
			if (reloadInventory(params)) {
				getRegionsList().clearSelection();
				getRegionsList().addRegion(region);
				getRegionsList().setSelected(region, true);
			} else if (getRegionsList().getSelectedRegion() != null) {
				regionBox.setSelectedItem(getRegionsList().getSelectedRegion());
			}
		}
	}

	/**
	 * Selects a region by code. Selecting an existing item fires the box listener, which reloads
	 * through adjustRegion; an unknown code is fetched from the region controller, added, and
	 * applied the same way.
	 */
	protected void setRegion(String regionCode) {
		for (int i = 0; i < getRegionBox().getItemCount(); i++) {

			Region item = getRegionBox().getItemAt(i);
			if (item.getCode().equals(regionCode)) {
				getRegionBox().setSelectedIndex(i);
				return;
			}
		}
		

		try {
			Region region = getTaskView().getTaskShell().getRegionController()
					.getRegion(regionCode);
			getRegionBox().addItem(region);
			getRegionBox().setSelectedItem(region);
			adjustRegion(getRegionBox());
		} catch (WeldalinException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens the normative documentation help page in the shell.
	 */
	protected void showNormDoc() {
		getTaskView().getTaskShell().showHelp("air/airnormdoc", "");
	}
	
}
