/*
 * Declares no members; OrgInfo keeps a list of these in waterDocs.
 */
package weldalin.ecosafe.air.xmlreload.obj;

public class WaterDoc {
}
