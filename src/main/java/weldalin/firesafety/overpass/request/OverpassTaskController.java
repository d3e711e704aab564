package weldalin.firesafety.overpass.request;

/**
 * Конфигурации рабочей задачи для хранения в базе данных
 *
 */
public class OverpassTaskController extends OverpassSingleTaskController {

	@Override
	public String getTaskName() {
		// Only the task name differs; title, service lookup and licence check are inherited.
		return "OverpassTask";
	}

}
