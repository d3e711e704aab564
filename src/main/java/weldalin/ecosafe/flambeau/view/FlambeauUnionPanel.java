package weldalin.ecosafe.flambeau.view;

import weldalin.common.TaskView;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.payment.NormPollKey;
import weldalin.ecosafe.air.payment.PaymentNormPollutant;
import weldalin.ecosafe.flambeau.FlambeauController;
import weldalin.ecosafe.flambeau.NuSumData;

import and.dbcomp.dao.DaoException;
import and.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Консолидированные расчеты по факельным сжиганиям
 * 
 */
public class FlambeauUnionPanel extends AbstractFlambeauPanel {

    private static final long serialVersionUID = 1L;
    private JPanel bottomPanel;
    private NumField yieldField;
    private NumField burnField;
    private JLabel zformulLabel;
    private NumField chargesField;
    private JLabel ppzLabel;
    private NumField paymentField;
    private JMenuBar menuBar;
    private JToolBar toolBar;
    private Action recalcAction;
    private JMenu printMenu;
    private JMenu serviceMenu;
    /**
     * Burned-to-extracted percentage from the most recent loadData, rounded to two decimals. It is
     * 0 until loadData runs, or when measured yield is not positive.
     */
    private double zIndex;
    /**
     * Charges-to-payment ratio from the most recent loadData, rounded to two decimals. It is 0
     * until loadData runs, or when total payment is not positive.
     */
    private double iIndex;

    public FlambeauUnionPanel(final TaskView taskView) throws DaoException {
        super(taskView);
    }

    protected FlambeauController getController() {
        return (FlambeauController) getTaskView().getController();
    }
    
    /**
     * The top panel holds the toolbar, the info panel and the data panel. The bottom panel holds
     * only the status panel, and the center region is left empty.
     */
    protected void initialize() {
        setSize(800, 600);
        setLayout(new BorderLayout());
        add(getTopPanel(), BorderLayout.NORTH);
        add(getBottomPanel() , BorderLayout.SOUTH);
    }

    @Override
    protected JPanel getTopPanel() {
        if (topPanel == null) {
            topPanel = new JPanel(new BorderLayout());
            topPanel.add(getToolBar(), BorderLayout.NORTH);
            topPanel.add(getInfoPanel(), BorderLayout.CENTER);
            topPanel.add(createDataPanel(), BorderLayout.SOUTH);
        }
        return topPanel;
    }
    
    protected JPanel getBottomPanel() {
        if (bottomPanel == null) {
            bottomPanel = new JPanel(new BorderLayout());
            bottomPanel.add(createStatusPanel(), BorderLayout.SOUTH);
        }
        return bottomPanel;
    }

    protected int getTableColumnCount() {
        return 5;
    }
    
    @Override
    public JMenuBar getJMenuBar() {
        if (menuBar == null) {
            menuBar = new JMenuBar();
            menuBar.add(getServiceMenu());
            menuBar.add(getPrintMenu());
            menuBar.add(getHelpMenu());
        }
        return menuBar;
    }

    private JMenu getServiceMenu() {
        if (serviceMenu == null) {
            serviceMenu = new JMenu("Сервис");
            // isEditable is checked only when the menu is first built, because the menu is cached
            // afterwards.
            if (isEditable()) {
                serviceMenu.add(getRecalcAction());
            }
        }
        return serviceMenu;
    }

    protected JMenu getPrintMenu() {
        if (printMenu == null) {
            printMenu = new JMenu("Печать");
        }
        return printMenu;
    }

    protected JToolBar getToolBar() {
        if (toolBar == null) {
            toolBar = new ToolBar();
            ((ToolBar) toolBar).setTextVisible(true);
            toolBar.setFloatable(false);
            // A missing controller or a read-only panel leaves the toolbar empty. The same Action
            // instance goes into the service menu, so its enabled state applies to both.
            if (getController() != null && isEditable()) {
                toolBar.add(getRecalcAction());
            }
        }
        return toolBar;
    }

    private Action getRecalcAction() {
        if (recalcAction == null) {
            // The command string must match the one tested in actionPerformed, which routes it to
            // calcUnion.
            recalcAction = new FlambeauBaseAction("calc_union", FlambeauUnionPanel.this);
        }
        return recalcAction;
    }

