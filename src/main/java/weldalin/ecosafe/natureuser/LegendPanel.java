/*
 * Swing panel for browsing and editing a tree of Legend entries, all loaded once from a
 * LegendController. Only one level is shown at a time. Legends with parent 0 form the top level;
 * down() pushes the current level onto stack and the chosen parent onto lstack, then filters
 * attrList by that parent's id, and up() pops both. Add, rename, icon change and delete are
 * written through to the controller at once and mirrored into attrList and the visible list.
 * showPanel wraps the panel in a modal dialog and can return the legend the user picked.
 */
package weldalin.ecosafe.natureuser;

import weldalin.common.EcoResources;
import weldalin.common.TaskShell;
import weldalin.common.UserException;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.ExtensionFileFilter;
import and.swing.ImagePreview;
import and.swing.JSortedTable;
import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Панель для редактирования списка аттрибутов.
 * 
 */
public class LegendPanel extends JPanel implements ActionListener {

	/**
	 * Required because JPanel is Serializable.
	 */
	private static final long serialVersionUID = 7791315892346409177L;

	/**
	 * Наименование колонок таблицы
	 */
	private static final String[] COLUMN_TITLES = { "Наименование", "Обозначение" };

	/**
	 * Ширина колонок таблицы
	 */
	private static final int[] COLUMN_WIDTHS = { -1, 100 };

	/**
	 * Набор аттрибутов для редактирования
	 */
	private List<Legend> attrList;

	/**
	 * Разрешено ли редактирование
	 */
	private boolean editable;

	/**
	 * Таблица аттрибутов
	 */
	private JTable table;

	/**
	 * Toolbar buttons are built lazily by their getters; updateButtons enables them from the
	 * current selection.
	 */
	private JButton addButton;
	private JButton delButton;
	private JButton upButton;
	private JButton downButton;
	private JButton iconButton;
	
	/**
	 * Стек элементов списков
	 */
	private LinkedList<List<Legend>> stack = new LinkedList<List<Legend>>();
	
	/**
	 * Стек родительских элементов 
	 */
	private LinkedList<Legend> lstack = new LinkedList<Legend>();
	
	/**
	 * Start directory for the image chooser; loadImage moves it to the folder of the last approved
	 * file, so the next dialog opens there.
	 */
	private String iconPath = ".";
	
	/**
	 * Shows the name of the legend whose children are listed and is blank at the top level;
	 * createTopPanel creates it.
	 */
	private JLabel parentLabel;
	
	/**
	 * Список аттрибутов текущего уровня
	 */
	private List<Legend> list;
	/**
	 * Every edit made in the panel goes straight through this controller.
	 */
	private LegendController controller;
	/**
	 * Reports controller and image errors to the user instead of letting them propagate.
	 */
	private TaskShell taskShell;

	/**
	 * Конструктор
	 * 
	 * @param controller
	 *            контроллер аттрибутов
	 * @param editable
	 *            разрешено ли редактирование
	 */
	public LegendPanel(TaskShell taskShell, LegendController controller, boolean editable) throws DaoException {
		this.taskShell = taskShell;
		this.controller = controller;
		// The full legend set is read only here; later changes are applied to this local list by
		// hand rather than reloaded.
		this.attrList = controller.getLegends();
		list = new ArrayList<Legend>();
		for(Legend l : attrList)
		{
			// A parent value of 0 marks a top-level legend, so only those rows appear first.
			if(l.getParent() == 0) 
				list.add(l);
		}
		// Must be set before createTopPanel runs, because that method checks it to decide whether
		// add and delete are placed on the toolbar.
		this.editable = editable;

		setLayout(new BorderLayout());
		// The table is built before the toolbar; its selection listener creates any button it
		// touches through the lazy getters, so this order is harmless.
		add(new JScrollPane(getTable()), BorderLayout.CENTER);		
		add(createTopPanel(), BorderLayout.NORTH);		
	}

