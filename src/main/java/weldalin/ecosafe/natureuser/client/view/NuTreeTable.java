/*
 * Shows nature users as a tree with extra table columns, and filters that tree by region.
 * NuTreeTableModel reads the NatureUser hierarchy through getChilds and maps each chosen column
 * kind to a node value, loading registration numbers on first display. NuTreeTableCellEditor
 * passes mouse clicks in the first column to the embedded JTree. Calling setCurrentRegion rebuilds
 * the model: the full tree is used for the task's own region, and a pruned copy is used for any
 * other region. The region code must be set before registration columns are shown, because those
 * lookups pass it to the controller.
 */
package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.EcoResources;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.Region;
import weldalin.common.TaskShell;

import and.dbcomp.dao.DaoException;
import and.swing.treetable.AbstractCellEditor;
import and.swing.treetable.AbstractTreeTableModel;
import and.swing.treetable.JTreeTable;
import and.swing.treetable.TreeTableModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class NuTreeTable extends JTreeTable {
	private static final long serialVersionUID = 1L;

	/**
	 * Tree-table model whose column 0 is the tree itself; columns 1 and up show the kinds listed
	 * in columnIndex.
	 */
	public class NuTreeTableModel extends AbstractTreeTableModel {
		private final String[] DEFAULT_COLUMN_NAMES = {
			"Наименование",
			"Код",
			"ИНН",
			"ОКПО",
			"Рег. № по 553 пр.",
			"Рег. № по 867 пр.",
			"Рег. № по 545 пр.",
		};
		private final int[] DEFAULT_COLUMN_WIDTH = {400,180,120,120,180,180,180};
		/**
		 * The root's children come from getChilds; a node whose getChilds is null is treated as
		 * having no children.
		 */
		public NuTreeTableModel(NatureUser root) {
			super(root);
		}
	    
		/**
		 * Массив ширины колонок
		 * @return
		 */
		public int[] getColumnWidths() {
			return columnWidth;
		}
		
		public void setRoot(NatureUser root) {
			super.root = root;
		}

		@Override
		public int getColumnCount() {
			return columnIndex.length;
		}
		
		public int[] getColumnIndex() {
			return columnIndex;
		}
		
		/**
		 * Starts with the name and code kinds; setColumnIndex replaces it together with
		 * columnWidth and columnNames so the three stay the same length.
		 */
		int[] columnIndex = {0,1};
		/**
		 * Задает виды представления колонки
		 * @param index - массив видов колонок
		 * 0 - Наименование
		 * 1 - Код
		 * 2 - ИНН
		 * 3 - ОКПО
		 * 4 - Рег номер по 553
		 * 5 - Рег номер по 867
		 * 6 - Рег номер по 545
		 */
		public void setColumnIndex(int[] index) {
			// Each entry must be 0 to 6, since it indexes both default arrays. For example,
			// {0,2,3} gives widths {400,120,120} and names for name, INN and OKPO.
			columnIndex = index;
			columnWidth = new int[columnIndex.length];
			columnNames = new String[columnIndex.length];
			for (int i=0; i < columnIndex.length; i++) {
				columnWidth[i] = DEFAULT_COLUMN_WIDTH[index[i]];
				columnNames[i] = DEFAULT_COLUMN_NAMES[index[i]];
			}
		}
		
		int columnCount = 7;
		int[] columnWidth = {400,180};
		String[] columnNames = {
			"Наименование",
			"Код",
		};
		
		public String[] getColumnNames() {
			return columnNames;
		}
		
		/**
		 * Column 0 is drawn by the tree renderer, so it gets null here, as does any column outside
		 * columnIndex.
		 */
		@Override
		public Object getValueAt(Object node, int column) {
			NatureUser nu = (NatureUser)node;
			if (column <= 0 || column >= columnIndex.length) {
				return null;
			}
			switch (columnIndex[column]) {
			case NuTreeTable.COLUMN_CODE:
				return nu.getName() == null ? " " : nu.getId();
			case NuTreeTable.COLUMN_INN:
				return nu.getInn();
			case NuTreeTable.COLUMN_NAME:
				return nu.getName() == null ? " " : nu.getName();
			case NuTreeTable.COLUMN_OKPO:
				return nu.getOkpo();
			// Registration numbers are fetched from the controller only while the node's field is
			// still null. An empty string is stored for a missing value, so the fetch is not
			// repeated. After a DaoException the field stays null, so the next repaint tries
			// again.
			case NuTreeTable.COLUMN_REG545:
				if (nu.getNumberReg545() == null) {
					try {
						Object[] o = getTaskShell().getNatureUserController().getRegNumbers(nu.getId(), currentRegionCode);
						// In the controller's array, 0 and 1 hold the 867 number and date, 2 and 3
						// the 545 number and date, and 4 to 7 the four 553 parts.
						nu.setNumberReg545(o[2] != null ? (String)o[2] : "");
						nu.setDateReg545(o[3] != null ? (Date)o[3] : null);
					} catch (DaoException e) {
						System.out.println(e);
					}
				}					
				return nu.getNumberReg545();
			case NuTreeTable.COLUMN_REG553:
				// The 553 number is fetched only when all four parts are still unset.
				if (nu.getNumberReg553_1() == null
						&& nu.getNumberReg553_2() == null
						&& nu.getNumberReg553_3() == null
						&& nu.getNumberReg553_4() == null) {
					try {
						Object[] o = getTaskShell().getNatureUserController().getRegNumbers(nu.getId(), currentRegionCode);
						nu.setNumberReg553((String)(o[4] != null ? o[4] : ""),
								(String)(o[5] != null ? o[5] : ""),
								(String)(o[6] != null ? o[6] : ""),
								(String)(o[7] != null ? o[7] : ""));
					} catch (DaoException e) {
						System.out.println(e);
					}
				}
				return nu.getNumberReg553();
			case NuTreeTable.COLUMN_REG867:
				if (nu.getNumberReg867() == null) {
					try {
						Object[] o = getTaskShell().getNatureUserController().getRegNumbers(nu.getId(), currentRegionCode);
						nu.setNumberReg867((String)(o[0] != null ? o[0] : ""));
						nu.setDateReg867(o[1] != null ? (Date)o[1] : null);
					} catch (DaoException e) {
						System.out.println(e);
					}
				}
				return nu.getNumberReg867();
			}
			return null;
		}

		@Override
		public Object getChild(Object node, int index) {
			INatureUser treenode = (INatureUser)node;
			return treenode.getChilds().get(index);
		}

		@Override
		public int getChildCount(Object parent) {
			INatureUser treenode = (INatureUser)parent;
			if (treenode != null && treenode.getChilds() != null) {
				return treenode.getChilds().size();
			} else {
				return 0;
			}
		}

		@Override
		public int getIndexOfChild(Object parent, Object child) {
			INatureUser treenode = (INatureUser)parent;
			if (treenode != null && treenode.getChilds() != null) {
				for (int i=0; i < treenode.getChilds().size(); i++) {
					// Children are compared by identity, not equals, so the exact object from
					// getChilds must be passed in.
					if (treenode.getChilds().get(i) == child) {
						return i;
					}
				}
				return 0;
			} else {
				return 0;
			}
		}

		public String getColumnName(int column) {
			if (column < 0 || column >= columnIndex.length) return "";
			return DEFAULT_COLUMN_NAMES[columnIndex[column]];
		}
	    
		public Class<?> getColumnClass(int columnIndex) {
			// Returning the model class for column 0 makes the table use the tree renderer and
			// editor registered for this class in init.
			if(columnIndex==0) return NuTreeTableModel.class;
			return String.class;
		}
	    
		public boolean isCellEditable(Object node, int column) {
			// Column 0 reports itself as editable only so that the cell editor receives mouse
			// events; the editor itself never starts an edit.
			if(column==0) return true;
			return false;
		}
	        
		public void reload(TreeNode node) {
			if(node != null) {
				fireTreeStructureChanged(this, getPathToRoot(node), null, null);
			}
		}
			
		public TreeNode[] getPathToRoot(TreeNode aNode) {
			return getPathToRoot(aNode, 0);
		}
			
		/**
		 * Each call goes one parent up and adds one to depth, and the root allocates the array.
		 * For example, with C under B under root A, depths 1, 2 and 3 give an array of 3 holding
		 * A, B and C. A null parent reached before the root also allocates at that depth.
		 */
		protected TreeNode[] getPathToRoot(TreeNode aNode, int depth) {
			TreeNode[] retNodes;
			if(aNode == null) {
				if(depth == 0) {
					return null;
				} else {
					retNodes = new TreeNode[depth];
				}
			} else {
				depth++;
				if(aNode == root) {
					retNodes = new TreeNode[depth];
				} else {
					retNodes = getPathToRoot(aNode.getParent(), depth);
				}
				retNodes[retNodes.length - depth] = aNode;
			}
			return retNodes;
		}
	    
	}

	/**
	 * Returns the shared tree as the editor component and hands mouse events to it, so expanding
	 * and selecting work in the tree column.
	 */
	public class NuTreeTableCellEditor extends AbstractCellEditor implements TableCellEditor {
	    private JTree tree;
	    private JTable table;
	    public NuTreeTableCellEditor(JTree tree,JTable table) {
	    	this.tree=tree;
	    	this.table=table;
	    }
	    public Component getTableCellEditorComponent
	    	(JTable table,Object value,boolean isSelected,int r,int c) {
	    	return tree;
	    }
	    public void expand(int row) {
	    	tree.expandRow(row);
	    	updateView();
	    }
	    public boolean isCellEditable(EventObject e) {
	    	if(e instanceof MouseEvent) {
	    		MouseEvent me=(MouseEvent)e;
	    		int column=0,doubleClick=2;
	    		// Pass the mouse event on to the tree, shifted into the tree column
	    		MouseEvent newME=
	    			new MouseEvent
	    				(tree,me.getID(),me.getWhen(),me.getModifiers(),
	    				me.getX()-table.getCellRect(0,column,true).x,
	    				me.getY(),doubleClick,me.isPopupTrigger());
	    		tree.dispatchEvent(newME);
	    	}
	    	// Always false: the event has already been handled by the tree, and no edit session is
	    	// opened.
	    	return false;
	    }
	    public Object getCellEditorValue() {
	    	return null;
	    }
	}
	private class NuTreeTableColumnModel extends DefaultTableColumnModel {
	}
	
	private NuTreeTableModel treeTableModel;
    private INatureUser cNode;
    private TaskShell taskShell;

	protected NuTreeTable() {
		// The model is set later by the public constructors, so no model exists at this point.
		super(null);
		// Table configuration
		setShowGrid(false);
		setIntercellSpacing(new Dimension(0, 0));
		setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
	
	private String currentRegionCode;
	private String baseRegionCode;
	private boolean isBaseReg;
	private NatureUser root;
	
	public static final int COLUMN_NAME = 0;
	public static final int COLUMN_CODE = 1;
	public static final int COLUMN_INN = 2;
	public static final int COLUMN_OKPO = 3;
	public static final int COLUMN_REG553 = 4;
	public static final int COLUMN_REG867 = 5;
	public static final int COLUMN_REG545 = 6;
	
	/**
	 * indexes must hold valid column kinds, and the count of columns init sizes comes from it. The
	 * initial model also becomes baseModel, so returning to the base region reuses it.
	 */
	public NuTreeTable(TaskShell taskShell, NatureUser root, int[] indexes) {
		this();
		this.taskShell = taskShell;
		treeTableModel = createModel(root);
		this.root = root;
		treeTableModel.setColumnIndex(indexes);
		baseRegionCode = taskShell.getTaskParams().getRegionCode();
		baseModel = treeTableModel;
		setTreeTableModel(treeTableModel);
		init();
	}

	public NuTreeTable(TaskShell taskShell, NuTreeTableModel model) {
		super(model);
		this.taskShell = taskShell;
		baseRegionCode = taskShell.getTaskParams().getRegionCode();
		treeTableModel = model;
		baseModel = treeTableModel;
		this.root = (NatureUser)model.getRoot();
		init();
	}
	
	@Override
	protected TreeTableCellRenderer createDefaultCellRenderer(TreeTableModel treeTableModel2) {
		// Icons are set inside updateUI so that they are set again on every UI refresh of the tree
		// renderer.
		return new JTreeTable.TreeTableCellRenderer(this, treeTableModel2) {
			public void updateUI() {
				super.updateUI();
				TreeCellRenderer tcr = getCellRenderer();
				if(tcr instanceof DefaultTreeCellRenderer) {
					DefaultTreeCellRenderer dtcr = ((DefaultTreeCellRenderer)tcr);
					dtcr.setClosedIcon(EcoResources.getFolderIcon());
					dtcr.setOpenIcon(EcoResources.getOpenFolderIcon());
					dtcr.setLeafIcon(EcoResources.getLocalityIcon());
				}
			}
		};
	}

	/**
	 * This does nothing until a model exists.
	 */
	public void setColumnIndex(int[] index) {
		// Keeps the first table column (the tree) and replaces all the others with one column for
		// each remaining kind. Each column's model index is its position, which matches the
		// model's column numbering.
		if (treeTableModel != null) {
			treeTableModel.setColumnIndex(index);
			// Очистить старые колонки
			TableColumnModel cm = getColumnModel();
			for (int i=cm.getColumnCount()-1; i >= 1; i--)
				cm.removeColumn(cm.getColumn(i));
			// Добавить колонки с заголовками
			for (int i=1; i < index.length; i++) {
				TableColumn aColumn = new TableColumn(i);
				aColumn.setHeaderValue(treeTableModel.getColumnNames()[i]);
				cm.addColumn(aColumn);
			}
			revalidate();
			repaint();
		} else
			return;
	}
	
	public int[] getColumnIndex() {
		if (treeTableModel != null) {
			return treeTableModel.getColumnIndex();
		} else {
			return null;
		}
	}
	
	protected void init() {
		getTree().addTreeSelectionListener(new TreeSelectionListener(){
			public void valueChanged(TreeSelectionEvent e) {
				// Only added paths update cNode, so clearing the selection leaves the last
				// selected node in place.
				if(e.isAddedPath())
					cNode = (INatureUser)tree.getLastSelectedPathComponent();
			}
		});
		getTree().setShowsRootHandles(true);

		setDefaultRenderer(NuTreeTableModel.class,tree);
		setDefaultEditor(NuTreeTableModel.class,
		    new NuTreeTableCellEditor(tree,this));
		
		// Runs over the model's column count, which assumes the column model already has that many
		// columns.
		for (int i=0; i < treeTableModel.getColumnCount(); i++){
			getColumnModel().getColumn(i).setPreferredWidth(treeTableModel.getColumnWidths()[i]);
		}
	}

	protected NuTreeTableModel createModel(NatureUser root) {
		return new NuTreeTableModel(root);
	}
	
	public INatureUser getSelectNode() {
		return cNode;
	}
	
	public TaskShell getTaskShell() {
		return this.taskShell;
	}

    /**
     * row must be a displayed tree row; otherwise getPathForRow returns null and the cast fails.
     */
    public INatureUser getInfoByRow(int row){
		TreePath path = getTree().getPathForRow(row);
		return (INatureUser)path.getLastPathComponent();
	}

	public void updateView() {
		revalidate();
		repaint();
	}

	NuTreeTableModel baseModel;
	NuTreeTableModel regModel;
	/**
	 * Region codes are compared with equals, so the base region code must be non-null to avoid a
	 * NullPointerException here.
	 */
	public void setCurrentRegion(Region newValue) {
		currentRegionCode = newValue.getCode();
		// Switching to another region shows a filtered copy of the tree. That copy is rebuilt
		// on each switch and kept in regModel.
		isBaseReg = currentRegionCode.equals(baseRegionCode);
		regModel = null;
		getTree().setModel(getTreeModel());
		updateView();
	}
	
	private NuTreeTableModel getTreeModel() {
		if (isBaseReg) {
			if (baseModel == null) {
				baseModel = new NuTreeTableModel(root);
			}
			return baseModel;
		} else {
			if (regModel == null) {
				regModel = new NuTreeTableModel((NatureUser)getRegStruct());
			}
			return regModel;
		}
	}
	
	@SuppressWarnings("unchecked")
	private INatureUser getRegStruct() {
		INatureUser newRoot = ((INatureUser)root).clone();
		for (INatureUser child:root.getChilds()) {
			INatureUser newChild = getRegChildNode(child);
			if (newChild != null) {
				if (newRoot.getChilds() == null) {
					newRoot.setChilds(new ArrayList<>());
				}
				newRoot.getChilds().add(newChild);
			}
		}
		return newRoot;
	}
	
	@SuppressWarnings("unchecked")
	private INatureUser getRegChildNode(INatureUser node) {
		INatureUser newNode = node.clone();
		if (node.getChilds() == null) {
			// Это листок
			if (node.getRegionCodes() != null && node.getRegionCodes().contains(currentRegionCode)) {
				return newNode;
			} else {
				return null;
			}
		}
		// Не листок
		for (INatureUser child:node.getChilds()) {
			INatureUser newChild = getRegChildNode(child);
			if (newChild != null) {
				if (newNode.getChilds() == null) {
					newNode.setChilds(new ArrayList<>());
				}
				newNode.getChilds().add(newChild);
			}
		}
		// Если найден хоть один листок у детей, то оставляем эту ветку, иначе удаляем
		if (newNode.getChilds() != null) {
			return newNode;
		} else {
			return null;
		}
	}
}
