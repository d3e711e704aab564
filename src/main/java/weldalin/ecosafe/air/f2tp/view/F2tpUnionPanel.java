/*
 * Swing task panel that puts a tree of nature users, with a count summary under it, on the left
 * and the form-2tp editing panel on the right. Picking a node calls natureUserChange, which loads
 * the form through the controller unless the shared SelectController held by F2tpUnion already has
 * it fully loaded. It then sums child counts into parent nodes and refreshes the right panel and
 * the counts. In oktmo mode, an "oktmo" change fired by the form panel marks the tree nodes whose
 * lists contain that value. On close, dirty data is written back through the DAO.
 */
package weldalin.ecosafe.air.f2tp.view;

import weldalin.common.WeldalinException;
import weldalin.common.RegionsList;
import weldalin.common.TaskView;
import weldalin.common.qualifiers.Oktmo;
import weldalin.common.view.NuControlPane;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.ZelukCBPane;
import weldalin.ecosafe.air.f2tp.F2tpController;
import weldalin.ecosafe.air.f2tp.F2tpDetails;
import weldalin.ecosafe.air.f2tp.F2tpUnion;
import weldalin.ecosafe.air.f2tp.NuF2tpDataInfo;
import weldalin.ecosafe.air.f2tp.dao.NuF2tpListDAO;
import weldalin.ecosafe.natureuser.SelectController;
import weldalin.ecosafe.natureuser.client.view.NatureUserEvent;
import weldalin.ecosafe.natureuser.client.view.NatureUserListener;
import weldalin.ecosafe.natureuser.client.view.NuCBTreeNode;
import weldalin.ecosafe.natureuser.client.view.NuCBTreePane;

