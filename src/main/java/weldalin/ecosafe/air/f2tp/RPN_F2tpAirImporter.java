/*
 * Declares an empty public class with no fields or methods in f2tp.
 */
package weldalin.ecosafe.air.f2tp;

public class RPN_F2tpAirImporter {
}
