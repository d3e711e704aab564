/*
 * Declares no members; OrgInfo keeps a list of these in docTechRpns.
 */
package weldalin.ecosafe.air.xmlreload.obj;

public class DocTechRpn {
}
