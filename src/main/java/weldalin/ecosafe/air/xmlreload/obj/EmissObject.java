/*
 * Declares no members; OrgInfo keeps a list of these in EmissObjects.
 */
package weldalin.ecosafe.air.xmlreload.obj;

public class EmissObject {
}