    protected void loadData() throws DaoException {
        try {
            // The list is fetched again on every load and kept in the inherited field.
            sumDataList = getSumDataList();
            
            double allYield = 0D;
            double allBurn = 0D;
            double allCharges = 0D;
            double allPayment = 0D;

            //объем добытого ПНГ
            double allYieldA = 0D;
            //объем сжигаемого ПНГ
            double allBurnA = 0D;
            
            // Every entry adds to the four displayed totals. Only entries with isMeasure true add
            // to the A-sums, and those feed Z alone.
            for (NuSumData data : sumDataList) {
                if (data.isMeasure()) {
                    allYieldA += data.getYieldA();
                    allBurnA += data.getBurnA();
                }
                allYield += data.getYield();
                allBurn += data.getBurn();
                allCharges += data.getCharges();
                allPayment += data.getPayment();
            }
            // исходные данные по итоговым показателям
            getYieldField().setText(allYield);
            getBurnField().setText(allBurn);
            getChargesField().setText(allCharges);
            getPaymentField().setText(allPayment);
            
            // Интегральный показатель сжигания (Z)
            zIndex = 0D;
            // The guard prevents division by zero. Example: burnA 150 and yieldA 1000 give 150 /
            // 1000 * 100 = 15.0.
            if (allYieldA > 0D) {
                zIndex = Utilities.round(allBurnA / allYieldA * 100D, 2);
            }
            // The formula shows the raw, unrounded sums in Java's default double format, for
            // example "150.0 / 1000.0 * 100%  = 15.0%".
            String formul = "Z = S / V * 100% = " + allBurnA + " / " 
                + allYieldA + " * 100%  = " + zIndex + "%";
            getZformulLabel().setText(formul);
            
            // Показатель покрытия затрат (I)
            iIndex = 0D;
            if (allPayment > 0D) {
                iIndex = Utilities.round(allCharges / allPayment, 2);
            }
            String ppz = "I = C / P = " + allCharges + "/" + allPayment + " = " + iIndex;
            getPpzLabel().setText(ppz);
            
        } catch (Exception e) {
            // Every exception, including a DaoException from fetching the list, is shown to the
            // user here instead of being thrown to the caller.
            showError(e);
        }
    }

    protected JPanel createCalcKfPanel() {
        // панель с расчетом
        int[] columnWidths = {250, 80, 180, 80};
        JPanel calcKfPanel = new JPanel(new GridBagLayout());

        // панель с затратами
        GridBagLayout layout = new GridBagLayout();
        layout.columnWidths = columnWidths;
        JPanel costPanel = new JPanel(layout);
        costPanel.setBorder(BorderFactory.createEtchedBorder());
        GridBagConstraints constr = new GridBagConstraints();

        // Расчет затрат
        constr.insets = new Insets(2, 4, 2, 4);
        constr.anchor = GridBagConstraints.WEST;
        constr.gridy = 0;
        costPanel.add(new JLabel("Затраты на реализацию проектов"), constr);
        
        constr.anchor = GridBagConstraints.NORTHWEST;
        constr.fill = GridBagConstraints.HORIZONTAL;
        constr.gridx = 1;
        costPanel.add(getChargesField(), constr);

        // New constraints are created for each label so that fill and gridx from the previous
        // field cell do not carry over.
        constr = new GridBagConstraints();
        constr.insets = new Insets(2, 4, 2, 4);
        constr.anchor = GridBagConstraints.WEST;
        constr.gridy = 0;
        constr.gridx = 2;
        costPanel.add(new JLabel("Сумма платы за этот период"), constr);
        
        constr.anchor = GridBagConstraints.NORTHWEST;
        constr.fill = GridBagConstraints.HORIZONTAL;
        constr.gridx = 3;
        costPanel.add(getPaymentField(), constr);

        constr = new GridBagConstraints();
        constr.insets = new Insets(2, 4, 2, 4);
        constr.anchor = GridBagConstraints.NORTHWEST;
        constr.gridy = 1;
        costPanel.add(new JLabel("Показатель покрытия затрат"), constr);
        
        constr.fill = GridBagConstraints.HORIZONTAL;
        constr.gridx = 1;
        // The formula label spans columns 1 to 3 so a long formula string can use the width of
        // both field columns.
        constr.gridwidth = 3;
        costPanel.add(getPpzLabel(), constr);
        
        // This empty, weighted filler row takes up any extra space, which keeps the cells above
        // pinned to the top-left.
        constr = new GridBagConstraints();
        constr.anchor = GridBagConstraints.NORTHWEST;
        constr.gridy = 2;
        constr.weightx = 0.1;
        constr.weighty = 0.1;
        constr.gridwidth = 5;
        costPanel.add(new JLabel(), constr);

        // Расчет АВ
        layout = new GridBagLayout();
        layout.columnWidths = columnWidths;
        JPanel yieldPanel = new JPanel(layout);
        yieldPanel.setBorder(BorderFactory.createEtchedBorder());
        constr = new GridBagConstraints();
        constr.insets = new Insets(2, 4, 2, 4);
        constr.anchor = GridBagConstraints.WEST;
        constr.gridy = 0;
        yieldPanel.add(new JLabel("Общий объем добытого ПНГ"), constr);
        
        constr.anchor = GridBagConstraints.NORTHWEST;
        constr.fill = GridBagConstraints.HORIZONTAL;
        constr.gridx = 1;
        yieldPanel.add(getYieldField(), constr);

        constr = new GridBagConstraints();
        constr.insets = new Insets(2, 4, 2, 4);
        constr.anchor = GridBagConstraints.WEST;
        constr.gridy = 0;
        constr.gridx = 2;
        yieldPanel.add(new JLabel("Общий объем сожженного ПНГ"), constr);
        
        constr.anchor = GridBagConstraints.NORTHWEST;
        constr.fill = GridBagConstraints.HORIZONTAL;
        constr.gridx = 3;
        yieldPanel.add(getBurnField(), constr);

        constr = new GridBagConstraints();
        constr.insets = new Insets(2, 4, 2, 4);
        constr.anchor = GridBagConstraints.NORTHWEST;
        constr.gridy = 1;
        yieldPanel.add(new JLabel("Интегральный показатель сжигания ПНГ"), constr);
        
        constr.fill = GridBagConstraints.HORIZONTAL;
        constr.gridx = 1;
        constr.gridwidth = 3;
        yieldPanel.add(getZformulLabel(), constr);
        
        constr = new GridBagConstraints();
        constr.anchor = GridBagConstraints.NORTHWEST;
        constr.gridy = 3;
        constr.weightx = 0.1;
        constr.weighty = 0.1;
        constr.gridwidth = 5;
        yieldPanel.add(new JLabel(), constr);

        constr = new GridBagConstraints();
        constr.anchor = GridBagConstraints.NORTHWEST;
        constr.fill = GridBagConstraints.HORIZONTAL;
        calcKfPanel.add(costPanel, constr);

        // Only the lower panel gets weights, so any spare space in calcKfPanel goes below the
        // volume panel.
        constr.gridy = 1;
        constr.weightx = 0.1;
        constr.weighty = 0.1;
        calcKfPanel.add(yieldPanel, constr);

        return calcKfPanel;
    }

