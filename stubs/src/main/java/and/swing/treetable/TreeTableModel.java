// Stand-in for the and library's Swing component TreeTableModel: a tree model whose nodes have values in columns, for a JTreeTable.
package and.swing.treetable;

import javax.swing.tree.TreeModel;

/**
 * The column whose class is {@code TreeTableModel.class} shows the tree itself.
 */
public interface TreeTableModel extends TreeModel {

	int getColumnCount();

	String getColumnName(int column);

	Class<?> getColumnClass(int column);

	Object getValueAt(Object node, int column);

	boolean isCellEditable(Object node, int column);

	void setValueAt(Object aValue, Object node, int column);
}
