/*
 * Has the same title and description as Ond86_273TaskController, but is ordered at 2.0 and named
 * Ond86_273Task0.
 */
package weldalin.map.air.request;

public class Ond86_273TaskController0 extends Ond86TaskController {
	public Ond86_273TaskController0() {
		setOrder(2.0f);
	}

	@Override
	public String getDescr() {
		return "Расчет рассеивания по ОНД-86, Приказ МПР от 06.06.2017 N 273";
	}

	@Override
	public String getTitle() {
		return "Расчет рассеивания по ОНД-86, Приказ МПР от 06.06.2017 N 273";
	}

	@Override
	public String getTaskName() {
		return "Ond86_273Task0";
	}
}
