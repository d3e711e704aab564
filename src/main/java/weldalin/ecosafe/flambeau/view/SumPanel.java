/*
 * Shows three component sums and their total as formatted numbers in one row of labels and fields.
 * Each component setter stores its value, shows it, and redisplays the total from the three stored
 * values. setSumAll only redisplays a number, so a total set directly is replaced by the next
 * component setter call.
 */
package weldalin.ecosafe.flambeau.view;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Панель выводит суммы
 */
public class SumPanel extends JPanel {
    
    /**
     * Last values given to the component setters, kept so that each setter can rebuild the total
     * from all three.
     */
    double sumPdv = 0;
    double sumVsv = 0;
    double sumSver = 0;
    
    /**
     * Created on first access through the getters below; the constructor calls each getter, so all
     * four exist once construction finishes.
     */
    private AbstractFlambeauPanel.NumField sumPdvField;
    private AbstractFlambeauPanel.NumField sumVsvField;
    private AbstractFlambeauPanel.NumField sumSverField;
    private AbstractFlambeauPanel.NumField sumAllField;
    
    
    public SumPanel(String title) {
        // layout
        setPreferredSize(new Dimension(7 * 4, 7 * 4));
        // Nine column widths match the nine components added below, which fill one row left to
        // right.
        GridBagLayout gLayout = new GridBagLayout();
        setLayout(gLayout);
        // constraints
        GridBagConstraints c = new GridBagConstraints();
        //-----------------------------------------------
        
        gLayout.columnWidths = new int[]{
            200, 50, 80, 50, 80, 50, 80, 50, 80
        };
        // RELATIVE puts each added component in the next column of the same row.
        c.gridx = GridBagConstraints.RELATIVE;
        // расширяем на все пространство панели
        c.weightx = 1;
        c.fill = GridBagConstraints.BOTH;
        add(new JLabel(title + " в пределах:"), c);
        // Only the title label takes spare width; the labels and fields after it keep their column
        // widths.
        c.weightx = 0;
        // все остальное строго по размерам последовательно
        add(new JLabel("  ПДВ"), c);
        add(getSumPdvField(), c);
        add(new JLabel("  ВСВ"), c);
        add( getSumVsvField(), c);
        add(new JLabel("  сверх лимита"), c);
        add( getSumSverField(), c);
        add(new JLabel("  Всего"), c);
        add( getSumAllField(), c);
    }

//------------------------------------------------------------------------------

    private AbstractFlambeauPanel.NumField getSumPdvField() {
        if (sumPdvField == null) {
            sumPdvField = new AbstractFlambeauPanel.NumField();
        }
        return sumPdvField;
    }

    private AbstractFlambeauPanel.NumField getSumVsvField() {
        if (sumVsvField == null) {
            sumVsvField = new AbstractFlambeauPanel.NumField();
        }
        return sumVsvField;
    }

    private AbstractFlambeauPanel.NumField getSumSverField() {
        if (sumSverField == null) {
            sumSverField = new AbstractFlambeauPanel.NumField();
        }
        return sumSverField;
    }

    private AbstractFlambeauPanel.NumField getSumAllField() {
        if (sumAllField == null) {
            sumAllField = new AbstractFlambeauPanel.NumField();
        }
        return sumAllField;
    }
    
    /**
     * "%12.2f" pads to 12 characters with two decimals, using the default locale's separator.
     * Example: with sumVsv 20.5 and sumSver 0, setSumPdv(100) shows "100.00" padded to 12
     * characters and a total of 120.50.
     */
    public void setSumPdv(double sumPdv) {
        String text = String.format("%12.2f", sumPdv);
        this.sumPdv = sumPdv;
        getSumPdvField().setText(text);
        setSumAll(sumPdv + sumVsv + sumSver);
    }

    public void setSumVsv(double sumVsv) {
        String text = String.format("%12.2f", sumVsv);
        this.sumVsv = sumVsv;
        getSumVsvField().setText(text);
        setSumAll(sumPdv + sumVsv + sumSver);
    }
    
    public void setSumSver(double sumSver) {
        String text = String.format("%12.2f", sumSver);
        this.sumSver = sumSver;
        getSumSverField().setText(text);
        setSumAll(sumPdv + sumVsv + sumSver);
    }
    
    /**
     * Only displays the number. None of the stored sums change, so the next component setter call
     * replaces this total.
     */
    public void setSumAll(double sumAll) {
        String text = String.format("%12.2f", sumAll);
        getSumAllField().setText(text);
    }
    
}
