/*
 * Shows the emission units of one inventory as a task view panel, optionally narrowed to one
 * emission source and one pollutant. It wraps an InventoryEmissionUnitPanel, which holds the
 * tables, toolbar and actions. The constructor fills the task params, nature user and selection
 * controller first. initialize then builds the inner panel lazily, places the info header and
 * status bar, and adds select and mark buttons when the task controller is in selection mode. The
 * select action writes the chosen unit ids into the controller's select data and closes the form,
 * while the service menu and close action reuse the inner panel's actions.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.WeldalinException;
import weldalin.common.EcoResources;
import weldalin.common.ISelected;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.common.view.TaskPanel;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionUnit;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.PollutantES;

import and.dbcomp.dao.DaoException;
import and.swing.JTableExt;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

public class EmissionUnitPanel extends TaskPanel implements TaskView,
		EmissionSourceChild {
	private static final long serialVersionUID = 1L;
	private static final String TITLE = "Характеристика источников выделения загрязняющих веществ";
	private Inventory inventory;
	private EmissionSource source;
	private InventoryEmissionUnitPanel inventoryEmissionUnitPanel;
	private JMenuBar menuBar;
	private JMenu serviceMenu;
	private PollutantES pollutant;
	/**
	 * Package-visible; read through getController, and the toolbar code checks it for null.
	 */
	InventoryController controller;
	/**
	 * Set only when the task view's controller implements ISelected; it stays null otherwise, and
	 * then no select or mark buttons are added.
	 */
	private ISelected selectedController;
	/**
	 * Each action is built by its getter on first request and reused after that.
	 */
	private InventoryBaseAction markAction, markAllAction, selectAction;

	public EmissionUnitPanel(TaskView taskView, InventoryController controller,
			Inventory inventory, EmissionSource source, PollutantES pollutant) throws DaoException {
		super(taskView);
		this.controller = controller;
		this.inventory = inventory;
		// Params and nature user must be set before initialize, because the info header built
		// there reads the year, period and nature user.
		params = new TaskParams(inventory.getRegion(), inventory.getYear(),
				inventory.getPeriod(), inventory.getNuCode());
		TaskShell shell = taskView.getTaskShell();
		natureUser = shell.getNatureUserController().findNatureUser(
				params.getNuCode());
		this.source = source;
		this.pollutant = pollutant;
		// Must run before initialize, since addToToolBar reads selectedController.
		if(this.getTaskView().getTaskController() instanceof ISelected) {
			this.selectedController = (ISelected) this.getTaskView().getTaskController();
		}
		initialize();
	}

	public String getTitle() {
		// The pollutant's code and name are appended only when a pollutant was given; with null,
		// the base title is returned alone.
		return TITLE
				+ (pollutant != null ? (" по веществу " + pollutant.getCode()
						+ " " + pollutant.getName()) : "");
	}

	public InventoryController getController() {
		return controller;
	}

	public Inventory getInventory() {
		return inventory;
	}

	public EmissionSource getSource() {
		return source;
	}

	private void addToToolBar() {
		// Buttons appear only when there is a controller and a selection controller that reports
		// selection on; mode 1 gets one select button, and mode 2 gets select, mark and mark-all.
		if (getController() != null && this.selectedController != null
				&& this.selectedController.isSelectabled()) {
			// select mode 1 - single selection
			if (this.selectedController.getSelectData().getSelectMode() == 1) {
				JButton btn = new JButton(getSelectAction());
				btn.setHideActionText(true);
				btn.setHorizontalTextPosition(SwingConstants.CENTER);
				btn.setVerticalTextPosition(SwingConstants.BOTTOM);
				// Inserting at index 0 puts the button ahead of the inner panel's own toolbar
				// items.
				getInventoryEmissionUnitPanel().getToolBar().add(btn, 0);
			}
			// select mode 2 - multiple selection with marks
			if (this.selectedController.getSelectData().getSelectMode() == 2) {
				// Each add at index 0 pushes the earlier one right, so the final order is
				// mark-all, mark, select, followed by the inner panel's items.
				getInventoryEmissionUnitPanel().getToolBar().add(
						new JButton(getSelectAction()), 0);
				getInventoryEmissionUnitPanel().getToolBar().add(
						new JButton(getMarkedAction()), 0);
				getInventoryEmissionUnitPanel().getToolBar().add(
						new JButton(getMarkedAllAction()), 0);
				// addSeparator appends after the toolbar's current last item.
				getInventoryEmissionUnitPanel().getToolBar().addSeparator();
			}
		}
	}

	private Action getSelectAction() {
		if (selectAction == null) {
			selectAction = new InventoryBaseAction("end_select") {
				public void actionPerformed(ActionEvent e) {
					// The select data is confirmed before the result is written to it.
					EmissionUnitPanel.this.selectedController.getSelectData()
							.setOk();
					if (EmissionUnitPanel.this.selectedController
							.getSelectData().getSelectMode() != 1) {
						// In multi-select mode the ids of all marked units are joined with CRLF;
						// for example, marked ids 5 and 9 give "5\r\n9".
						String result = "";
						for (EmissionUnit unit : EmissionUnitPanel.this.inventoryEmissionUnitPanel
								.getEmissionUnitList()) {
							if (unit.isMarked()) {
								result += (result.equals("") ? "" : "\r\n")
										+ unit.getId();
							}
						}
						// When no unit is marked, the result falls back to the current unit's id,
						// as in single mode.
						if (result.equals("")) {
							EmissionUnitPanel.this.selectedController
									.getSelectData()
									.setResult(
											EmissionUnitPanel.this.inventoryEmissionUnitPanel.currentEmission
													.getId() + "");
						} else {
							EmissionUnitPanel.this.selectedController
									.getSelectData().setResult(result);
						}
					} else {
						EmissionUnitPanel.this.selectedController
								.getSelectData()
								.setResult(
										EmissionUnitPanel.this.inventoryEmissionUnitPanel.currentEmission
												.getId() + "");
					}
					// closeForm runs in every branch once the result is set.
					closeForm();
				}
			};
		}
		return selectAction;
	}

	public Action getMarkedAction() {
		if (markAction == null) {
			markAction = new InventoryBaseAction("mark") {
				public void actionPerformed(ActionEvent e) {
					// Toggles the mark of the current unit only; repaint makes the table show the
					// new state.
					if (EmissionUnitPanel.this.inventoryEmissionUnitPanel.currentEmission
							.isMarked()) {
						EmissionUnitPanel.this.inventoryEmissionUnitPanel.currentEmission
								.resetMarked();
					} else {
						EmissionUnitPanel.this.inventoryEmissionUnitPanel.currentEmission
								.setMarked();
					}
					EmissionUnitPanel.this.repaint();
				}
			};
		}
		return markAction;
	}

	public Action getMarkedAllAction() {
		if (markAllAction == null) {
			markAllAction = new InventoryBaseAction("markall") {
				public void actionPerformed(ActionEvent e) {
					// Inverts each unit's mark instead of marking them all: with A marked and B
					// unmarked, A becomes unmarked and B marked.
					for (EmissionUnit unit : EmissionUnitPanel.this.inventoryEmissionUnitPanel
							.getEmissionUnitList()) {
						if (unit.isMarked()) {
							unit.resetMarked();
						} else {
							unit.setMarked();
						}
					}
					EmissionUnitPanel.this.repaint();
				}
			};
		}
		return markAllAction;
	}

	private void initialize() {
		setSize(300, 200);
		setLayout(new BorderLayout());
		// This call creates inventoryEmissionUnitPanel, which the following lines then use
		// directly through the field.
		add(getInventoryEmissionUnitPanel(), java.awt.BorderLayout.CENTER);
		add(createStatusPanel(), BorderLayout.SOUTH);
		this.inventoryEmissionUnitPanel
				.setCountLabel(getCountLabel());
		// Runs last, since it adds buttons to the toolbar of the inner panel built above.
		addToToolBar();
	}

	protected JPanel createInfoPanel(int showInfo) {
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		panel.setLayout(new GridBagLayout());

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new java.awt.Insets(2, 8, 2, 8);
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.weightx = 0.1;

		JLabel infoLabel = new JLabel();
		infoLabel.setText(formInfo(showInfo));
		panel.add(infoLabel, gridBagConstraints);

		return panel;
	}

	// showInfo bits: 1 - regions, 2 - nature user, 4 - year, 8 - period
	private String formInfo(int showInfo) {
		// The pieces are joined with two spaces and wrapped in html for the label; year 0 shows
		// the project-data text in place of a year, and a negative year leaves the year part out.
		String text = "";
		if ((showInfo & 2) != 0 && getNatureUser() != null) {
			text = getNuText();
		}

		if ((showInfo & 4) != 0 && params.getYear() >= 0) {
			if (text.length() > 0)
				text += "  ";
			if (params.getYear() == 0)
				text += "Проектные данные";
			else {
				text += "Данные за ";

				// The quarter appears only with bit 8 and a period from 1 to 4; for example,
				// period 3 adds "3 квартал" before the year, while period 0 shows the year alone.
				if ((showInfo & 8) != 0 && params.getPeriod() > 0
						&& params.getPeriod() <= 4)
					text += params.getPeriod() + " квартал  ";

				text += params.getYear() + " г. ";
			}
		}

		if ((showInfo & 1) != 0) {
			// Region names are joined with ", " and added only when the result is non-empty.
			String regions = getRegionsList().getRegionsName(", ");

			if (regions != null && regions.length() > 0)
				text += "  " + regions;
		}

		return "<html>" + text + "</html>";
	}

	private InventoryEmissionUnitPanel getInventoryEmissionUnitPanel() {
		if (inventoryEmissionUnitPanel == null) {
			// Built once; initialize, the menus and the close action all share this instance.
			inventoryEmissionUnitPanel = new InventoryEmissionUnitPanel(
					getTaskView(), getInventory(), getController(),
					isEditable(), pollutant);
			inventoryEmissionUnitPanel.getTopPanel().add(
					createInfoPanel(15),
					BorderLayout.CENTER);
			inventoryEmissionUnitPanel.setSource(getSource());
			// Each table's column selection gets a listener holding this panel and the table; the
			// table must be a JTableExt for the cast to pass.
			inventoryEmissionUnitPanel.getEmissionTable().getColumnModel()
					.getSelectionModel().addListSelectionListener(
							new TableColumnListener(this,
									(JTableExt) inventoryEmissionUnitPanel
											.getEmissionTable()));
			inventoryEmissionUnitPanel.getPollTable().getColumnModel()
					.getSelectionModel().addListSelectionListener(
							new TableColumnListener(this,
									(JTableExt) inventoryEmissionUnitPanel
											.getPollTable()));
			inventoryEmissionUnitPanel.addFocusListener(getFocusListener());
		}
		return inventoryEmissionUnitPanel;
	}

	public void saveProperties() {
		super.saveProperties();
		getInventoryEmissionUnitPanel().saveProperties();
	}

	public boolean isPollutantDirty() {
		// Reads the field directly; initialize sets it during construction.
		return inventoryEmissionUnitPanel.isPollutantDirty();
	}

	public List<TaskView> getChilds() {
		// Has no child views and returns null rather than an empty list.
		return null;
	}

	public Icon getIcon() {
		// Loads a new icon from the classpath on each call.
		return new ImageIcon(
				getClass()
						.getResource("/weldalin/ecosafe/air/inventory/resources/emission.png"));
	}

	public Object getPanel() {
		return this;
	}

	public List<TaskController> getSubTasks() {
		return null;
	}

	/**
	 * These delegate to the wrapping task view; the matching setters below ignore their arguments.
	 */
	public TaskController getTaskController() {
		return getTaskView().getTaskController();
	}

	public TaskShell getTaskShell() {
		return getTaskView().getTaskShell();
	}

	public void panelClosed(Object panel) {
		getTaskView().panelClosed(panel);
	}

	public void setTaskController(TaskController controller) {
	}

	public void setTaskShell(TaskShell taskShell) {
	}

	public void showView() throws WeldalinException {
		getTaskShell().addView(this);
	}

	public void showView(int position) throws WeldalinException {
		getTaskShell().addView(this, position);
	}

	public boolean isAllowed() {
		return true;
	}

	public boolean isChildAllowed() {
		return false;
	}

	public boolean isReadOnly() {
		// Read-only only when the parent view is read-only and this panel is not editable.
		if (getTaskView().isReadOnly() && !isEditable())
			return true;
		return false;
	}

	public JMenuBar getJMenuBar() {
		if (menuBar == null) {
			menuBar = new JMenuBar();
			menuBar.add(getServiceMenu());
			menuBar.add(getHelpMenu());
		}
		return menuBar;
	}

	private JMenu getServiceMenu() {
		// Built once; when read-only it stays empty apart from entries that setCloseAction adds
		// later.
		if (serviceMenu == null) {
			serviceMenu = new JMenu("Сервис");
			if (!isReadOnly()) {
				// Add, copy and delete are offered only for a period of zero or more.
				if (getInventory().getPeriod() >= 0) {
					serviceMenu.add(getInventoryEmissionUnitPanel()
							.getAddAction());
					serviceMenu.add(getInventoryEmissionUnitPanel()
							.getCopyAction());
					serviceMenu.add(getInventoryEmissionUnitPanel()
							.getDelAction());
					serviceMenu.addSeparator();
				}
				serviceMenu.add(getInventoryEmissionUnitPanel().getSelectAction());
				serviceMenu.add(getInventoryEmissionUnitPanel()
						.getSelectUnitAction());
				serviceMenu.addSeparator();
				serviceMenu.add(getInventoryEmissionUnitPanel()
						.getMethodicsMenu());
				serviceMenu.add(getInventoryEmissionUnitPanel()
						.getWorkModesAction());
			}
		}
		return serviceMenu;
	}

	public void setVisible(boolean aFlag) {
		super.setVisible(aFlag);
		// Hiding the panel also disposes the window that contains it.
		if (!aFlag) {
			Window w = SwingUtilities.getWindowAncestor(this);
			w.dispose();
		}
	}

	public void setCloseAction(Action action) {
		// The close action goes to the end of the toolbar with the back icon, and after a
		// separator it is also added to the service menu.
		JButton button = getInventoryEmissionUnitPanel().getToolBar().add(
				action);
		button.setIcon(EcoResources.getInstance().getIcon("back.png"));
		getServiceMenu().addSeparator();
		getServiceMenu().add(action);
	}

	public void setTaskParams(TaskParams params) {
	}

	protected void showHelp() {
		getTaskView().getTaskShell().showHelp("air/b302", "b0301.html");
	}

	public TaskView clone() {
		try {
			// Returns the copy made by super.clone, or null if that throws
			// CloneNotSupportedException.
			return (TaskView) super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return null;
	}

	public boolean isFolder() {
		return false;
	}

	public String getMPXML(Map<String, String> params) {
		return null;
	}

	public int getHashId() {
		return 0;
	}
}
