/*
 * Presents a list of elements in a sortable table with select, find and close toolbar actions, so
 * the user can pick one element. Subclasses supply the columns through getColumnCount, getValueAt
 * and getColumnName, and an anonymous sorted model forwards to them while reading rows from the
 * shared list field. Components are built lazily by their getters, first triggered by the
 * constructor's call to initialize. Select and close both hide the enclosing window, and the
 * caller then reads isOk and getSelectedObject to learn whether an element was chosen and which
 * one.
 */
package weldalin.common.view;

import weldalin.common.EcosafeBaseAction;

import and.finder.views.FindPanel;
import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;
import and.swing.JTableExt;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

public abstract class SimpleClassifierPane<E> extends ClassifierPane
{
	private static final long serialVersionUID = 1L;
	private String title;

	private JToolBar toolBar;

	private JPanel centerPanel;

	private JTableExt table;

	private FindPanel findPanel;

	private EcosafeBaseAction findAction;

	/**
	 * True only after select; setSelectedObject and the close action reset it to false, so it
	 * holds its value after the window is hidden.
	 */
	private boolean ok;

	private Action selectAction;

	private Action closeAction;

	private TableModel tableModel;

	/**
	 * Backing rows shared with the table model; table row indexes are used directly as indexes
	 * into this list.
	 */
	protected List<E> list;

	public SimpleClassifierPane(List<E> list, E selected)
	{
		this(list, null, selected);
	}

	/**
	 * The list must be assigned before initialize runs, because building the table model and
	 * selecting the initial row both read it.
	 */
	public SimpleClassifierPane(List<E> list, String title, E selected)
	{
		this.title = title;
		this.list = list;
		initialize();
		setSelectedObject(selected);
	}

	protected void initialize()
	{
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		add(getToolBar(), BorderLayout.NORTH);
		add(getCenterPanel(), BorderLayout.CENTER);
	}

	public void setSelectedObject(E selected)
	{
		// установка выбранной
		if (selected != null)
		{
			// The row is the element's position in the list, e.g. an element at position 3 selects
			// table row 3.
			int rowIndex = list.indexOf(selected);
			getTable().changeSelection(rowIndex, 0, false, false);
		}
		// Clears any earlier confirmation so that a new selection starts unconfirmed.
		ok = false;
	}

	private JPanel getCenterPanel()
	{
		if (centerPanel == null)
		{
			centerPanel = new JPanel(new BorderLayout());
			centerPanel.setBorder(BorderFactory.createEtchedBorder());
			centerPanel.add(new JScrollPane(getTable()), BorderLayout.CENTER);
		}
		return centerPanel;
	}

	public JTable getTable()
	{
		if (table == null)
		{
			table = new JSortedTable(getTableModel());
			table.addAction(getFindAction());
			table.setColumnWidths(getColumnWidths());
			// Every selection change re-evaluates whether the select action is enabled.
			table.getSelectionModel().addListSelectionListener(
					new ListSelectionListener()
					{
						public void valueChanged(ListSelectionEvent e)
						{
							selectionChange();
						}
					});
		}
		return table;
	}

	/**
	 * Returns an empty array by default; subclasses override it to give a width for each column.
	 */
	protected int[] getColumnWidths()
	{
		return new int[0];
	}

	protected JToolBar getToolBar()
	{
		if (toolBar == null)
		{
			toolBar = new JToolBar();
			toolBar.setFloatable(false);
			toolBar.add(getSelectAction());
			toolBar.add(getFindAction());
			toolBar.add(getCloseAction());
		}
		return toolBar;
	}

	protected Action getSelectAction()
	{
		if (selectAction == null)
		{
			selectAction = new EcosafeBaseAction("select")
			{
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e)
				{
					select();
				}
			};
			// Starts disabled until selectionChange sees a valid row.
			selectAction.setEnabled(false);
		}
		return selectAction;
	}

	private Action getCloseAction()
	{
		if (closeAction == null)
		{
			closeAction = new EcosafeBaseAction("close")
			{
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e)
				{
					ok = false;
					// Hides the enclosing window without disposing it, leaving ok false.
					SwingUtilities.getWindowAncestor(
							SimpleClassifierPane.this).setVisible(false);
				}
			};
		}
		return closeAction;
	}

	private Action getFindAction()
	{
		if (findAction == null)
		{
			findAction = new EcosafeBaseAction("find")
			{
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e)
				{
					showFindPanel();
				}
			};
		}
		return findAction;
	}

	public String getTitle()
	{
		return title;
	}

	/**
	 * Builds the find panel once and docks it below the table; later calls only show and focus it
	 * again. It reads the table and centerPanel fields directly, so getTable and getCenterPanel
	 * must already have run, which initialize does.
	 */
	void showFindPanel()
	{
		if (findPanel == null)
		{
			findPanel = new FindPanel(table);
			findPanel.setIncremental(true);
			findPanel.setWrapSearch(true);
			centerPanel.add(findPanel, BorderLayout.SOUTH);
			centerPanel.revalidate();
		}
		findPanel.setVisible(true);
		findPanel.requestFocus();
	}

	public boolean isOk()
	{
		return ok;
	}

	public E getSelectedObject()
	{
		int row = getTable().getSelectedRow();
		// The range check returns null when nothing is selected, because getSelectedRow then gives
		// -1.
		if (row >= 0 && row < list.size())
		{
			return list.get(row);
		}
		return null;
	}

	protected abstract int getColumnCount();
	
	protected abstract Object getValueAt(E element, int columnIndex);
	
	protected abstract String getColumnName(int columnIndex);

	/**
	 * Every column is String unless a subclass overrides this.
	 */
	protected Class<?> getColumnClass(int columnIndex)
	{
		return String.class;
	}
	
	public TableModel getTableModel()
	{
		if (tableModel == null)
		{
			tableModel = new AbstractSortedModel<E>()
			{
				private static final long serialVersionUID = 1L;

				@Override
				public List<E> getList()
				{
					return list;
				}

				@Override
				public int getColumnCount()
				{
					return SimpleClassifierPane.this.getColumnCount();
				}

				@Override
				public Object getValueAt(int rowIndex, int columnIndex)
				{
					// A null element yields null for every column, and the subclass getValueAt is
					// not called for it.
					E e = list.get(rowIndex);
					if (e != null)
					{
						return SimpleClassifierPane.this.getValueAt(e, columnIndex);
					}
					return null;
				}
				
				@Override
				public Class<?> getColumnClass(int columnIndex)
				{
					return SimpleClassifierPane.this.getColumnClass(columnIndex);
				}
				
				@Override
				public String getColumnName(int column)
				{
					return SimpleClassifierPane.this.getColumnName(column);
				}
			};
		}
		return tableModel;
	}

	protected void select()
	{
		// Sets ok before hiding the window, so it is already true once the window is no longer
		// visible.
		ok = true;
		SwingUtilities.getWindowAncestor(this).setVisible(false);
	}

	protected void selectionChange()
	{
		int row = table.getSelectedRow();
		// Enabled only for a row in 0..rowCount-1; for example, a cleared selection gives -1 and
		// disables select.
		getSelectAction().setEnabled(row >= 0 && row < table.getRowCount());
	}
}
