/*
 * Stateful remote bean that reuses GiasTreeTaskControllerBean and only changes the task tree file
 * it loads to rus.obj.
 */
package weldalin.gias.tree.request;

import javax.ejb.Remote;
import javax.ejb.Stateful;

@Remote(RusTreeTaskController.class)
@Stateful
public class RusTreeTaskControllerBean extends GiasTreeTaskControllerBean implements RusTreeTaskController
{
    @Override
    protected String getTaskTreeFile()
    {
        return "rus.obj";
    }
}
