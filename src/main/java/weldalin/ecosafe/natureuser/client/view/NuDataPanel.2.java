package weldalin.ecosafe.natureuser.client.view;
import weldalin.common.ConstTab;
import weldalin.common.EcoResources;
import weldalin.common.TaskParams;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.ecosafe.natureuser.NatureUserController;
import and.swing.JTableExt;
import and.swing.NumericFieldListener;
import and.swing.TextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Панель редактирования реквизитов НП
 *
 */
@SuppressWarnings("serial")
public class NuDataPanel extends JPanel implements ActionListener {
    private JTableExt officialTable;

    private NatureUserController controller;
    private TaskParams params;
    private RegionController regionController;

    private JButton okfsButton;
    private JButton okopfButton;
    private JButton okvedButton;
    private JButton ok29Button;
    private JButton copyAddressButton;
    private JButton okatoJButton;
    private JButton oktmoJButton;
    private JButton okatoPButton;
    private JButton oktmoPButton;
    private JButton okatoFButton;
    private JButton oktmoFButton;
    private JLabel addressLabel;
    private JLabel codeLabel;
    private JLabel fullNameLabel;
    private JLabel innLabel;
    private JPanel jPanel1;
    private JPanel topPanel;
    private JPanel mainPanel;
    private JPanel managamentPanel;
    private JLabel nameLabel;
    private JLabel ogrnLabel;
    private JLabel okatoLabel;
    private JLabel okatoLabel2;
    private JLabel okatoLabel3;
    private JLabel oktmoLabel;
    private JLabel oktmoLabel2;
    private JLabel oktmoLabel3;
    private JLabel okfsLabel;
    private JLabel okopfLabel;
    private JLabel dolGosLabel;
    private JLabel okpoLabel;
    private JLabel okvedLabel;
    private JLabel ok29Label;
    private JLabel postAddressLabel;

    private static final int[] COLUMN_WIDTHS = {-1, -1, -1, 60, 60, 60};

    private JTextField emplCountField;
    private JTextField emplCountFField;
    private JLabel factAddressLabel;
    private JButton editCodeButton;
    private JButton address3Button;
    private JButton address2Button;
    private JButton addressButton;

