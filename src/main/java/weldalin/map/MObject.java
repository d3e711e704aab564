/*
 * The minimal contract for a named map object placed by latitude and longitude.
 */
package weldalin.map;

public interface MObject {
	String getName();
    double getLat();
    double getLon();
}
