/*
 * A table cell editor for choosing a FieldDim from a drop-down. Each constructor fills the
 * editor's combo box from FieldDims, either with the full list or with the entries selected by an
 * index array. Editing starts only on a double click.
 */
package weldalin.ecosafe.air.methodics.png.item.view;

import weldalin.ecosafe.air.methodics.png.item.FieldDim;
import weldalin.ecosafe.air.methodics.png.item.FieldDims;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

public class FieldDimEditor extends DefaultCellEditor
{

	private static final long serialVersionUID = 1L;

    public FieldDimEditor()
    {

        super(new JComboBox());
        JComboBox comboBox = (JComboBox) getComponent();
        for (FieldDim item : FieldDims.getList())
        {
            comboBox.addItem(item);
        }
        setClickCountToStart(2);
    }
    
	public FieldDimEditor( int[] dimIndex )
    {
        super(new JComboBox());
        JComboBox comboBox = (JComboBox) getComponent();
        for (FieldDim item : FieldDims.getList(dimIndex))
        {
            comboBox.addItem(item);
        }
        setClickCountToStart(2);
    }
}
