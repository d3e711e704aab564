/*
 * Variant ordered at 2.1, with task name Ond86_273Task and a title and description that name the
 * ministerial order the calculation follows.
 */
package weldalin.map.air.request;

public class Ond86_273TaskController extends Ond86TaskController {
	public Ond86_273TaskController() {
		setOrder(2.1f);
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
		return "Ond86_273Task";
	}
}
