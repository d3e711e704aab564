/*
 * Edits a list of responsible persons in a table with number, full name, position, e-mail and
 * phone columns. The inner PersonTableModel reads its rows from persons.getPersonList(), so
 * adding, deleting or editing changes that Persons object in place. Each such change sets the
 * dirty flag, which only resetDirty clears. Rows come either from add, with the next free number,
 * or from the officials dialog, which copies each chosen Official into a new Person. The number
 * column is drawn by ColorTableCellRenderer, which paints a cell red when persons.validateNum
 * rejects its row.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.common.EcosafeBaseAction;
import weldalin.common.INatureUser;
import weldalin.common.Official;
import weldalin.common.view.ReferencePanel;
import weldalin.ecosafe.hotbedgas.Person;
import weldalin.ecosafe.hotbedgas.Persons;
import weldalin.ecosafe.natureuser.client.view.OfficialDlg;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

public class PersonPane extends ReferencePanel<Person> {
	private static final long serialVersionUID = 1L;
	
	/**
	 * The widths follow the order of COLUMN_TITLES.
	 */
	public static final int[] COLUMN_WIDTHS = { 30, -1, -1, 100, 100 };
	private static final String[] COLUMN_TITLES = { "№", "ФИО",
			"Должность", "e-mail", "Телефон"};

	private Persons persons;
	private AbstractSortedModel<Person> tableModel;
	
	 private Color color = null;

	private boolean editable;

	private INatureUser nu;

	private boolean dirty = false;

	private Person current;
	
	private EcosafeBaseAction	selectPersonAction;

	public class PersonTableModel extends AbstractSortedModel<Person> {
		private static final long serialVersionUID = 1L;

		private static final int COLUMN_NUM = 0;
		private static final int COLUMN_FIO = 1;
		private static final int COLUMN_DOLJ = 2;
		private static final int COLUMN_EMAIL = 3;
		private static final int COLUMN_PHONE = 4;
		private static final int COLUMN_COUNT = 5;
		
		@Override
		public List<Person> getList() {
			// Rows are read from persons on every call, so list changes show up once the table
			// revalidates.
			return persons.getPersonList();
		}

		@Override
		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Person item = getList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NUM:
				return item.getNum();

			case COLUMN_FIO:
				return item.getFio();

			case COLUMN_DOLJ:
				return item.getDolj();
				
			case COLUMN_EMAIL:
				return item.getEMail();
				
			case COLUMN_PHONE:
				return item.getPhone();
				
			default:
				break;
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// Only the number column is Integer, so the Integer renderer set in initialize applies
			// to that column alone.
			return columnIndex == COLUMN_NUM ? Integer.class : String.class;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_TITLES[column];
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// One flag governs every cell. It is read on each call, so setEditable takes effect at
			// once.
			return isEditable();
		}
		
		@Override
		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			// The edited row is stored in the outer current field.
			current = getList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NUM:
				// The cast expects an Integer, matching getColumnClass. The table is then
				// repainted, so the renderer runs validateNum again for the visible rows.
				current.setNum((Integer)value);
				getTable().revalidate();
				getTable().repaint();
				setDirty();
				break;

			case COLUMN_FIO:
				current.setFio((String)value);
				setDirty();
				break;

			case COLUMN_DOLJ:
				current.setDolj((String)value);
				setDirty();
				break;
				
			case COLUMN_EMAIL:
				current.setEMail((String)value);
				setDirty();
				break;
				
			case COLUMN_PHONE:
				current.setPhone((String)value);
				setDirty();
				break;
			
			default:
				break;
			}
		}
	}

	/**
	 * Constructor for Pane.
	 *
	 * @throws DaoException
	 */
	public PersonPane(INatureUser nu, Persons list, boolean editable)
			throws DaoException {
		// The fields are set before initialize, which builds the table whose model reads persons
		// and editable.
		this.editable = editable;
		persons = list;
		this.nu = nu;

		initialize();
	}

	protected void initialize() {
		super.initialize();
        // This renderer is registered for Integer, which getColumnClass returns only for the
        // number column.
        getTable().setDefaultRenderer(Integer.class, new ColorTableCellRenderer());
        // Binds the model to the table it drives.
        getTableModel().setTable(getTable());
	}
	
	public Persons getPersons() {
		return persons;
	}

	@Override
	protected JToolBar createToolBar() {
		JToolBar tb = super.createToolBar();
        tb.add(getSelectPersonAction());
        return tb;
	}
	
	private Action getSelectPersonAction() {
		if (selectPersonAction == null) {
			// "officials" is the key passed to EcosafeBaseAction; firing the action opens the
			// officials dialog.
			selectPersonAction = new EcosafeBaseAction("officials") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					showOfficialDialog();
				}
			};
		}
		return selectPersonAction;

	}
	
	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	protected void add() throws DaoException {
		Person p = new Person();
		// A new row is numbered one above the current maximum; for example, numbers 1, 2 and 5
		// give 6.
		p.setNum(persons.getMaxNum() + 1);
		persons.getPersonList().add(p);
		getTable().revalidate();
		// Selects the new row, which is now the last one.
		getTable().changeSelection(persons.size()-1, 0, false, false);
		setDirty();
		updateActions();
	}

	protected void showOfficialDialog() {
		// Выбор должностного лица
		Window w = SwingUtilities.getWindowAncestor(this);
		try {
			OfficialDlg dlg;
			if (w instanceof Frame) {
				dlg = new OfficialDlg((Frame) w, nu, true);
			} else if (w instanceof Dialog){
				Dialog dialog = (Dialog) w;
				dlg = new OfficialDlg(dialog, nu, true);
			} else
				return;
			dlg.setVisible(true);
			// Nothing changes when the dialog is not confirmed.
			if (dlg.isOk()) {
				for(Official item : dlg.getSelectedList()) {
					Person p = new Person();
					p.setDolj(item.getOffice());
					p.setFio(item.getName());
					p.setEMail(item.getEmail());
					p.setPhone(item.getPhone());
					// getMaxNum is called again after each earlier person is added. So several
					// officials get consecutive numbers, as far as getMaxNum reflects the list.
					p.setNum(persons.getMaxNum() + 1);
					persons.getPersonList().add(p);
				}
				getTable().revalidate();
				getTable().changeSelection(persons.size()-1, 0, false, false);
				setDirty();
				updateActions();
			}
		} catch (DaoException e) {
			// The DaoException is only printed. If it is thrown inside the loop, persons added
			// before that point stay in the list and the pane is not marked dirty.
			e.printStackTrace();
		}
	}

	protected void delete(int row) {
		getTableModel().getList().remove(row);
		getTable().revalidate();
		// After the last row is removed, the selection moves up one. For example, deleting row 2
		// of 3 leaves rows 0 and 1 and selects row 1. Otherwise the row that now sits at the same
		// index is selected.
		if (row >= getTableModel().getList().size()) {
			row--;
		}
		// Deleting marks the pane as changed.
		setDirty();
		getTable().changeSelection(row, 0, false, false);
		updateActions();
	}

	protected void doSave() throws DaoException {
		// Ends an open cell edit, so its value reaches the Person through setValueAt before the
		// save goes on.
		if (getTable().isEditing()) {
			getTable().getCellEditor().stopCellEditing();
		}
	}

	protected AbstractSortedModel<Person> getTableModel() {
		if (tableModel == null) {
			tableModel = new PersonTableModel();
		}
		return tableModel;
	}
	
	/**
	 * Returns the columnWidths.
	 * @return int[]
	 */
	protected int[] getColumnWidths() {
		return COLUMN_WIDTHS;
	}

	public boolean isDirty() {
		return dirty;
	}
	
	/**
	 * Every edit, add and delete in this pane sets this flag; only resetDirty clears it.
	 */
	public void setDirty() {
		dirty = true;
	}

	public void resetDirty() {
		dirty = false;
	}
	
    public class ColorTableCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 6834672881157753212L;
        public ColorTableCellRenderer() {
            super();
        }
        
        @Override
		public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // The first default background seen is stored in the outer color field.
            if (color == null) {
            	color = cell.getBackground();
            }
            // The Person is looked up by the row index passed to the renderer.
            AbstractSortedModel<Person> abstractSortedModel = (AbstractSortedModel<Person>) table.getModel();
            Person person = abstractSortedModel.getList().get(row);
            boolean check = persons.validateNum(person);
            // Valid numbers keep the normal selection or table background. Invalid numbers are red
            // whether or not the row is selected.
            cell.setBackground(check ? isSelected ? table.getSelectionBackground() : table.getBackground() : Color.RED);
            return cell;
        }

        private final Color DEFAULT_COLOR = Color.WHITE;
    }

}
