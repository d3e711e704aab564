/*
 * Declares no members; OrgInfo keeps a list of these in EmissDepObjects.
 */
package weldalin.ecosafe.air.xmlreload.obj;

public class EmissDepObject {
}
