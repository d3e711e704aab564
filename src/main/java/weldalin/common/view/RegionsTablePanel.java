/*
 * Lists regions in a single-column sorted table and lets the user change them through a toolbar,
 * which appears only when a controller is given. When singleReg is set, both toolbar buttons open
 * an external classifier picker through J2DLib, seeded with the first region's code, and the
 * picked code is resolved through the controller and appended. Otherwise a reused
 * SelectRegionsDlg2 edits the whole list. On OK the list's contents are replaced in place, the
 * table is refreshed and DirtyListeners are notified. The table model reads the panel's list field
 * directly, so setRegions changes the data the table shows.
 */
package weldalin.common.view;

import weldalin.common.WeldalinException;
import weldalin.common.DirtyEvent;
import weldalin.common.DirtyListener;
import weldalin.common.EcoResources;
import weldalin.common.Region;
import weldalin.common.lib.J2DLib;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.ecosafe.regions.client.view.SelectRegionsDlg2;

import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class RegionsTablePanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private JTable regionsTable;
	private List<Region> regionsList;
	private SelectRegionsDlg2 selectRegionsDlg;
	private RegionController regionController;
	private JButton selectRegsButton;
	private JButton addRegButton;
	private boolean singleReg;

	public RegionsTablePanel(List<Region> regionsList, RegionController regionController, boolean singleReg) {
		this(regionsList, regionController, singleReg, true);
	}

	public RegionsTablePanel(List<Region> regionsList, RegionController regionController, boolean singleReg, boolean editable) {
		super(new BorderLayout());

		this.regionsList = regionsList;
		this.regionController = regionController;
		this.singleReg = singleReg;
		// The toolbar is added only with a non-null controller, since both selection paths resolve
		// regions through it.
		if (regionController != null) {
			add(createRegionsToolBar(), BorderLayout.NORTH);
		}
		add(new JScrollPane(getRegionsTable()), BorderLayout.CENTER);
	}

	public List<Region> getRegions(){

		return regionsList;
	}

	public void setRegions(List<Region> regionsList){
		this.regionsList = regionsList;
		updateRegionsTable();
	}

	/**
	 * Returns a new list of codes in list order, which is empty when the region list is null.
	 */
	public Collection<String> getRegionCodes(){
		ArrayList<String> regs = new ArrayList<String>();
		if(regionsList != null){
			for (Region r : regionsList) {
				regs.add(r.getCode());
			}
			return regs;
		}
		else{
			return regs;
		}
	}

	private RegionController getRegionController() {
		return regionController;
	}

	private JTable getRegionsTable() {
		if (regionsTable == null) {
			regionsTable = new JSortedTable(new RegionsTableModel());
		}
		return regionsTable;
	}

	public void setEditable(boolean b) {
		// Only the select button is switched, and nothing happens when no toolbar was built.
		if (selectRegsButton != null) {
			selectRegsButton.setEnabled(b);
		}
	}

	private JToolBar createRegionsToolBar() {
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.add(getSelectRegionButton());
		if (singleReg) {
			toolBar.add(getAddRegionButton());
		}

		return toolBar;
	}

	private JButton getSelectRegionButton() {
		if (selectRegsButton == null) {
			selectRegsButton = new JButton();
			selectRegsButton.setIcon(EcoResources.getInstance().getIcon("select_regions.png")); //$NON-NLS-1$
			selectRegsButton.setToolTipText("Выбор регионов");
			selectRegsButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent evt) {
					selectRegions(false);
				}
			});
		}
		return selectRegsButton;
	}

	private JButton getAddRegionButton() {
		if (addRegButton == null) {
			addRegButton = new JButton();
			addRegButton.setIcon(EcoResources.getInstance().getIcon("add_item.gif")); //$NON-NLS-1$
			addRegButton.setToolTipText("Добавить новый регион");
			addRegButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent evt) {
					selectRegions(true);
				}
			});
		}
		return addRegButton;
	}

	protected void selectRegions(boolean add) {
		if (singleReg) {
			J2DLib lib = new J2DLib();
			// The picker is seeded with the first region's code, so the list must already hold a
			// region here.
			String ret = lib.showKl("kl.dll", "KLCITY", false, true, "1=1", regionsList.get(0).getCode());
			// A null or empty result means nothing was picked, and the list stays as it is.
			if (ret != null && !"".equals(ret)) {
				try {
					Region r = getRegionController().getRegion(ret);
					regionsList.add(r);
				} catch (WeldalinException e) {
					// A failed lookup is printed and no region is added.
					e.printStackTrace();
				}
			}
		}
		else {

			// The dialog is built once and owned by this panel's window, as a Frame or Dialog when
			// found and with no owner otherwise. It copies always-on-top from the owner.
			if (selectRegionsDlg == null) {
				Window owner = SwingUtilities.getWindowAncestor(this);
				if (owner instanceof Frame) {
					selectRegionsDlg = new SelectRegionsDlg2((Frame)owner, getRegionController());
				} else if (owner instanceof Dialog) {
					selectRegionsDlg = new SelectRegionsDlg2((Dialog)owner, getRegionController());
				} else {
					selectRegionsDlg = new SelectRegionsDlg2((Dialog)null, getRegionController());
				}
				if (owner != null && owner.isAlwaysOnTop()) {
					selectRegionsDlg.setAlwaysOnTop(true);
				}
			}
			selectRegionsDlg.setSingle(add);
			selectRegionsDlg.setRegionsList(regionsList);
			selectRegionsDlg.setVisible(true);
			// isOk is read as soon as setVisible returns, so the dialog's result must be ready by
			// then.
			if (selectRegionsDlg.isOk()) {
				// The list is cleared and refilled rather than replaced, so the table model and
				// any other holder of the same list see the new contents.
				regionsList.clear();
				for(Region r: selectRegionsDlg.getRegionsList()) {
					regionsList.add(r);
				}
				updateRegionsTable();
				fireDirtyChanged();
			}
		}
	}

	private void updateRegionsTable() {
		// Revalidating and then re-sorting makes the table show the current list. The constructor
		// has already created regionsTable.
		regionsTable.revalidate();
		((JSortedTable)regionsTable).resort();
	}

	private class RegionsTableModel extends AbstractSortedModel<Region> {

		private static final long serialVersionUID = 1L;

		@Override
		public List<Region> getList() {
			return regionsList;
		}

		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Each row index is a position in the list and shows that region's full name.
			return getList().get(rowIndex).getFullName();
		}

		@Override
		public String getColumnName(int column) {
			return "Наименование региона";
		}
	}

	public void addDirtyListener(DirtyListener x) {
		listenerList.add(DirtyListener.class, x);
	}
	public void removeDirtyListener(final DirtyListener x) {
		listenerList.remove(DirtyListener.class, x);
	}

	protected void fireDirtyChanged() {
		Object[] listeners = listenerList.getListenerList();
		DirtyEvent e = new DirtyEvent(this, true);
		// Steps through the class and listener pairs from last to first, and gives each
		// DirtyListener one event with the dirty flag set to true.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == DirtyListener.class) {
				((DirtyListener) listeners[i + 1]).changeDirty(e);
			}
		}
	}
}
