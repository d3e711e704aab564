/*
 * Exposes J3TaskView as its own task class, inheriting all behaviour unchanged.
 */
package weldalin.tasks;

import weldalin.ecosafe.failure.sto.view.J3TaskView;

public class StoG3Task extends J3TaskView{
	

}
