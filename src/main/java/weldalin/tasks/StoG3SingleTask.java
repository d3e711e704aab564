/*
 * Exposes J3SingleTaskView as a task class without adding or overriding any behaviour.
 */
package weldalin.tasks;

import weldalin.ecosafe.failure.sto.view.J3SingleTaskView;

public class StoG3SingleTask extends J3SingleTaskView{

}
