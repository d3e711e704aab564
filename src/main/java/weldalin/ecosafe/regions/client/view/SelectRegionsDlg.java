/*
 * Wraps a SelectRegPanel in a modal dialog of fixed 550 by 450 size, titled for choosing regions
 * and passed to Utils.screenCenter. Each constructor builds the panel through initialize before it
 * applies single. The setRegionsList overloads, getRegionsList, getSelectedRegion and isOk are
 * forwarded to that panel. Callers set the list, show the dialog and read the result after it
 * closes.
 */
package weldalin.ecosafe.regions.client.view;

import weldalin.common.Region;
import weldalin.common.RegionsList;
import weldalin.common.qualifiers.region.RegionController;

import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Диалог выбора регионов
 */
public class SelectRegionsDlg extends JDialog {
	
	private static final long serialVersionUID = 1L;

	private JPanel jContentPane = null;

	private RegionController regionController;
	private SelectRegPanel regionPanel;
	
	public SelectRegionsDlg(Frame owner, RegionController regionController) {
		this(owner, regionController, false);
	}

	public SelectRegionsDlg(Frame owner, RegionController regionController, boolean single) {
		// The true argument makes the dialog modal, so setVisible(true) blocks the caller until
		// the dialog is hidden.
		super(owner, true);
		this.regionController = regionController;
		initialize();
		// Applied after initialize, because the panel is created there with the two-argument
		// constructor.
		setSingle(single);
	}

	public SelectRegionsDlg(Dialog owner, RegionController regionController) {
		this(owner, regionController, false);
	}

	public SelectRegionsDlg(Dialog owner, RegionController regionController, boolean single) {
		super(owner, true);
		this.regionController = regionController;
		initialize();
		setSingle(single);
	}

	private void initialize() {
		this.setContentPane(getJContentPane());
		this.setSize(550, 450);
		this.setResizable(false);
		this.setTitle("Выбор регионов");
		Utils.screenCenter(this);
	}

	/**
	 * This method initializes jContentPane	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getRegionPanel(), BorderLayout.CENTER);
		}
		return jContentPane;
	}

	private SelectRegPanel getRegionPanel() {
		if (regionPanel == null) {
			regionPanel = new SelectRegPanel(this, regionController);
		}
		return regionPanel;
	}

	/**
	 * Uses the field directly, which works because every constructor runs initialize, and
	 * initialize creates the panel.
	 */
	public void setRegionsList(RegionsList regionsList) {
		regionPanel.setRegionsList(regionsList);
	}

	public void setRegionsList(String[] regionCodes) {
		regionPanel.setRegionsList(regionCodes);
	}

	public void setRegionsList(List<Region> regions) {
		regionPanel.setRegionsList(regions);
	}

	public RegionsList getRegionsList() {
		return regionPanel.getRegionsList();
	}

	/**
	 * Asks the panel's current RegionsList, not the dialog, for the selected region.
	 */
	public Region getSelectedRegion() {
		return regionPanel.getRegionsList().getSelectedRegion();
	}
	
	public boolean isOk() {
		return regionPanel.isOk();
	}

	public boolean isSingle() {
		return getRegionPanel().isSingle();
	}

	public void setSingle(boolean single) {
		getRegionPanel().setSingle(single);
	}

}
