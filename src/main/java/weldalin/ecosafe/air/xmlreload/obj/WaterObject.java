/*
 * Declares no members; OrgInfo keeps a list of these in waterObjects.
 */
package weldalin.ecosafe.air.xmlreload.obj;

public class WaterObject {
}
