/*
 * Marker interface for map panels that adds no members beyond DirtyListener.
 */
package weldalin.map.air.view;

import weldalin.common.DirtyListener;

public interface IMapPanel extends DirtyListener {

}
