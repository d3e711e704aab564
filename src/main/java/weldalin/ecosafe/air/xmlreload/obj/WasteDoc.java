/*
 * Declares no members; OrgInfo keeps a list of these in wasteDocs.
 */
package weldalin.ecosafe.air.xmlreload.obj;

public class WasteDoc 
{
}
