/*
 * A modal dialog chooses which danger classes, 0 to 4, a PollutantFilter admits. Class 0 means the
 * class is not set. The static getFilter(Window, PollutantFilter) picks the constructor that
 * matches the owner type, and the incoming filter presets five check boxes. It then blocks in
 * setVisible until OK or Cancel hides the dialog. Only after OK does it build a new filter from
 * the ticked boxes; any other ending returns null.
 */
package weldalin.ecosafe.air.permission.view;

import weldalin.common.PollutantFilter;

import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class FilterDlg extends JDialog implements ActionListener
{
	private static final long serialVersionUID=1L;

	/**
	 * The dialog is modal, so setVisible(true) returns only after it is hidden or closed, and isOk
	 * then reads the final choice. A null owner goes to the Frame constructor. A Window that is
	 * neither a Dialog nor a Frame raises ClassCastException at the cast.
	 */
	public static PollutantFilter getFilter(Window owner, PollutantFilter in)
	{
		FilterDlg dlg;
		if(owner instanceof Dialog)
			dlg=new FilterDlg((Dialog)owner, in);		
		else
			dlg=new FilterDlg((Frame)owner, in);
		dlg.setVisible(true);
		
		if(dlg.isOk())
			return dlg.getFilter();
		return null;
	}

	/**
	 * Set true only by OK. Closing through the title bar disposes the dialog and leaves this
	 * false, so the caller gets null.
	 */
	private boolean ok=false;
	private JButton okButton;
	private JButton cancelButton;
	private AbstractButton helpButton;
	private JCheckBox class0;
	private JCheckBox class1;
	private JCheckBox class2;
	private JCheckBox class3;
	private JCheckBox class4;

	public FilterDlg(Dialog owner, PollutantFilter in)
	{
		super(owner, true);
		initialize(in);
	}
	public FilterDlg(Frame owner, PollutantFilter in)
	{
		super(owner, true);
		initialize(in);
	}

	/**
	 * The in argument must be non-null, since createCenterPanel queries it. The pack call replaces
	 * the 560×230 size with the content's preferred size.
	 */
	private void initialize(PollutantFilter in)
	{
		setSize(560, 230);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JPanel panel = new JPanel(new BorderLayout());
		JPanel helpPanel = new JPanel();
		panel.add(createButtonPanel(), BorderLayout.SOUTH);
		panel.add(createCenterPanel(in), BorderLayout.CENTER);

		setContentPane(panel);
		pack();
		// Centers the dialog over its owner, not the screen.
		Utils.screenCenter(this,getOwner());
	}

	private JPanel createCenterPanel(PollutantFilter in)
	{
		GridBagLayout layout = new GridBagLayout();
		layout.columnWidths=new int[] { 100 };
		JPanel centerPanel = new JPanel(layout);

		JPanel dangerClassPanel = new JPanel(new GridBagLayout());
		class0 = new JCheckBox("класс опасности не установлен");
		class1 = new JCheckBox("1 класс опасности");
		class2 = new JCheckBox("2 класс опасности");
		class3 = new JCheckBox("3 класс опасности");
		class4 = new JCheckBox("4 класс опасности");
		
		// The input filter is only read here; the result is always a new object.
		class0.setSelected(in.isDangerClass(0));
		class1.setSelected(in.isDangerClass(1));
		class2.setSelected(in.isDangerClass(2));
		class3.setSelected(in.isDangerClass(3));
		class4.setSelected(in.isDangerClass(4));
		
		
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor=GridBagConstraints.NORTH;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		// The 16 px top inset spaces the check-box rows apart vertically.
		constraints.insets = new Insets(16, 4, 4, 4);
		constraints.weightx = 1.0;

		constraints.gridx=0;
		constraints.gridy=0;
		dangerClassPanel.add(class0,constraints);
		constraints.gridy++;
		dangerClassPanel.add(class1,constraints);
		constraints.gridy++;
		dangerClassPanel.add(class2,constraints);
		constraints.gridy++;
		dangerClassPanel.add(class3,constraints);
		constraints.gridy++;
		dangerClassPanel.add(class4,constraints);
		
		constraints = new GridBagConstraints();
		constraints.anchor=GridBagConstraints.NORTH;
		constraints.insets = new Insets(4, 4, 4, 4);
		// The center panel's single column is at least 100 px wide, from columnWidths. The class
		// panel sits at the top of it.
		centerPanel.add(dangerClassPanel, constraints);

		return centerPanel;
	}
	private JPanel createButtonPanel()
	{
		GridBagLayout layout = new GridBagLayout();
		JPanel buttonPanel = new JPanel(layout);

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor=GridBagConstraints.NORTH;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(16, 4, 4, 4);

		okButton = new JButton("OK");
		okButton.setActionCommand("ok");
		okButton.addActionListener(this);

		buttonPanel.add(okButton, constraints);

		constraints = new GridBagConstraints();
		constraints.anchor=GridBagConstraints.NORTH;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(16, 4, 4, 4);
		constraints.gridx = 1;

		cancelButton = new JButton("Отмена");
		cancelButton.setActionCommand("cancel");
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton, constraints);

		constraints = new GridBagConstraints();
		constraints.anchor=GridBagConstraints.NORTH;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(16, 4, 4, 4);
		constraints.gridx = 2;
		// This is the only button column with non-zero weightx, so any extra width goes to it and,
		// with HORIZONTAL fill, the Help button stretches.
		constraints.weightx = 0.1;

		helpButton = new JButton("Помощь");
		helpButton.setActionCommand("help");
		helpButton.addActionListener(this);
		buttonPanel.add(helpButton, constraints);

		return buttonPanel;
	}
	
	private boolean isOk()
	{
		return ok;
	}
	/**
	 * Calls setDangerClass once per ticked box, in order 0 to 4. With nothing ticked, it returns a
	 * fresh PollutantFilter with no class set.
	 */
	private PollutantFilter getFilter()
	{
		PollutantFilter result=new PollutantFilter();
		if(class0.isSelected())
			result.setDangerClass(0);
		if(class1.isSelected())
			result.setDangerClass(1);
		if(class2.isSelected())
			result.setDangerClass(2);
		if(class3.isSelected())
			result.setDangerClass(3);
		if(class4.isSelected())
			result.setDangerClass(4);
		return result;
	}

	/**
	 * OK and Cancel set ok and hide the dialog, which releases the blocked setVisible call in the
	 * static getFilter.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if("ok".equals(e.getActionCommand()))
		{
			ok=true;
			setVisible(false);
		}
		else if("cancel".equals(e.getActionCommand()))
		{
			ok=false;
			setVisible(false);
		}
		else if("help".equals(e.getActionCommand()))
		{
		}

	}

}
