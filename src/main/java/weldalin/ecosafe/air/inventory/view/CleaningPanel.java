/*
 * Shows the gas cleaning equipment of one emission source within an inventory. The table work is
 * delegated to an InventoryCleaningPanel, which is created lazily, placed in the center, and given
 * a status panel below it. The constructor builds task params from the inventory's region, year,
 * period and NU code. It then looks up the nature user through the task shell before building the
 * layout. Most TaskView methods forward to the parent view or return fixed values. The service
 * menu exposes the inner panel's add, copy, delete and select actions unless the view is
 * read-only.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.WeldalinException;
import weldalin.common.EcoResources;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.common.view.TaskPanel;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.GasCleaning;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;

import and.dbcomp.dao.DaoException;
import and.swing.JTableExt;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

public class CleaningPanel extends TaskPanel implements TaskView,
		EmissionSourceChild {
	private static final long serialVersionUID = 1L;
	private final static String TITLE = "Газоочистное оборудование";
	private EmissionSource source;
	protected GasCleaning currentGasCleaning;
	private InventoryCleaningPanel icPanel;

	private JMenuBar menuBar;
	private JMenu serviceMenu;

	private Inventory inventory;

	public CleaningPanel(TaskView view, Inventory inventory, EmissionSource src)
			throws DaoException {
		super(view);
		this.inventory = inventory;
		this.source = src;
		// Params and natureUser are assigned before initialize() runs, so they are already set
		// while the child panels are built.
		this.params = new TaskParams(inventory.getRegion(), inventory
				.getYear(), inventory.getPeriod(), inventory.getNuCode());

		TaskShell taskShell = view.getTaskShell();
		this.natureUser = taskShell.getNatureUserController().findNatureUser(
				params.getNuCode());
		initialize();

	}

	@Override
	public EmissionSource getSource() {
		return source;
	}

	private void initialize() {
		this.setSize(800, 600);
		this.setLayout(new BorderLayout());
		add(getInventoryCleaningPanel(), BorderLayout.CENTER);
		add(createStatusPanel(), BorderLayout.SOUTH);

		// icPanel is non-null here because getInventoryCleaningPanel() ran two lines above; the
		// count label is handed over so the inner panel can report its row count in this panel's
		// status area.
		icPanel.setCountLabel(getCountLabel());
	}

	private InventoryCleaningPanel getInventoryCleaningPanel() {
		// Created once and then reused, so the menu actions, toolbar button and saved properties
		// all refer to the same inner panel.
		if (icPanel == null) {
			icPanel = new InventoryCleaningPanel(getTaskView()
					.getTaskShell(), inventory, (InventoryController) getTaskView()
					.getController(), isEditable());
			icPanel.getTopPanel().add(createInfoPanel(15), BorderLayout.CENTER);
			icPanel.setSource(this.source);

			// Both tables get a TableColumnListener on their column selection model, bound to this
			// panel and the table it watches.
			icPanel.getGasCleaningTable().getColumnModel().getSelectionModel()
					.addListSelectionListener(
							new TableColumnListener(this, (JTableExt) icPanel
									.getGasCleaningTable()));
			icPanel.getPollTable().getColumnModel().getSelectionModel()
					.addListSelectionListener(
							new TableColumnListener(this, (JTableExt) icPanel
									.getPollTable()));

			// Focus events on the inner panel are routed to the listener supplied by TaskPanel.
			icPanel.addFocusListener(super.getFocusListener());
		}
		return icPanel;
	}

	@Override
	public void saveProperties() {
		super.saveProperties();
		// Properties of the inner panel are saved after the base panel's own.
		getInventoryCleaningPanel().saveProperties();
	}

	public boolean isDirty() {
		return false;
	}

	public List<TaskView> getChilds() {
		return null;
	}

	@Override
	public InventoryController getController() {
		return (InventoryController) getTaskView().getController();
	}

	public Icon getIcon() {
		return new ImageIcon(this.getClass()
				.getResource(
						"/weldalin/ecosafe/air/inventory/resources/gas_cleaning.png"));
	}

	@Override
	public Object getPanel() {
		return this;
	}

	public List<weldalin.common.TaskController> getSubTasks() {
		return null;
	}

	@Override
	public weldalin.common.TaskController getTaskController() {
		return getTaskView().getTaskController();
	}

	@Override
	public TaskShell getTaskShell() {
		return getTaskView().getTaskShell();
	}

	@Override
	public String getTitle() {
		return TITLE;
	}

	@Override
	public void panelClosed(Object panel) {
		getTaskView().panelClosed(panel);
	}

	public void setTaskController(
			weldalin.common.TaskController taskController) {
	}

	public void setTaskShell(TaskShell taskShell) {
	}

	public void showView() throws WeldalinException {
		getTaskShell().addView(this);
	}

	public void showView(int index) throws WeldalinException {
		getTaskShell().addView(this, index);
	}

	public boolean isAllowed() {
		return true;
	}

	public boolean isChildAllowed() {
		return false;
	}

	@Override
	public boolean isReadOnly() {
		// Read-only only when the parent view is read-only and this panel is not editable, so an
		// editable panel stays writable under a read-only parent.
		if (getTaskView().isReadOnly() && !isEditable())
			return true;
		else
			return false;
	}

	@Override
	public JMenuBar getJMenuBar() {
		if (menuBar == null) {
			menuBar = new JMenuBar();
			menuBar.add(getServiceMenu());
			menuBar.add(getHelpMenu());
		}
		return menuBar;
	}

	private JMenu getServiceMenu() {
		if (serviceMenu == null) {
			serviceMenu = new JMenu("Сервис");
			// The read-only check runs only when the menu is first built, so a later change in
			// editability does not add or remove these actions.
			if (!isReadOnly()) {
				serviceMenu.add(getInventoryCleaningPanel().getAddAction());
				serviceMenu.add(getInventoryCleaningPanel().getCopyAction());
				serviceMenu.add(getInventoryCleaningPanel().getDelAction());

				serviceMenu.addSeparator();

				serviceMenu.add(getInventoryCleaningPanel().getSelectAction());
			}
		}
		return serviceMenu;
	}

	@Override
	public void setVisible(boolean aFlag) {
		super.setVisible(aFlag);
		// Hiding the panel also disposes the window that contains it.
		if (!aFlag) {
			Window w = SwingUtilities.getWindowAncestor(this);
			w.dispose();
		}
	}

	@Override
	public void setCloseAction(Action action) {
		// The close action appears both as a toolbar button with the back icon and, after a
		// separator, at the end of the service menu, even when the menu holds no editing actions.
		JButton btn = getInventoryCleaningPanel().getToolBar().add(action);
		btn.setIcon(EcoResources.getInstance().getIcon("back.png"));
		getServiceMenu().addSeparator();
		getServiceMenu().add(action);
	}

	@Override
	public void setTaskParams(TaskParams params) {
	}

	@Override
	public TaskView clone() {
		try {
			return (TaskView) super.clone();
		} catch (CloneNotSupportedException e) {
			// Returns null instead of throwing when cloning is not supported.
			return null;
		}
	}

	public boolean isFolder() {
		return false;
	}

	public String getMPXML(Map<String, String> props) {
		return null;
	}

	public int getHashId() {
		return 0;
	}

}
