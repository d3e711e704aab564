/*
 * Declares no members; OrgInfo keeps a list of these in wasteObjects.
 */
package weldalin.ecosafe.air.xmlreload.obj;

public class WasteObject {
}
