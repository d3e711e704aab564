/*
 * Declares an empty public class with no fields or methods.
 */
package weldalin.ecosafe.hotbedgas.view;

public class HotbedGasCalcManyPane {

}
