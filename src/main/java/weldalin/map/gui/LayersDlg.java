/*
 * Dialog owned by the given frame that shows the layers panel as its content, is sized by pack,
 * and is then passed with its owner to Utils.screenCenter.
 */
package weldalin.map.gui;

import and.swing.Utils;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class LayersDlg extends JDialog {
	private static final long serialVersionUID = 1L;

	public LayersDlg(JFrame owner, LayersPanel layerPane) {
		super(owner);
		setContentPane(layerPane);
		pack();
		Utils.screenCenter(this, owner);
	}
}