    private void initComponents() {
        setLayout(new BorderLayout());
        ConstTab consts = new ConstTab();
        Insets labelIns = new Insets(2, 6, 2, 2);
        Insets fieldIns = new Insets(2, 2, 2, 4);
        int labelFill = -1;
        int labelAnchor = GridBagConstraints.WEST;
        int fieldFill = GridBagConstraints.HORIZONTAL;
        int fieldAnchor = GridBagConstraints.NORTHWEST;

        mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        jPanel1 = new JPanel();
        GridBagLayout gbag = new GridBagLayout();
        gbag.columnWidths = new int[]{80, 80, 80, 80, 22, 80, 160, 22, 22};
        jPanel1.setLayout(gbag);

        managamentPanel = new JPanel();
        managamentPanel.setLayout(new BorderLayout());

        //Верхняя панель, расположенная над вкладками
        topPanel = new JPanel();

        //Заполнение основной вкладки (только левая часть)
        nameLabel = new JLabel("Краткое наименование");
        GridBagConstraints gridBagConstraints = getBag(0, 0, -1, -1, labelFill, labelAnchor, labelIns);
        jPanel1.add(nameLabel, gridBagConstraints);

        fullNameLabel = new JLabel("Полное наименование");
        gridBagConstraints.gridy++;
        jPanel1.add(fullNameLabel, gridBagConstraints);

        gridBagConstraints.gridy++;
        jPanel1.add(new JLabel("<html>Производственная<br>территория (ОНВ)</html>"), gridBagConstraints);

        gridBagConstraints.gridy++;
        jPanel1.add(new JLabel("<html>Дата ввода объекта в эксплуатацию</html>"), gridBagConstraints);

        // Rows shift with the year. The ОКВЭД row is added only when params.getYear() is at or
        // below ConstTab integer 90. The ОКВЭД 2 row is added only when it is at or above integer
        // 91. If both conditions hold, two label rows are taken, but the field side below puts
        // both codes on the same row n, so the labels and fields go out of line.
        if (params.getYear() <= consts.getInteger(90)) {
            okvedLabel = new JLabel("ОКВЭД");
            gridBagConstraints.gridy++;
            jPanel1.add(okvedLabel, gridBagConstraints);
        }

        // A year that matches neither bound adds no classifier label row here. The field side
        // still advances n once for the classifier row, so the labels after this point sit one row
        // above their fields.
        if (params.getYear() >= consts.getInteger(91)) {
            ok29Label = new JLabel("ОКВЭД 2 (ОК 029-2014)");
            gridBagConstraints.gridy++;
            jPanel1.add(ok29Label, gridBagConstraints);
        }

        okfsLabel = new JLabel("ОКФС");
        gridBagConstraints.gridy++;
        jPanel1.add(okfsLabel, gridBagConstraints);

        okopfLabel = new JLabel("ОКОПФ");
        gridBagConstraints.gridy++;
        jPanel1.add(okopfLabel, gridBagConstraints);

        dolGosLabel = new JLabel("Доля государственной собственности");
        gridBagConstraints.gridy++;
        jPanel1.add(dolGosLabel, gridBagConstraints);

        addressLabel = new JLabel("Юридический адрес");
        gridBagConstraints.gridy++;
        jPanel1.add(addressLabel, gridBagConstraints);

        postAddressLabel = new JLabel("Почтовый адрес");
        // The step of 2 leaves a row under the legal address for its ОКАТО/ОКТМО line. The field
        // side fills that row with n++ after the address field.
        gridBagConstraints.gridy += 2;
        jPanel1.add(postAddressLabel, gridBagConstraints);

        factAddressLabel = new JLabel("Фактический адрес");
        // The postal address also takes two rows: the address itself, then its ОКАТО/ОКТМО line.
        gridBagConstraints.gridy += 2;
        jPanel1.add(factAddressLabel, gridBagConstraints);

        // The step of 3 skips the factual address's ОКАТО/ОКТМО row and the employee-count row,
        // which spans from column 0, before reaching ОКОГУ. Adding or removing a row on the field
        // side means changing these steps to match, or the labels drift.
        gridBagConstraints.gridy += 3;
        jPanel1.add(new JLabel("ОКОГУ"), gridBagConstraints);
        gridBagConstraints.gridy ++;

        jPanel1.add(new JLabel("Номер объекта"), gridBagConstraints);

        // n is the field-side row counter and must track the gridy values used on the label side.
        // Row 0 holds the short name, so counting starts at 1. Each later block does n++ before it
        // places its own cells.
        int n = 1;
        // Width 8 covers columns 1 through 8 of the nine-column grid set in gbag.columnWidths.
        // Columns 7 and 8 hold the picker and copy buttons on the other rows.
        gridBagConstraints = getBag(1, 0, 8, -1, fieldFill, fieldAnchor, fieldIns);
        jPanel1.add(getNameField(), gridBagConstraints);
        gridBagConstraints.gridy = n++;
        jPanel1.add(getFullNameField(), gridBagConstraints);
        gridBagConstraints.gridy = n++;
        jPanel1.add(getTerrField(), gridBagConstraints);
        gridBagConstraints.gridy = n++;
        // The commissioning date takes only column 1. Its label row is the last one placed with
        // post-increment, so n now points at the classifier row.
        gridBagConstraints.gridwidth = 1;
        jPanel1.add(getDateVEField(), gridBagConstraints);

        //Правая часть
        if (params.getYear() <= consts.getInteger(90)) {
            // These blocks share row n with the ОКВЭД 2 block below and do not advance it. n goes
            // up once after both, so a year that enables both would stack their cells in the same
            // grid cells.
            gridBagConstraints = getBag(1, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
            jPanel1.add(getOkvedField(), gridBagConstraints);

            gridBagConstraints = getBag(2, n, 5, -1, fieldFill, fieldAnchor, fieldIns);
            gridBagConstraints.weightx = 1.0;
            jPanel1.add(getOkvedNameField(), gridBagConstraints);
            // Picker buttons are created only when a controller is present. Without one, the
            // fields stay in place and only column 7 stays empty, and the matching button fields
            // stay null.
            if (getController() != null) {
                gridBagConstraints = getBag(7, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
                okvedButton = createButton();
                okvedButton.addActionListener(this);
                jPanel1.add(okvedButton, gridBagConstraints);
            }
        }
        if (params.getYear() >= consts.getInteger(91)) {
            gridBagConstraints = getBag(1, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
            jPanel1.add(getOk29Field(), gridBagConstraints);

            gridBagConstraints = getBag(2, n, 5, -1, fieldFill, fieldAnchor, fieldIns);
            // This repeats the width getBag was already given, so it has no effect here. The okved
            // block relies on getBag alone for the same width.
            gridBagConstraints.gridwidth = 5;
            gridBagConstraints.weightx = 1.0;
            jPanel1.add(getOk29NameField(), gridBagConstraints);
            if (getController() != null) {
                gridBagConstraints = getBag(7, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
                ok29Button = createButton();
                ok29Button.addActionListener(this);
                jPanel1.add(ok29Button, gridBagConstraints);
            }
        }
        n ++;
        gridBagConstraints = getBag(1, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
        jPanel1.add(getOkfsField(), gridBagConstraints);

        gridBagConstraints = getBag(2, n, 5, -1, fieldFill, fieldAnchor, fieldIns);
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(getOkfsNameField(), gridBagConstraints);
        if (getController() != null) {
            gridBagConstraints = getBag(7, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
            okfsButton = createButton();
            okfsButton.addActionListener(this);
            jPanel1.add(okfsButton, gridBagConstraints);
        }

        n ++;
        gridBagConstraints = getBag(1, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
        jPanel1.add(getOkopfField(), gridBagConstraints);

        gridBagConstraints = getBag(2, n, 5, -1, fieldFill, fieldAnchor, fieldIns);
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(getOkopfNameField(), gridBagConstraints);
        if (getController() != null) {
            gridBagConstraints = getBag(7, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
            okopfButton = createButton();
            okopfButton.addActionListener(this);
            jPanel1.add(okopfButton, gridBagConstraints);
        }

        n ++;
        gridBagConstraints = getBag(1, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
        jPanel1.add(getDolGosField(), gridBagConstraints);

        n ++;
        gridBagConstraints = getBag(1, n, 6, -1, fieldFill, fieldAnchor, fieldIns);
        jPanel1.add(getAddressField(), gridBagConstraints);
        // The address picker and copy buttons depend on regionController, not on the main
        // controller. With a region controller but no main controller, the copy button is still
        // added but disabled.
        if (regionController != null) {
            gridBagConstraints = getBag(7, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
            addressButton = createButton();
            addressButton.setToolTipText("Выбор адреса");
            addressButton.addActionListener(this);
            jPanel1.add(addressButton, gridBagConstraints);

            gridBagConstraints = getBag(8, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
            copyAddressButton = new JButton();
            copyAddressButton.setToolTipText("Копировать юридический адрес в другие адреса");
            copyAddressButton.setIcon(EcoResources.getInstance().getIcon("data_copy.png"));
            copyAddressButton.setBorder(BorderFactory.createEtchedBorder());
            copyAddressButton.setEnabled(getController() != null);
            copyAddressButton.addActionListener(this);
            jPanel1.add(copyAddressButton, gridBagConstraints);
        }

        n ++;
        okatoLabel = new JLabel("ОКАТО");
        gridBagConstraints = getBag(1, n, -1, -1, labelFill, labelAnchor, labelIns);
        jPanel1.add(okatoLabel, gridBagConstraints);

        // ОКАТО spans columns 2 and 3 and its picker sits in column 4. ОКТМО uses columns 5 and 6
        // with its picker in 7. Together they fill the same width as the address line above.
        gridBagConstraints = getBag(2, n, 2, -1, fieldFill, fieldAnchor, fieldIns);
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(getOkatoField(), gridBagConstraints);

        if (getController() != null) {
            gridBagConstraints = getBag(4, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
            okatoJButton = createButton();
            okatoJButton.setToolTipText("Выбор ОКАТО");
            okatoJButton.addActionListener(this);
            jPanel1.add(okatoJButton, gridBagConstraints);
        }

        oktmoLabel = new JLabel("ОКТМО");
        gridBagConstraints = getBag(5, n, -1, -1, labelFill, labelAnchor, labelIns);
        jPanel1.add(oktmoLabel, gridBagConstraints);

        gridBagConstraints = getBag(6, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
        jPanel1.add(getOktmoField(), gridBagConstraints);

        // This checks the field directly, while the ОКАТО buttons check getController(). The two
        // agree only if getController() returns this field.
        if (this.controller != null) {
            gridBagConstraints = getBag(7, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
            oktmoJButton = createButton();
            oktmoJButton.setToolTipText("Выбор ОКТМО");
            oktmoJButton.addActionListener(this);
            jPanel1.add(oktmoJButton, gridBagConstraints);
        }

        n ++;
        gridBagConstraints = getBag(1, n, 6, -1, fieldFill, fieldAnchor, fieldIns);
        jPanel1.add(getPostAddressField(), gridBagConstraints);
        if (regionController != null) {
            gridBagConstraints = getBag(7, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
            address2Button = createButton();
            address2Button.addActionListener(this);
            address2Button.setToolTipText("Выбор адреса");
            jPanel1.add(address2Button, gridBagConstraints);
        }

        n ++;
        okatoLabel2 = new JLabel("ОКАТО");
        gridBagConstraints = getBag(1, n, -1, -1, labelFill, labelAnchor, labelIns);
        jPanel1.add(okatoLabel2, gridBagConstraints);

        gridBagConstraints = getBag(2, n, 2, -1, fieldFill, fieldAnchor, fieldIns);
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(getOkatoField2(), gridBagConstraints);

        if (getController() != null) {
            gridBagConstraints = getBag(4, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
            okatoPButton = createButton();
            okatoPButton.setToolTipText("Выбор ОКАТО");
            okatoPButton.addActionListener(this);
            jPanel1.add(okatoPButton, gridBagConstraints);
        }

        oktmoLabel2 = new JLabel("ОКТМО");
        gridBagConstraints = getBag(5, n, -1, -1, labelFill, labelAnchor, labelIns);
        jPanel1.add(oktmoLabel2, gridBagConstraints);

        gridBagConstraints = getBag(6, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
        jPanel1.add(getOktmoField2(), gridBagConstraints);

        if (this.controller != null) {
            gridBagConstraints = getBag(7, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
            oktmoPButton = createButton();
            oktmoPButton.setToolTipText("Выбор ОКТМО");
            oktmoPButton.addActionListener(this);
            jPanel1.add(oktmoPButton, gridBagConstraints);
        }

        n ++;
        gridBagConstraints = getBag(1, n, 6, -1, fieldFill, fieldAnchor, fieldIns);
        jPanel1.add(getFactAddressField(), gridBagConstraints);
        if (regionController != null) {
            gridBagConstraints = getBag(7, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
            address3Button = createButton();
            address3Button.addActionListener(this);
            address3Button.setToolTipText("Выбор адреса");
            jPanel1.add(address3Button, gridBagConstraints);
        }

        n ++;
        okatoLabel3 = new JLabel("ОКАТО");
        gridBagConstraints = getBag(1, n, -1, -1, labelFill, labelAnchor, labelIns);
        jPanel1.add(okatoLabel3, gridBagConstraints);

        gridBagConstraints = getBag(2, n, 2, -1, fieldFill, fieldAnchor, fieldIns);
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(getOkatoField3(), gridBagConstraints);
        if (getController() != null) {
            gridBagConstraints = getBag(4, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
            okatoFButton = createButton();
            okatoFButton.setToolTipText("Выбор ОКАТО");
            okatoFButton.addActionListener(this);
            jPanel1.add(okatoFButton, gridBagConstraints);
        }

        oktmoLabel3 = new JLabel("ОКТМО");
        gridBagConstraints = getBag(5, n, -1, -1, labelFill, labelAnchor, labelIns);
        jPanel1.add(oktmoLabel3, gridBagConstraints);

        gridBagConstraints = getBag(6, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
        jPanel1.add(getOktmoField3(), gridBagConstraints);

        if (this.controller != null) {
            gridBagConstraints = getBag(7, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
            oktmoFButton = createButton();
            oktmoFButton.setToolTipText("Выбор ОКТМО");
            oktmoFButton.addActionListener(this);
            jPanel1.add(oktmoFButton, gridBagConstraints);
        }
        //Число работников
        GridBagLayout gbag2 = new GridBagLayout();
        // Four columns: the staff label, a 60 px field, the actual-count label, and a 60 px field.
        // Column widths of 0 let the labels size to their text.
        gbag2.columnWidths = new int[] {0, 60, 0, 60};
        JPanel empl = new JPanel(gbag2);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(2, 6, 2, 2);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        JLabel jLabel = new JLabel("Численность сотрудников: штатная");
        empl.add(jLabel, gridBagConstraints);

        emplCountField = new TextField();
        // NumericFieldListener(1) is applied the same way to both headcount fields. Keep the two
        // in step if the argument changes.
        emplCountField.addKeyListener(new NumericFieldListener(1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        empl.add(emplCountField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jLabel = new JLabel("фактическая");
        jLabel.setFont(getFont());
        empl.add(jLabel, gridBagConstraints);

        emplCountFField = new TextField();
        emplCountFField.addKeyListener(new NumericFieldListener(1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        gridBagConstraints.weighty = 0.1;
        empl.add(emplCountFField, gridBagConstraints);

        n ++;
        // This nested panel starts at column 0 and spans 7 columns, so it takes the place of a
        // label in this row. That is why the label side skips this row in its step of 3.
        gridBagConstraints = getBag(0, n, 7, -1, -1, GridBagConstraints.NORTHWEST, new Insets(0, 0, 0, 0));
        jPanel1.add(empl, gridBagConstraints);

        n ++;
        gridBagConstraints = getBag(1, n, 2, -1, fieldFill, fieldAnchor, fieldIns);
        jPanel1.add(getOkoguField(), gridBagConstraints);

        n ++;
        gridBagConstraints = getBag(1, n, 2, -1, fieldFill, fieldAnchor, fieldIns);
        jPanel1.add(getNumberField(), gridBagConstraints);

        // This empty label has weighty 0.1 and takes the spare vertical space, keeping the rows
        // above packed to the top of the tab.
        n ++;
        gridBagConstraints = getBag(0, n, 2, -1, fieldFill, fieldAnchor, fieldIns);
        gridBagConstraints.weighty = 0.1;
        jLabel = new JLabel();
        jPanel1.add(jLabel, gridBagConstraints);

        mainPanel.add(jPanel1, BorderLayout.CENTER);
        //Завершение построения основной вкладки

        //Заполнение верхней панели
        topPanel.setLayout(new GridBagLayout());
        // The fixed height of 32 keeps the code/ИНН/ОКПО/ОГРН bar at one row. A width of 100 is
        // only a preferred minimum; BorderLayout.NORTH stretches it across the panel.
        topPanel.setPreferredSize(new Dimension(100, 32));
        codeLabel = new JLabel("Код");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 6, 2, 2);
        topPanel.add(codeLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        topPanel.add(getCodeField(), gridBagConstraints);

        editCodeButton = new JButton();
        editCodeButton.setIcon(EcoResources.getInstance().getIcon("code_edit.png"));
        editCodeButton.setToolTipText("Изменение кода предприятия");
        editCodeButton.setBorder(BorderFactory.createEtchedBorder());
        editCodeButton.addActionListener(this);
        // Changing the code is offered only for an existing record that has a controller. The
        // button is always created and added, so setVisible alone governs it.
        editCodeButton.setVisible(!isNew() && getController() != null);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 0, 2, 2);
        topPanel.add(editCodeButton, gridBagConstraints);

        innLabel = new JLabel("ИНН");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 6, 2, 2);
        topPanel.add(innLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // The ipadx values (58, 45, 70) widen the ИНН, ОКПО and ОГРН fields past their preferred
        // width, giving each its own size.
        gridBagConstraints.ipadx = 58;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        topPanel.add(getInnField(), gridBagConstraints);

        okpoLabel = new JLabel("ОКПО");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 6, 2, 2);
        topPanel.add(okpoLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 45;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        topPanel.add(getOkpoField(), gridBagConstraints);

        ogrnLabel = new JLabel("ОГРН");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 6, 2, 2);
        topPanel.add(ogrnLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 70;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        topPanel.add(getOgrnField(), gridBagConstraints);

        mainPanel.add(topPanel, BorderLayout.NORTH);
        //Завершение построения верхней панели
        //Построение вкладок
        getNuTabbedPane().addTab("Общие сведения", mainPanel);
        getNuTabbedPane().addTab("Платежные реквизиты", getPaymentPanel());
        getNuTabbedPane().addTab("Сведения о регистрации", getRegPanel());
        getNuTabbedPane().addTab("Должностные лица", managamentPanel);

        // Without a controller the officials tab shows only the table, with no toolbar.
        if (getController() != null) { //Кнопки работы с должностными лицами
            managamentPanel.add(createOfficialToolBar(), BorderLayout.NORTH);
        }
        JScrollPane officialsScrollPane = new JScrollPane();
        managamentPanel.add(officialsScrollPane, BorderLayout.CENTER);
        officialTable = new JTableExt();
        // Allowing both row and column selection gives cell-level selection in the officials
        // table.
        officialTable.setColumnSelectionAllowed(true);
        officialTable.setRowSelectionAllowed(true);
        officialsScrollPane.setViewportView(officialTable);
        officialTable.setModel(getOfficialModel());
        // Cells that cannot be edited take the tab's background color, so they blend into the
        // panel.
        officialTable.setNotEditedColor(managamentPanel.getBackground());
        // COLUMN_WIDTHS gives fixed 60 px widths to the last three columns. The -1 entries appear
        // to be left to the table to size. The array length has to match the column count of the
        // official model.
        officialTable.setColumnWidths(COLUMN_WIDTHS);
        
        //вкладка Регионы
        if (regionController != null) {
            getNuTabbedPane().addTab("Регионы", getRegionsPanel());
        }
        
        //вкладка Атрибуты
        if (getController() != null) {
            getNuTabbedPane().addTab("Атрибуты", getNuAttrPanel());
        }
        
        //вкладка Примечания
        getNuTabbedPane().addTab("Примечания", getDescrPanel());
        
        //Панель вкладок занимает всю панель
        add(getNuTabbedPane(), BorderLayout.CENTER);

    }
   
    
}
