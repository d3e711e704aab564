/*
 * Table cell editor offering the given GazComp items in a combo box, in list order, with editing
 * started by a double click.
 */
package weldalin.ecosafe.air.methodics.png.add;

import weldalin.ecosafe.air.methodics.png.item.GazComp;

import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

public class FuelCompNameEditor extends DefaultCellEditor {
	private static final long serialVersionUID = 1L;

	@SuppressWarnings({ "unchecked" })
	public FuelCompNameEditor(List<GazComp> list) {
		super(new JComboBox());
		JComboBox comboBox = (JComboBox) getComponent();
		for (GazComp item : list)
			comboBox.addItem(item);
		setClickCountToStart(2);
	}
}
