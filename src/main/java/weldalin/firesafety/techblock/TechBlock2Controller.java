/*
 * Adds no members to TechBlockController; it only gives it a distinct type.
 */
package weldalin.firesafety.techblock;

public interface TechBlock2Controller extends TechBlockController {
}
