/*
 * Air-specific map handler that adds only a serialization version to its parent.
 */
package weldalin.map.air;

public class MapHandler extends weldalin.map.MapHandler {

	private static final long serialVersionUID = 1L;

}