    private NumField getYieldField() {
        if (yieldField == null) {
            yieldField = new NumField();
            yieldField.setToolTipText("Объем ПНГ, добытого по всем дочерним юридическим лицам на всех " +
            		"участках недр, тыс.м3");
            // All four fields share the inherited focus listener.
            yieldField.addFocusListener(getFocusListener());
        }
        return yieldField;
    }

    private NumField getBurnField() {
        if (burnField == null) {
            burnField = new NumField();
            burnField.setToolTipText("Объем ПНГ, сожженного по всем дочерним юридическим лицам на всех " +
            		"участках недр, тыс.м3");
            burnField.addFocusListener(getFocusListener());
        }
        return burnField;
    }

    private NumField getChargesField() {
        if (chargesField == null) {
            chargesField = new NumField();
            chargesField.setToolTipText(
            		"Общие затраты на реализацию проектов по полезному использованию ПНГ, руб.");
            chargesField.addFocusListener(getFocusListener());
        }
        return chargesField;
    }

    private NumField getPaymentField() {
        if (paymentField == null) {
            paymentField = new NumField();
            paymentField.setToolTipText(
                    "Сумма размера платы, рассчитанной за период, в течение которого понесены данные " +
                    "затраты, руб.");
            paymentField.addFocusListener(getFocusListener());
        }
        return paymentField;
    }

    private JLabel getZformulLabel() {
        if (zformulLabel == null) {
            zformulLabel = new JLabel();
            zformulLabel.setFont(zformulLabel.getFont().deriveFont(Font.BOLD));
        }
        return zformulLabel;
    }

    private JLabel getPpzLabel() {
        if (ppzLabel == null) {
            ppzLabel = new JLabel();
            ppzLabel.setFont(ppzLabel.getFont().deriveFont(Font.BOLD));
        }
        return ppzLabel;
    }

    /**
     * Asks for confirmation first, and a No leaves all data untouched. The normatives for the year
     * are loaded once and reused for every entry. The list is fetched again and not read from the
     * cached field. Each entry is calculated with the stored zIndex and iIndex. A DaoException
     * stops the loop at the failing entry and is shown.
     */
    private void calcUnion() {
        int res = JOptionPane.showConfirmDialog(this,
                "Рассчитать плату за сжигание ПНГ по всем входящим юридическим лицам?", 
                "Расчет платы",
                JOptionPane.YES_NO_OPTION);
        if (res == JOptionPane.YES_OPTION) {
            try {
                Map<NormPollKey, PaymentNormPollutant> pollNorms = 
                    getController().getNormativMap(params.getYear());
                for (NuSumData data : getSumDataList()) {
                    getController().calcUnion(params.getYear(), params.getPeriod(), data.getCode(),
                            zIndex, iIndex, pollNorms);
                }
            } catch (DaoException ex) {
                showError(ex);
            }
        }
    }

    /**
     * Any command other than "calc_union" goes to the superclass handler.
     */
    public void actionPerformed(ActionEvent e) {
        if ("calc_union".equals(e.getActionCommand())) {
            calcUnion();
        } else {
            super.actionPerformed(e);
        }
    }
}
