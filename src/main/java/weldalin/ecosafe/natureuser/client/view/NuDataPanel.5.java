package weldalin.ecosafe.natureuser.client.view;
import weldalin.common.EcoResources;
import and.swing.LimitLengthField;
import and.swing.TextField;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;

public class NuDataPanel extends JPanel implements ActionListener {

    /** Информация о регистрационных номерах */
    private JTextField numberAirField;     // ИСКИ
    private JTextField numberGUIVField;     // ГУИВ
    private JTextField numberLimitField;     // ОРО
    private JTextField numberReg867Field;     // Регистрационный номер по приказу 867
    private JTextField numberReg545Field;     // Регистрационный номер по приказу 545
    private JTextField numberReg553Field1;     // Регистрационный номер по приказу 553 группа 1
    private JTextField numberReg553Field2;     // Регистрационный номер по приказу 553 группа 2
    private JTextField numberReg553Field3;     // Регистрационный номер по приказу 553 группа 3
    private JTextField numberReg553Field4;     // Регистрационный номер по приказу 553 группа 4
    private JButton numberReg867Button;
    private JButton numberReg545Button;
    private JButton cancelReg867Button;
    private JButton cancelReg545Button;
    private JTextField dateReg867Field;     // Дата регистрации 867
    private JTextField dateReg545Field;     // Дата регистрации 545
    private JTextField dateReg553Field;     // Дата регистрации 553
    private JLabel numberAirLabel;
    private JLabel numberGUIVLabel;
    private JLabel numberLimitLabel;
    
