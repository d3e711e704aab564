/*
 * Builds a Swing task pane that loads one HotbedGas record for a nature user, region and year
 * through the task view's HotbedGasController, shows it in an HGPanel, and offers saving, export,
 * reference dialogs and a printed report. The record's key comes from the constructor or the
 * shell's task params. It is changed later either by setParams, which synchronizeShell also calls
 * while the pane is linked to the shell, or by the year spinner. Both paths reload through
 * setHotbedGas, which moves the dirty listener and replaces the central panel, and unsaved changes
 * guard each reload through canClose(). For printing, createTable1 sums source lists into category
 * rows and fills a second summary table as a side effect, and createTable3 lists fluorinated gas
 * rows whose emission is amount times GWP.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.common.Address;
import weldalin.common.WeldalinException;
import weldalin.common.DirtyEvent;
import weldalin.common.EcoResources;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.Region;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.TaskView;
import weldalin.common.exchange.ExportInfo;
import weldalin.common.view.ClassifierDlg;
import weldalin.common.view.ClassifierPane;
import weldalin.common.view.TaskPanel;
import weldalin.ecosafe.hotbedgas.Gas;
import weldalin.ecosafe.hotbedgas.Hg2CSource;
import weldalin.ecosafe.hotbedgas.Hg2ESource;
import weldalin.ecosafe.hotbedgas.HgSource;
import weldalin.ecosafe.hotbedgas.HotbedGas;
import weldalin.ecosafe.hotbedgas.HotbedGasController;
import weldalin.ecosafe.hotbedgas.HotbedGasExporter;
import weldalin.ecosafe.hotbedgas.HotbedGasResources;
import weldalin.ecosafe.hotbedgas.PrintRow;
import weldalin.ecosafe.hotbedgas.Production2;
import weldalin.jdbreport.JDBReport;

import and.actions.BaseAction;
import and.dbcomp.dao.DaoException;
import and.swing.Utils;
import and.util.SortedList;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ObjectDataSet;
import jdbreport.source.ReportDataSet;

public class HotbedGasPane extends TaskPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Shell property key under which saveProperties stores the shell-link flag and loadProperties
	 * reads it back.
	 */
	public static final String HG_PANE_IS_LINK = "hgPane.isLink";
	/**
	 * Message of the WeldalinException thrown by the constructor when the task params carry no
	 * region code.
	 */
	private static final String НЕ_ВЫБРАН_РЕГИОН = "Не выбран регион";
	private javax.swing.JPanel topPanel = null;
	private javax.swing.JPanel bottomPanel = null;
	private HotbedGas hotbedGas;
	private javax.swing.JToolBar toolBar = null;
	private JPanel infoPanel;
	private JMenuItem fuelItem;
	private JMenuItem production2Item;
	private JMenuItem production3Item;
	private JMenuItem wasteWaterItem;
	private JButton printButton;
	private JPopupMenu printPopupMenu;
	private JMenuItem print1Item;
	private HGPanel hgPanel;
	private javax.swing.JPanel toolPanel;
	private boolean expire;
	private JSpinner yearField;
	/**
	 * Region whose full name is shown in regionLabel; replaced by setParams and left as is by a
	 * year change.
	 */
	private Region region;
	private JLabel regionLabel;
	private JLabel nuLabel;
	private JMenuBar menuBar;
	private JMenu printMenu;
	private JMenu helpMenu;
	private JMenu serviceMenu;
	private JMenu qMenu;
	private BaseAction exportAction;

	/**
	 * When both codes are given they replace the inherited params, and a year of zero or less
	 * falls back to the year already in params. Without both codes the inherited params are used
	 * unchanged. Only the first region code is used, and an empty region list fails with
	 * НЕ_ВЫБРАН_РЕГИОН.
	 */
	public HotbedGasPane(TaskView taskView, String nuCode, String regionCode, int year) throws WeldalinException {
		super(taskView);
		if (nuCode != null && regionCode != null) {
			int y = year > 0 ? year : params.getYear();
			// The third TaskParams argument is passed as zero here and in every other TaskParams
			// built in this class.
			params = new TaskParams(regionCode, y, 0, nuCode);
		}
		if (getTaskParams().getRegionCodes().length > 0) {
			String reg = getTaskParams().getRegionCodes()[0];
			try {
				region = getTaskView().getTaskShell().getRegionController().getRegion(reg);
				// The record must be loaded before initialize(), because createInfoPanel reads its
				// year for the spinner and getHGPanel binds the panel to it.
				hotbedGas = getController().loadHotbedGas(getTaskParams().getNuCode(), getTaskParams().getYear(), reg);
				// Registering the pane as dirty listener lets changeDirty keep the save action in
				// step with edits.
				hotbedGas.addDirtyListener(this);
			} catch (DaoException e) {
				// DAO failures are wrapped so callers of every constructor see only
				// WeldalinException.
				throw new WeldalinException(e);
			}
			initialize();
		} else
			throw new WeldalinException(НЕ_ВЫБРАН_РЕГИОН);
	}

	public NatureUser getNatureUser() {
		// Null-safe: returns null while no record is loaded rather than failing.
		return hotbedGas == null ? null : hotbedGas.getNatureUser();
	}

	public HotbedGasPane(TaskView taskView, String nuCode, String regionCode) throws WeldalinException {
		this(taskView, nuCode, regionCode, 0);
	}

	public HotbedGasPane(TaskView taskView) throws WeldalinException {
		this(taskView, null, null, 0);
	}

	private HotbedGasController getController() {
		// Yields null while expire is set; otherwise casts the task view's controller, so that
		// view must hold a HotbedGasController.
		return expire ? null : (HotbedGasController) getTaskView().getController();
	}

	@Override
	public void saveProperties() {
		// Persists the link state so the next pane built by the shell restores it in
		// loadProperties.
		getTaskView().getTaskShell().setProperty(HG_PANE_IS_LINK, isShellLink());
	}

	/**
	 * Precondition: the argument must be non-null, since a dirty listener is added to it straight
	 * away.
	 */
	private void setHotbedGas(HotbedGas hotbedGas) {
		HotbedGas oldValue = this.hotbedGas;
		if (oldValue != null) {
			// Detaching from the old record stops its later dirty events from toggling this pane's
			// save action.
			oldValue.removeDirtyListener(this);
			if (hgPanel != null) {
				remove(hgPanel);
				// Clearing the cached panel makes getHGPanel build a fresh one bound to the new
				// record instead of returning the old one.
				hgPanel = null;
			}
		}
		this.hotbedGas = hotbedGas;
		this.hotbedGas.addDirtyListener(this);
		add(getHGPanel(), BorderLayout.CENTER);
		// revalidate is needed because a component was removed and added after the pane was
		// already laid out.
		revalidate();
		firePropertyChange("hotbedGas", oldValue, hotbedGas);
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setSize(800, 600);
		this.setLayout(new BorderLayout());
		this.add(getTopPanel(), BorderLayout.NORTH);
		this.add(getBottomPanel(), BorderLayout.SOUTH);
		this.add(getHGPanel(), BorderLayout.CENTER);
		if (iconLabel != null) {
			iconLabel.setIcon(HotbedGasResources.getInstance().getIcon("cloud.gif"));
		}
		try {
			// Any failure while reading the stored property is printed and ignored, so a bad
			// property value cannot abort building the pane.
			loadProperties();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void loadProperties() {
		Object s = getTaskView().getTaskShell().getProperty(HG_PANE_IS_LINK);
		// Uses toString so the stored value parses whether it is kept as a Boolean or as a String;
		// any text other than true (ignoring case) gives false.
		if (s != null)
			setShellLink(Boolean.parseBoolean(s.toString()));
	}

	private HGPanel getHGPanel() {
		if (hgPanel == null) {
			// The controller is handed over only when the pane is editable; otherwise the panel
			// gets null.
			hgPanel = new HGPanel(hotbedGas, isEditable() ? getController() : null);
		}
		return hgPanel;
	}

	private javax.swing.JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new javax.swing.JPanel();
			topPanel.setLayout(new BorderLayout());
			topPanel.add(getToolPanel(), BorderLayout.NORTH);
			topPanel.add(getInfoPanel(), BorderLayout.CENTER);
		}
		return topPanel;
	}

	private javax.swing.JPanel getToolPanel() {
		if (toolPanel == null) {
			toolPanel = new javax.swing.JPanel();
			toolPanel.setLayout(new BorderLayout());
			toolPanel.add(getToolBar(), BorderLayout.CENTER);
		}
		return toolPanel;
	}

	private JPanel getInfoPanel() {
		if (infoPanel == null) {
			// Passes 7 to createInfoPanel, which builds the same three-field panel whatever value
			// it receives.
			infoPanel = createInfoPanel(7);
		}
		return infoPanel;
	}

	public void setParams(Region region, INatureUser nu) {
		// Takes the year from the spinner, so it may only be called after createInfoPanel has
		// created yearField.
		setParams(region, nu, (Integer) yearField.getValue());
	}

	public void setParams(Region region, INatureUser nu, int year) {
		// A null region becomes an empty region code and a null nature user a null id, so clearing
		// both still builds comparable params.
		TaskParams params = new TaskParams(region != null ? region.getCode() : "", year, 0, nu != null ? nu.getId()
				: null);
		// Equal params mean the same record is already shown, so nothing is reloaded and no
		// unsaved-changes prompt appears.
		if (params.equals(this.params))
			return;
		try {
			// Reloads only when there are no unsaved changes or canClose() agrees; otherwise the
			// old record, labels and params all stay as they were.
			if (!hotbedGas.isDirty() || canClose()) {
				this.region = region;
				// With a null region the empty region code built above is what loadHotbedGas
				// receives.
				setHotbedGas(getController().loadHotbedGas(params.getNuCode(), params.getYear(),
						params.getRegionCodes()[0]));
				// Params are stored only after a successful load, so a DaoException leaves the
				// pane describing the record it still shows.
				this.params = params;
				nuLabel.setText(getNuText());
				regionLabel.setText(region == null ? "" : region.getFullName());
				// Setting the spinner fires its change listener, but the new record already has
				// this year, so the listener's comparison fails and no second load happens;
				// swapping these two steps would load the record twice.
				yearField.setValue(params.getYear());
				// A freshly loaded record has nothing to save.
				getSaveAction().setEnabled(false);
				// The data panel stays hidden until both a nature user and a region are selected.
				getHGPanel().setVisible(getNatureUser() != null && region != null);
				repaint();
			}
		} catch (DaoException e1) {
			showError(e1);
		}
	}

	@Override
	protected JPanel createInfoPanel(int showInfo) {
		javax.swing.JPanel panel = new javax.swing.JPanel();
		panel.setFont(getFont());
		panel.setBorder(javax.swing.BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.RAISED));
		panel.setLayout(new java.awt.GridBagLayout());

		// Row 0 holds the nature-user label across three columns; row 1 holds the year label, the
		// spinner and the region label.
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.insets = new java.awt.Insets(4, 8, 2, 4);

		nuLabel = new javax.swing.JLabel(getNuText());
		nuLabel.setFont(panel.getFont());
		panel.add(nuLabel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(6, 8, 2, 4);
		gridBagConstraints.gridy = 1;
		JLabel yearLabel = new javax.swing.JLabel("Год");
		yearLabel.setFont(panel.getFont());
		panel.add(yearLabel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(4, 8, 2, 4);
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;

		// The upper bound is one year past the current calendar year, raised to the loaded year if
		// that is later, so the loaded year never exceeds the range.
		int y = Math.max(Calendar.getInstance().get(Calendar.YEAR) + 1, hotbedGas.getYear());

		// SpinnerNumberModel rejects a start value outside its bounds with
		// IllegalArgumentException, so a record whose year is before 2001 makes this constructor
		// fail.
		yearField = new JSpinner(new SpinnerNumberModel(hotbedGas.getYear(), 2001, y, 1));
		// The "#" pattern shows the year with no grouping separator, so it reads as one plain
		// number.
		yearField.setEditor(new JSpinner.NumberEditor(yearField, "#"));
		// While the pane is linked to the shell the year is driven by synchronizeShell, so the
		// user cannot edit it here.
		yearField.setEnabled(!isShellLink());
		yearField.setFont(panel.getFont());
		yearField.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				// Unboxing turns this into a numeric comparison; a change back to the loaded year,
				// such as the revert below or the update in setParams, does nothing.
				if ((Integer) yearField.getValue() != hotbedGas.getYear()) {
					if (hotbedGas.isDirty() && !canClose()) {
						// Reverting the spinner fires this listener again, but the value then
						// matches the record and the call returns at the check above.
						yearField.setValue(hotbedGas.getYear());
						return;
					}
					// Keeps the current region and nature user and changes only the year, so the
					// labels need no update here.
					TaskParams params = new TaskParams(getTaskParams().getRegionCodes()[0],
							(Integer) yearField.getValue(), 0, getTaskParams().getNuCode());
					try {
						setHotbedGas(getController().loadHotbedGas(params.getNuCode(), params.getYear(),
								params.getRegionCodes()[0]));
						// Params are updated only after the load succeeds, so a failed load leaves
						// the old params and the old record in place.
						HotbedGasPane.this.params = params;
					} catch (DaoException e1) {
						showError(e1);
					}
				}
			}

		});

		panel.add(yearField, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(6, 8, 2, 4);
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridx = 2;
		// The non-zero weights let the region label take the spare width and height, keeping the
		// other fields packed at the top-left.
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.weightx = 0.1;
		regionLabel = new javax.swing.JLabel();
		regionLabel.setFont(panel.getFont());
		if (region != null)
			regionLabel.setText(region.getFullName());
		panel.add(regionLabel, gridBagConstraints);
		return panel;
	}

	public JMenuBar getJMenuBar() {
		// Built once; the order of add calls fixes the menu order Service, References, Print,
		// Help.
		if (menuBar == null) {
			menuBar = new JMenuBar();
			menuBar.setFont(getFont());
			menuBar.add(getServiceMenu());
			menuBar.add(getQMenu());
			menuBar.add(getPrintMenu());
			menuBar.add(getHelpMenu());
			Utils.setChildFont(menuBar, getFont());
		}
		return menuBar;
	}

	protected JMenu getQMenu() {
		if (qMenu == null) {
			qMenu = new JMenu("Справочники");
			qMenu.add(getFuelMenuItem());
			qMenu.add(getProduction2MenuItem());
			qMenu.add(getProduction3MenuItem());
			qMenu.add(getWasteWaterMenuItem());
		}
		return qMenu;
	}

	private JMenu getServiceMenu() {
		if (serviceMenu == null) {
			serviceMenu = new JMenu("Сервис");
			// The save entry appears only for editable panes, matching the toolbar; export is
			// offered in both cases.
			if (isEditable()) {
				serviceMenu.add(getSaveAction()).setFont(getFont());
				serviceMenu.addSeparator();
			}
			serviceMenu.add(getExportAction()).setFont(getFont());
		}
		return serviceMenu;
	}

	protected JMenu getHelpMenu() {
		if (helpMenu == null) {
			helpMenu = new JMenu("Помощь");
			JMenuItem item = createHelpItem();
			item.setFont(getFont());
			helpMenu.add(item);

			// Same normative-documentation entry as the one createHelpPopupMenu adds, so the menu
			// bar and the help popup offer the same choice.
			JMenuItem helpItem = new JMenuItem();
			helpItem.setText("Нормативная документация");
			helpItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showNormDocHelp();
				}
			});
			helpItem.setFont(getFont());
			helpMenu.add(helpItem);
		}
		return helpMenu;
	}

	protected JMenu getPrintMenu() {
		if (printMenu == null) {
			printMenu = new JMenu("Печать");
			printMenu.add(getPrint1Item());
			Utils.setChildFont(printMenu, getFont());
		}
		return printMenu;
	}

	private javax.swing.JPanel getBottomPanel() {
		if (bottomPanel == null) {
			bottomPanel = new javax.swing.JPanel();
			bottomPanel.setLayout(new java.awt.GridBagLayout());
		}
		return bottomPanel;
	}

	/**
	 * This method initializes toolBar
	 * 
	 * @return javax.swing.JToolBar
	 */
	private JToolBar getToolBar() {
		// Built once; link button first, save only when editable, then the print button and the
		// export action.
		if (toolBar == null) {
			toolBar = new JToolBar();
			toolBar.setFloatable(false);
			toolBar.setRollover(true);
			toolBar.add(getLinkShellButton());
			toolBar.addSeparator();
			if (isEditable())
				toolBar.add(getSaveAction());
			toolBar.add(getPrintButton());
			toolBar.addSeparator();
			toolBar.add(getExportAction());
		}
		return toolBar;
	}

	@Override
	protected void setShellLink(boolean link) {
		super.setShellLink(link);
		// The null check covers calls made before createInfoPanel has created the spinner.
		if (yearField != null)
			yearField.setEnabled(!isShellLink());
	}

	@Override
	protected void synchronizeShell() {
		// Only a linked pane follows the shell; setParams returns early when region, nature user
		// and year are unchanged.
		if (isShellLink()) {
			setParams(getTaskView().getTaskShell().getRegionsList().getSelectedRegion(), getTaskView().getTaskShell()
					.getNatureUser(), getTaskView().getTaskShell().getYear());
		}
	}

	@Override
	protected JPopupMenu createHelpPopupMenu() {
		// Extends the base popup rather than replacing it, so its entries stay first and the
		// normative-documentation entry is appended.
		JPopupMenu helpMenu = super.createHelpPopupMenu();
		JMenuItem helpItem = new JMenuItem();
		helpItem.setText("Нормативная документация");
		helpItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showNormDocHelp();
			}
		});
		helpMenu.add(helpItem);
		return helpMenu;

	}

	private void showNormDocHelp() {
		// Opens a fixed help page of the normative-documentation section through the task shell.
		getTaskView().getTaskShell().showHelp("hotbedgas/normdoc", "01.htm");
	}

	@Override
	protected void showHelp() {
		showHelp("hotbedgas/hotbedgas", null);
	}

	public boolean save() {
		try {
			// The new and dirty flags are reset only after the controller save succeeds, so a
			// failed save keeps the record dirty and the save action enabled.
			getController().save(hotbedGas);
			hotbedGas.resetNew();
			hotbedGas.resetDirty();
			return true;
		} catch (DaoException e) {
			showError(e);
			// Returning false lets a caller deciding on close keep the pane open after a failed
			// save.
			return false;
		}
	}

	protected JPopupMenu createQualifiersMenu() {
		// A fresh popup is built on each call, but the four items in it are the same cached
		// objects that getQMenu uses.
		JPopupMenu qualifiersMenu = new JPopupMenu();
		qualifiersMenu.setFont(getFont());
		qualifiersMenu.add(getFuelMenuItem());
		qualifiersMenu.add(getProduction2MenuItem());
		qualifiersMenu.add(getProduction3MenuItem());
		qualifiersMenu.add(getWasteWaterMenuItem());
		return qualifiersMenu;
	}

	private JMenuItem getFuelMenuItem() {
		if (fuelItem == null) {
			fuelItem = new JMenuItem("Справочник топлив");
			fuelItem.setFont(getFont());
			fuelItem.setIcon(EcoResources.getReferenceIcon());
			fuelItem.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					try {
						// Any failure here, including a failed cast of the window ancestor to
						// Frame, is caught below and shown as an error instead of escaping the
						// event handler.
						ClassifierPane pane = new FuelPane(getController().getFuelController());
						pane.setFont(getFont());
						Frame frame = (Frame) SwingUtilities.getWindowAncestor(HotbedGasPane.this);
						new ClassifierDlg(frame, pane, true).setVisible(true);
					} catch (Exception e1) {
						showError(e1);
					}

				}
			});
		}
		return fuelItem;
	}

	private JMenuItem getProduction2MenuItem() {
		if (production2Item == null) {
			production2Item = new JMenuItem("Справочник промышленных процессов");
			production2Item.setFont(getFont());
			production2Item.setIcon(EcoResources.getReferenceIcon());
			production2Item.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					try {
						// Same pattern as the fuel item, but for the industrial-process reference.
						ClassifierPane pane = new Production2Pane(getController().getProduction2Controller());
						pane.setFont(getFont());
						Frame frame = (Frame) SwingUtilities.getWindowAncestor(HotbedGasPane.this);
						new ClassifierDlg(frame, pane, true).setVisible(true);
					} catch (Exception e1) {
						showError(e1);
					}

				}
			});
		}
		return production2Item;
	}

	private JMenuItem getProduction3MenuItem() {
		if (production3Item == null) {
			production3Item = new JMenuItem("Справочник использования продукции");
			production3Item.setFont(getFont());
			production3Item.setIcon(EcoResources.getReferenceIcon());
			production3Item.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					try {
						// Same pattern as the fuel item, but for the product-use reference.
						ClassifierPane pane = new Production3Pane(getController().getProduction3Controller());
						pane.setFont(getFont());
						Frame frame = (Frame) SwingUtilities.getWindowAncestor(HotbedGasPane.this);
						new ClassifierDlg(frame, pane, true).setVisible(true);
					} catch (Exception e1) {
						showError(e1);
					}

				}
			});
		}
		return production3Item;
	}

	private JMenuItem getWasteWaterMenuItem() {
		if (wasteWaterItem == null) {

			wasteWaterItem = new JMenuItem("Промышленные сточные воды");
			wasteWaterItem.setFont(getFont());
			wasteWaterItem.setIcon(EcoResources.getReferenceIcon());
			wasteWaterItem.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						// Same pattern as the fuel item, but for the industrial-wastewater
						// reference.
						ClassifierPane pane = new WasteWaterPane(getController().getWasteWaterController());
						pane.setFont(getFont());
						Frame frame = (Frame) SwingUtilities.getWindowAncestor(HotbedGasPane.this);
						new ClassifierDlg(frame, pane, true).setVisible(true);
					} catch (Exception e1) {
						showError(e1);
					}
				}
			});
		}
		return wasteWaterItem;
	}

	@Override
	public boolean isDirty() {
		// A read-only pane never reports itself dirty, whatever the record says.
		if (isEditable() && hotbedGas.isDirty())
			return true;
		return false;
	}

	@Override
	public void changeDirty(DirtyEvent e) {
		// Dirty events are ignored for read-only panes, so their save action is never enabled.
		if (isEditable()) {
			super.changeDirty(e);
			getSaveAction().setEnabled(isDirty());
		}
	}

	protected Action getExportAction() {
		// Built once; the action passes the "export" key to EcosafeBaseAction and runs export()
		// when triggered.
		if (exportAction == null) {
			exportAction = new EcosafeBaseAction("export") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					export();
				}
			};
		}
		return exportAction;
	}

	protected void export() {
		String fileName = getFileName();
		// A null name means the folder dialog was cancelled, and nothing is exported.
		if (fileName == null) {
			return;
		}
		try {
			// The exporter is looked up by its class name through the service locator rather than
			// created here.
			HotbedGasExporter exporter = (HotbedGasExporter) ServiceLocatorFactory.getLocator().getService(
					HotbedGasExporter.class.getName());
			// The exporter is keyed by the region, year and nature-user code stored in the record,
			// not by the pane's params.
			exporter.load(
					new TaskParams(hotbedGas.getRegion(), hotbedGas.getYear(), 0, hotbedGas.getNuCode()), null);
			// A count of zero means nothing passed the exporter's checks; the first entry's error
			// report becomes the message, which the catch below shows.
			if (exporter.getSelectedCount() == 0) {
				throw new WeldalinException("Неверные данные для экспорта: \n"
						+ exporter.getExportInfoList().get(0).getErrorReport());
			}
			// The folder path already ends in a separator, so the exporter's file name is appended
			// straight to it.
			File file = new File(fileName + exporter.getFileName());
			FileOutputStream fileStream = new FileOutputStream(file);
			try {
				exporter.save(fileStream);
			} finally {
				fileStream.close();
			}
			JOptionPane.showMessageDialog(this, "Данные успешно записаны в файл - " + file.getPath(), "Экспорт",
					JOptionPane.INFORMATION_MESSAGE);
		} catch (ServiceLocatorException e) {
			showError(e);
		} catch (WeldalinException e) {
			showError(e);
		} catch (IOException e) {
			showError(e);
		}

	}

	private String getFileName() {
		JFileChooser fileChooser = new JFileChooser();
		// Only directories can be chosen, because the exporter supplies the file name itself.
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileChooser.setDialogTitle("Выбор папки для выгрузки");
		fileChooser.setApproveButtonText("Выбрать");

		if (fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
			return fileChooser.getSelectedFile().getPath() + File.separator;
		else
			return null;
	}

	protected JButton getPrintButton() {
		if (printButton == null) {
			printButton = new JButton();
			printButton.setToolTipText("Отчеты");
			printButton.setIcon(EcoResources.getPrintMenuIcon());
			printButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Shows the popup just below the button by using its height as the y offset.
					getPrintPopupMenu().show(printButton, 0, printButton.getHeight());
				}
			});
		}
		return printButton;
	}

	protected JPopupMenu getPrintPopupMenu() {
		if (printPopupMenu == null) {
			printPopupMenu = new JPopupMenu();
			printPopupMenu.setFont(getFont());
			printPopupMenu.add(getPrint1Item());
		}
		return printPopupMenu;
	}

	private JMenuItem getPrint1Item() {
		if (print1Item == null) {
			print1Item = new JMenuItem("Выделение и поглощение парниковых газов");
			print1Item.setFont(getFont());
			print1Item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					printReport();
				}
			});
		}
		return print1Item;
	}

	/**
	 * Adds every source in the list into the given row and returns that same row, so calls can
	 * build and sum a row in one expression; an empty list leaves the row unchanged.
	 */
	public PrintRow sumSources(PrintRow printRow, List<? extends HgSource> dmList) {
		for (HgSource source : dmList) {
			addSource(printRow, source);
		}
		return printRow;

	}

	private void addSource(PrintRow dest, HgSource source) {
		// CH4, CO2 and N2O are added only when positive, while the other fields are added whatever
		// their sign. For example, a source with CO2 -5 and PFC -2 leaves CO2 unchanged and lowers
		// PFC by 2. Because subtotal rows are later passed in here as sources, a subtotal whose
		// CH4, CO2 or N2O is not positive adds nothing for that gas to its parent row.
		if (source.getCH4() > 0)
			dest.setCH4(dest.getCH4() + source.getCH4());
		if (source.getCO2() > 0)
			dest.setCO2(dest.getCO2() + source.getCO2());
		if (source.getN2O() > 0)
			dest.setN2O(dest.getN2O() + source.getN2O());
		dest.setPFC(dest.getPFC() + source.getPFC());
		dest.setHFC(dest.getHFC() + source.getHFC());
		dest.setSF6(dest.getSF6() + source.getSF6());
		dest.setEmission(dest.getEmission() + source.getEmission());
		dest.setAbsorption(dest.getAbsorption() + source.getAbsorption());
	}

	protected void printReport() {
		// The previous cursor is saved so the finally block can restore it whether or not the
		// report loads.
		Cursor oldCursor = getCursor();
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			Collection<ReportDataSet> dataSetList = new ArrayList<>();
			Map<Object, Object> vars = new HashMap<Object, Object>();
			URL url = getClass().getResource("/weldalin/ecosafe/hotbedgas/template/hg.jdbr");
			dataSetList.add(new ObjectDataSet("natureuser", getNatureUser()));
			// Tries address slots 2, then 1, then 0, moving on when a slot is null or has no
			// address text; slot 0 is used as found even if it is empty.
			Address address = getNatureUser().getAddress(2);
			if (address == null || address.getAddress() == null) {
				address = getNatureUser().getAddress(1);
				if (address == null || address.getAddress() == null) {
					address = getNatureUser().getAddress(0);
				}
			}
			dataSetList.add(new ObjectDataSet("address", address));
			// createTable1 fills this list as a side effect, and it is called in the next
			// statement, so table2 already holds its rows when it is registered as a data set.
			List<PrintRow> table2 = new SortedList();
			dataSetList.add(new IterableDataSet("table1", createTable1(table2)));
			dataSetList.add(new IterableDataSet("table2", table2));
			dataSetList.add(new IterableDataSet("table3", createTable3()));
			// The record's year goes to the report template as the variable YEAR_.
			vars.put("YEAR_", hotbedGas.getYear());
			JDBReport.showReport(getTaskView().getTaskShell(), url, dataSetList, vars, true);
		} catch (LoadReportException e) {
			showError(e);
		} finally {
			setCursor(oldCursor);
		}
	}

	private List<?> createTable3() {
		List<PrintRow3> list = new ArrayList<>();
		// Each metallurgy source yields up to three rows, one for each of CF4, C2F6 and SF6 with a
		// positive amount; the cast assumes this list holds only Hg2CSource objects.
		for (HgSource source : hotbedGas.getList(HgSource.KIND_HG2C)) {
			Hg2CSource source2C = (Hg2CSource) source;
			PrintRow3 pr3;
			if (source2C.getCF4() > 0) {
				pr3 = new PrintRow3("2C Металлургия", Gas.CF4, source2C.getCF4());
				list.add(pr3);
			}
			if (source2C.getC2F6() > 0) {
				pr3 = new PrintRow3("2C Металлургия", Gas.C2F6, source2C.getC2F6());
				list.add(pr3);
			}
			if (source2C.getSF6() > 0) {
				pr3 = new PrintRow3("2C Металлургия", Gas.SF6, source2C.getSF6());
				list.add(pr3);
			}
		}
		for (HgSource source : hotbedGas.getList(HgSource.KIND_HG2E)) {
			// Each 2E source yields at most one row, taking its gas and amount from the source,
			// and only when HFC, PFC or SF6 is positive.
			if (source.getHFC() > 0 || source.getPFC() > 0 || source.getSF6() > 0) {
				list.add(new PrintRow3("2E Производство HFC и PFC", (Hg2ESource) source));
			}
		}
		for (HgSource source : hotbedGas.getList(HgSource.KIND_HG2F)) {
			// 2F sources are cast to Hg2ESource as well and built the same way as 2E rows.
			if (source.getHFC() > 0 || source.getPFC() > 0 || source.getSF6() > 0) {
				list.add(new PrintRow3("2F Потребление HFC и PFC", (Hg2ESource) source));
			}
		}
		return list;

	}

	private List<PrintRow> createTable1(List<PrintRow> table2) {
		// Rows are added child before parent: leaf rows come from sumSources over one source kind,
		// parent rows from addSource over their children, and the numeric code carries each row's
		// place in the report.
		List<PrintRow> list = new SortedList();

		PrintRow row1A1 = sumSources(new PrintRow(104, "A.1.Производство энергии"), hotbedGas
				.getList(HgSource.KIND_HG1A1));
		list.add(row1A1);
		PrintRow row1A2 = sumSources(new PrintRow(105, "A.2.Промышленность и строительство"),
				hotbedGas.getList(HgSource.KIND_HG1A2));
		list.add(row1A2);
		PrintRow row1A3 = sumSources(new PrintRow(106, "A.3.Транспорт (подвижные источники)"),
				hotbedGas.getList(HgSource.KIND_HG1A3));
		list.add(row1A3);
		// Rows 107 and 108 are placeholders with no sources and stay zero.
		list.add(new PrintRow(107, "4"));
		list.add(new PrintRow(108, "5 Прочие"));
		PrintRow row1A = new PrintRow(103, "A. Сжигание топлива:");
		// The parent is built from the child rows already summed, so each source is read once and
		// the positive-only rule of addSource applies again at this level.
		addSource(row1A, row1A1);
		addSource(row1A, row1A2);
		addSource(row1A, row1A3);
		list.add(row1A);
		PrintRow row1B1 = sumSources(new PrintRow(110, "B.1.Твердое топливо"), hotbedGas.getList(HgSource.KIND_HG1B1));
		list.add(row1B1);
		PrintRow row1B2 = sumSources(new PrintRow(111, "B.2.Нефть и природный газ"),
				hotbedGas.getList(HgSource.KIND_HG1B2));
		list.add(row1B2);
		PrintRow row1B = new PrintRow(109, "B. Технологические выбросы и утечка топлива:");
		addSource(row1B, row1B1);
		addSource(row1B, row1B2);
		list.add(row1B);
		PrintRow row1 = new PrintRow(102, "1. Энергоносители:");
		addSource(row1, row1A);
		addSource(row1, row1B);
		list.add(row1);

		PrintRow row2A = sumSources(new PrintRow(113, Production2.SourceKind.A.toString()), hotbedGas.getList(HgSource.KIND_HG2A));
		list.add(row2A);
		PrintRow row2B = sumSources(new PrintRow(114, Production2.SourceKind.B.toString()), hotbedGas.getList(HgSource.KIND_HG2B));
		list.add(row2B);
		PrintRow row2C = sumSources(new PrintRow(115, Production2.SourceKind.C.toString()), hotbedGas.getList(HgSource.KIND_HG2C));
		list.add(row2C);
		PrintRow row2D = sumSources(new PrintRow(116, Production2.SourceKind.D.toString()), hotbedGas.getList(HgSource.KIND_HG2D));
		list.add(row2D);
		PrintRow row2E = sumSources(new PrintRow(117, Production2.SourceKind.E.toString()), hotbedGas.getList(HgSource.KIND_HG2E));
		list.add(row2E);
		PrintRow row2F = sumSources(new PrintRow(118, Production2.SourceKind.F.toString()), hotbedGas.getList(HgSource.KIND_HG2F));
		list.add(row2F);
		PrintRow row2G = sumSources(new PrintRow(119, Production2.SourceKind.G.toString()), hotbedGas.getList(HgSource.KIND_HG2G));
		list.add(row2G);
		PrintRow row2 = new PrintRow(112, "2. Промышленные процессы:");
		addSource(row2, row2A);
		addSource(row2, row2B);
		addSource(row2, row2C);
		addSource(row2, row2D);
		addSource(row2, row2E);
		addSource(row2, row2F);
		addSource(row2, row2G);
		list.add(row2);

		PrintRow row3 = sumSources(new PrintRow(120, "3. Использование промышленной продукции"),
				hotbedGas.getList(HgSource.KIND_HG3));
		list.add(row3);

		PrintRow row4A = sumSources(new PrintRow(122, "A. Внутренняя ферментация животных"),
				hotbedGas.getList(HgSource.KIND_HG4A));
		list.add(row4A);
		PrintRow row4B = sumSources(new PrintRow(123, "B. Сбор, хранение и использование навоза"),
				hotbedGas.getList(HgSource.KIND_HG4B));
		list.add(row4B);
		PrintRow row4C = sumSources(new PrintRow(124, "C. Рисоводство"), hotbedGas.getList(HgSource.KIND_HG4C));
		list.add(row4C);
		PrintRow row4D = sumSources(new PrintRow(125, "D. Сельскохозяйственные земли"),
				hotbedGas.getList(HgSource.KIND_HG4D));
		list.add(row4D);
		// Rows 126 to 128 are placeholders and are not summed into row 4.
		list.add(new PrintRow(126, "E (Не заполняется)"));
		list.add(new PrintRow(127, "F Сжигание сельскохозяйственных (пожнивных) остатков на полях"));
		list.add(new PrintRow(128, "G Другие виды"));
		PrintRow row4 = new PrintRow(121, "4. Сельское хозяйство");
		addSource(row4, row4A);
		addSource(row4, row4B);
		addSource(row4, row4C);
		addSource(row4, row4D);
		list.add(row4);

		PrintRow row5A = sumSources(new PrintRow(130, "A. Вырубка леса"), hotbedGas.getList(HgSource.KIND_HG5A));
		list.add(row5A);
		PrintRow row5B = sumSources(new PrintRow(131, "B. Разведение лесов"), hotbedGas.getList(HgSource.KIND_HG5B));
		list.add(row5B);
		// Rows 132 to 134 are placeholders and are not summed into row 5.
		list.add(new PrintRow(132, "C. Отчуждение земель"));
		list.add(new PrintRow(133, "D. Выбросы и стоки CO2 из почвы"));
		list.add(new PrintRow(134, "E. Другие виды деятельности"));

		PrintRow row5 = new PrintRow(129,
				"5. Изменение землепользования и лесное хозяйство:");
		addSource(row5, row5A);
		addSource(row5, row5B);
		list.add(row5);

		PrintRow row6A = sumSources(new PrintRow(136, "A. Полигоны захоронения ТО"), hotbedGas.getList(HgSource.KIND_HG6A));
		list.add(row6A);

		// the two wastewater sub-rows are summed into the single "B" row only
		PrintRow row6B1 = sumSources(new PrintRow(137, "B. 1. Очистка бытовых и коммерческих сточных вод"),
				hotbedGas.getList(HgSource.KIND_HG6B1));
		PrintRow row6B2 = sumSources(new PrintRow(137, "B. 2. Очистка промышленных сточных вод"),
				hotbedGas.getList(HgSource.KIND_HG6B2));
		PrintRow row6B = new PrintRow(137, "B. Очистка сточных вод");
		addSource(row6B, row6B1);
		addSource(row6B, row6B2);
		list.add(row6B);

		// Rows 138 and 139 are placeholders and are not summed into row 6.
		list.add(new PrintRow(138, "C. Сжигание отходов"));
		list.add(new PrintRow(139, "D. Прочие"));
		PrintRow row6 = new PrintRow(135, "6. Отходы:");
		addSource(row6, row6A);
		addSource(row6, row6B);
		list.add(row6);

		// Rows 140 to 142 have no sources, stay zero, and are left out of the grand total below.
		PrintRow row7 = new PrintRow(140, "7. Международный транспорт (бункерное топливо):");
		list.add(row7);
		PrintRow row7A = new PrintRow(141, "A. Авиационный");
		list.add(row7A);
		PrintRow row7B = new PrintRow(142, "B. Морской");
		list.add(row7B);

		PrintRow row8 = sumSources(new PrintRow(143,
				"8. Выбросы CO2 и других парниковых газов при сгорании биомассы"), hotbedGas.getList(HgSource.KIND_HG8));
		list.add(row8);

		// The grand total sums section rows 1 to 6 and 8, skipping section 7.
		PrintRow row = new PrintRow(101, "Сумма выбросов и поглощения, всего");
		addSource(row, row1);
		addSource(row, row2);
		addSource(row, row3);
		addSource(row, row4);
		addSource(row, row5);
		addSource(row, row6);
		addSource(row, row8);
		list.add(row);

		// Table 2 holds copies of chosen totals under codes 201 to 213 with the same titles; each
		// copy is made through addSource, so a non-positive CH4, CO2 or N2O total shows as zero
		// there.
		PrintRow row201 = new PrintRow(201, row.getTitle());
		addSource(row201, row);
		table2.add(row201);
		PrintRow row202 = new PrintRow(202, row1.getTitle());
		addSource(row202, row1);
		table2.add(row202);
		PrintRow row203 = new PrintRow(203, row1A.getTitle());
		addSource(row203, row1A);
		table2.add(row203);
		PrintRow row204 = new PrintRow(204, row1B.getTitle());
		addSource(row204, row1B);
		table2.add(row204);
		PrintRow row205 = new PrintRow(205, row2.getTitle());
		addSource(row205, row2);
		table2.add(row205);
		PrintRow row206 = new PrintRow(206, row3.getTitle());
		addSource(row206, row3);
		table2.add(row206);
		PrintRow row207 = new PrintRow(207, row4.getTitle());
		addSource(row207, row4);
		table2.add(row207);
		PrintRow row208 = new PrintRow(208, row5.getTitle());
		addSource(row208, row5);
		table2.add(row208);
		PrintRow row209 = new PrintRow(209, row6.getTitle());
		addSource(row209, row6);
		table2.add(row209);
		PrintRow row210 = new PrintRow(210, row7.getTitle());
		addSource(row210, row7);
		table2.add(row210);
		PrintRow row211 = new PrintRow(211, row7A.getTitle());
		addSource(row211, row7A);
		table2.add(row211);
		PrintRow row212 = new PrintRow(212, row7B.getTitle());
		addSource(row212, row7B);
		table2.add(row212);
		PrintRow row213 = new PrintRow(213, row8.getTitle());
		addSource(row213, row8);
		table2.add(row213);

		return list;
	}

	/**
	 * Report row for one fluorinated gas amount; name, formula and GWP are read from its Gas, so a
	 * null gas makes those getters fail.
	 */
	public static class PrintRow3 {
		private String title;
		private Gas gas;
		private double amountGas;

		/**
		 * Takes the gas and its amount from a 2E or 2F source.
		 */
		public PrintRow3(String title, Hg2ESource source) {
			this.title = title;
			this.gas = source.getGas();
			this.amountGas = source.getAmountGas();
		}

		public PrintRow3(String title, Gas gas, double amountGas) {
			this.title = title;
			this.gas = gas;
			this.amountGas = amountGas;
		}

		public String getTitle() {
			return title;
		}

		public Gas getGas() {
			return gas;
		}

		public String getName() {
			return getGas().getName();
		}

		public String getFormula() {
			return getGas().getFormula();
		}

		public int getGwp() {
			return getGas().getGwp();
		}

		public double getAmount() {
			return amountGas;
		}

		public double getEmission() {
			// Emission is the amount weighted by the gas's GWP; for example, an amount of 2.5 with
			// a GWP of 10 gives 25.0.
			return amountGas * gas.getGwp();
		}
	}
}
