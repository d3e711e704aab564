/*
 * Declares no members; TotalCalc keeps a list of these in statobjEmiss.
 */
package weldalin.ecosafe.air.xmlreload.obj;

public class StatobjEmiss {
}
