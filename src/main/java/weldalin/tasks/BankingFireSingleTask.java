package weldalin.tasks;

import weldalin.firesafety.reservbanking.view.BankingFireSingleTaskView;

/**
 * Task entry that adds nothing to BankingFireSingleTaskView.
 */
public class BankingFireSingleTask extends BankingFireSingleTaskView
{
}
