/*
 * Modal dialog that collects the options for a transfer of concentrations and emission rates from
 * monitoring data: which sources, which pollutants, and whether maximum or average concentrations
 * are used. The source and pollutant passed in set the default choices and the radio button
 * labels. Pressing either button closes the dialog, and only the transfer button sets the ok flag;
 * the caller then reads isOk and the three choice getters.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.air.IPollutant;
import weldalin.ecosafe.air.inventory.EmissionSource;

import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;

public class MonitDlg extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	private EmissionSource source;
	private IPollutant pollutant;
	private JPanel buttonPanel;
	private JButton okButton;
	private boolean ok;
	private JButton cancelButton;
	private JPanel centerPanel;
	private JRadioButton allSourceBox;
	private JRadioButton oneSourceBox;
	private JRadioButton allPollsBox;
	private JRadioButton onePollBox;
	private JRadioButton maxConcBox;
	private JRadioButton avgConcBox;
	
	public MonitDlg(Frame owner, EmissionSource source, IPollutant pollutant) {
		// The dialog is modal, so showing it blocks the caller until one of the buttons disposes
		// it.
		super(owner, true);
		this.source = source;
		this.pollutant = pollutant;
		initialize();
	}
	
	public MonitDlg(Dialog owner, EmissionSource source, IPollutant pollutant) {
		super(owner, true);
		this.source = source;
		this.pollutant = pollutant;
		initialize();
	}
	
	private void initialize() {
		setTitle("Мониторинг");
		add(getCenterPanel(), BorderLayout.CENTER);
		add(getButtonPanel(), BorderLayout.SOUTH);
	    // Closing the window disposes it without setting ok, so it counts as a cancel.
	    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	    // Packing must follow adding the panels so the size fits them; centering then uses that
	    // packed size.
	    pack();
	    Utils.screenCenter(this, getOwner());
	}
	
	private JPanel getButtonPanel()	{
	    if (buttonPanel == null) {
	    	buttonPanel = new JPanel();
	    	buttonPanel.add(getOkButton());
	    	buttonPanel.add(getCancelButton());
	    }
		return buttonPanel;
	}

	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton("Перенос");
			okButton.addActionListener(this); 
		}
		return okButton;
	}
	
	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton("Отмена");
			cancelButton.addActionListener(this); 
		}
		return cancelButton;
	}

	private JPanel getCenterPanel() {
		if (centerPanel == null) {
			centerPanel = new JPanel();
			centerPanel.setLayout(new GridBagLayout());
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.insets = new Insets(8, 4, 4, 4);
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.anchor = GridBagConstraints.NORTH;
			centerPanel.add(new JLabel("<html><center>Перенос из мониторинга концентрации (мг/м3)<br>и мощности выброса (г/с).</center></html>"), constraints);
			
			constraints = new GridBagConstraints();
			constraints.insets = new Insets(0, 0, 0, 0);
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.anchor = GridBagConstraints.NORTH;
			constraints.gridy = 1;
			centerPanel.add(getSourceRadioBox(), constraints);
			
			constraints = new GridBagConstraints();
			constraints.insets = new Insets(0, 0, 0, 0);
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.anchor = GridBagConstraints.NORTH;
			constraints.gridy = 2;
			centerPanel.add(getPollsRadioBox(), constraints);
			
			constraints = new GridBagConstraints();
			constraints.insets = new Insets(0, 0, 0, 0);
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.anchor = GridBagConstraints.NORTH;
			constraints.gridy = 3;
			// Only the last row has weights, so any extra space in the dialog goes to the
			// concentration group and the rows above keep their natural height.
			constraints.weightx = 0.1;
			constraints.weighty = 0.1;
			centerPanel.add(getConcRadioBox(), constraints);

		}
		return centerPanel;
	}
	
	
	/**
	 * Builds a new panel and button group on every call; the buttons themselves are cached, and
	 * getCenterPanel calls this only once.
	 */
	private Component getSourceRadioBox() {
		JPanel panel = new JPanel();
		BoxLayout bl = new BoxLayout(panel, BoxLayout.Y_AXIS);
		panel.setLayout(bl);
		panel.setBorder(BorderFactory.createTitledBorder("Источники выбросов"));
		ButtonGroup group = new ButtonGroup();
		group.add(getAllSourceBox());
		panel.add(getAllSourceBox());
		group.add(getOneSourceBox());
		panel.add(getOneSourceBox());
		return panel;
	}
	
	private JRadioButton getAllSourceBox() {
		if (allSourceBox == null) {
			allSourceBox = new JRadioButton("Все");
			// With no source given, "all sources" is preselected; with a source, the option for
			// that source is preselected.
			allSourceBox.setSelected(source == null);
		}
		return allSourceBox;
	}
	
	private JRadioButton getOneSourceBox() {
		if (oneSourceBox == null) {
			// The label names the source's number when there is one, and shows a generic "current"
			// label otherwise.
			String s = source != null ? "По источнику №" + source.getNumber() : "Текущий";
			oneSourceBox = new JRadioButton(s);
			oneSourceBox.setSelected(source != null);
		}
		return oneSourceBox;
	}
	
	private Component getPollsRadioBox() {
		JPanel panel = new JPanel();
		BoxLayout bl = new BoxLayout(panel, BoxLayout.Y_AXIS);
		panel.setLayout(bl);
		panel.setBorder(BorderFactory.createTitledBorder("Загрязняющие вещества"));
		ButtonGroup group = new ButtonGroup();
		group.add(getAllPollsBox());
		panel.add(getAllPollsBox());
		group.add(getOnePollBox());
		panel.add(getOnePollBox());
		return panel;
	}
	
	private JRadioButton getAllPollsBox() {
		if (allPollsBox == null) {
			allPollsBox = new JRadioButton("Все");
			allPollsBox.setSelected(pollutant == null);
			// With no pollutant both pollutant buttons are disabled and "all" stays selected, so
			// isOnePollutant returns false; with a pollutant both are enabled and the
			// single-pollutant option starts selected.
			allPollsBox.setEnabled(pollutant != null);
		}
		return allPollsBox;
	}
	
	private JRadioButton getOnePollBox() {
		if (onePollBox == null) {
			String s = pollutant != null
				? "По веществу " + pollutant.getCode() + " " + pollutant.getName() 
				: "Текущее";
			onePollBox = new JRadioButton(s);
			onePollBox.setSelected(pollutant != null);
			onePollBox.setEnabled(pollutant != null);
		}
		return onePollBox;
	}
	
	private Component getConcRadioBox() {
		JPanel panel = new JPanel();
		BoxLayout bl = new BoxLayout(panel, BoxLayout.Y_AXIS);
		panel.setLayout(bl);
		panel.setBorder(BorderFactory.createTitledBorder("Концентрации"));
		ButtonGroup group = new ButtonGroup();
		group.add(getMaxConcBox());
		panel.add(getMaxConcBox());
		group.add(getAvgConcBox());
		panel.add(getAvgConcBox());
		return panel;
	}
	
	private JRadioButton getMaxConcBox() {
		if (maxConcBox == null) {
			maxConcBox = new JRadioButton("Максимальные");
			// Maximum concentrations are the default; average is chosen only when the user
			// switches to it.
			maxConcBox.setSelected(true);
		}
		return maxConcBox;
	}
	
	private JRadioButton getAvgConcBox() {
		if (avgConcBox == null) {
			avgConcBox = new JRadioButton("Средние");
		}
		return avgConcBox;
	}
	
	/**
	 * Both buttons share this handler: the transfer button sets ok before disposing, while the
	 * cancel button only disposes.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			ok = true;
			
		}
		dispose();
	}
	
	public boolean isOk() {
		return ok;
	}
	
	public boolean isMaximum() {
		// Reads the button state, which stays available after dispose, so the caller can query the
		// choices once the modal dialog returns.
		return getMaxConcBox().isSelected();
	}

	public boolean isOneSource() {
		return getOneSourceBox().isSelected();
	}
	
	public boolean isOnePollutant() {
		return getOnePollBox().isSelected();
	}
}
