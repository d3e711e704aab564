// Stand-in for the and library's Swing component JTableHeaderRendererExt: a raised, centred header cell that shows multi-line (html) titles.
package and.swing;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import java.awt.SystemColor;
import javax.swing.border.BevelBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class JTableHeaderRendererExt extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, false, false, row, column);
		label.setBackground(SystemColor.control);
		label.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setVerticalAlignment(SwingConstants.CENTER);
		if (table != null && table.getTableHeader() != null) {
			label.setFont(table.getTableHeader().getFont());
		}
		return label;
	}
}
