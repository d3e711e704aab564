package weldalin.tasks;

import weldalin.firesafety.reservbanking.view.BankingFireTaskView;

/**
 * Task entry that adds nothing to BankingFireTaskView.
 */
public class BankingFireTask extends BankingFireTaskView
{
}
