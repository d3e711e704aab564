/*
 * Typed DAO contract for the mine-dump method; it adds nothing to DumpFiresController.
 */
package weldalin.ecosafe.air.methodics.coalmining.dumpfire;

public interface DumpFirePitsController extends DumpFiresController {

}
