// Stand-in for the jdbreport library's ColorValue: a colour as a cell value, shown as the cell's fill.
package jdbreport.helper;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import jdbreport.model.CellValue;

public class ColorValue extends CellValue<Color> {
	private static final long serialVersionUID = 1L;

	public ColorValue(Color color) {
		super(color);
	}

	/** From now on a colour put into a cell is kept as a ColorValue. */
	public static void registerValue() {
		register(Color.class, ColorValue.class);
	}

	public String toString() {
		return "";
	}

	public TableCellRenderer getRenderer() {
		return new TableCellRenderer() {
			private final JLabel label = new JLabel();

			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				label.setOpaque(true);
				label.setBackground(value instanceof ColorValue ? ((ColorValue) value).getValue() : table.getBackground());
				return label;
			}
		};
	}
}
