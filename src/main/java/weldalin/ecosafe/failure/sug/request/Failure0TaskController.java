/*
 * Reuses all of FailureTaskController's behavior unchanged, adding no members.
 */
package weldalin.ecosafe.failure.sug.request;

public class Failure0TaskController extends FailureTaskController {

}
