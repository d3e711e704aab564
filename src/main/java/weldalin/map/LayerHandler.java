/*
 * Subclasses OpenMap's LayerHandler to give the package its own type; each constructor passes its
 * arguments straight to the matching superclass constructor.
 */
package weldalin.map;

import com.bbn.openmap.Layer;

import java.util.Properties;

public class LayerHandler extends com.bbn.openmap.LayerHandler {

	private static final long serialVersionUID = 1L;

	public LayerHandler() {
	}
	public LayerHandler(Properties props) {
		super(props);
	}
	public LayerHandler(String prefix, Properties props) {
		super(prefix, props);
	}
	public LayerHandler(Layer[] layers) {
		super(layers);
	}
}
