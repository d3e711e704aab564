/*
 * Builds the input panel for the DumpFireRips calculation, with three per-cut fields (annual rock
 * sent to all dumps of the cut, annual coal output, coal loss percent) placed above the inherited
 * dumps panel. Each key release in a field writes the parsed number straight into the DumpFireRips
 * model and calls calc at once, so results follow the typing. updateFields works the other way,
 * copying model values into the fields before the base class refreshes its own. Components are
 * created lazily on the first getter call and then reused. print recomputes, then passes the base
 * data sets plus a "dump" set to JDBReport.
 */
package weldalin.ecosafe.air.methodics.coalmining.dumpfire.view;

import weldalin.ecosafe.air.methodics.coalmining.dumpfire.DumpFireRips;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;
import weldalin.jdbreport.JDBReport;

import and.dbcomp.dao.DaoException;
import and.swing.NumericFieldListener;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ReportDataSet;

/**
 * Панель, содержащая визуальные компоненты для взаимодействия с пользователем
 * при расчетах отвалов по заданным разрезам.
 *
 */
public class DumpFireRipsPanel
    extends DumpFiresPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Lazily built by getTopPanel; it holds the per-cut input grid and the dumps panel.
     */
    private javax.swing.JPanel topPanel = null;  //  @jve:decl-index=0:visual-constraint="11,22"
    private javax.swing.JPanel jPanel = null;
    /**
     * Rock amount input; key releases write an integer into the model.
     */
    private javax.swing.JTextField amountField = null;
    private javax.swing.JTextField coalAmountField = null;
    /**
     * Coal loss input; unlike the two amount fields, it is read as a double.
     */
    private javax.swing.JTextField lossesCoalField = null;

    /**
     * Lets the base panel build itself against the given task view; DaoException from the base
     * constructor is passed on to the caller.
     */
    public DumpFireRipsPanel(CalcTaskView taskView) throws DaoException {
        super(taskView);
    }
    
    protected DumpFireRipsPanel() {
    }
    
    /**
     * Casts the base class's methodics, so this panel works only when that object is a
     * DumpFireRips; any other type fails with ClassCastException on the first call.
     */
    private DumpFireRips getDumps() {
        return (DumpFireRips)getMethodics();
    }

    protected URL getHelpUrl() {
        return getClass().getResource("dumpfirerips.htm");
    }
    
    /**
     * Возвращает верхнюю панель с полями ввода по разрезу и панелью отвалов
     */
    @Override
    protected JPanel getTopPanel() {
        if(topPanel == null) {
            topPanel = new JPanel();
            topPanel.setLayout(new BorderLayout());
            // The input grid goes NORTH so it keeps its preferred height, and the dumps panel in
            // CENTER takes the remaining space.
            topPanel.add(getJPanel(), java.awt.BorderLayout.NORTH);
            topPanel.add(getDumpsPanel(), java.awt.BorderLayout.CENTER);
        }
        return topPanel;
    }

    private JPanel getJPanel() {
        if (jPanel == null) {
            jPanel = new JPanel();
            jPanel.setLayout(new GridBagLayout());
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.insets = new java.awt.Insets(2,8,4,4);
            JLabel jLabel = new JLabel("Количество породы поступающей на все отвалы разреза, т/год");
            jPanel.add(jLabel, gridBagConstraints);
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.gridx = 1;
            gridBagConstraints.insets = new java.awt.Insets(2,4,4,4);
            jPanel.add(getAmountField(), gridBagConstraints);
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.insets = new java.awt.Insets(2,8,4,4);
            gridBagConstraints.gridx = 2;
            gridBagConstraints.weightx = 0.1;
            // A blank label in column 2 with horizontal weight takes part of the spare width, so
            // the fields and labels stay packed toward the left.
            jLabel = new JLabel("                      ");
            jPanel.add(jLabel, gridBagConstraints);
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.insets = new java.awt.Insets(2,8,4,4);
            jLabel = new JLabel("Добыча угля на разрезе, т/год");
            jPanel.add(jLabel, gridBagConstraints);
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.insets = new java.awt.Insets(2,4,4,4);
            gridBagConstraints.weightx = 0.1;
            jPanel.add(getCoalAmountField(), gridBagConstraints);
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.gridy = 2;
            gridBagConstraints.insets = new java.awt.Insets(2,8,4,4);
            jLabel = new JLabel("Потери угля при добыче,%");
            jPanel.add(jLabel, gridBagConstraints);
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 2;
            gridBagConstraints.insets = new java.awt.Insets(2,4,4,4);
            gridBagConstraints.weightx = 0.1;
            // Vertical weight on the last row gives it any extra height, and the NORTHWEST anchor
            // keeps the field at the top of that row.
            gridBagConstraints.weighty = 0.1;
            jPanel.add(getLossesCoalField(), gridBagConstraints);
        }
        return jPanel;
    }

    /**
     * Возвращает поле ввода количество породы
     * поступающей на все отвалы разреза
     * @return {@link JTextField}
     */
    private JTextField getAmountField() {
        if (amountField == null) {
            amountField = new JTextField();
            amountField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
            amountField.addFocusListener(getTextFocusListener());
            amountField.setToolTipText(" Количество породы поступающей на все отвалы разреза, т/год");
            amountField.addKeyListener(new NumericFieldListener() {
                public void keyReleased(KeyEvent e) {
                    // getInteger is given 0 as its second argument, and the result is stored on
                    // every key release, so the model is updated while the user types.
                    getDumps().setAmount(getInteger(e, 0));
                    // Recomputes after every change, so the results stay in step with the field
                    // contents without a separate apply step.
                    calc();
                }
            });
        }
        return amountField;
    }

    /**
     * Возвращает поле ввода добычи угля на разрезе, т/год
     * @return {@link JTextField}
     */
    private JTextField getCoalAmountField() {
        if (coalAmountField == null) {
            coalAmountField = new JTextField();
            coalAmountField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
            coalAmountField.addFocusListener(getTextFocusListener());
            coalAmountField.setToolTipText("Добыча угля на разрезе, т/год");
            coalAmountField.addKeyListener(new NumericFieldListener() {
                public void keyReleased(KeyEvent e) {
                    getDumps().setCoalAmount(getInteger(e, 0));
                    calc();
                }
            });
        }
        return coalAmountField;
    }

    /**
     * Возвращает поле ввода потерь угля при добыче,%
     * @return {@link JTextField}
     */
    private JTextField getLossesCoalField() {
        if (lossesCoalField == null) {
            lossesCoalField = new JTextField();
            lossesCoalField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
            lossesCoalField.addFocusListener(getTextFocusListener());
            lossesCoalField.setToolTipText("Потери угля при добыче,%");
            lossesCoalField.addKeyListener(new NumericFieldListener() {
                public void keyReleased(KeyEvent e) {
                    // Percent is stored as a double with 0.0 as the second argument, so fractional
                    // losses such as 2.5 are accepted.
                    getDumps().setLossesCoal(getDouble(e, 0.0));
                    calc();
                }
            });
        }
        return lossesCoalField;
    }

    /**
     * Выводит на печать расчет
     */
    protected void print() {
        try {
            // Recomputing first makes the report use the current field values; if no pollutants
            // result, nothing is printed.
            calc();
            if(getMethodics().getPollutants().size() == 0)
                return;
            
            URL url = getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/dumpfire/" + 
                                             "coalm_firerips.jdbr");
            Collection<ReportDataSet> dataSetList = createDataSetList();
            // Adds the per-dump rows under the name "dump" next to the base data sets, so the
            // template can iterate over them.
            dataSetList.add(new IterableDataSet("dump", getDumps().getSecondDAOList()));
            JDBReport.showReport(getTaskView().getTaskShell(), url, dataSetList, vars, true);
        } catch (LoadReportException e) {
            // Only template loading failures are caught here and shown to the user; the report is
            // then not displayed.
            showError(e);
        }
    }

    protected void updateFields() {
        // setText fires no key events, so filling the fields here does not re-enter the key
        // listeners or trigger calc.
        getAmountField().setText(getDumps().getAmount()+"");
        getCoalAmountField().setText(getDumps().getCoalAmount()+"");
        getLossesCoalField().setText(getDumps().getLossesCoal()+"");
        // Own fields are filled before the base class updates its fields.
        super.updateFields();
    }

    @Override
    protected int getFieldsCount() {
        // Reports one field fewer than the base panel, so base code that relies on this count sees
        // one field less.
        return super.getFieldsCount() - 1;
    }

    @Override
    protected String getTemplateName() {
        // Same template resource that print loads by URL.
        return "/weldalin/ecosafe/air/methodics/coalmining/dumpfire/coalm_firerips.jdbr";
    }
 }
