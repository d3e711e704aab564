/*
 * Empty interface with no members; it only names a type.
 */
package weldalin.ecosafe.air.inventory;

public interface NormMap
{	
}