	private JPanel createTopPanel() {
		JPanel topPanel = new JPanel(new BorderLayout());
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		if(editable){
			toolBar.add(getAddButton());
			toolBar.add(getDelButton());
		}
		toolBar.add(getDownButton());
		toolBar.add(getUpButton());	
		toolBar.add(getIconButton());
		topPanel.add(toolBar, BorderLayout.NORTH);		
		parentLabel = new JLabel();
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.add(parentLabel);
		topPanel.add(panel, BorderLayout.SOUTH);		
		return topPanel;
	}
	
	private JButton getAddButton() {
		if (addButton == null) {
			addButton = new JButton();
			addButton.setIcon(EcoResources.getAddItemIcon());
			addButton.setToolTipText("Добавить");
			addButton.addActionListener(this);
			addButton.setActionCommand("add_item");
		}
		return addButton;
	}	
	
	private JButton getDelButton() {
		if (delButton == null) {
			delButton = new JButton();
			delButton.setIcon(EcoResources.getDeleteItemIcon());
			delButton.setToolTipText("Удалить");
			delButton.addActionListener(this);
			delButton.setActionCommand("del_item");
			// Starts disabled because no row is selected yet; updateButtons turns it on once one
			// is.
			delButton.setEnabled(false);
		}
		return delButton;
	}	
	
	private JButton getDownButton() {
		if (downButton == null) {
			downButton = new JButton();
			downButton.setIcon(EcoResources.getOpenFolderIcon());
			downButton.setToolTipText("Открыть");
			downButton.addActionListener(this);
			downButton.setActionCommand("down");
			downButton.setEnabled(false);
		}
		return downButton;
	}	
	
	private JButton getUpButton() {
		if (upButton == null) {
			upButton = new JButton();
			upButton.setIcon(EcoResources.getInstance().getIcon("up_nav.gif"));
			upButton.setToolTipText("На верхний уровень");
			upButton.addActionListener(this);
			upButton.setActionCommand("up");
			upButton.setEnabled(false);
		}
		return upButton;
	}	
	
	private JButton getIconButton() {
		if (iconButton == null) {
			iconButton = new JButton();
			iconButton.setIcon(EcoResources.getInstance().getIcon("legend.gif"));
			iconButton.setToolTipText("Выбор картинки");
			iconButton.addActionListener(this);
			iconButton.setActionCommand("icon");
			iconButton.setEnabled(false);
		}
		return iconButton;
	}	
	
