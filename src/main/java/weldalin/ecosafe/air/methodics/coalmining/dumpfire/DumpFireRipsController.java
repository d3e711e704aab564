/*
 * Typed DAO contract for the open-pit method; it adds nothing to DumpFiresController.
 */
package weldalin.ecosafe.air.methodics.coalmining.dumpfire;

public interface DumpFireRipsController extends DumpFiresController {

}
