/*
 * Wraps one EmissionSource as a Transferable with a single custom flavor: drag-and-drop code lists
 * the flavors, checks that the flavor is supported, and then getTransferData hands back the same
 * item given to the constructor.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.ecosafe.air.inventory.EmissionSource;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Перетаскиваемый источник выброса (перенос источника к другому природопользователю в пределах
 * программы).
 */
public class SourceTransferable implements Transferable {

	/**
	 * The flavor is built from the EmissionSource class, so only receivers that ask for this exact
	 * flavor accept the drop.
	 */
	public static final DataFlavor ITEM_FLAVOR = new DataFlavor(EmissionSource.class, "Источник выброса");

	private static final DataFlavor[] FLAVORS = { ITEM_FLAVOR };

	private final EmissionSource item;

	public SourceTransferable(EmissionSource item) {
		this.item = item;
	}

	public DataFlavor[] getTransferDataFlavors() {
		// Returns a copy so that callers cannot change the shared static array.
		return FLAVORS.clone();
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return ITEM_FLAVOR.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		// Any other flavor, including null, fails the equals check and is rejected.
		if (!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		return item;
	}
}
