/*
 * Modal dialog that lets the user pick one region from a list given at construction, centred on
 * screen. The content pane, panels, buttons and combo box are each built on first request, and the
 * dialog listens to both buttons itself. OK stores the combo's selection in region before hiding.
 * Cancel only hides, so region keeps its earlier value, which is null if OK was never pressed.
 * Callers show the dialog, which blocks because it is modal, and then read getRegion or
 * getRegionCode.
 */
package weldalin.common.view;

import weldalin.common.Region;

import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class RegionChooser extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel buttonPanel = null;
	private JPanel clientPanel = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	private JLabel jLabel = null;
	private JComboBox regionBox = null;

	private List<Region> list;
	private Region region;

	/**
	 * The list must be stored before initialize, since building the combo box reads it.
	 */
	public RegionChooser(final Frame owner, List<Region> list) {
		super(owner, true);
		this.list = list;
		initialize();
	}

	public RegionChooser(final Dialog owner, List<Region> list) {
		super(owner, true);
		this.list = list;
		initialize();
	}

	private void initialize() {
		this.setSize(450, 130);
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setContentPane(getJContentPane());
		// Centring runs after setSize, so the 450 by 130 size is the one centred.
		Utils.screenCenter(this);
	}

	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getButtonPanel(), BorderLayout.SOUTH);
			jContentPane.add(getClientPanel(), BorderLayout.CENTER);
		}
		return jContentPane;
	}

	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			final GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.anchor = GridBagConstraints.EAST;
			gridBagConstraints1.insets = new Insets(4, 4, 4, 16);
			final GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.EAST;
			gridBagConstraints.insets = new Insets(4, 4, 4, 4);
			// Only the OK cell has weight, so it takes all the spare width. With the east anchor
			// this pushes OK against Cancel, and Cancel sits 16 pixels from the right edge.
			gridBagConstraints.weightx = 0.1D;
			buttonPanel = new JPanel();
			buttonPanel.setLayout(new GridBagLayout());
			buttonPanel.add(getOkButton(), gridBagConstraints);
			buttonPanel.add(getCancelButton(), gridBagConstraints1);
		}
		return buttonPanel;
	}

	private JPanel getClientPanel() {
		if (clientPanel == null) {
			final GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.fill = GridBagConstraints.NONE;
			gridBagConstraints3.gridy = 0;
			gridBagConstraints3.weightx = 0.1D;
			gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints3.weighty = 0.1;
			gridBagConstraints3.ipadx = 20;
			gridBagConstraints3.insets = new Insets(6, 4, 4, 4);
			gridBagConstraints3.gridx = 1;
			final GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints2.insets = new Insets(10, 15, 4, 4);
			gridBagConstraints2.gridy = 0;
			jLabel = new JLabel();
			jLabel.setText("Код региона");
			clientPanel = new JPanel();
			clientPanel.setLayout(new GridBagLayout());
			clientPanel.add(jLabel, gridBagConstraints2);
			clientPanel.add(getRegionBox(), gridBagConstraints3);
		}
		return clientPanel;
	}

	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setText("  OK  ");
			okButton.setActionCommand("ok"); //$NON-NLS-1$
			okButton.addActionListener(this);
		}
		return okButton;
	}

	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText("Отмена");
			cancelButton.setActionCommand("cancel"); //$NON-NLS-1$
			cancelButton.addActionListener(this);
		}
		return cancelButton;
	}

	private JComboBox getRegionBox() {
		if (regionBox == null) {
			regionBox = new JComboBox();
			for (Region r : list) {
				regionBox.addItem(r);
			}
			// Selecting index 0 needs a non-empty list, because JComboBox throws
			// IllegalArgumentException for an index past its items.
			regionBox.setSelectedIndex(0);
		}
		return regionBox;
	}

	/**
	 * Needs a region chosen with OK first, since region is null until then.
	 */
	public String getRegionCode() {
		return region.getCode();
	}

	public Region getRegion() {
		return region;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// The branch is chosen by the action commands set on the two buttons. A window-close
		// dispose takes neither branch.
		if ("cancel".equals(e.getActionCommand())) {
			setVisible(false);
		} else if ("ok".equals(e.getActionCommand())) {
			region = (Region) getRegionBox().getSelectedItem();
			setVisible(false);
		}
	}

}
