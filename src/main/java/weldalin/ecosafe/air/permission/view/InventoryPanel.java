/*
 * Shows one emission inventory as a split view: a table of emission sources on top and a pollutant
 * panel below, which follows the source selected in the table. The constructor loads the inventory
 * through the controller and then builds the widgets lazily. The region box, the region dialog and
 * the external library task all replace the inventory. Each replacement moves the dirty listener
 * from the old inventory to the new one and pushes the new inventory into both child panels. Dirty
 * events drive the save action and the source count label, but only while the panel is editable.
 */
package weldalin.ecosafe.air.permission.view;

import weldalin.common.WeldalinException;
import weldalin.common.DirtyEvent;
import weldalin.common.EcoResources;
import weldalin.common.Region;
import weldalin.common.RegionsList;
import weldalin.common.TaskParams;
import weldalin.common.TaskView;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionSourceEvent;
import weldalin.ecosafe.air.inventory.EmissionSourceRegion;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.view.InventoryBaseAction;
import weldalin.ecosafe.air.inventory.view.InventoryChildPanel;
import weldalin.ecosafe.air.inventory.view.SourcesRegionDlg;

import and.dbcomp.dao.DaoException;
import and.swing.JTableExt;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Панель отображения и редактирования Инвентаризации выбросов загрязняющих веществ.
 *
 */
public class InventoryPanel extends TaskPanel implements ActionListener, PropertyChangeListener {
	/**
	 * Key under which the task shell stores the split pane divider position between sessions.
	 */
	private static final String INVENTORY_PANEL_DIVIDER = "InventoryPanel.divider"; //$NON-NLS-1$

	private static final long serialVersionUID = 1L;

	protected static final String airLibName = "vosduh"; //$NON-NLS-1$

	private JPanel centerPanel = null;
	private JSplitPane jSplitPane = null;

	private Inventory inventory;

	private JMenu serviceMenu;
	private JMenu helpMenu;
	private JMenuBar menuBar;

	/**
	 * True while the sources table is hidden and the pollutant panel fills the split pane;
	 * switchTabPaneSize flips it.
	 */
	private boolean tabMaximized;

	/**
	 * Last divider position worth keeping; it is restored after un-maximizing and written back by
	 * saveProperties.
	 */
	private int dividerLocation;

	private InventoryController inventoryController;

	private EmissionSourcePanel sourcesPanel;

	private InventoryPollPanel pollPanel;

	private JPanel topPanel;

	private JToolBar toolBar;

	private Action ecologAction;

	private JPanel paramsPanel;

	private JButton regionButton;

	/**
	 * Local edit flag; isEditable also needs the parent's flag and a non-null controller, so
	 * setting this alone does not enable editing.
	 */
	private boolean editable;

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public InventoryPanel(TaskView taskView, String nuCode, String region, InventoryController ic, boolean editable)
			throws DaoException {
		super(taskView);
		this.inventoryController = ic;
		// Year 0 and period -1 are the same values passed to getInventory on the next line, so
		// params and the loaded inventory match.
		params = new TaskParams(region, 0, -1, nuCode);
		// The inventory must be loaded before initialize, because the lazily built child panels
		// read it through getInventory.
		inventory = getController().getInventory(0, -1, params.getNuCode(), params.getRegionCode());
		inventory.addDirtyListener(this);

		regionList.clearSelection();
		regionList.setSelected(inventory.getRegion(), true);
		// Set before initialize because the toolbar, params panel and child panels consult
		// isEditable only when they are first built.
		this.editable = editable;
		initialize();
		getSaveAction().setEnabled(isDirty());
	}

	public String getTitle() {
		return "Источники выбросов и выбросы ЗВ"; //$NON-NLS-1$
	}

	public void setInventory(Inventory inventory) {
		// Passing the inventory already shown does nothing, so the listener is never registered
		// twice on one object.
		Inventory old = this.inventory;
		if (old != inventory) {
			if (old != null) {
				old.removeDirtyListener(this);
			}
			this.inventory = inventory;
			// Params are rebuilt from the new inventory so that later reloads and library calls
			// use its region, year, period and code.
			this.params = new TaskParams(inventory.getRegion(), inventory.getYear(), inventory.getPeriod(),
					inventory.getNuCode());
			this.regionList.clearSelection();
			this.regionList.setSelected(inventory.getRegion(), true);

			this.inventory.addDirtyListener(this);

			getPollPanel().setInventory(this.inventory);
			getSourcesPanel().setInventory(this.inventory);
			updateCountLabel();
		}
	}

