/*
 * Offers a test form for toxic calculations. A task number field with an unlabelled load button, a
 * method number field, three text fields (Table, Filter, CalcId) and the CalcMet and CalcTask
 * buttons are laid out in a seven-row grid. The load button fetches a ToxicTask by number and
 * shows its method id. CalcTask clones that loaded task, overrides its code and method id with the
 * typed values and runs ToxicTask.calcToxicFunction. CalcMet passes the Table, Filter and CalcId
 * text unchanged to J2DLib.toxicArchive. Every widget is created on the first call to its getter
 * and reused after that, so the layout and the action listeners refer to the same instances.
 */
package weldalin.ecosafe.failure.sug.view;

import weldalin.common.ToxicTask;
import weldalin.common.lib.J2DLib;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * ToxicTaskDlg
 */

public class ToxicTaskDlg extends JDialog {
	
	/**
	 * Toxic panel
	 */
	
	private JPanel toxicPane;

	/*-----------------------------------------------------------------*/
	
	/**
	 * Toxic task field
	 */
	
	private JTextField toxicTaskField;
	
	/**
	 * Toxic task button
	 */
	
	private JButton toxicTaskButton;
	
	/**
	 * Toxic task
	 */
	
	private ToxicTask toxicTask;

	/*-----------------------------------------------------------------*/

	/**
	 * Toxic met field
	 */
	
	private JTextField toxicTaskMetField;

	/*-----------------------------------------------------------------*/

	/**
	 * Calc Met button
	 */
	
	private JButton calcMetButton;

	private JTextField calcIdField;

	private JTextField filterField;

	private JTextField tableField;

	private JButton calcTaskButton;

	/*-----------------------------------------------------------------*/

	/**
	 * Constructor
	 * @param owner owner window (not used)
	 */
	
	public ToxicTaskDlg(Frame owner) {
		initialize();
	}

	/**
	 * Constructor
	 * @param owner owner window (not used)
	 */
	
	public ToxicTaskDlg(Dialog owner) {
		initialize();
	}

	/**
	 * Initialize
	 */
	
	private void initialize() {
		getContentPane().add(getToxicPane(), BorderLayout.CENTER);
	}

	/**
	 * Toxic pane
	 * @return toxic pane
	 */
	
	private JPanel getToxicPane() {
		if(toxicPane == null) {
			GridBagLayout layout = new GridBagLayout();
			// The three grid columns hold labels, input fields and the load button; these values
			// are their minimum widths in pixels.
			layout.columnWidths = new int[] { 100, 200, 20 };
			toxicPane = new JPanel(layout);
			// One constraints object is reused for every cell; before each add only gridx and
			// gridy are changed, so fill BOTH and CENTER apply to all components.
			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.BOTH;
			c.anchor = GridBagConstraints.CENTER;
			toxicPane.add(new JLabel("Номер задачи"), c);
			c.gridx = 1;
			toxicPane.add(getToxicTaskField(), c);
			c.gridx = 2;
			toxicPane.add(getToxicTaskButton(), c);
			
			c.gridy = 1;
			c.gridx = 0;
			toxicPane.add(new JLabel("Номер методики"), c);
			c.gridx = 1;
			toxicPane.add(getToxicMetField(), c);
			
			c.gridy = 2;
			c.gridx = 0;
			toxicPane.add(new JLabel("Table"), c);
			c.gridx = 1;
			toxicPane.add(getTableField(), c);

			c.gridy = 3;
			c.gridx = 0;
			toxicPane.add(new JLabel("Filter"), c);
			c.gridx = 1;
			toxicPane.add(getFilterField(), c);

			c.gridy = 4;
			c.gridx = 0;
			toxicPane.add(new JLabel("CalcId"), c);
			c.gridx = 1;
			toxicPane.add(getCalcIDField(), c);

			// The two action buttons sit alone in the field column of rows 5 and 6.
			c.gridy = 5;
			c.gridx = 1;
			toxicPane.add(getCalcMetButton(), c);

			c.gridy = 6;
			c.gridx = 1;
			toxicPane.add(getCalcTaskButton(), c);
		}
		return toxicPane;
	}

	/**
	 * @return table field
	 */
	
	private JTextField getTableField() {
		if(tableField == null) {
			tableField = new JTextField();
		}
		return tableField;
	}

	/**
	 * @return filter field
	 */
	
	private JTextField getFilterField() {
		if(filterField == null) {
			filterField = new JTextField();
		}
		return filterField;
	}

	/**
	 * @return calc id field
	 */
	
	private JTextField getCalcIDField() {
		if(calcIdField == null) {
			calcIdField = new JTextField();
		}
		return calcIdField;
	}

	/**
	 * Calc Met button
	 * @return calc met button
	 */
	
	private JButton getCalcMetButton() {
		if(calcMetButton == null) {
			calcMetButton = new JButton("CalcMet");
			calcMetButton.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// The field texts are passed as typed, with no parsing or checks here.
					J2DLib.toxicArchive(getTableField().getText(), getFilterField().getText(), getCalcIDField().getText());
				}
			});
		}
		return calcMetButton;
	}

	/**
	 * Calc Task button
	 * @return calc task button
	 */
	
	private JButton getCalcTaskButton() {
		if(calcTaskButton == null) {
			calcTaskButton = new JButton("CalcTask");
			calcTaskButton.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// Cloning keeps the loaded task unchanged by the overrides. toxicTask is set
					// only by the load button, so that button must be used before this one.
					ToxicTask tt = toxicTask.clone();
					// Non-numeric text in either field makes Integer.parseInt throw
					// NumberFormatException before the calculation starts.
					tt.setCode(Integer.parseInt(ToxicTaskDlg.this.getToxicTaskField().getText()));
					tt.setMetId(Integer.parseInt(ToxicTaskDlg.this.getToxicMetField().getText()));
					ToxicTask.calcToxicFunction(tt, false);
				}
			});
		}
		return calcTaskButton;
	}

	/**
	 * @return toxic met field
	 */
	
	private JTextField getToxicMetField() {
		if(toxicTaskMetField == null) {
			toxicTaskMetField = new JTextField();
		}
		return toxicTaskMetField;
	}

	/**
	 * Loads the toxic task by the entered number
	 * @return toxic task button
	 */
	
	private JButton getToxicTaskButton() {
		if(toxicTaskButton == null) {
			toxicTaskButton = new JButton();
			toxicTaskButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Each click replaces the loaded task. Non-numeric text in the task field
					// throws NumberFormatException and leaves the previous task in place.
					toxicTask = ToxicTask.getToxicTask(Integer.parseInt(getToxicTaskField().getText()));
					// The method field is prefilled from the task, for example method id 7 becomes
					// "7", and can be edited before CalcTask reads it.
					getToxicMetField().setText("" + toxicTask.getMetId());
				}
			});
		}
		return toxicTaskButton;
	}

	/**
	 * @return toxic task field
	 */
	
	private JTextField getToxicTaskField() {
		if(toxicTaskField == null) {
			toxicTaskField = new JTextField();
		}
		return toxicTaskField;
	}
}
