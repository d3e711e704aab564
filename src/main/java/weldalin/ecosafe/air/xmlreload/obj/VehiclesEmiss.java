/*
 * Declares no members; TotalCalc keeps a list of these in vehiclesEmiss.
 */
package weldalin.ecosafe.air.xmlreload.obj;

public class VehiclesEmiss {
}
