/*
 * Base class for the section panes. It holds the owning HGPanel, the HotbedGas and the controller
 * given by HGPanel, and sets a BorderLayout so subclasses can add their content at CENTER.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.ecosafe.hotbedgas.HotbedGas;
import weldalin.ecosafe.hotbedgas.HotbedGasController;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public abstract class HGPartPane extends JPanel {
	private static final long serialVersionUID = 1L;
	private HGPanel owner;
	private HotbedGas hotbedGas;
	private HotbedGasController controller;

	public HGPartPane(HGPanel owner, HotbedGas hotbedGas, HotbedGasController controller) {
		this.owner = owner;
		// Null owner is allowed; the font is copied only when there is one.
		if (owner != null) {
			setFont(owner.getFont());
		}
		this.hotbedGas = hotbedGas;
		this.controller = controller;
		this.setLayout(new BorderLayout());
	}

	protected HGPanel getOwner() {
		return owner;
	}

	protected HotbedGasController getController() {
		return controller;
	}

	protected HotbedGas getHotbedGas() {
		return hotbedGas;
	}

}
