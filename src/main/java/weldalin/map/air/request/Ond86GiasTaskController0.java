/*
 * Sets order 2.5 and reports task name Ond86Task0 instead of Ond86Task.
 */
package weldalin.map.air.request;

public class Ond86GiasTaskController0 extends Ond86TaskController {
	public Ond86GiasTaskController0(){
		setOrder(2.5f);
	}

	@Override
	public String getTaskName() {
		return "Ond86Task0";
	}	
}
