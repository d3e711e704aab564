/*
 * Table cell editor whose combo box offers only minerals with solidity 2.0 or higher, in
 * getMineralList order, opened by a double click.
 */
package weldalin.ecosafe.air.methodics.coalmining.view;

import weldalin.ecosafe.air.methodics.coalmining.Minerals;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

/**
 * Редактор класса крепости пород
 */
public class SolidityEditor extends DefaultCellEditor {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Конструктор
	 */
	public SolidityEditor() {
		super(new JComboBox());
		@SuppressWarnings("unchecked")
		JComboBox comboBox = (JComboBox)getComponent();
		for (Minerals item : Minerals.getMineralList()) {
			// Minerals below 2.0 are never offered.
			if (item.getSolidity() >= 2.0)
				comboBox.addItem(item);
		}
		setClickCountToStart(2);
	}
}
