/*
 * Runs the same task under another name and inherits all other behaviour.
 */
package weldalin.firesafety.reservbanking.request;

public class BankingFireTaskController extends BankingFireSingleTaskController {

    @Override
    public String getTaskName() {
        return "BankingFireTask";
    }
}
