/*
 * Declares an empty public class with no fields or methods.
 */
package weldalin.ecosafe.air.methodics.png.view;

public class CarbonEFCalc {

}
