/*
 * Declares no members; OrgInfo keeps a list of these in wasteLics.
 */
package weldalin.ecosafe.air.xmlreload.obj;

public class WasteLic {
}
