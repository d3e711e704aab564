package weldalin.common.view;

import and.swing.JSortedTable;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Диалог выбора объектов из списка
 * @param <E> тип объектов в списке выбора
 */
public class SelectListDlg<E> extends JDialog {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;

	private JToolBar jToolBar = null;

	private JScrollPane jScrollPane = null;

	private JTable jTable = null;

	private JButton okButton = null;

	private JButton cancelButton = null;

	/**
	 * Rows actually offered for choice: the entries of fullList that are not already selected,
	 * kept in fullList's iteration order so table row i maps to list.get(i).
	 */
	private List<E> list = new ArrayList<E>();

	private Collection<E> fullList;

	/**
	 * Set only by the OK button; reset by setSelectedList and by Cancel. Closing the window by
	 * other means leaves it as it was, false after construction.
	 */
	protected boolean ok;

	private JPanel buttonPanel;

	private AbstractTableModel tableModel = null;

	/**
	 * Конструктор диалога выбора
	 * 
	 * @param owner окно-владелец
	 * @param fullList полный список на выбор
	 * @param selectedList частичный список уже выбранных записей
	 * @param title заголовок диалогового окна
	 */
	public SelectListDlg(Frame owner, Collection<E> fullList,
			List<E> selectedList, String title) {
		super(owner, title, true);
		this.fullList = fullList;
		initialize();
		setSelectedList(selectedList);
	}

	/**
	 * Конструктор диалога выбора
	 * 
	 * @param owner окно-владелец
	 * @param fullList полный список на выбор
	 * @param selectedList частичный список уже выбранных записей
	 * @param title заголовок диалогового окна
	 */
	public SelectListDlg(Dialog owner, Collection<E> fullList,
			List<E> selectedList, String title) {
		super(owner, title, true);
		this.fullList = fullList;
		initialize();
		setSelectedList(selectedList);
	}

	/**
	 * Rebuilds the choice rows as fullList minus selectedList, using equals via indexOf; a null
	 * selectedList offers every entry. Also clears the OK flag, so a previous result is discarded.
	 */
	public void setSelectedList(List<E> selectedList) {
		ok = false;
		list.clear();
		for (E item : fullList) {
			if (selectedList != null && selectedList.indexOf(item) >= 0) {
				continue;
			}
			list.add(item);
		}
		((AbstractTableModel) getTableModel()).fireTableDataChanged();
		// The first row is preselected so the OK button becomes enabled through the selection
		// listener; with an empty list nothing is selected and OK stays disabled.
		if (list.size() > 0) {
			getJTable().getSelectionModel().setSelectionInterval(0, 0);
		}
		// The model fires a table-changed event above when list is rebuilt; revalidation lays
		// the table out for the new row count.
		getJTable().revalidate();
	}

	/**
	 * Блок инициализации диалога
	 */
	private void initialize() {
		this.setSize(400, 300);
		this.setContentPane(getJContentPane());
		// The size must be set before centering, since centering uses the current dialog size.
		and.swing.Utils.screenCenter(this);
	}

	/**
	 * Получение панели содержимого диалога
	 * 
	 * @return панель содержимого диалога
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getJScrollPane(), BorderLayout.CENTER);
			jContentPane.add(getButtonPanel(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = new JPanel(new GridBagLayout());

			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(4, 10, 4, 10);
			gridBagConstraints.anchor = GridBagConstraints.EAST;
			gridBagConstraints.weightx = 0.1;
			gridBagConstraints.weighty = 0.1;
			buttonPanel.add(getOkButton(), gridBagConstraints);

			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(4, 10, 4, 10);
			gridBagConstraints.anchor = GridBagConstraints.EAST;
			gridBagConstraints.gridx = 1;
			buttonPanel.add(getCancelButton(), gridBagConstraints);
		}
		return buttonPanel;
	}

	/**
	 * Получение панели инструментов
	 * 
	 * @return панель инструментов
	 */
	private JToolBar getJToolBar() {
		if (jToolBar == null) {
			jToolBar = new JToolBar();
			jToolBar.setFloatable(false);
			jToolBar.add(getOkButton());
			jToolBar.add(getCancelButton());
		}
		return jToolBar;
	}

	/**
	 * Получение прокручиваемой области
	 * 
	 * @return прокручиваемая область
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getJTable());
		}
		return jScrollPane;
	}

	/**
	 * Получение таблицы со списком записей для выбора
	 * 
	 * @return таблица
	 */
	private JTable getJTable() {
		if (jTable == null) {
			jTable = new JSortedTable(getTableModel());
			// Several rows may be chosen at once; getSelectedList returns all of them.
			jTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			jTable.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {
						public void valueChanged(ListSelectionEvent e) {
							updateButtons();
						}
					});
		}
		return jTable;
	}

	/**
	 * Relies on getOkButton having created okButton before any selection event; initialize builds
	 * the button panel together with the table, so this holds once construction has finished.
	 */
	protected void updateButtons() {
		okButton.setEnabled(jTable.getSelectedRowCount() > 0);
	}

	/**
	 * Получение модели таблицы
	 * 
	 * @return модель таблицы
	 */
	private TableModel getTableModel() {
		if (tableModel == null) {
			tableModel = new TableListModel();
		}
		return tableModel;
	}

	/**
	 * Получение кнопки выбора
	 * 
	 * @return кнопка выбора
	 */
	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setIcon(new ImageIcon(getClass().getResource(
					"/weldalin/resources/ok.png")));
			okButton.setText("Выбор");
			okButton.setFont(getFont());
			okButton.setToolTipText("Выбор");
			// Disabled until at least one row is selected, see updateButtons.
			okButton.setEnabled(false);
			okButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					ok = true;
					setVisible(false);
				}
			});

		}
		return okButton;
	}

	/**
	 * Получение кнопки отмены
	 * 
	 * @return кнопка отмены
	 */
	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setIcon(new ImageIcon(getClass().getResource(
					"/weldalin/resources/cancel.png")));
			cancelButton.setFont(getFont());
			cancelButton.setText("Отмена");
			cancelButton.setToolTipText("Отмена");
			cancelButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					ok = false;
					setVisible(false);
				}
			});
		}
		return cancelButton;
	}

	public boolean isOk() {
		return ok;
	}

	/**
	 * Получение выбранных записей
	 * 
	 * @return выбранные записи
	 */
	public List<E> getSelectedList() {
		if (!ok) {
			return null;
		}
		List<E> result = new ArrayList<E>();
		for (int row : jTable.getSelectedRows()) {
			result.add(list.get(row));
		}
		return result;
	}

	/**
	 * Модель таблицы для выбора списка
	 */
	private class TableListModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public int getRowCount() {
			return list.size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			E item = list.get(rowIndex);
			if (columnIndex == 0) {
				// A null entry in fullList would throw here when its row is painted.
				return item.toString();
			}
			return null;
		}

		@Override
		public String getColumnName(int column) {
			if (column == 0) {
				return "Наименование";
			}
			return null;
		}

	}
}
