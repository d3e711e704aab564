/*
 * Same as its parent, but ordered at 2.0 and named Ond86Task0.
 */
package weldalin.map.air.request;

public class Ond86TaskController0 extends Ond86TaskController {

	public Ond86TaskController0() {
		setOrder(2.0f);
	}

	public String getTaskName() {
		return "Ond86Task0";
	}

}
