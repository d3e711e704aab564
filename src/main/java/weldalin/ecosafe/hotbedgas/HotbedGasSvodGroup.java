/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package weldalin.ecosafe.hotbedgas;

public class HotbedGasSvodGroup {
}
