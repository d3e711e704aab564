/*
 * A base Swing pane for classifier editing: a toolbar on top and a sortable table that subclasses
 * create. Add and delete actions appear only if the subclass is editable when the toolbar is first
 * built. Selecting rows enables or disables delete. Toolbar commands are sent back to this pane,
 * which passes them to the subclass's addItem or deleteItem.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.common.EcosafeBaseAction;
import weldalin.common.view.ClassifierPane;

import and.swing.JSortedTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class AbstractClassifierPane extends ClassifierPane implements ActionListener
{

	private static final long serialVersionUID = 1L;

	private JToolBar toolBar;
	/**
	 * Stays null when the pane is not editable. updateActions uses that null to do nothing.
	 */
	private Action delAction;

	private JSortedTable jTable;

	protected void initialize()
	{
		this.setSize(800, 500);
		this.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		this.setLayout(new BorderLayout());
		// Only the toolbar is placed here. Subclasses add the table from getJTable themselves.
		this.add(getToolBar(), BorderLayout.NORTH);
	}
	
	 protected abstract boolean isEditable();

	protected abstract JSortedTable createTable();

	private JToolBar getToolBar()
	{
		if (toolBar == null)
		{
			toolBar = new JToolBar();
			toolBar.setFloatable(false);
			// isEditable is read only once, when the toolbar is first built. Later changes do not
			// add or remove the buttons.
			if(this.isEditable())
			{
			// The pane is the listener for both actions. Their keys are the same strings that
			// actionPerformed compares.
			toolBar.add(new EcosafeBaseAction("add_item", this));
			delAction = new EcosafeBaseAction("del_item", this); toolBar.add(delAction);		
			}
		}
		return toolBar;
	}

	protected void updateActions()
	{
		if (delAction != null)
		{
			int row = jTable.getSelectedRow();
			// Delete is enabled only for a real row. A selection of -1, meaning nothing is
			// selected, disables it.
			delAction.setEnabled(row >= 0 && row < jTable.getRowCount());
		}
	}

	protected void updateTable(int row)
	{
		getJTable().revalidate();
		getJTable().repaint();
		getJTable().requestFocus();
		// Clamps a row that has fallen past the end. Example: after deleting the last of 5 rows,
		// index 5 becomes 4.
		if (row >= getJTable().getRowCount())
			row = getJTable().getRowCount() - 1;
		getJTable().changeSelection(row, 0, false, false);
	}


	protected JSortedTable getJTable()
	{
		if (jTable == null)
		{
			// createTable is called once. The selection listener is attached to that single
			// instance.
			jTable = createTable();
			jTable.setRowSelectionAllowed(true);
			// With both row and column selection allowed, the table selects single cells.
			jTable.setColumnSelectionAllowed(true);
			jTable.getTableHeader().setPreferredSize(new Dimension(0, 20));
			jTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
				{
					updateActions();
				}
			});

		}
		return jTable;
	}

	
	
	protected abstract void addItem();
	protected abstract void deleteItem();

	public void actionPerformed(ActionEvent e)
	{
		if ("add_item".equals(e.getActionCommand()))
			addItem();
		else if ("del_item".equals(e.getActionCommand()))
			deleteItem();
	}

}
