package weldalin.ecosafe.failure.sto.request;

public class J3SingleTaskController extends J3TaskController {

   /**
   * Get task name of view
   * @return  task name
   */
   @Override
   public String getTaskName() {
       // Overrides only the task name. Service lookup, title, order and license checks come
       // unchanged from J3TaskController.
       return "StoG3SingleTask";
   }

}
