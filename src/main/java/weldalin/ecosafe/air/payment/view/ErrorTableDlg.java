/*
 * Shows a modal-style list of mismatches between emission sources in the inventory and those in
 * the permit, and lets the user choose to continue or cancel. The dialog owns a read-only table
 * whose model reads rows straight from the list passed to the constructor, so the caller must not
 * swap that list out. Each part of the layout is built lazily by a getter on first call and then
 * reused, and initialize() starts that chain. After the dialog is hidden, the caller reads isOk()
 * to learn which button ended it.
 */
package weldalin.ecosafe.air.payment.view;

import weldalin.ecosafe.air.payment.ErrorEsRecord;

import and.swing.JTableExt;
import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class ErrorTableDlg extends JDialog {

	private static final long serialVersionUID = 1L;
	private JPanel pollutantsPane;
	/**
	 * Stays false unless the continue button was pressed, so closing the window through its frame
	 * also reads as a cancel.
	 */
	private boolean ok = false;
	private JTableExt table;
	private ErrorTableModel errorTabModel;
	/**
	 * The live row source for ErrorTableModel. Its size is the row count, and each element fills
	 * one row.
	 */
	private List<ErrorEsRecord> errorEs;
	private JPanel buttonPanel;
	private JButton cancelButton;
	private JButton okButton;
	private JPanel titlePanel;
	private JPanel bottomPanel;

	ErrorTableDlg(Frame owner, List<ErrorEsRecord> errorList) {
		super(owner);
		this.errorEs = errorList;
		initialize();
	}

	ErrorTableDlg(Dialog owner, List<ErrorEsRecord> errorList) {
		super(owner);
		this.errorEs = errorList;
		initialize();
	}
	
	private void initialize() {
		// The size is set before Utils.screenCenter so that the centring works on the final
		// 800x600 bounds.
		setSize(800, 600);
		getContentPane().add(getReferencePane(), BorderLayout.CENTER);
		Utils.screenCenter(this);
		// Closing the window disposes the dialog without touching ok, so a closed dialog reports
		// false unless continue was pressed earlier.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		getTable().requestFocus();
	}

	/**
	 * Builds the three parts once: the title at the top, the scrollable mismatch table in the
	 * centre, and the warning text with the buttons at the bottom.
	 */
	protected JPanel getReferencePane() {
		if (pollutantsPane == null) {
			pollutantsPane = new JPanel(new BorderLayout());
			pollutantsPane.add(getTitleLabel(), BorderLayout.NORTH);
			pollutantsPane.add(new JScrollPane(getTable()), BorderLayout.CENTER);
			pollutantsPane.add(getBottomPanel(), BorderLayout.SOUTH);
		}
		return pollutantsPane;
	}

	private JPanel getTitleLabel() {
		if (titlePanel == null) {
			titlePanel = new JPanel(new BorderLayout());
			JLabel titleLabel = new JLabel("  Найденные несоотвествия источников выбросов в инвентаризации и разрешении");
			titleLabel.getInsets().set(5, 5, 5, 5);
			titlePanel.add(titleLabel, BorderLayout.CENTER);
		}
		return titlePanel;
	}

	private JPanel getBottomPanel() {
		if (bottomPanel == null) {
			bottomPanel = new JPanel(new BorderLayout());
			JLabel bottomLabel = new JLabel(
					"  При несоответсвиях в описаниях источников выделения в инвентаризации и в разрешении расчет платы может быть быполнен некорректено"
			);
			bottomLabel.getInsets().set(5, 5, 5, 5);
			bottomPanel.add(bottomLabel, BorderLayout.NORTH);
			bottomPanel.add(getButtonPanel(), BorderLayout.CENTER);
		}
		return bottomPanel;
	}

	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = new JPanel();
			buttonPanel.add(getOkButton());
			buttonPanel.add(getCancelButton());
		}
		return buttonPanel;
	}

	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton("Отменить");
			// Cancel only hides the dialog. Disposal is left to the caller or to the close
			// operation.
			cancelButton.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					ok = false;
					setVisible(false);
				}
			});
		}
		return cancelButton;
	}

	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton("Продолжить");
			okButton.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					// The flag is set before hiding so that a caller who resumes after setVisible
					// returns already sees true.
					ok = true;
					setVisible(false);
				}
			});
		}
		return okButton;
	}

	public boolean isOk() {
		return ok;
	}
	
	public JTable getTable() {
		if (table == null) {
			table = new JTableExt(getErrorTabModel());
			// The widths come from the model, so a column added to the model also needs an entry
			// in COLUMN_WIDTH.
			table.setColumnWidths(getErrorTabModel().getColumnWidths());
		}
		return table;
	}

	private ErrorTableModel getErrorTabModel() {
		if (errorTabModel == null)
			errorTabModel = new ErrorTableModel();
		return errorTabModel;
	}
	
	/**
	 * A read-only TableModel over errorEs. It keeps no listeners and never fires events, and
	 * setValueAt ignores its input, so the table shows whatever the list holds whenever it is
	 * painted.
	 */
	class ErrorTableModel implements TableModel {
		static final int COLUMN_NUMBER = 0;
		static final int COLUMN_INVNAME = 1;
		static final int COLUMN_INVTYPE = 2;
		static final int COLUMN_PERMITNAME = 3;
		static final int COLUMN_PERMITTYPE = 4;
		static final int COLUMN_COUNT = 5;
		final String[] COLUMN_NAMES = {
				"Номер", "Наименование по инвернтаризации","Тип по инвентаризации","Наименование по разрешению","тип по разрешению"
		};
		/**
		 * One width per column, in column order. The -1 entries for the two name columns are
		 * handed to JTableExt.setColumnWidths as they are.
		 */
		final int[] COLUMN_WIDTH = {
				50, -1, 150, -1, 150
		};
		
		public int getRowCount() {
			return errorEs.size();
		}

		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		public int[] getColumnWidths() {
			return COLUMN_WIDTH;
		}
		
		public String getColumnName(int columnIndex) {
			return COLUMN_NAMES[columnIndex];
		}

		public Class<?> getColumnClass(int columnIndex) {
			return String.class;
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			// Each record must have a non-null invEs with a non-null kind, because the first three
			// columns dereference them without checks.
			ErrorEsRecord record = errorEs.get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NUMBER:
				// Concatenating with an empty string turns the number into text, which matches the
				// String class that getColumnClass reports. For example, 12 becomes "12".
				return record.invEs.getNumber()+"";
			case COLUMN_INVNAME:
				return record.invEs.getName();
			case COLUMN_INVTYPE:
				return record.invEs.getKind().getName();
			case COLUMN_PERMITNAME:
				// A record with no permit counterpart (permEs null) shows empty strings in both
				// permit columns instead of failing.
				return record.permEs != null ? record.permEs.getName() : "";
			case COLUMN_PERMITTYPE:
				return record.permEs != null ? record.permEs.getKind().getName() : "";
			default:
				// Only reached for an index outside 0 to 4, which the table does not request while
				// getColumnCount returns 5.
				return null;
			}
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) { }

		public void addTableModelListener(TableModelListener l) { }

		public void removeTableModelListener(TableModelListener l) { }
		
	}
}