    /**
     * Builds the "state registration numbers" panel. Rows 0–2 are always built. Rows 3–5 (orders
     * 867, 545 and 553) are built only when getController() is non-null; otherwise their fields
     * and buttons stay null, so any later use of them needs that same condition.
     */
    private JPanel createReg2Panel() {
        JPanel reg2DataPanel = new JPanel();
        GridBagLayout fl =  new GridBagLayout();
        // Minimum widths for columns 0–5. Column 6 has no entry and takes its width from its
        // components. When the panel is wider than needed, the extra space is split by each
        // column's largest weightx: 0.1 for columns 2 and 3, and 1 for column 6. For example, 120
        // spare pixels give 10 to column 2, 10 to column 3 and 100 to column 6.
        fl.columnWidths = new int[] {200, 80, 210, 50, 40, 80};
        reg2DataPanel.setLayout(fl);
        reg2DataPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Номера государственного учета"));
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(2, 4, 0, 4);        
        numberAirLabel = new JLabel("<html>Индивидуальный составной<br>код-идентификатор (ИСКИ)</html>");
        reg2DataPanel.add(numberAirLabel, c);
        // A new constraints object is made for each cell, so no gridx, gridy, fill or weight
        // carries over from the cell before.
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(2, 4, 0, 4);        
        c.gridx = 1;
        // Constructed with a limit of 17, unlike the plain TextField used for ГУИВ and ОРО.
        numberAirField = new LimitLengthField(17);
        numberAirField.setToolTipText("Индивидуальный составной код-идентификатор (ИСКИ)");
        reg2DataPanel.add(numberAirField, c);
        
        // Empty filler with weight 0.1 in column 3. It lets row 0 share spare width without
        // stretching the field.
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(2, 4, 0, 4);        
        c.weightx = 0.1;
        c.gridx = 3;
        reg2DataPanel.add(new JLabel(), c);
        
        
        
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 4, 0, 4);        
        c.gridy = 1;
        numberGUIVLabel = new JLabel("использования вод (ГУИВ)");
        reg2DataPanel.add(numberGUIVLabel, c);
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;        
        c.insets = new Insets(2, 4, 0, 4);        
        c.gridx = 1;
        c.gridy = 1;
        numberGUIVField = new TextField();
        reg2DataPanel.add(numberGUIVField, c);
        // In rows 1 and 2 the filler sits in column 2, not column 3 as in row 0. Both columns
        // therefore carry weight 0.1.
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(2, 4, 0, 4);        
        c.weightx = 0.1;
        c.gridx = 2;
        c.gridy = 1;
        reg2DataPanel.add(new JLabel(), c);
        
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 4, 2, 4);        
        c.gridy = 2;
        numberLimitLabel = new JLabel("объектов размещения отходов");
        reg2DataPanel.add(numberLimitLabel, c);
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;        
        c.insets = new Insets(2, 4, 2, 4);        
        c.gridx = 1;
        c.gridy = 2;
        numberLimitField = new TextField();
        reg2DataPanel.add(numberLimitField, c);
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(2, 4, 2, 4);        
        c.weightx = 0.1;
        c.gridx = 2;
        c.gridy = 2;
        reg2DataPanel.add(new JLabel(), c);

        // Everything below depends on a controller being present at the time this panel is built.
        // Calling this method before the controller exists leaves out rows 3–5.
        if(getController() != null) {
            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(2, 4, 0, 4);
            c.gridy = 3;
            reg2DataPanel.add(new JLabel("<html>Регистрационный номер объекта<br>негативного воздействия по приказу №867</html>"), c);
            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            // A right inset of 1 keeps the field tight against the toolbar in column 3. gridwidth
            // 2 lets the number span columns 1 and 2.
            c.insets = new Insets(2, 4, 0, 1);
            c.gridx = 1;
            c.gridwidth = 2;
            c.gridy = 3;
            numberReg867Field = new TextField();
            // Number and date for 867 are read-only here, so they can change only through code,
            // not typing.
            numberReg867Field.setEditable(false);
            reg2DataPanel.add(numberReg867Field, c);
            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridx = 3;
            c.gridy = 3;
            // A non-floating toolbar gives the two icon buttons compact toolbar styling. The
            // buttons start hidden, and nothing in this method shows them.
            JToolBar toolBar = new JToolBar();
            toolBar.setFloatable(false);
            numberReg867Button = new JButton();
            numberReg867Button.setVisible(false);
            // All four buttons share this panel as their listener, so the handler must tell them
            // apart by action command or source. "number_867", "cancel_867", "number_545" and
            // "cancel_545" have to stay unique.
            numberReg867Button.setActionCommand("number_867");
            numberReg867Button.addActionListener(this);
            numberReg867Button.setIcon(EcoResources.getInstance().getIcon("select_value.png"));
            numberReg867Button.setToolTipText("Регистрация");
            toolBar.add(numberReg867Button);
            cancelReg867Button = new JButton();
            cancelReg867Button.setVisible(false);
            cancelReg867Button.setActionCommand("cancel_867");
            cancelReg867Button.addActionListener(this);
            cancelReg867Button.setIcon(EcoResources.getInstance().getIcon("undo.png"));
            cancelReg867Button.setToolTipText("Отмена регистрации");
            toolBar.add(cancelReg867Button);
            reg2DataPanel.add(toolBar, c);

            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.insets = new Insets(2, 8, 0, 2);
            c.gridx = 4;
            c.gridy = 3;
            reg2DataPanel.add(new JLabel("Дата"), c);
            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(2, 4, 0, 4);
            c.gridx = 5;
            c.gridy = 3;
            dateReg867Field = new TextField();
            dateReg867Field.setEditable(false);
            reg2DataPanel.add(dateReg867Field, c);
            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.insets = new Insets(2, 4, 0, 4);
            c.gridx = 6;
            c.gridy = 3;
            // A filler with weightx 1 in column 6 takes most of the spare width, which keeps rows
            // 3–5 pinned to the left.
            c.weightx = 1;
            reg2DataPanel.add(new JLabel(), c);

            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(2, 4, 0, 4);
            c.gridy = 4;
            reg2DataPanel.add(new JLabel("<html>Регистрационный номер плательщика за<br>негативное воздействие по приказу №545</html>"), c);
            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(2, 4, 0, 1);
            c.gridx = 1;
            c.gridy = 4;
            c.gridwidth = 2;
            numberReg545Field = new TextField();
            numberReg545Field.setEditable(false);
            reg2DataPanel.add(numberReg545Field, c);
            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridx = 3;
            c.gridy = 4;
            // The toolBar variable is reused for a second, separate toolbar. The first one is
            // already added to row 3.
            toolBar = new JToolBar();
            toolBar.setFloatable(false);
            numberReg545Button = new JButton();
            numberReg545Button.setVisible(false);
            numberReg545Button.setActionCommand("number_545");
            numberReg545Button.addActionListener(this);
            numberReg545Button.setIcon(EcoResources.getInstance().getIcon("select_value.png"));
            numberReg545Button.setToolTipText("Регистрация");
            toolBar.add(numberReg545Button);
            cancelReg545Button = new JButton();
            cancelReg545Button.setVisible(false);
            cancelReg545Button.setActionCommand("cancel_545");
            cancelReg545Button.addActionListener(this);
            cancelReg545Button.setIcon(EcoResources.getInstance().getIcon("undo.png"));
            cancelReg545Button.setToolTipText("Отмена регистрации");
            toolBar.add(cancelReg545Button);
            reg2DataPanel.add(toolBar, c);

            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.insets = new Insets(2, 8, 0, 2);
            c.gridx = 4;
            c.gridy = 4;
            reg2DataPanel.add(new JLabel("Дата"), c);
            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(2, 4, 0, 4);
            c.gridx = 5;
            c.gridy = 4;
            dateReg545Field = new TextField();
            dateReg545Field.setEditable(false);
            reg2DataPanel.add(dateReg545Field, c);
            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.insets = new Insets(2, 4, 0, 4);
            c.gridx = 6;
            c.gridy = 4;
            c.weightx = 1;
            reg2DataPanel.add(new JLabel(), c);
            // A second filler in the same cell (6,4) adds weighty 1, so row 4 takes a share of any
            // spare height.
            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.insets = new Insets(2, 4, 0, 4);
            c.gridx = 6;
            c.gridy = 4;
            c.weightx = 1;
            c.weighty = 1;
            reg2DataPanel.add(new JLabel(), c);

            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(2, 4, 0, 4);
            c.gridy = 5;
            reg2DataPanel.add(new JLabel("<html>Регистрационный номер объекта негативного<br>воздействие(ОНВ) по Приказу МПР №553</html>"), c);

            // Номер по приказу 553 вводится четырьмя группами через дефис
            GridBagLayout fl1 = new GridBagLayout();
            fl1.columnWidths = new int[]{40, 20, 80, 20, 80, 20, 20};
            JPanel number = new JPanel();
            number.setLayout(fl1);
            // This one constraints object is reused for all seven cells of the nested grid. Only
            // gridx changes, so fill and insets are the same for every group and dash.
            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(2, 4, 0, 1);
            c.gridx = 0;
            c.gridwidth = 1;
            // LimitLengthField lengths 2, 4, 6 and 1 match the four groups. Changing one of them
            // means revisiting fl1.columnWidths.
            numberReg553Field1 = new LimitLengthField(2);
            number.add(numberReg553Field1, c);
            c.gridx = 1;
            number.add(new JLabel("-"), c);
            c.gridx = 2;
            numberReg553Field2 = new LimitLengthField(4);
            number.add(numberReg553Field2, c);
            c.gridx = 3;
            number.add(new JLabel("-"), c);
            c.gridx = 4;
            numberReg553Field3 = new LimitLengthField(6);
            number.add(numberReg553Field3, c);
            c.gridx = 5;
            number.add(new JLabel("-"), c);
            c.gridx = 6;
            numberReg553Field4 = new LimitLengthField(1);
            number.add(numberReg553Field4, c);

            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(2, 4, 0, 1);
            // The nested grid sits in columns 1–2 of row 5, the same span as the 867 and 545
            // number fields above it.
            c.gridx = 1;
            c.gridy = 5;
            c.gridwidth = 2;
            reg2DataPanel.add(number, c);


            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.insets = new Insets(2, 8, 0, 2);
            c.gridx = 4;
            c.gridy = 5;
            reg2DataPanel.add(new JLabel("Дата"), c);
            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(2, 4, 0, 4);
            c.gridx = 5;
            c.gridy = 5;
            // Unlike the 867 and 545 dates, this date field is left editable.
            dateReg553Field = new TextField();
            reg2DataPanel.add(dateReg553Field, c);
            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.insets = new Insets(2, 4, 0, 4);
            c.gridx = 6;
            c.gridy = 5;
            c.weightx = 1;
            reg2DataPanel.add(new JLabel(), c);
            // Row 5 also gets a weighty 1 filler. Spare height is shared between rows 4 and 5, and
            // the NORTHWEST anchors keep each cell's content at the top.
            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.insets = new Insets(2, 4, 0, 4);
            c.gridx = 6;
            c.gridy = 5;
            c.weightx = 1;
            c.weighty = 1;
            reg2DataPanel.add(new JLabel(), c);
        }
        return reg2DataPanel;
    }


}