import and.swing.NumericField;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class F2tpUnionPanel extends TaskPanel implements NatureUserListener,
		ActionListener, PropertyChangeListener {

	private static final long serialVersionUID = 8428446896737993307L;
	private static final String F2TP_PANEL_DIVIDER = "F2tp.divider";

	private NuControlPane nuTreePane;
	private JPanel nuTreePanel;
	private F2tpPanel f2tpPanel;
	private TaskView taskView;
	private NuF2tpListDAO nuListDAO;
	private JSplitPane splitPanel;
	private F2tpUnion f2tpUnion;
	private JPanel infoPanel;
	private NumericField esCountField;
	private NumericField flareCountField;
	private NumericField permissionCountField;
	private NumericField paymentCountField;
	private NumericField flambeauPaumentField;

	/**
	 * Default mode: forms are not grouped by oktmo.
	 */
	public F2tpUnionPanel(TaskView taskView) throws WeldalinException {
		super(taskView);
		this.taskView = taskView;
		// The union is created lazily here so its flag is set before initialize builds the tree
		// and form panel, which both read it.
		getF2tpUnion().setByOktmo(false);
		initialize();
	}

	public F2tpUnionPanel(TaskView taskView, boolean isOktmo)
			throws WeldalinException {
		super(taskView);
		this.taskView = taskView;

		getF2tpUnion().setByOktmo(isOktmo);
		initialize();
	}

	private void fillNuList() {
	}

	public JMenuBar getJMenuBar() {
		return getF2tpPanel().getJMenuBar();
	}

	private void initialize() {
		// The DAO builds the select controller for the task params. It is stored on the union
		// before any UI exists, because getNuTreePane and getSelectController read it from there.
		SelectController selectController = getNuF2tpListDAO()
				.getSelectController(getTaskView().getTaskParams());
		getF2tpUnion().setNuList(selectController);
		setSize(800, 600);
		setLayout(new BorderLayout());

		add(getCenterPanel(), BorderLayout.CENTER);
		// Fires a change event for the user returned by getNatureUser, so the form and counts are
		// filled as soon as the panel is built.
		natureUserChange(new NatureUserEvent(this, getNatureUser()));
	}

	private NuF2tpListDAO getNuF2tpListDAO() {
		if (nuListDAO == null) {
			nuListDAO = new NuF2tpListDAO(getController());
		}
		return nuListDAO;
	}

	private JSplitPane getCenterPanel() {
		if (splitPanel == null) {
			splitPanel = new JSplitPane();
			splitPanel.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
			splitPanel.setResizeWeight(0.5);
			// The stored value defaults to 250. A stored 0 is also replaced by 250 so the tree
			// does not open collapsed.
			int dividerLocation = getTaskView().getTaskShell().getProperty(
					F2TP_PANEL_DIVIDER, 250);
			if (dividerLocation == 0)
				dividerLocation = 250;
			splitPanel.setDividerLocation(dividerLocation);
			splitPanel.setDividerSize(4);

			splitPanel.setLeftComponent(getTreePanel());
			splitPanel.setRightComponent(getF2tpPanel());
			// This overrides the 0.5 set above: the left tree gets 20% of any extra width and the
			// form gets 80%.
			splitPanel.setResizeWeight(0.2);
		}
		return splitPanel;
	}

	protected F2tpController getController() {
		return (F2tpController) taskView.getController();
	}

	/**
	 * If the constructor throws, the error is shown and null is returned; a later call tries again
	 * because the field stays null.
	 */
	private F2tpPanel getF2tpPanel() {
		if (f2tpPanel == null) {
			try {
				// The f2tpUnion field is passed directly; the constructors have already created it
				// through getF2tpUnion.
				f2tpPanel = new F2tpPanel(taskView, f2tpUnion);
				f2tpPanel.addPropertyChangeListener("oktmo", this);
			} catch (WeldalinException e) {
				getTaskView().getTaskShell().showError(e);
			}
		}
		return f2tpPanel;
	}

	protected JPanel getTreePanel() {
		if (nuTreePanel == null) {
			nuTreePanel = new JPanel(new BorderLayout());
			nuTreePanel.add(getNuTreePane(), BorderLayout.CENTER);
			nuTreePanel.add(getInfoPanel(), BorderLayout.SOUTH);
		}
		return nuTreePanel;
	}

	/**
	 * Two-column grid: labels in a stretching column, values in a fixed 40-pixel column. Each row
	 * advances gridy and resets gridx to 0.
	 */
	private JPanel getInfoPanel() {
		if (infoPanel == null) {
			GridBagLayout layout = new GridBagLayout();
			infoPanel = new JPanel(layout);
			layout.columnWidths = new int[] { 0, 40 };
			layout.columnWeights = new double[] { 1.0d, 0.0d };
			GridBagConstraints c = new GridBagConstraints();
			c.insets = new Insets(2, 2, 2, 2);
			c.fill = GridBagConstraints.BOTH;
			c.anchor = GridBagConstraints.WEST;
			c.gridy = 0;
			infoPanel.add(new JLabel("Источников выбросов:"), c);
			c.gridx = 1;
			esCountField = new NumericField();
			infoPanel.add(esCountField, c);
			c.gridy++;
			c.gridx = 0;
			infoPanel.add(new JLabel(" из них факелов:"), c);
			c.gridx = 1;
			flareCountField = new NumericField();
			infoPanel.add(flareCountField, c);
			c.gridy++;
			c.gridx = 0;
			infoPanel.add(new JLabel("Разрешений:"), c);
			c.gridx = 1;
			permissionCountField = new NumericField();
			infoPanel.add(permissionCountField, c);

			c.gridy++;
			c.gridx = 0;
			infoPanel.add(new JLabel("Расчетов платы:"), c);
			c.gridx = 1;
			paymentCountField = new NumericField();
			infoPanel.add(paymentCountField, c);

			c.gridy++;
			c.gridx = 0;
			infoPanel.add(new JLabel("Расчетов платы за ПНГ:"), c);
			c.gridx = 1;
			flambeauPaumentField = new NumericField();
			infoPanel.add(flambeauPaumentField, c);
			c.gridy++;
			c.gridx = 0;
		}
		return infoPanel;
	}

	/**
	 * Shows the cached counts for nuCode. When no info is cached, all five fields are blanked
	 * instead of showing zeros.
	 */
	private void setInfoData(String nuCode) {
		NuF2tpDataInfo data = (NuF2tpDataInfo) getSelectController()
				.getDataInfo(nuCode);
		if (data != null) {
			esCountField.setValue(data.getEmissionSourceCount());
			flareCountField.setValue(data.getFlareCount());
			permissionCountField.setValue(data.getPermitCount());
			paymentCountField.setValue(data.getPaymentCount());
			flambeauPaumentField.setValue(data.getPngCount());
		} else {
			esCountField.setText("");
			flareCountField.setText("");
			permissionCountField.setText("");
			paymentCountField.setText("");
			flambeauPaumentField.setText("");
		}
	}

	/**
	 * Built once, from a copy of the selected regions and the shared select controller. The
	 * subclass prefixes ">> " to nodes whose details report isObjectONVreport: a node "X" shows as
	 * ">> X". A node whose details are not loaded gets null text.
	 */
	private NuControlPane getNuTreePane() {
		if (nuTreePane == null) {
			RegionsList regList = getTaskView().getTaskShell()
					.getRegionsList().createSelectedList(true);
			nuTreePane = new ZelukCBPane(getTaskView().getTaskShell(), regList,
					getTaskView().getTaskShell().getNatureUser(),
					getF2tpUnion().getNuList()) {

				private static final long serialVersionUID = 1L;

				public String getExtNodeText(Object value) {
					if (value != null) {
						if (value instanceof NuCBTreeNode) {
							F2tpDetails data = (F2tpDetails) ((NuCBTreeNode) value)
									.getData();
							if (data == null)
								return null;
							if (data.isObjectONVreport()) {
								return new StringBuilder(">> ").append(
										value.toString()).toString();
							}
						}
						return value.toString();
					}
					return null;
				}
			};

			// Marked nodes render bold; propertyChange sets these marks in oktmo mode.
			nuTreePane.addNatureUserListener(this);
			((NuCBTreePane) nuTreePane.getNuTreePane())
					.setMarkedViewMode(SelectController.VM_BOLD);
		}
		return nuTreePane;
	}

	protected SelectController getSelectController() {
		return getF2tpUnion().getNuList();
	}

	private F2tpUnion getF2tpUnion() {
		if (f2tpUnion == null) {
			f2tpUnion = new F2tpUnion();
		}
		return f2tpUnion;
	}

	/**
	 * Rebuilds the details' oktmo list from the codes in the info for nuCode, resolving each code
	 * through the oktmo controller. Codes that resolve to null are skipped, codes whose lookup
	 * throws are logged and skipped, and duplicates are added once. Both the data and the info
	 * must already exist for nuCode.
	 */
	public void formOktmoList(String nuCode) {
		// clear oktmo list
		F2tpDetails details = (F2tpDetails) getSelectController().getData(
				nuCode);
		details.getOktmoList().clear();
		for (String item : ((NuF2tpDataInfo) getSelectController().getDataInfo(
				nuCode)).getOktmoList()) {
			try {
				Oktmo oktmo = getController().getOktmoController().find(item);
				if (oktmo != null) {
					if (!details.getOktmoList().contains(oktmo))
						details.getOktmoList().add(oktmo);
				}
			} catch (WeldalinException ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Runs only in oktmo mode. Each code with info is marked when its list contains the new
		// oktmo and unmarked otherwise. Codes without info keep their previous mark.
		if ("oktmo".equals(evt.getPropertyName()) && f2tpUnion.isByOktmo()) {
			String oktmo = (String) evt.getNewValue();
			for (String nuCode : getSelectController().getAllCodeList()) {
				NuF2tpDataInfo dataInfo = (NuF2tpDataInfo) getSelectController()
						.getDataInfo(nuCode);
				if (dataInfo != null) {
					getSelectController().setMarked(nuCode,
							dataInfo.getOktmoList().contains(oktmo));
				}
			}
			getNuTreePane().repaint();
		}
	}

	/**
	 * Loading happens only when the data is missing or only partly loaded (isFullLoad false). A
	 * fetched form gets the union's oktmo flag and is cached. If the fetch throws, the old cached
	 * value, which may be partial or null, still goes to the panel.
	 */
	public void natureUserChange(NatureUserEvent e) {
		if (e.getNewNu() != null) {
			String nuCode = e.getNewNu().getId();
			boolean load = getSelectController().isDataLoaded(nuCode);
			F2tpDetails f2tp = (F2tpDetails) getSelectController().getData(
					nuCode);
			if (load) {
				load = f2tp.isFullLoad();
			}
			if (!load) {
				try {
					f2tp = getController().getForm2tp(
							taskView.getTaskParams().getYear(),
							taskView.getTaskParams().getRegionCode(), nuCode);
					f2tp.setByOktmo(f2tpUnion.isByOktmo());
					getSelectController().setData(nuCode, f2tp);
				} catch (WeldalinException ex) {
					ex.printStackTrace();
				}
			}
			getF2tpPanel().setF2tp(f2tp);
			NuF2tpDataInfo data = (NuF2tpDataInfo) getSelectController()
					.getDataInfo(nuCode);
			if (data == null) {
				data = new NuF2tpDataInfo();
				getSelectController().setDataInfo(nuCode, data);
			}
			// Parent node: its info is cleared and rebuilt as the sum of its children's info, so
			// selecting it again does not double-count. Children without info are skipped.
			if (getSelectController().isExistChilds(nuCode)) {
				data.clear();
				for (String childCode : getSelectController().getNuCodeList(
						nuCode)) {
					NuF2tpDataInfo childData = (NuF2tpDataInfo) getSelectController()
							.getDataInfo(childCode);
					if (childData != null)
						data.add(childData);
				}
			} else {
				// Leaf node: the DAO fills the info once, for the task year and current region.
				// isLoad then stops repeat queries.
				if (!data.isLoad()) {
					getNuF2tpListDAO()
							.fillDataInfo(nuCode,
									taskView.getTaskParams().getYear(), 0,
									getSelectController()
									.getCurrentRegionCode());
				}
			}

			getNuTreePane().revalidate();
			getNuTreePane().repaint();
			// The divider position is saved before the right component is replaced and restored
			// afterwards, so the swap does not move it.
			int pos = getCenterPanel().getDividerLocation();
			splitPanel.setRightComponent(getF2tpPanel()); // force update
			// with new
			// panel
			setInfoData(nuCode);
			getCenterPanel().setDividerLocation(pos);
		}
	}

	/**
	 * Persists the divider under the same key that getCenterPanel reads on the next open.
	 */
	@Override
	public void saveProperties() {
		super.saveProperties();
		int dividerLocation = getCenterPanel().getDividerLocation();
		getTaskView().getTaskShell().setProperty(F2TP_PANEL_DIVIDER,
				dividerLocation);
	}

	/**
	 * Dirty data is saved through the DAO first; the method then always returns true, so closing
	 * is never refused.
	 */
	@Override
	public boolean canClose() {
		if (getSelectController().isDirty()) {
			getNuF2tpListDAO().update(taskView.getTaskParams(),
					getSelectController());
		}
		return true;
	}

	
	public void sumForm() {
	}

}