	private JTable getTable() {
		if (table == null) {
			table = new JSortedTable(new LegendTableModel());
			// Lets a single cell be selected; getSelected still uses only the selected row.
			table.setColumnSelectionAllowed(true);
			((JSortedTable) table).setColumnWidths(COLUMN_WIDTHS);
			// Every selection change refreshes which toolbar buttons are usable.
			table.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {
						public void valueChanged(ListSelectionEvent e) {
							updateButtons();
						}
					});
		}
		return table;
	}
	
	/**
	 * Uses the table's selected row directly as an index into list; a missing selection (row -1)
	 * or an out-of-range row gives null.
	 */
	private Legend getSelected() {
		int row = getTable().getSelectedRow();
		if(row >= 0 && row < getTable().getRowCount()) {
			return list.get(row);
		} else {
			return null;
		}
	}

	/**
	 * Errors are shown rather than thrown, so callers such as addItem and setValueAt go on with
	 * their local updates whatever the outcome.
	 */
	public void save(Legend l) {
		try {
			controller.save(l);
		} catch (DaoException e) {
			taskShell.showError(e);
		}
	}	
	
	public void actionPerformed(ActionEvent e) {		
		// An active cell edit is dropped (removeEditor does not commit it), so the editor is not
		// left on a row of a list that the action may replace or shrink.
		if (getTable().isEditing())
			getTable().removeEditor();
		if ("up".equals(e.getActionCommand()))
			up();
		else if ("down".equals(e.getActionCommand()))
			down();
		else if ("add_item".equals(e.getActionCommand()))
			addItem();
		else if ("del_item".equals(e.getActionCommand()))
			deleteItem();
		else if ("icon".equals(e.getActionCommand()))
			loadImage();		
	}	
	
	/**
	 * Both stacks are pushed as a pair in down(), so popping them together keeps the level list
	 * and its parent legend aligned.
	 */
	protected void up() {
		if(stack.size() > 0) {
			list = stack.pop();
			Legend l = lstack.pop();
			getTable().revalidate();
			// Reselects the legend just left. For example, after going root → A → B, up() shows
			// A's children with B selected, and the label shows A's name.
			getTable().changeSelection(list.indexOf(l), 0, false, false);
			getTable().repaint();
			if(lstack.isEmpty()) {
				parentLabel.setText("");
			} else {
				parentLabel.setText(lstack.getFirst().getName());
			}
		}
	}
	
	/**
	 * Example: if the selected legend has id 5, the previous level is pushed and list becomes
	 * every legend in attrList whose parent is 5.
	 */
	protected void down() {
		Legend selected = getSelected();
		if(selected == null) return;
		stack.push(list);
		lstack.push(selected);
		list = new ArrayList<Legend>();
		for(Legend l : attrList) {
			if(l.getParent() == selected.getId()) list.add(l);
		}
		getTable().revalidate();
		getTable().repaint();
		if(getTable().getRowCount() > 0) {
			// The first child is selected when there is one; for an empty level, updateButtons
			// leaves only "up" enabled.
			getTable().changeSelection(0, 0, false, false);
		}		
		parentLabel.setText(selected.getName());
		updateButtons();
	}
	
	/**
	 * The new legend is created with id 0 and the parent id of the legend on top of lstack, or 0
	 * at the top level. It is saved first, then appended to both lists and selected as the last
	 * row.
	 */
	protected void addItem() {
		Legend l = new Legend(0);
		int parent = 0;
		if(!lstack.isEmpty()) parent = lstack.getFirst().getId();
		l.setParent(parent);
		save(l);
		list.add(l);
		attrList.add(l);
		getTable().revalidate();
		getTable().repaint();
		getTable().changeSelection(list.size() - 1, 0, false, false);		
	}
	
	/**
	 * Only a YES answer in the confirmation dialog goes on to delete. The controller delete runs
	 * before the local lists change, so a failure leaves the table as it was and shows the error.
	 */
	protected void deleteItem() {
		Legend l = getSelected();
		if(l == null) return;
		if (JOptionPane.showConfirmDialog(this, "Удалить строку?") != JOptionPane.YES_OPTION) {
			return;
		}
		// The row is taken before removal so a neighbour can be reselected. Example: deleting row
		// 2 of 3 leaves size 2, so row falls back to 1.
		int row = getTable().getSelectedRow();
		try {
			controller.delete(l);
			list.remove(l);
			attrList.remove(l);			
			getTable().revalidate();
			getTable().repaint();
			if(row >= list.size()) {
				row--;
			}
			getTable().changeSelection(row, 0, false, false);
			updateButtons();
		} catch (Exception e1) {
			taskShell.showError(e1);
		}
	}
	
	/**
	 * Uses the image chooser for the selected legend; nothing happens if no row is selected or the
	 * dialog is cancelled.
	 */
	protected void loadImage() {
		Legend selected = getSelected();
		if(selected == null) return;
		JFileChooser fileChooser = new JFileChooser(iconPath);
		ExtensionFileFilter filter = new ExtensionFileFilter(new String[] { ".jpeg", ".jpg", ".jpe",".png", ".gif", ".bmp" }, "Картинки");
		fileChooser.setFileFilter(filter);
		fileChooser.setAcceptAllFileFilterUsed(false);	
		ImagePreview ip = new ImagePreview(fileChooser);
		ip.setPreferredSize(new Dimension(100,50));
		fileChooser.setAccessory(ip);
		int status = fileChooser.showOpenDialog(this);
		if (status == JFileChooser.APPROVE_OPTION) {
			File selectedFile = fileChooser.getSelectedFile();
			// Only the directory of an approved file is kept, for the next open dialog.
			iconPath = selectedFile.getParentFile().getAbsolutePath();
			try {
				BufferedImage image = ImageIO.read(selectedFile);
				// Images taller or wider than 24 pixels are rejected with a UserException, which
				// the catch below shows to the user; the legend is not changed.
				if(image.getHeight() > 24 || image.getWidth() > 24) throw new UserException("Размеры картинки не должны превышать 24х24 точки");
				selected.setIcon(new ImageIcon(image));
				save(selected);
			} catch (Exception e1) {
				taskShell.showError(e1);
			}
		}		
	}
	
	/**
	 * Delete, open and icon need a selected row, and up needs at least one pushed level. The
	 * delete button is only touched when editable, because only then is it on the toolbar.
	 */
	private void updateButtons() {
		Legend l = getSelected();
		
		if(editable) {
			getDelButton().setEnabled(l != null);
		}	
		getDownButton().setEnabled(l != null);
		getUpButton().setEnabled(!stack.isEmpty());
		getIconButton().setEnabled(l != null);
	}
	
	
	/**
	 * Reads LegendPanel.this.list on every call, so up() and down() change the rows just by
	 * swapping list. They then revalidate and repaint the table instead of building a new model.
	 */
	private class LegendTableModel extends AbstractSortedModel<Legend> {

		private static final long serialVersionUID = 1L;
		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_ICON = 1;

		private static final int COLUMN_COUNT = 2;

		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			Legend l = list.get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NAME:
				return l.getName();
			case COLUMN_ICON:
				return l.getIcon();
			default:
				return null;
			}
		}

		public List<Legend> getList() {
			return LegendPanel.this.list;
		}

		protected JTable getTable() {
			return LegendPanel.this.table;
		}

		public String getColumnName(int column) {
			return COLUMN_TITLES[column];
		}

		public Class<?> getColumnClass(int columnIndex) {			
			switch(columnIndex) {
				case COLUMN_ICON: { 
					return ImageIcon.class; 
				}
				default: {
					return String.class;
				}
			}
		}

		/**
		 * Only the name can be edited in place; icons change through the icon button.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if(columnIndex == COLUMN_NAME) {
				return true;
			} else {
				return false;
			}
			
		}
		
		/**
		 * A rename is saved to the controller at once; edits to other columns are ignored.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			
			Legend l = list.get(rowIndex);
			switch (columnIndex) {
				case COLUMN_NAME:
					l.setName((String)aValue);
					save(l);
					break;
				default: ;
			}
		}
		
	}

	/**
	 * Returns the legend chosen through showPanel's select button, or null if none was chosen.
	 */
	public Legend getLegend() {
		return legend;
	}

	protected void setLegend(Legend legend) {
		this.legend = legend;
	}

	private Legend legend;
	
	/**
	 * The dialog is modal, so setVisible blocks until Close or Select disposes it, and getLegend
	 * is read only after that. Close leaves the result null. Any exception, such as a DaoException
	 * while loading legends in the constructor, is shown and null is returned.
	 */
	public static Legend showPanel(Window owner, TaskShell taskShell, LegendController legendController, boolean editable, boolean forSelect) {
		try {
			final LegendPanel legendPanel = new LegendPanel(taskShell, legendController, editable);
			JPanel panel = new JPanel(new BorderLayout());
			panel.add(legendPanel, BorderLayout.CENTER);
			JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			panel.add(buttonPanel, BorderLayout.SOUTH);
			final JDialog frame = new JDialog(owner);
			frame.setTitle("Виды объектов");
			frame.setSize(400, 400);
			frame.setContentPane(panel);
			frame.setModal(true);
			Utils.screenCenter(frame, owner);
			JButton closeButton = new JButton("Закрыть");
			closeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					frame.dispose();
				}

			});
			buttonPanel.add(closeButton);
			if(forSelect) {
				JButton selectButton = new JButton("Выбрать");
				selectButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {	
						// If no row is selected, getSelected gives null, so the dialog returns
						// null.
						legendPanel.setLegend(legendPanel.getSelected());
						frame.dispose();
					}
	
				});
				buttonPanel.add(selectButton);
			}
			frame.setVisible(true);
			return legendPanel.getLegend();
			
		} catch (Exception e1) {
			taskShell.showError(e1);
			return null;
		}		
	}	
}
