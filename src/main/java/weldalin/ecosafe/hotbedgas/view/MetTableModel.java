/*
 * Declares an empty class with no fields or methods.
 */
package weldalin.ecosafe.hotbedgas.view;

public class MetTableModel {

}
