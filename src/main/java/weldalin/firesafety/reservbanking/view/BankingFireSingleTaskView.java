/*
 * Task view that opens a single bunded-reservoir fire calculation window. It loads the stored calc
 * through the inherited findCalc, wraps it in a BankingFireCalcPanel, and supplies the icon, help
 * topics and kind code that the base view asks for.
 */
package weldalin.firesafety.reservbanking.view;

import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.ecosafe.failure.view.SingleCalcTaskView;
import weldalin.firesafety.FireResources;
import weldalin.firesafety.reservbanking.BankingFireCalc;

import and.dbcomp.dao.DaoException;

import javax.swing.Icon;

/**
 * Представление задачи расчета тушения пожара в резервуарах,
 * имеющей одно окно расчета.
 */
public class BankingFireSingleTaskView extends SingleCalcTaskView
{

    /**
     * @see weldalin.ecosafe.failure.view.SingleCalcTaskView#createIcon()
     */
    protected Icon createIcon()
    {
        return FireResources.getInstance().getIcon("fire.png");
    }

    /**
     * @see weldalin.ecosafe.failure.view.SingleCalcTaskView#createCalcPanel()
     */
    protected CalcPanel createCalcPanel() throws DaoException
    {
        // The cast throws ClassCastException if findCalc returns another calc type, and the panel
        // is editable exactly when this view is not read-only.
        BankingFireCalc calc = (BankingFireCalc) findCalc();
        return new BankingFireCalcPanel(calc, !readOnly, getTaskShell());
    }

    /**
     * Показывает справку.
     */
    public void showHelp()
    {
        getTaskShell().showHelp("firereserv", "");
    }

    /**
     * Показывает нормативный документ.
     */
    public void showNormDoc()
    {
        getTaskShell().showHelp("toxic", "met_cp2-7.htm");
    }

    /**
     * @return вид расчета.
     * @see weldalin.ecosafe.failure.view.SingleCalcTaskView#getKind()
     */
    protected int getKind()
    {
        return 1095;
    }
}
