/*
 * Lets the user pick or clear the display colors of two nature-user attributes and toggle category
 * coloring. The constructor finds the attributes with ids 9 and 10 in the controller's list,
 * builds a grid with one row per level, and wires each color and clear button to this panel
 * through action commands. actionPerformed dispatches on those commands, writes each change to the
 * shared NuAttr object, persists it with updateAttr and then repaints the matching swatch label.
 * The checkbox state is stored as the shell property "nuPaint" on every change.
 */
package weldalin.shell;

import weldalin.common.WeldalinException;
import weldalin.common.EcoResources;
import weldalin.common.TaskShell;
import weldalin.ecosafe.natureuser.NuAttr;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class NuColorPane extends JPanel implements ActionListener
{
    private static final long serialVersionUID = 1L;
	/**
	 * Swatch for the subject level; its background shows the color, or it shows the text "нет"
	 * when none is set.
	 */
	private JLabel subjectLabel;
    /**
     * Holds the attribute with id 9; it is mutated in place and passed back to the controller on
     * each change.
     */
    private NuAttr subjAttr;
    private NuAttr federalAttr;
	private JCheckBox paintBox;
	private JLabel federalLabel;
	private TaskShell taskShell;

    /**
     * Throws WeldalinException from the attribute list lookup; both ids 9 and 10 are expected in
     * the list, since the layout code below reads their colors directly.
     */
    public NuColorPane(TaskShell taskShell) throws WeldalinException
	{
    	this.taskShell = taskShell;
        List<NuAttr> attrList = taskShell.getNatureUserController().getAttributeList();
	    // If an id occurs more than once, the last match in list order wins.
	    for (NuAttr attr : attrList)
		{
			// 9 - subject level attribute, 10 - federal level attribute
			if (attr.getId() == 9)
				subjAttr = attr;
			else if (attr.getId() == 10)
				federalAttr = attr;
        }
	    setLayout(new java.awt.GridBagLayout());
	    GridBagConstraints constr = new java.awt.GridBagConstraints();
	    constr.anchor = GridBagConstraints.NORTHWEST;
		constr.insets = new Insets(4, 4, 4, 4);
	    constr.gridwidth = 4;
	    this.paintBox = new JCheckBox("Отображать категории предприятий разным цветом");
	    // The saved "nuPaint" property decides the initial state, defaulting to unchecked.
	    this.paintBox.setSelected(taskShell.getProperty("nuPaint", false));
	    // The ChangeListener also fires on rollover and press, so the property may be written
	    // several times per click with the same value.
	    this.paintBox.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e)
			{
				taskShell.setProperty("nuPaint", paintBox.isSelected());
			}
	    });
        add(this.paintBox, constr);
        // A fresh GridBagConstraints per row resets gridwidth from the checkbox's 4 back to 1.
        constr = new GridBagConstraints();
	    constr.anchor = GridBagConstraints.WEST;
	    constr.gridy = 1;
	    constr.insets = new Insets(4, 16, 4, 4);
	    add(new JLabel("Субъектовый уровень контроля"), constr);
        constr.gridx = 1;
	    // ipadx 40 widens the swatch, which is otherwise empty when a color is set, so it stays
	    // visible.
	    constr.ipadx = 40;
	    constr.fill = GridBagConstraints.BOTH;
	    subjectLabel = new JLabel();
	    // Opaque is required, or a JLabel does not paint its background color.
	    subjectLabel.setOpaque(true);
	    subjectLabel.setBorder(BorderFactory.createLineBorder(Color.black));
        if (subjAttr.getColor() != null)
        	subjectLabel.setBackground(subjAttr.getColor());
        else
        	subjectLabel.setText("нет");
	    add(subjectLabel, constr);
	    constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.insets = new Insets(2, 2, 2, 2);
	    constr.gridy = 1;
	    constr.gridx = 2;
		JButton button = new JButton();
		button.setBorderPainted(false);
		button.setSize(20, 20);
		button.setActionCommand("subjectColor");
		button.addActionListener(this);
		button.setIcon(ShellResources.getInstance().getIcon("color.png"));
		button.setToolTipText("Выбор цвета");
        add(button, constr);
		// The same constraints object is reused for the clear button; only gridx moves to column
		// 3.
		constr.gridx = 3;
		// Column 3 gets the horizontal slack, keeping the labels, swatches and color buttons
		// packed to the left.
		constr.weightx = 0.1;
		button = new JButton();
		button.setBorderPainted(false);
		button.setSize(20, 20);
		button.setActionCommand("clearSubject");
		button.addActionListener(this);
		button.setIcon(EcoResources.getInstance().getIcon("remove.gif"));
		button.setToolTipText("Очистить");
        add(button, constr);
	    constr = new GridBagConstraints();
	    constr.anchor = GridBagConstraints.WEST;
	    constr.gridy = 2;
	    constr.insets = new Insets(4, 16, 4, 4);
	    add(new JLabel("Федеральный уровень контроля"), constr);
        constr.gridx = 1;
	    constr.ipadx = 40;
	    constr.fill = GridBagConstraints.BOTH;
	    federalLabel = new JLabel();
	    federalLabel.setOpaque(true);
	    federalLabel.setBorder(BorderFactory.createLineBorder(Color.black));
        if (federalAttr.getColor() != null)
        	federalLabel.setBackground(federalAttr.getColor());
        else
        	federalLabel.setText("нет");
	    add(federalLabel, constr);
	    constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.insets = new Insets(2, 2, 2, 2);
	    constr.gridy = 2;
	    constr.gridx = 2;
		button = new JButton();
		button.setBorderPainted(false);
		button.setSize(20, 20);
		button.setActionCommand("federalColor");
		button.addActionListener(this);
		button.setIcon(ShellResources.getInstance().getIcon("color.png"));
		button.setToolTipText("Выбор цвета");
        add(button, constr);
		constr.gridx = 3;
		button = new JButton();
		button.setBorderPainted(false);
		button.setSize(20, 20);
		button.setActionCommand("clearFederal");
		button.addActionListener(this);
		button.setIcon(EcoResources.getInstance().getIcon("remove.gif"));
		button.setToolTipText("Очистить");
        add(button, constr);
	    // Reuses the clear button's constraints; this empty label at row 4 takes the remaining
	    // weight so all rows stay at the top.
	    constr.gridy = 4;
	    constr.gridwidth = 3;
	    constr.weightx = 0.1;
	    constr.weighty = 0.1;
	    add(new JLabel(), constr);
	}

	/**
	 * Any exception, including one from updateAttr, is reported through showError rather than
	 * thrown to Swing.
	 */
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if ("subjectColor".equals(e.getActionCommand()))
			{
			    Color newPaint = JColorChooser.showDialog(this, "Субъектовый уровень", subjAttr.getColor());
			    // showDialog returns null on cancel; choosing the current color again also skips
			    // the save and the repaint.
			    if (newPaint != null && !newPaint.equals(subjAttr.getColor()))
			    {
			        subjAttr.setColor(newPaint);
			        // If this call throws, subjAttr already holds the new color while the swatch
			        // still shows the old one.
			        taskShell.getNatureUserController().updateAttr(subjAttr);
			        subjectLabel.setText("");
			        subjectLabel.setBackground(subjAttr.getColor());
			    }
			}
			else if ("clearSubject".equals(e.getActionCommand()))
			{
		        subjAttr.setColor(null);
		        taskShell.getNatureUserController().updateAttr(subjAttr);
		        subjectLabel.setText("нет");
		        // Resetting to the panel's own background makes the swatch look empty next to the
		        // "нет" text.
		        subjectLabel.setBackground(getBackground());
			}
			else if ("federalColor".equals(e.getActionCommand()))
			{
			    Color newPaint = JColorChooser.showDialog(this, "Федеральный уровень", federalAttr.getColor());
			    if (newPaint != null && !newPaint.equals(federalAttr.getColor()))
			    {
			        federalAttr.setColor(newPaint);
			        taskShell.getNatureUserController().updateAttr(federalAttr);
			        federalLabel.setText("");
			        federalLabel.setBackground(federalAttr.getColor());
			    }
			}
			else if ("clearFederal".equals(e.getActionCommand()))
			{
		        federalAttr.setColor(null);
		        taskShell.getNatureUserController().updateAttr(federalAttr);
		        federalLabel.setText("нет");
		        federalLabel.setBackground(getBackground());
			}
		}
		catch (Exception e1)
		{
			taskShell.showError(e1);
		}
	}
}