	@Override
	public boolean canClose() {
		// The dirty listener is removed only when closing is allowed; if the parent refuses, the
		// panel keeps tracking changes.
		boolean b = super.canClose();
		if (b) {
			this.inventory.removeDirtyListener(this);
		}
		return b;
	}

	private InventoryController getController() {
		return inventoryController;
	}

	public Inventory getInventory() {
		return inventory;
	}

	public void setSelectedIndex(int index) {
		// Keeps the current column and moves only the row; with both flags false the selection is
		// replaced, not extended.
		getSourcesPanel().getSourcesTable().changeSelection(index,
				getSourcesPanel().getSourcesTable().getSelectedColumn(), false, false);
	}

	public int getSelectedIndex() {
		return getSourcesPanel().getSourcesTable().getSelectedRow();
	}

	public void addSelectionListener(ListSelectionListener l) {
		getSourcesPanel().getSourcesTable().getSelectionModel().addListSelectionListener(l);
	}

	public void removeSelectionListener(ListSelectionListener l) {
		getSourcesPanel().getSourcesTable().getSelectionModel().removeListSelectionListener(l);
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		// The fixed size only matters until a parent layout resizes the panel.
		this.setSize(800, 600);
		setLayout(new BorderLayout());
		add(getTopPanel(), BorderLayout.NORTH);
		add(getCenterPanel(), BorderLayout.CENTER);

		JPanel statusPanel = createStatusPanel();
		updateCountLabel();
		add(statusPanel, BorderLayout.SOUTH);
		// With at least one source, row 0 is shown at once; an empty inventory leaves nothing
		// selected.
		if (getInventory().getSources().size() > 0) {
			this.getSourcesPanel().update(0);
		}
	}

