/*
 * Table cell editor that edits through a combo box holding every AggregationState from
 * getAggregationStateList(), in that order.
 */
package weldalin.ecosafe.air.methodics.png.add;

import weldalin.ecosafe.air.methodics.png.AggregationState;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

public class AggregationStateEditor extends DefaultCellEditor {
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unchecked")
	public AggregationStateEditor() {
		super(new JComboBox());
		JComboBox comboBox = (JComboBox) getComponent();
		for (AggregationState st : AggregationState.getAggregationStateList())
			comboBox.addItem(st);
		// A single click only selects the cell; editing needs a double click.
		setClickCountToStart(2);
	}
}
