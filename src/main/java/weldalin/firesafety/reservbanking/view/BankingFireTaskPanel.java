/*
 * Panel that hosts the bunded-reservoir fire calculation inside a series. The inherited
 * CalcTaskPanel gets its calculation panels from createCalcPanel, and help and norm-document
 * requests are passed to the task shell.
 */
package weldalin.firesafety.reservbanking.view;

import weldalin.common.TaskView;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.firesafety.reservbanking.BankingFireCalc;
import weldalin.firesafety.view.CalcTaskPanel;

/**
 * Панель представления расчета тушения пожара в резервуарах,
 * входящего в серию расчетов.
 */
public class BankingFireTaskPanel extends CalcTaskPanel 
{
    private static final long serialVersionUID = 1L;

    /**
     * Создает экземпляр.
     * @param taskView представление задачи.
     */
    public BankingFireTaskPanel(TaskView taskView)
    {
        super(taskView);
    }

    /**
     * Показывает справку.
     */
    protected void showHelp()
    {
        getTaskView().getTaskShell().showHelp("failure047k", "");
    }
    
    /**
     * @see weldalin.firesafety.view.CalcTaskPanel#createCalcPanel(weldalin.ecosafe.failure.CalcHead)
     */
    @Override
    protected CalcPanel createCalcPanel(CalcHead calc)
    {
        // Expects a BankingFireCalc, so any other CalcHead fails the cast; the new panel is
        // editable when isEditable() of this panel is true.
        return new BankingFireCalcPanel((BankingFireCalc) calc, isEditable(), getTaskView().getTaskShell());
    }

    /**
     * @see weldalin.firesafety.view.CalcTaskPanel#showNormDoc()
     */
    @Override
    protected void showNormDoc()
    {
        getTaskView().getTaskShell().showHelp("toxic", "");
    }
}