	private JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel(new BorderLayout());
			topPanel.add(getToolBar(), BorderLayout.NORTH);
			topPanel.add(createInfoPanel(14), BorderLayout.CENTER);
			topPanel.add(getParamsPanel(), BorderLayout.SOUTH);
		}
		return topPanel;
	}

	private JPanel getParamsPanel() {
		if (paramsPanel == null) {
			paramsPanel = createParamsPanel();
		}
		return paramsPanel;
	}

	private JPanel createParamsPanel() {
		JPanel paramsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		paramsPanel.add(new JLabel("Субъект РФ")); //$NON-NLS-1$
		paramsPanel.add(createRegionBox());
		// The region selection button is added only in edit mode, since its dialog writes source
		// regions through the controller.
		if (isEditable()) {
			JToolBar toolBar = new JToolBar();
			toolBar.setFloatable(false);
			toolBar.add(getRegionButton());
			paramsPanel.add(toolBar);
		}
		return paramsPanel;
	}

	private JButton getRegionButton() {
		if (regionButton == null) {
			regionButton = new JButton();
			regionButton.setIcon(EcoResources.getInstance().getIcon("select_regions.png")); //$NON-NLS-1$
			regionButton.setActionCommand("select_regions"); //$NON-NLS-1$
			regionButton.addActionListener(this);
		}
		return regionButton;
	}

	private JComboBox createRegionBox() {
		final JComboBox regionBox = new JComboBox();
		regionBox.setToolTipText("Выбор субъекта РФ"); //$NON-NLS-1$
		// The array is sized from the user's region codes and then filled, so the box lists only
		// regions of the current nature user.
		String[] r = new String[getNatureUser().getRegionCodes().size()];
		r = getNatureUser().getRegionCodes().toArray(r);
		try {
			RegionsList rl = getTaskView().getTaskShell().getRegionController().createRegionList(r, false);
			for (Region region : rl) {
				regionBox.addItem(region);
			}
		} catch (WeldalinException e) {
			showError(e);
		}
		// Starts on the region already selected in the shared regions list, which the constructor
		// set from the inventory.
		regionBox.setSelectedItem(getRegionsList().getSelectedRegion());

		regionBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Re-selecting the current region does nothing. This also stops the reset on the
				// rejected branch below from starting a second reload.
				if (regionBox.getSelectedItem() != null
						&& !regionBox.getSelectedItem().equals(getRegionsList().getSelectedRegion())) {
					Region region = (Region) regionBox.getSelectedItem();
					// Only the region changes; year, period and code are taken from the inventory
					// now shown.
					TaskParams params = new TaskParams(region.getCode(), InventoryPanel.this.getInventory().getYear(),
							InventoryPanel.this.getInventory().getPeriod(), InventoryPanel.this.getInventory().getNuCode());
					if (reloadInventory(params)) {
						getRegionsList().clearSelection();
						getRegionsList().addRegion(region);
						getRegionsList().setSelected(region, true);
					} else {
						// If the reload fails or the user keeps unsaved changes, the box is set
						// back to the region still loaded.
						regionBox.setSelectedItem(getRegionsList().getSelectedRegion());
					}
				}
			}
		});
		return regionBox;
	}

	/**
	 * Replaces the inventory only if canClose agrees, which also detaches the dirty listener from
	 * the old one; returns true only when the new inventory is loaded and pushed to both child
	 * panels.
	 */
	protected boolean reloadInventory(TaskParams params) {
		if (canClose()) {
			try {
				this.inventory = getController().getInventory(params.getYear(), params.getPeriod(), params.getNuCode(),
						params.getRegionCode());
				this.inventory.addDirtyListener(this);
				this.params = params;
				getTaskView().setTaskParams(params);

				getPollPanel().setInventory(this.inventory);
				getSourcesPanel().setInventory(this.inventory);
				return true;
			} catch (DaoException e1) {
				// canClose has already detached the listener, so it is attached again to the
				// inventory that stays on screen before the error is shown.
				this.inventory.addDirtyListener(this);
				showError(e1);
			}
		}
		return false;
	}

	private JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new ToolBar();
			((ToolBar) toolBar).setTextVisible(true);
			toolBar.setFloatable(false);
			// Without a controller the toolbar stays empty; the find action is shown in read-only
			// mode too.
			if (getController() != null) {
				if (isEditable()) {
					toolBar.add(getSaveAction());
					toolBar.addSeparator();
					toolBar.add(getSourcesPanel().getSelectAction());
					toolBar.add(getSourcesPanel().getAddAction());
					toolBar.add(getSourcesPanel().getCopyAction());
					toolBar.add(getSourcesPanel().getDelAction());
					toolBar.addSeparator();
				}
				toolBar.addSeparator();
				toolBar.add(getSourcesPanel().getFindAction());
			}
		}
		return toolBar;
	}

	public void updateSources() {
		// The table is first updated with -1 and then with the saved row index, so the row
		// selected before the refresh is applied again after it.
		int i = getSourcesPanel().getSourcesTable().getSelectedRow();
		getSourcesPanel().update(-1);
		getSourcesPanel().update(i);
	}

	private void updateCountLabel() {
		getCountLabel().setText("Количество источников:  " + getInventory().getSources().size()); //$NON-NLS-1$
	}

	public List<Action> getActions() {
		List<Action> list = new ArrayList<Action>();
		// In read-only mode the list is empty, so callers get no editing actions.
		if (isEditable()) {
			list.add(getSourcesPanel().getAddAction());
			list.add(getSourcesPanel().getCopyAction());
			list.add(getSourcesPanel().getDelAction());
		}
		return list;
	}

	private JMenu getServiceMenu() {
		if (serviceMenu == null) {
			serviceMenu = new JMenu("Сервис"); //$NON-NLS-1$
			if (isEditable()) {
				serviceMenu.add(getSaveAction());
				serviceMenu.addSeparator();
				serviceMenu.add(getSourcesPanel().getAddAction());
				serviceMenu.add(getSourcesPanel().getCopyAction());
				serviceMenu.add(getSourcesPanel().getDelAction());
				serviceMenu.addSeparator();
				serviceMenu.add(getEcologAction());
			}
		}
		return serviceMenu;
	}

	/**
	 * Get current EmissionSource.
	 * 
	 * @return Current source or null.
	 */
	public EmissionSource getCurrentSource() {
		return getSourcesPanel().getCurrentSource();
	}

	public JMenuBar getJMenuBar() {
		if (menuBar == null) {
			menuBar = new JMenuBar();
			menuBar.add(getServiceMenu());
			menuBar.add(getHelpMenu());
		}
		return menuBar;
	}

	protected String getHelpTitle() {
		return "Руководство пользователя"; //$NON-NLS-1$
	}

	@Override
	protected JMenu getHelpMenu() {
		if (helpMenu == null) {
			helpMenu = new JMenu("Помощь"); //$NON-NLS-1$
			helpMenu.add(createHelpItem());
		}
		return helpMenu;
	}

	@Override
	public void changeDirty(DirtyEvent e) {
		// In read-only mode dirty events are ignored, so the save button and count label are not
		// refreshed.
		if (isEditable()) {
			super.changeDirty(e);
			// The save action is enabled only while the inventory reports unsaved changes.
			getSaveAction().setEnabled(isDirty());
			getSourcesPanel().getSourcesTable().repaint();
			updateCountLabel();
		}
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getCenterPanel() {
		if (centerPanel == null) {
			centerPanel = new JPanel();
			centerPanel.setLayout(new BorderLayout());
			centerPanel.add(getJSplitPane(), BorderLayout.CENTER);
		}
		return centerPanel;
	}

	/**
	 * This method initializes jSplitPane
	 * 
	 * @return javax.swing.JSplitPane
	 */
	private JSplitPane getJSplitPane() {
		if (jSplitPane == null) {
			jSplitPane = new JSplitPane();
			jSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			jSplitPane.setDividerSize(4);
			// A stored 0 or anything above 400 falls back to 200; for example, 650 becomes 200,
			// while 350 is kept.
			dividerLocation = getTaskView().getTaskShell().getProperty(INVENTORY_PANEL_DIVIDER, 200);
			if (dividerLocation == 0 || dividerLocation > 400) {
				dividerLocation = 200;
			}
			jSplitPane.setTopComponent(getSourcesPanel());
			jSplitPane.setBottomComponent(getPollPanel());
			jSplitPane.setDividerLocation(dividerLocation);
		}
		return jSplitPane;
	}

	protected void switchTabPaneSize() {
		// Maximizing remembers the divider and hides the sources table; restoring shows it again
		// and puts the divider back where it was.
		if (tabMaximized) {
			getSourcesPanel().setVisible(true);
			jSplitPane.setDividerLocation(dividerLocation);
		} else {
			dividerLocation = jSplitPane.getDividerLocation();
			getSourcesPanel().setVisible(false);
		}
		tabMaximized = !tabMaximized;
	}

	private EmissionSourcePanel getSourcesPanel() {
		if (sourcesPanel == null) {
			sourcesPanel = new EmissionSourcePanel(getTaskView().getTaskShell(), getInventory(), getController(), isEditable());
			// Property changes from the sources panel reach this panel's listeners through
			// propertyChange, which re-fires them.
			sourcesPanel.addPropertyChangeListener(this);
			sourcesPanel.addFocusListener(getFocusListener());
			// Column selection changes in the sources table go to a TableColumnListener that is
			// given this panel and the table.
			sourcesPanel.getSourcesTable().getColumnModel().getSelectionModel()
					.addListSelectionListener(new TableColumnListener(this, (JTableExt) sourcesPanel.getSourcesTable()));
		}
		return sourcesPanel;
	}

	@Override
	public void saveProperties() {
		super.saveProperties();
		// Positions of 10 or less, such as 3 when the sources table is hidden, are not saved; the
		// last good value is stored instead.
		if (getJSplitPane().getDividerLocation() > 10) {
			dividerLocation = getJSplitPane().getDividerLocation();
		}
		getTaskView().getTaskShell().setProperty(INVENTORY_PANEL_DIVIDER, dividerLocation);
	}

	@Override
	public boolean isEditable() {
		if (super.isEditable() && getController() != null && editable) {
			return true;
		}
		return false;
	}

	public boolean save() {
		try {
			if (getController() != null) {
				// Without a controller nothing is written, yet the dirty flag is still cleared
				// below.
				getController().update(getInventory());
			}
			Map<Object, EmissionSource.CalcKind> map = new HashMap<Object, EmissionSource.CalcKind>();
			for (EmissionSource es : getInventory().getSources()) {
				map.put(es.getNumber(), es.getCalcKind());
			}
			// Dirty state is reset only after a successful update; on DaoException the inventory
			// stays dirty and false is returned.
			getInventory().resetDirty();
			return true;
		} catch (DaoException e) {
			showError(e);
		}
		return false;
	}

	public boolean isDirty() {
		return getInventory().isDirty();
	}

	private InventoryChildPanel getPollPanel() {
		if (pollPanel == null) {
			pollPanel = new InventoryPollPanel(getTaskView(), getInventory(), getController(), isEditable());
			// The poll panel listens for source selection, so it always shows the pollutants of
			// the source picked in the table.
			getSourcesPanel().addSourceSelectedListener(pollPanel);
			pollPanel.getPollTable().getColumnModel().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					// Column selection changes in the pollutant table go to changeColumnSelection
					// with that table.
					changeColumnSelection((JTableExt) pollPanel.getPollTable());
				}
			});
			pollPanel.getPollTable().addFocusListener(getFocusListener());
		}
		return pollPanel;
	}

	public void selectEmissionSource(EmissionSourceEvent e) {
	}

	/**
	 * This method initializes action
	 * 
	 * @return javax.swing.Action
	 */
	protected Action getEcologAction() {
		if (ecologAction == null) {
			ecologAction = new InventoryBaseAction("ecolog") { //$NON-NLS-1$
				private static final long serialVersionUID = 1L;

				@Override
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

	private void showEcolog() throws WeldalinException {
		// canClose runs first so that unsaved edits are dealt with and the dirty listener is
		// detached before the external task opens.
		if (canClose()) {
			int numFunc = 3170;
			// a year in the task parameters selects the next library function
			if (getTaskParams().getYear() > 0) {
				numFunc++;
			}
			showDll(airLibName, numFunc);
			// In edit mode the inventory is read again after the task returns, so the panel shows
			// the stored data; setInventory also attaches the listener to the new object.
			if (isEditable()) {
				try {
					Inventory inv = getController().getInventory(params.getYear(), params.getPeriod(), params.getNuCode(),
							params.getRegionCode());
					setInventory(inv);
				} catch (DaoException e) {
					// On a load failure the listener is attached again to the current inventory,
					// since canClose removed it.
					inventory.addDirtyListener(this);
					showError(e);
				}
			}
		}
	}

	protected void showDll(String dll, int numFunc) throws WeldalinException {
		Window w = SwingUtilities.getWindowAncestor(this);

		waitCursor();
		try {
			// The task gets "0" in edit mode and "1" in read-only mode.
			String params = isEditable() ? "0" : "1"; //$NON-NLS-1$ //$NON-NLS-2$
			getTaskView().getTaskShell().showDllTask(dll, getTaskParams(), numFunc, params, true);
		} finally {
			defaultCursor();
			w.requestFocusInWindow();
			w.setVisible(true);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if ("select_regions".equals(e.getActionCommand())) {
			try {
				// The dialog gets all regions for the nature user and the current source-to-region
				// list for the params year.
				RegionsList regList = getController().getRegionsList(getTaskParams().getNuCode());
				List<EmissionSourceRegion> list = getController().getSourceRegions(getTaskParams().getNuCode(),
						getTaskParams().getYear());
				Window w = SwingUtilities.getWindowAncestor(this);
				SourcesRegionDlg dlg;
				// The dialog needs an owner of the right type, so the window is cast to Frame or
				// to Dialog.
				if (w instanceof Frame) {
					dlg = new SourcesRegionDlg((Frame) w, regList, list);
				} else {
					dlg = new SourcesRegionDlg((Dialog) w, regList, list);
				}
				dlg.setVisible(true);
				if (dlg.isOk()) {
					// Only an OK result stores the edited list, and the inventory is then reloaded
					// with the same params so the change shows.
					getController().setSourceRegions(getTaskParams().getNuCode(), getTaskParams().getYear(), list);
					reloadInventory(getTaskParams());
				}
			} catch (WeldalinException e2) {
				showError(e2);
			} catch (DaoException e2) {
				showError(e2);
			}
		} else {
			// Other commands go to the parent's handler.
			super.actionPerformed(e);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Re-fires the child panel's event with the same name and values, so listeners see it
		// coming from this panel.
		firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
	}

}
