/*
 * Declares an empty class with no fields or methods.
 */
package weldalin.common.view;

public class ChangeLog {

}
