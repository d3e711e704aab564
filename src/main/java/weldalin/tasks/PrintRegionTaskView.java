/*
 * Print view allowed only when the task parameters' NuCode is null or empty.
 */
package weldalin.tasks;

public class PrintRegionTaskView extends PrintTaskView {
    
    @Override
    public boolean isAllowed() {
        if(getTaskParams().getNuCode()!=null && getTaskParams().getNuCode().length()!=0){
            return false;
        }
        return true;
    }
    
}
