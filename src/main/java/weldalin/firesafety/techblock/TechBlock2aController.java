/*
 * Adds no members to TechBlock2Controller; it only gives it a distinct subtype.
 */
package weldalin.firesafety.techblock;

public interface TechBlock2aController extends TechBlock2Controller {
}
