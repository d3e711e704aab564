/*
 * Table cell editor whose combo box lists every pollutant returned by DustPollutants, in that
 * order; editing starts only on a double click.
 */
package weldalin.ecosafe.air.methodics.coalmining.view;

import weldalin.common.air.IPollutant;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;

import and.swing.JCellComboBox;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

/**
 * Редактор поля загрязняющего вещества
 */
public class PollutantEditor extends DefaultCellEditor {

	private static final long serialVersionUID = 1L;

	/**
	 * Конструктор
	 */
	public PollutantEditor() {
		super(new JCellComboBox(220));
		@SuppressWarnings("unchecked")
		JComboBox comboBox = (JComboBox)getComponent();
		
		for (IPollutant poll : DustPollutants.getPollutants())
			comboBox.addItem(poll);
		
		// A single click therefore just selects the cell.
		setClickCountToStart(2);
	}
}
