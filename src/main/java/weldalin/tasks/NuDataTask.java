package weldalin.tasks;

/**
 * Nature user data view exposed under the tasks package unchanged.
 */
public class NuDataTask extends weldalin.ecosafe.natureuser.client.view.NuDataTask
{
}
