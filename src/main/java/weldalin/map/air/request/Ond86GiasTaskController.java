/*
 * Variant of Ond86TaskController that changes only the sort order, to 2.5.
 */
package weldalin.map.air.request;

public class Ond86GiasTaskController extends Ond86TaskController {
	public Ond86GiasTaskController(){
		setOrder(2.5f);
	}	
}
