/*
 * Declares an empty NormPanel class with no fields or methods.
 */
package weldalin.ecosafe.air.permission.view;

public class NormPanel {
}
