/*
 * Shows a three-row, two-column summary of the current task, with fixed captions in column 0 and
 * value labels in column 1 for the user, the region and the period. The constructor builds the
 * grid once through initialize and leaves the value labels empty. setTaskParams fills them and can
 * be called again to replace the text.
 */
package weldalin.common.view;

import weldalin.common.NatureUser;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class InfoPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Each caption and value label is created in initialize, so these fields are null only until
	 * the constructor returns.
	 */
	private JLabel enterpriseLabel = null;
	private JLabel nuField = null;
	private JLabel regionLabel = null;          
	private JLabel regionField = null;
	private JLabel periodLabel = null;
	private JLabel periodField = null;
	
	public InfoPanel() {
		super();
		// Must run here because setTaskParams dereferences the value labels without a null check.
		initialize();
	}

	/**
	 * Shows the enterprise, region and period of the current task
	 */
	public void setTaskParams(NatureUser user, String region,String period) {
		// user must be non-null. The text is the id and the name joined by two spaces, so id 42
		// and name "Alpha" show as "42  Alpha"; String.valueOf accepts the id whether it is a
		// primitive or an object.
		nuField.setText(String.valueOf(user.getId())+"  "+user.getName());
		// A null region or period leaves that label blank, because JLabel accepts null text.
		regionField.setText(region);
		periodField.setText(period);
	}


	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		// Row 2 is the only row with non-zero weighty, so all spare height goes to the last row
		// and the NORTHWEST anchor keeps every row packed at the top. Non-zero weightx in column 1
		// gives spare width to the value labels.
		GridBagConstraints gridBagConstraints91 = new GridBagConstraints();
		gridBagConstraints91.gridx = 1;
		gridBagConstraints91.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints91.weighty = 0.1D;
		gridBagConstraints91.weightx = 0.1D;
		gridBagConstraints91.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints91.insets = new Insets(4, 3, 3, 4);
		gridBagConstraints91.gridy = 2;
		periodField = new JLabel();
		periodField.setText("");
		GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
		gridBagConstraints8.gridx = 0;
		gridBagConstraints8.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints8.insets = new Insets(4, 4, 4, 4);
		gridBagConstraints8.weighty = 0.1D;
		gridBagConstraints8.gridy = 2;                        
		periodLabel = new JLabel();
		periodLabel.setText("Период");
		GridBagConstraints gridBagConstraints71 = new GridBagConstraints();
		gridBagConstraints71.gridx = 1;
		gridBagConstraints71.anchor = GridBagConstraints.WEST;
		gridBagConstraints71.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints71.weightx = 0.1D;                   
		gridBagConstraints71.insets = new Insets(4, 4, 4, 4);
		gridBagConstraints71.gridy = 1;
		regionField = new JLabel();
		regionField.setText("");
		GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
		gridBagConstraints7.gridx = 0;
		gridBagConstraints7.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints7.insets = new Insets(4, 4, 4, 4);
		gridBagConstraints7.gridy = 1;
		regionLabel = new JLabel();
		regionLabel.setText("Регион");
		GridBagConstraints gridBagConstraints8_1 = new GridBagConstraints();
		gridBagConstraints8_1.gridx = 1;
		gridBagConstraints8_1.anchor = GridBagConstraints.WEST;
		gridBagConstraints8_1.insets = new Insets(4, 4, 4, 4);
		gridBagConstraints8_1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints8_1.weightx = 0.1D;
		gridBagConstraints8_1.gridy = 0;
		nuField = new JLabel();
		nuField.setText("");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		gridBagConstraints.gridy = 0;
		enterpriseLabel = new JLabel();
		enterpriseLabel.setText("Предприятие");
		// setSize only gives an initial 511x69; a parent's layout manager may resize the panel.
		this.setLayout(new GridBagLayout());
		this.setSize(new Dimension(511, 69));
		this.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		// Insertion order does not decide placement; the gridx/gridy of each constraints object
		// does.
		this.add(enterpriseLabel, gridBagConstraints);
		this.add(nuField, gridBagConstraints8_1);
		this.add(regionLabel, gridBagConstraints7);
		this.add(regionField, gridBagConstraints71);
		this.add(periodLabel, gridBagConstraints8);                       
		this.add(periodField, gridBagConstraints91);
	}

}
