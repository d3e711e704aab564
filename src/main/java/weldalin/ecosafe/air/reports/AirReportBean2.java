/*
 * Task node set to order 4 whose only sub-task is the report folder built by the inherited
 * createReportFolder, with order 0.5. It reports task name FolderTask and a summary-data title.
 */
package weldalin.ecosafe.air.reports;

import weldalin.common.WeldalinException;
import weldalin.common.TaskController;

import java.util.ArrayList;
import java.util.List;

public class AirReportBean2 extends AirReportBean {

		public AirReportBean2() {
			setOrder(4);
		}
		protected List<TaskController> createSubTasks() throws WeldalinException {
			List<TaskController> subTasks = new ArrayList<TaskController>();
			FolderController f1 = createReportFolder();
			f1.setOrder(0.5f);
			subTasks.add(f1);
			return subTasks;
		}
		
		@Override
		public String getTaskName() {
			return "FolderTask";
		}
		@Override
		public String getTitle() {
			return "ПК Сводные данные по выбросам ЗВ, водопотреблению и водоотведению, размещению отходов";
		}
	}
