/*
 * Extends the nature-user import panel with two region choices. A combo of top-level regions
 * supplies the controller's source region code, and a read-only field with a button picks a target
 * region through SelectRegionsDlg. load pushes both codes into the ImportFromEGRController before
 * the superclass load runs, and on start it seeds them from the region selected in the task
 * shell's region list. saveProperties keeps the combo's code as a shell property under
 * IMPORT_EGR_REGION, and loadProperties reads it back.
 */
package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.WeldalinException;
import weldalin.common.EcoResources;
import weldalin.common.Region;
import weldalin.common.exchange.ImportException;
import weldalin.common.view.ImportTaskView;
import weldalin.ecosafe.imports.ImportFromEGRController;
import weldalin.ecosafe.regions.client.view.SelectRegionsDlg;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class ImportFileEGRPanel extends ImportFileNuPanel {
	
	/**
	 * Shell property key holding the code of the region chosen in the combo.
	 */
	private static final String IMPORT_EGR_REGION = "importEGRRegion";

	private static final long serialVersionUID = 1L;
	
	private JComboBox regionBox;
	/**
	 * Holds the items of regionBox in the same order, so a list index is also a combo index; it is
	 * null until the top regions load.
	 */
	private List<Region> regionList;
	private JTextField regionField;
	/**
	 * Target region, passed to the controller as the target region code; null means none is
	 * chosen.
	 */
	private Region region;
	private SelectRegionsDlg selectRegionsDlg;
	private JButton regionButton;

	public ImportFileEGRPanel(ImportTaskView taskView) {
		super(taskView);
	}

	@Override
	protected void load(boolean isStart) throws ImportException
	{
		// On a later load, the current combo choice and target region are used as they stand.
		if (!isStart) {
			String code = getRegion().getCode();
			getController().setRegionCode(code);
			getController().setTargetRegionCode(getTargetRegionCode());
		} else {
			Region reg = getTaskView().getTaskShell().getRegionsList().getSelectedRegion();
			if (reg != null) {
				region = reg;
				String regCode = reg.getCode();
				// The shell region's code is cut to its first two characters for the source code,
				// so "7701" becomes "77"; an empty code falls back to the code saved in the shell
				// property.
				if (regCode.length() > 2) {
					regCode = regCode.substring(0, 2);
				}
				else if (regCode.length() == 0) {
					regCode = (String) getTaskView().getTaskShell().getProperty(IMPORT_EGR_REGION);
				}
				getController().setRegionCode(regCode);
				getController().setTargetRegionCode(getTargetRegionCode());
				regionField.setText(region.toString());
				// select region combo
				for (int i = 0; i < getRegionBox().getItemCount(); i++) {
					Region r = (Region) getRegionBox().getItemAt(i);
					if (reg.getCode().startsWith(r.getCode())) {
						getRegionBox().setSelectedIndex(i);
						getTaskView().getTaskShell().setProperty(IMPORT_EGR_REGION, getRegion().getCode());
						break;
					}
				}
			} else {
				// No region is selected in the shell, so the combo choice and any earlier target
				// are used.
				String code = getRegion().getCode();
				getController().setRegionCode(code);
				getController().setTargetRegionCode(getTargetRegionCode());
			}
		}
		// The controller's region codes are set before this call, so they are in place when the
		// superclass load starts.
		super.load(isStart);
	}
	
	@Override
	protected void loadProperties()
	{
		super.loadProperties();
		// Runs after the superclass properties are loaded; a stored code that matches no combo
		// item leaves the selection unchanged.
		setRegion((String) getTaskView().getTaskShell().getProperty(IMPORT_EGR_REGION) );
	}

	@Override
	public void saveProperties() 
	{
		super.saveProperties();
		getTaskView().getTaskShell().setProperty(IMPORT_EGR_REGION,  getRegion().getCode());
	}

	@Override
	protected JPanel createInfoPanel(int showInfo) 
	{
		// Adds the region combo on grid row 3, and the target field with its select button on row
		// 4 in columns 1 and 2. The lazy getters called here create the controls that load,
		// disableActions and enableActions later use directly.
		JPanel panel = super.createInfoPanel(showInfo);
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridy = 3;
		constraints.weightx = 0.1;
		constraints.insets = new Insets(0, 4, 4, 4);
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.gridx = 1;
		
		GridBagConstraints labelConstraints = new GridBagConstraints();
		labelConstraints.gridx = 0;
		labelConstraints.anchor = GridBagConstraints.NORTHWEST;
		labelConstraints.insets = new Insets(4, 4, 6, 4);
		labelConstraints.weighty = 0.0D;
		labelConstraints.gridy = 3;
		JLabel regionLabel = new JLabel();
		regionLabel.setText("Регион");	
		panel.add(regionLabel, labelConstraints);
		panel.add(getRegionBox(), constraints);
		
		labelConstraints = new GridBagConstraints();
		labelConstraints.gridx = 0;
		labelConstraints.anchor = GridBagConstraints.NORTHWEST;
		labelConstraints.insets = new Insets(4, 4, 6, 4);
		labelConstraints.weighty = 0.0D;
		labelConstraints.gridy = 4;
		JLabel codeLabel = new JLabel();
		codeLabel.setText("Код региона для записи");	
		panel.add(codeLabel, labelConstraints);

		constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridy = 4;
		constraints.insets = new Insets(4, 4, 4, 4);
		constraints.weighty = 0.1;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = 1;
		panel.add(getRegionField(), constraints);
		
		constraints = new GridBagConstraints();
		constraints.gridy = 4;
		constraints.weightx = 0.1;
		constraints.insets = new Insets(0, 4, 4, 4);
		constraints.weighty = 0.1;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = 2;
		panel.add(getRegionButton(), constraints);
		
		return panel;
	}
	
	/**
	 * Selects the first loaded region whose code equals the given one exactly; with no match, a
	 * null code or no loaded list, the selection is kept.
	 */
	public void setRegion(String code)
	{
		if (regionList != null) {
			for (int i = 0; i < regionList.size(); i++) {
				if (regionList.get(i).getCode().equals(code)) {
					regionBox.setSelectedIndex(i);
					break;
				}
			}
			return;
		}
	}

	/**
	 * Selects the given region by its list position; if no top regions were loaded, it first
	 * becomes the only item in the list and the combo.
	 */
	public void setRegion(Region reg)
	{
		if (reg == null) {
			return;
		}
		if (regionList == null) {
			regionList = new ArrayList<Region>();
			regionList.add(reg);
			regionBox.addItem(reg);
		}
		int i = regionList.indexOf(reg);
		if (i >= 0) {
			regionBox.setSelectedIndex(i);
		}
	}
	
	/**
	 * Source region: the combo's current choice, or null when the combo is empty.
	 */
	public Region getRegion()
	{
		return (Region) regionBox.getSelectedItem();
	}

	/**
	 * Creates the button once; its action runs selectRegion and shows any WeldalinException
	 * instead of throwing it.
	 */
	public JButton getRegionButton()
	{
		if (regionButton == null) {
			regionButton = new JButton();
			regionButton.setIcon(EcoResources.getInstance().getIcon("select_regions.png"));
			regionButton.setToolTipText("Выбор региона для записи");
			regionButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						selectRegion();
					} catch (WeldalinException e1) {
						showError(e1);
					}
				}
			});
		}
		return regionButton;
	}
	
	public String getTargetRegionCode()
	{
		return region == null ? null : region.getCode();
	}
	
	/**
	 * Opens the target-region dialog, which is built once and reused, and reads its result after
	 * setVisible returns. On OK, the selected region becomes the target, or an empty region list
	 * clears it; cancelling leaves the target unchanged.
	 */
	protected void selectRegion() throws WeldalinException
	{
		if (selectRegionsDlg == null) {
			selectRegionsDlg = new SelectRegionsDlg((Frame)getTaskView().getTaskShell().getWindow(), getController().getRegionController(), true);
		}
		selectRegionsDlg.setVisible(true);
		if (selectRegionsDlg.isOk()) {
			if (selectRegionsDlg.getRegionsList().size() > 0) {
				region = selectRegionsDlg.getSelectedRegion();
				regionField.setText(region.toString());
			} else {
				region = null;
				regionField.setText("");
			}
		}
	}

	private JComboBox getRegionBox()
	{
		if (regionBox == null) {
			regionBox = new JComboBox();
			try {
				// If the top regions cannot be read, the error is shown and the combo stays empty,
				// with regionList left null.
				regionList = getController().getRegionController().getTopRegions();
				for (Region r : regionList) {
					regionBox.addItem(r);
				}
			} catch (WeldalinException e) {
				showError(e);
			}
		}
		return regionBox;
	}
	
	private JTextField getRegionField()
	{
		if (regionField == null) {
			regionField  = new JTextField();
			// Read-only, so the target changes only through the select button.
			regionField.setEditable(false);
		}
		return regionField;
	}

	@Override
	protected FileFilter createFileFilter()
	{
		return new FileFilter() {
			
			@Override
			public boolean accept(File f) {
				// Directories are accepted so the chooser can browse into them; files must end in
				// .xml or .zip in any letter case.
				return f.isDirectory()
					|| f.getName().toLowerCase().endsWith(".xml")
					|| f.getName().toLowerCase().endsWith(".zip");
			}
			
			@Override
			public String getDescription() {
				return "XML файлы";
			}
		};

	}
	
	@Override
	protected void disableActions()
	{
		super.disableActions();
		// Region controls are locked together with the inherited actions.
		regionBox.setEnabled(false);
		regionButton.setEnabled(false);
		regionField.setEnabled(false);
	}
	
	@Override
	protected void enableActions()
	{
		super.enableActions();
		// Region controls are unlocked together with the inherited actions.
		regionBox.setEnabled(true);
		regionButton.setEnabled(true);
		regionField.setEnabled(true);
	}

	private ImportFromEGRController getController()
	{
		// The cast assumes the task view's controller is an ImportFromEGRController.
		return (ImportFromEGRController) getTaskView().getController();
	}


}
