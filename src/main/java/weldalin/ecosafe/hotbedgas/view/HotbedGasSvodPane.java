/*
 * Edits one greenhouse-gas summary (HotbedGasSvod) for a nature user, region and year. The
 * constructor loads or creates the summary through the DAO controller. formTabGroup links its flat
 * group nodes into a tree under rootNode, which GroupTreeTable displays. Choosing a non-group line
 * in the tree sets currentLine; DetailTableModel then shows that line's data rows, with three
 * columns for each gas child. Edits in either table mark the summary dirty, and updateAction and
 * updateTables keep the buttons and both views in step. When the nature user code is null or has
 * children, a selector panel is shown, and changing the user reloads data through formCalcData.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.common.WeldalinException;
import weldalin.common.DirtyListener;
import weldalin.common.EcoResources;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.NatureUser;
import weldalin.common.Reestr;
import weldalin.common.RegionSelectEvent;
import weldalin.common.RegionSelectionListener;
import weldalin.common.RegionsList;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.common.dao.ConstDAO;
import weldalin.common.data.PG_ZV;
import weldalin.common.view.ClassifierFrame;
import weldalin.common.view.ClassifierPane;
import weldalin.common.view.ClassifierViewPane;
import weldalin.common.view.NuControlPane;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.ZelukCBPane;
import weldalin.ecosafe.air.methodics.AbstractCallParam;
import weldalin.ecosafe.air.methodics.CallerListener;
import weldalin.ecosafe.air.methodics.CallerListenerExt;
import weldalin.ecosafe.air.methodics.ICallParam;
import weldalin.ecosafe.air.methodics.MethodicsShell;
import weldalin.ecosafe.hotbedgas.HotbedGasSvod;
import weldalin.ecosafe.hotbedgas.HotbedGasSvodController;
import weldalin.ecosafe.hotbedgas.HotbedGasSvodData;
import weldalin.ecosafe.hotbedgas.PGGas;
import weldalin.ecosafe.hotbedgas.SvodGasNode;
import weldalin.ecosafe.hotbedgas.SvodNode;
import weldalin.ecosafe.hotbedgas.dao.HotbedGasSvodControllerDAO;
import weldalin.ecosafe.hotbedgas.dao.NuHotbedGasListDAO;
import weldalin.ecosafe.hotbedgas.print.DoubleValue;
import weldalin.ecosafe.hotbedgas.print.HotbedGasSvodPrintRow;
import weldalin.ecosafe.natureuser.SelectController;
import weldalin.ecosafe.natureuser.client.view.NatureUserEvent;
import weldalin.ecosafe.natureuser.client.view.NatureUserListChangeEvent;
import weldalin.ecosafe.natureuser.client.view.NatureUserListChangeListener;
import weldalin.ecosafe.natureuser.client.view.NatureUserListener;
import weldalin.jdbreport.JDBReport;

import and.swing.AbstractSortedModel;
import and.swing.ColumnGroup;
import and.swing.GroupableTableHeader;
import and.swing.JMenuButton;
import and.swing.JTableExt;
import and.swing.ModalFrameUtil;
import and.swing.treetable.AbstractCellEditor;
import and.swing.treetable.AbstractTreeTableModel;
import and.swing.treetable.JTreeTableExt;
import and.swing.treetable.TreeTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ReportDataSet;

/**Панель редактирования сводных данных.
 *
 */
public class HotbedGasSvodPane extends TaskPanel implements DirtyListener, PropertyChangeListener, NatureUserListener,
		NatureUserListChangeListener, RegionSelectionListener {

	private static final long serialVersionUID = -4471480687091379648L;

	/**
	 * Key of a task shell property. loadProperties parses its value with Boolean.parseBoolean and
	 * passes the result to setShellLink.
	 */
	public static final String HG_PANE_IS_LINK = "hgPane.isLink";

	/**
	 * Serves as both the Reestr key for the shared methodics shell and the class name that
	 * getMethodicsShell instantiates by reflection.
	 */
	private static final String methodicsShellName = "weldalin.ecosafe.air.methodics.view.MethodicsDlg";

	/**
	 * Message of the exception the constructor throws when the task parameters carry no region
	 * code.
	 */
	private static final String НЕ_ВЫБРАН_РЕГИОН = "Не выбран регион";

	private TaskShell taskShell;
	private HotbedGasSvodControllerDAO controllerDAO;
	/**
	 * True when the nature user code is null or has children. It selects the layout with the
	 * nature-user selector in initialize and enables the child-loading branch of formCalcData.
	 */
	private boolean union;
	
	private NuHotbedGasListDAO nuHotbedGasListDAO;

	/**
	 * Set only through setSelectController, which moves the list-change listener registration from
	 * the old controller to the new one.
	 */
	private SelectController selectController;

	private JPanel topPanel = null;
	private JPanel toolPanel = null;
	private JPanel infoPanel = null;

	private JToolBar toolBar = null;

	private JButton addMetButton = null;
	private EcosafeBaseAction addGasAction = null;

	private JSplitPane mainSplitPane = null;
	private JSplitPane jVSplitPane = null;
	private JPanel methodicsPanel = null;
	private JPanel metTabPanel = null;
	private JPanel calcInfoPanel = null;
	private JLabel infoLabel = null;
	private GroupTreeTable groupTreeTable = null;
	private GroupTreeTableModel groupTreeTableModel = null;
	/**
	 * Created lazily by getNuRegPanel, which is reached only from the union layout and from the
	 * union branch of formCalcData.
	 */
	private ZelukCBPane nuRegPane;
	/**
	 * Divider position of the vertical split as a fraction of its height. It starts at 1.0, which
	 * pushes the detail area to the bottom edge, and the divider property listener updates it.
	 */
	private double vSplitDiv;
	private JPanel volumePanel = null;
	private EcosafeBaseAction delMetAction;
	private JButton delMetButton = null;
	/**
	 * Summary being edited. Each formCalcData call replaces it, and its dirty flag drives the save
	 * action and the close and user-change prompts.
	 */
	private HotbedGasSvod hotbedGasSvod;

	/**
	 * True when the base nature user has children. While it is true, formCalcData leaves the save
	 * action disabled after a reload.
	 */
	private boolean unionNu;
	/**
	 * Non-group line shown in the detail table. DetailTableModel reads its data list and its gas
	 * children. It is null until the first line is chosen, and setCurrentLine never resets it to
	 * null.
	 */
	private SvodNode currentLine;
	/**
	 * Root of the tree table. formTabGroup builds a new one on each reload and installs it in the
	 * model.
	 */
	private SvodNode rootNode;
	private JSplitPane detailSplitPane = null;
	/**
	 * Divider fraction of the detail split. It starts at 1.0 and is refreshed only by the property
	 * listener in getDetailSplitPane.
	 */
	private double vdetailSplitDiv;
	private JPanel detailTabPanel;
	private JTableExt detailTable;
	private DetailTableModel detailTableModel;
	private JToolBar detailToolBar;
	private EcosafeBaseAction removeDetailLineAction;
	private JMenuButton addDetailLineButton;
	private JPopupMenu detailLinePopup;
	private EcosafeBaseAction methodicsLineAction;
	private EcosafeBaseAction manualLineAction;
	private JPanel detailSplitPanel;
	private JMenuButton delDetailLineButton;

	/**
	 * Parameter object handed to the methodics shell. It carries the method code, record id,
	 * nature user code and an optional listener, and it is marked selectable.
	 */
	private class CallParam extends AbstractCallParam implements ICallParam
	{
		private CallerListenerExt listener;

		/**
		 * Sets the same fields as the other constructor. Year and region are set afterwards by the
		 * callers.
		 */
		public CallParam(int kind, long id, CallerListenerExt listener,String nuCode)
		{
			this.setSelectable(true);
			this.setId(id);
			this.setMetCode(kind);
			this.setNuCode(nuCode);
			this.listener = listener;
		}

		/**
		 * Takes an editable argument as well, but the result matches the first constructor,
		 * because isEditable below reports false for every instance.
		 */
		public CallParam(int kind, long id, CallerListenerExt listener, boolean editable,String nuCode)
		{
			this.setSelectable(true);
			this.setId(id);
			this.setMetCode(kind);
			this.setNuCode(nuCode);
			this.listener = listener;
		}

		@Override
		public CallerListenerExt getListener() {
			return this.listener;
		}

		/**
		 * Fixed at false, so a methodics window opened from this pane is never given edit rights
		 * through this parameter.
		 */
		public boolean isEditable() {
			return false;
		}

		/**
		 * No emission unit is bound to the parameter: the getter returns 0 and the setter ignores
		 * its argument.
		 */
		public long getEmissionUnitId() {
			return 0;
		}

		public void setEmissionUnitId(long emissionUnitId) {
		}
	}

	/**
	 * Tree table over GroupTreeTableModel. Its tree selection listener maps each selection to
	 * currentLine and enables or disables the add and delete gas buttons.
	 */
	public class GroupTreeTable extends JTreeTableExt {

		private static final long serialVersionUID = 1L;

		private GroupTreeTableModel treeTableModel;
		private SvodNode currentNode;
		protected GroupTableCellRenderer treeInTable;

		/**
		 * Renderer for the tree column. It paints group and line names and leaves gas rows blank.
		 */
		public class GroupTableCellRenderer extends JTreeTableExt.TreeTableExtCellRenderer {

			public GroupTableCellRenderer(TreeModel model) {
				super(GroupTreeTable.this, model);
			}


			/**
			 * Returns null for a null value and a fresh empty JPanel for gas nodes, so gas rows
			 * show no name in the tree column. Any other node is drawn by this renderer, with a
			 * background that depends on selection and editability.
			 */
			@Override
			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus, int row,
					int column) {
				if (value == null) {
					return null;
				}

				if (value instanceof SvodGasNode) {
					return new JPanel();
				}

				// In the two else branches isSelected is already false, so an editable cell keeps
				// its current background and a non-editable cell gets the table's not-edited
				// colour.
				if (isSelected)
					this.setBackground(table.getSelectionBackground());
				else if (GroupTreeTable.this.isCellEditable(row, column))
					this.setBackground(isSelected ? GroupTreeTable.this.getSelectedEditedColor() : getBackground());
				else
					this.setBackground(isSelected ? GroupTreeTable.this.getSelectionBackground() : GroupTreeTable.this.getNotEditedColor());


		        // Stores the row being rendered in the inherited visibleRow field before this
		        // renderer is returned.
		        this.visibleRow = row;

		        return this;
			}

		}

		/**
		 * Uses single selection, so at most one node drives currentLine and the toolbar at any
		 * time.
		 */
		public GroupTreeTable(GroupTreeTableModel treeTableModel) {
			super(treeTableModel);

			setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
			this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			this.getTree().addTreeSelectionListener(new TreeSelectionListener() {

				@Override
				public void valueChanged(TreeSelectionEvent e) {
					// Acts only when a new lead path exists. When the selection is cleared, the
					// current line and the button states stay as they were.
					if (e.getNewLeadSelectionPath() != null) {
						currentNode = (SvodNode) e.getNewLeadSelectionPath().getLastPathComponent();

						// Maps the selection to a line: a gas node gives its parent line, a group
						// gives null, and a plain line stays as it is. For example, selecting a
						// gas under line A makes A the current line.
						SvodNode cNode = currentNode;
						if (cNode != null) {
							if (cNode instanceof SvodGasNode) {
								cNode = (SvodNode) cNode.getParent();
							} else if (cNode.isGroup()) {
								cNode = null;
							}
						}

						// setCurrentLine ignores null, so selecting a group keeps the previous
						// line in the detail table while the add button below is disabled.
						setCurrentLine(cNode);

		    			// Disables both gas buttons when the path ends in null and skips the rest
		    			// of the handler.
		    			if (currentNode == null) {
		    				getAddGasButton().setEnabled(false);
		    				getDelGasButton().setEnabled(false);
		    				return;
		    			}

		    			// Adding a gas is allowed only when a line, or a gas under a line, is
		    			// selected.
		    			getAddGasButton().setEnabled(
		    					cNode != null);

			    		// Only gas nodes flagged as edited can be deleted. The add-gas action sets
			    		// this flag on every gas it creates.
			    		getDelGasButton().setEnabled(
			    				(currentNode instanceof SvodGasNode
			    						&& ((SvodGasNode) currentNode).isEdit()));

					}

				}
			});

			// The tree returned by getTree is the GroupTableCellRenderer built in
			// createDefaultCellRendererExt. Registering it for the GroupTreeTableModel class makes
			// it render column 0, the only column declared with that class.
			this.setDefaultRenderer(GroupTreeTableModel.class, (GroupTableCellRenderer) getTree());
			// Column 0 gets an editor that never edits; it forwards mouse clicks to the tree so
			// that rows can be expanded.
			this.setDefaultEditor(GroupTreeTableModel.class, new MyTreeTableCellEditor(getTree(), this));

			// Preferred widths come from the model's width array, which has one entry for each of
			// the eight columns.
			for (int i = 0; i < treeTableModel.getColumnCount(); i++) {
				this.getColumnModel().getColumn(i).setPreferredWidth(treeTableModel.getColumnWidths()[i]);
			}
		}



		/**
		 * Runs after the superclass commits the edit. Column 4 holds the conversion coefficient,
		 * which the detail table also reads through currentLine.getK, so the pane is marked dirty
		 * and the detail table is repainted. updateAction then syncs the save and add buttons.
		 */
		@Override
		public void editingStopped(ChangeEvent e) {
			super.editingStopped(e);

			int col = this.getSelectedColumn();
			if (col == 4) {
    			Double k = (Double) this.getValueAt(this.getSelectedRow(), this.getSelectedColumn());
    			SvodNode node = this.getSelectNode();
    			int gasCode = 0;
    			if (node instanceof SvodGasNode) {
    				gasCode = ((SvodGasNode) node).getGasCode();
    			}
    			HotbedGasSvodPane.this.setDirty();
    			getDetailTable().revalidate();
    			getDetailTable().repaint();
			}

			updateAction();
		}

		public SvodNode getSelectNode() {
			return this.currentNode;
		}

		public void expand(int row) {
		}


		/**
		 * Builds a new tree renderer whenever the model is replaced, so the tree column follows
		 * the new model.
		 */
		@Override
		public void setTreeTableModel(TreeTableModel treeTableModel) {
			super.setTreeTableModel(treeTableModel);
			this.treeInTable = this.createDefaultCellRendererExt(treeTableModel);
		}

		public GroupTreeTableModel getTreeTableModel() {
			return this.treeTableModel;
		}

		/**
		 * The row must be a visible tree row. For any other row, getPathForRow returns null and
		 * the next call throws.
		 */
		public SvodNode getInfoByRow(int row) {
			TreePath path = this.getTree().getPathForRow(row);
			return (SvodNode) path.getLastPathComponent();
		}

		@Override
		protected GroupTableCellRenderer createDefaultCellRendererExt(TreeTableModel treeTableModel) {
			return new GroupTableCellRenderer(treeTableModel);
		}

	}

	/**
	 * Cell editor for the tree column. It exposes the tree as its component and uses
	 * isCellEditable only to forward clicks; it never enters an editing state.
	 */
	public class MyTreeTableCellEditor extends AbstractCellEditor implements TableCellEditor {
	    private JTree tree;
	    private JTable table;

	    /**
	     * Constructs a TreeTableCellEditor.
	     *
	     * @param tree  a JTree
	     * @param table a JTable
	     */
	    public MyTreeTableCellEditor(JTree tree, JTable table) {
	        this.tree = tree;
	        this.table = table;
	    }

	    @Override
	    public Component getTableCellEditorComponent(JTable table,
	            Object value, boolean isSelected,
	            int r, int c) {
	        return tree;
	    }

	    public void expand(int row) {
	    	tree.expandRow(row);
	    }

	    /**
	     * Передает щелчок мыши дереву как двойной щелчок
	     * со смещением по первой колонке; ячейка не редактируется.
	     */
	    @Override
	    public boolean isCellEditable(EventObject e) {
	        // Copies the table mouse event onto the tree and shifts x by the left edge of column
	        // 0, so the point lands in tree coordinates. The click count is forced to 2, which
	        // lets a single click toggle expansion under JTree's default toggle count.
	        if (e instanceof MouseEvent) {
	            int treeColumn = 0;
	            MouseEvent me = (MouseEvent)e;
	            int doubleClick = 2;
	            MouseEvent newME = new MouseEvent(tree, me.getID(),
	            		me.getWhen(), me.getModifiers(),
	            		me.getX() - table.getCellRect
	            		(0, treeColumn, true).x,
	            		me.getY(), doubleClick,
	            		me.isPopupTrigger());
	            tree.dispatchEvent(newME);
	        }
	        // Returning false keeps the table out of edit mode for every event, mouse or not.
	        return false;
	    }

	    /**
	     * Returns the value contained in the editor.
	     * @return the value contained in the editor
	     */
	    @Override
	    public Object getCellEditorValue() {
	        // Always null, because this editor never holds a value.
	        return null;
	    }
	}


	/**
	 * Model of the summary tree with eight columns. Group and line nodes fill the name, indicator
	 * and total-mass columns. Gas nodes fill the gas, coefficient and mass columns.
	 */
	public class GroupTreeTableModel extends AbstractTreeTableModel {

		private final String[] COLUMNNAMES = {
				"Процесс/вид деятельности", "Наименование показателя",
				"Значение показателя", "парниковый газ", "значение коэффициента",
				"тонн", "тонн CO2", "Общаяя масса"
				};

		private final Class<?>[] COLUMNTYPES = {
				GroupTreeTableModel.class, String.class,
				Double.class, String.class, Double.class,
				Double.class, Double.class, Double.class
				};
		private final int[] COLUMN_WIDTHS = {210, 70, 70, 50, 70, 70, 70, 70};

		int[] CODES_ZV = new int[] {380, 410, 381, 965, 963, 966, 369, -1, -2};

		protected GroupTreeTableModel(Object root) {
			super(root);

		}



		public int[] getColumnWidths() {
			return this.COLUMN_WIDTHS;
		}

		/**
		 * Assigns the inherited root field directly and fires no model event. formCalcData
		 * refreshes the tree table with updateUI after rebuilding the tree.
		 */
		public void setRoot(SvodNode root) {
			super.root = root;
		}

		public int getColumnCount() {
			return COLUMNNAMES.length;
		}

		public String getColumnName(int column) {
			return COLUMNNAMES[column];
		}

		/**
		 * Chooses the value from the node kind. For a gas node, columns 3 to 6 give the formula
		 * with the gas name, the coefficient, the mass and the CO2-equivalent mass, and column 7
		 * is null. For a line or group, column 7 gives the summed CO2-equivalent mass, and column
		 * 2 is null for groups.
		 */
		public Object getValueAt(Object node, int column) {
			SvodNode sNode = (SvodNode) node;
			switch (column) {
				case 0:
					return sNode.getName();
				case 1:
					return sNode.getPokName();
				case 2:
					if (!sNode.isGroup()) {
						return ((SvodNode) node).getPokValue();
					} else {
						return null;
					}
				case 3:
					if (node instanceof SvodGasNode) {
						// The html wrapper lets the markup returned by getFormulaH render in the
						// label-based cell.
						return "<html>" + ((SvodGasNode) node).getGas().getFormulaH() + "("+ ((SvodGasNode) node).getGasName() + ") </html>" ;
					} else {
						return null;
					}
				case 4:
					if (node instanceof SvodGasNode) {
						return ((SvodGasNode) node).getK();
					} else {
						return null;
					}
				case 5:
					if (node instanceof SvodGasNode) {
						return ((SvodGasNode) node).getMass();
					} else {
						return null;
					}
				case 6:
					if (node instanceof SvodGasNode) {
						return ((SvodGasNode) node).getMassECO2();
					} else {
						return null;
					}
				case 7:
					if (!(node instanceof SvodGasNode)) {
						return ((SvodNode) node).getSumMassECO2();
					} else {
						return null;
					}
			}

			return null;
		}

    	/**
    	 * Only column 4 of a gas node accepts a value. It sets the coefficient, flags the summary
    	 * dirty directly and repaints both tables; the save button is enabled later by
    	 * updateAction in editingStopped.
    	 */
    	public void setValueAt(Object aValue, Object node, int column) {
			if (node instanceof SvodGasNode) {
				if (column == 4) {
					((SvodGasNode) node).setK((Double)aValue);
					getHotbedGasSvod().setDirty();
					updateTables();
				}
			}
    	}

		@Override
		public Object getChild(Object node, int index) {
			return ((SvodNode) node).getChildAt(index);
		}

		@Override
		public int getChildCount(Object parent) {
			return ((SvodNode) parent).getChildCount();
		}


		/**
		 * Matches the child by identity. It returns 0 rather than -1 when the child is absent.
		 */
		@Override
		public int getIndexOfChild(Object parent, Object child) {
			SvodNode treenode = (SvodNode) parent;
			for (int i = 0; i < treenode.getChildCount(); i++) {
				if (treenode.getChildAt(i) == child) {
					return i;
				}
			}
			return 0;
		}

		public Class<?> getColumnClass(int column)	{
			return COLUMNTYPES[column];
		}

		/**
		 * Column 0 is editable for every node so clicks reach MyTreeTableCellEditor. Only gas
		 * nodes also allow column 4, the coefficient.
		 */
		public boolean isCellEditable(Object node, int column) {

			if (node instanceof SvodGasNode) {
				if (column == 0 || column == 4)
					return true;
				else
					return false;

			} else if (node instanceof SvodNode) {
				if (column == 0) {
					return true;
				} else {
					return false;
				}

			}

			return false;

		}
	}

	public final int TN_ROOT = -1;
	public final int TN_GROUP = 0;
	public final int TN_LINE = 1;
	public final int TN_GAS = 2;


	/**
	 * The steps run in a required order. Parameters are replaced first, then the region is
	 * checked, then union is computed. The select controller must exist before formCalcData, which
	 * lazily builds the tree table and, for a union, the selector panel. initialize runs last and
	 * places the built components into the layout.
	 */
	public HotbedGasSvodPane(TaskView taskView, String nuCode, String regionCode, int year) throws WeldalinException {
		super(taskView);

		this.taskShell = taskView.getTaskShell();
		this.controllerDAO = (HotbedGasSvodControllerDAO) taskView.getController();

		if (nuCode!= null && regionCode != null) {
			// A non-positive year falls back to the current parameters: year 0 takes
			// params.getYear(), while 2021 is used as given.
			int y = year>0? year: params.getYear();
			params = new TaskParams(regionCode, y, 0, nuCode);
		}

		if (getTaskParams().getRegionCodes().length > 0) {
			String reg = getTaskParams().getRegionCodes()[0];
			getTaskView().getTaskShell().getRegionController().getRegion(reg);
		} else {
			throw new WeldalinException(НЕ_ВЫБРАН_РЕГИОН);
		}

		// Computed before any layout or data is built, because formCalcData and initialize both
		// branch on it.
		union = params.getNuCode()==null || isNuChildExists(params.getNuCode());
		// Fetches the select controller for the nature user, region, year and period. Setting it
		// also registers this pane as a list-change listener.
		setSelectController(getNuHotbedGasListDAO().getSelectController(params.getNuCode(), params.getRegionCode(), params.getYear(), params.getPeriod()));

		// Loads data for the controller's base nature user code. The tree table built here is then
		// placed by initialize.
		formCalcData(getSelectController().getBaseNuCode());
		initialize();

	}

	/**
	 * Builds the layout from the components already created. Errors from loadProperties are
	 * printed and do not stop the pane from opening.
	 */
	private void initialize() {
		setMetList(getController().getSubTasks());
		this.setSize(800, 600);
		this.setLayout(new BorderLayout());
		this.add(getTopPanel(), BorderLayout.NORTH);

		if (union) {
			this.add(getMainSplitPane(), BorderLayout.CENTER);
		} else {
			this.add(getVSplitPane(), BorderLayout.CENTER);

		}

		try {
			loadProperties();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Horizontal split with the nature user and region selector on the left, 200 pixels wide, and
	 * the summary and detail views on the right.
	 */
	protected JSplitPane getMainSplitPane() {
		if (mainSplitPane == null) {
			mainSplitPane = new JSplitPane();
			mainSplitPane.setSize(new Dimension(600, 500));
			mainSplitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
			mainSplitPane.setLeftComponent(getNuRegPanel());
			mainSplitPane.setRightComponent(getVSplitPane());
			mainSplitPane.setDividerSize(4);
			mainSplitPane.setDividerLocation(200);
		}
		return mainSplitPane;
	}

	/**
	 * Falls back to a select controller built from the task shell parameters when none is set. It
	 * then attaches this pane as nature user and region listener to a selector over the shell's
	 * selected region list.
	 */
	private NuControlPane getNuRegPanel() {
		if (nuRegPane == null) {

			if (getSelectController() == null) {
				setSelectController(getNuHotbedGasListDAO().getSelectController(getTaskView().getTaskShell().getTaskParams()));
			}

			RegionsList regList = getTaskView().getTaskShell().getRegionsList().createSelectedList(true);
			nuRegPane = new ZelukCBPane(getTaskView().getTaskShell(), regList, getTaskView().getTaskShell().getNatureUser(), getSelectController());
			nuRegPane.addNatureUserListener(this);
			nuRegPane.addRegionSelectionListener(this);
		}

		return nuRegPane;
	}

	/**
	 * This method initializes jSplitPane
	 *
	 * @return javax.swing.JSplitPane
	 */
	protected JSplitPane getVSplitPane() {
		// Puts the summary tree table on top and the detail area below. The initial fraction of
		// 1.0 places the divider at the bottom, so the detail area starts collapsed.
		if (jVSplitPane == null) {
			jVSplitPane = new JSplitPane();
			jVSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			jVSplitPane.setTopComponent(getGroupTabPanel());
			jVSplitPane.setBottomComponent(getDetailSplitPanel());
			jVSplitPane.setDividerSize(4);
			this.vSplitDiv = 1.0;
			jVSplitPane.setDividerLocation(vSplitDiv);
			jVSplitPane.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					// On resize, a divider at 0 is pushed back to the bottom. Otherwise the saved
					// fraction is reapplied when the bottom panel has children, and the divider is
					// kept at the bottom when it has none.
					if (jVSplitPane.getDividerLocation() == 0) {
						jVSplitPane.setDividerLocation(1.0);
					}
					else if (((JPanel) jVSplitPane.getBottomComponent()).getComponentCount() > 0) {
						jVSplitPane.setDividerLocation(vSplitDiv);
					} else {
						jVSplitPane.setDividerLocation(1.0);
					}
				}
			});
			jVSplitPane.addPropertyChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					// Stores the divider as a fraction of the pane height so that later resizes
					// keep the proportion. For example, a divider at 300 in a 600-pixel pane
					// stores 0.5. A zero height stores 0.
					if (evt.getPropertyName().equals("dividerLocation")) {
						if (jVSplitPane.getHeight() != 0) {
							vSplitDiv = jVSplitPane.getDividerLocation() / (double) (jVSplitPane.getHeight());
						} else {
							vSplitDiv = 0;
						}
					}
				}
			});

		}
		return jVSplitPane;
	}

	private JPanel getDetailSplitPanel() {
		if (detailSplitPanel == null) {
			detailSplitPanel = new JPanel(new BorderLayout());
			detailSplitPanel.add(getDetailSplitPane(), BorderLayout.CENTER);
		}
		return detailSplitPanel;

	}

	/**
	 * In a horizontal split, the top component is the left one, so the detail table sits on the
	 * left and the hidden methodics panel on the right. The initial fraction of 1.0 gives the
	 * whole width to the table.
	 */
	private JSplitPane getDetailSplitPane() {
		if (detailSplitPane == null) {
			detailSplitPane = new JSplitPane();
			detailSplitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
			detailSplitPane.setTopComponent(getDeatilTabPanel());
			detailSplitPane.setBottomComponent(getMethodicPanel());
			detailSplitPane.setDividerSize(4);
			this.vdetailSplitDiv = 1.0;
			detailSplitPane.setDividerLocation(vdetailSplitDiv);
			detailSplitPane.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					// Uses the same resize rule as the vertical split, driven by vdetailSplitDiv.
					if (detailSplitPane.getDividerLocation() == 0) {
						detailSplitPane.setDividerLocation(1.0);
					}
					else if (((JPanel) detailSplitPane.getBottomComponent()).getComponentCount() > 0) {
						detailSplitPane.setDividerLocation(vdetailSplitDiv);
					} else {
						detailSplitPane.setDividerLocation(1.0);
					}
				}
			});
			detailSplitPane.addPropertyChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					// Reacts only to a property named metdividerLocation. It stores the divider as
					// a fraction of the pane height, or 0 when the height is zero.
					if (evt.getPropertyName().equals("metdividerLocation")) {
						if (detailSplitPane.getHeight() != 0) {
							vdetailSplitDiv = detailSplitPane.getDividerLocation() / (double) (detailSplitPane.getHeight());
						} else {
							vdetailSplitDiv = 0;
						}
					}
				}
			});

		}
		return detailSplitPane;
	}

	/**
	 * Detail area: a toolbar for adding and removing rows above a scrollable detail table.
	 */
	private Component getDeatilTabPanel() {
		if (detailTabPanel == null) {
			detailTabPanel = new JPanel(new BorderLayout());
			detailTabPanel.add(getDetailToolBar(),BorderLayout.NORTH);
			detailTabPanel.add(new JScrollPane(getDetailTable()), BorderLayout.CENTER);
		}
		return detailTabPanel;
	}

	private JToolBar getDetailToolBar() {
		if (detailToolBar == null) {
			detailToolBar = new JToolBar();
			detailToolBar.add(getAddDetailLineButton());
			detailToolBar.add(getDelDetailLineButton());

		}
		return detailToolBar;
	}


	private JMenuButton getDelDetailLineButton() {
		if (delDetailLineButton == null) {
			delDetailLineButton = new JMenuButton(getRemoveDetailLineAction());
			delDetailLineButton.setText("Удалить источник ПГ");
			delDetailLineButton.setHorizontalTextPosition(SwingConstants.CENTER);
			delDetailLineButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		}
		return delDetailLineButton;
	}

	/**
	 * After confirmation, removes the data row at the selected table row from the current line's
	 * list. With no row selected, nothing is removed, but the pane is still marked dirty and
	 * repainted.
	 */
	private Action getRemoveDetailLineAction() {
		if (removeDetailLineAction == null) {
			removeDetailLineAction = new EcosafeBaseAction("del_item") {

				@Override
				public void actionPerformed(ActionEvent e) {
					if (JOptionPane.showConfirmDialog(HotbedGasSvodPane.this,
							"Удалить запись о выбросах парниковых газов  ?", "Удаление",
							JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {

						int row = getDetailTable().getSelectedRow();
						if (row >= 0) {
							// Needs currentLine. The detail panel holding this button becomes
							// visible only after setCurrentLine has set a line.
							currentLine.getDataList().remove(row);
						}
						setDirty();
						getDetailTable().revalidate();
						getDetailTable().repaint();
					}
				}
			};
			removeDetailLineAction.setCaption("");
		}
		return removeDetailLineAction;
	}

	/**
	 * Marks the summary dirty and enables save at once. hotbedGasSvod must already be loaded,
	 * which the constructor does before any UI exists.
	 */
	public void setDirty() {
		hotbedGasSvod.setDirty();
		getSaveAction().setEnabled(true);
	}

	/**
	 * Shows the manual-entry action, so one click adds a manual row to the current line.
	 */
	private JButton getAddDetailLineButton() {
		if (addDetailLineButton == null) {
			addDetailLineButton = new JMenuButton(getManualLineAction());
			addDetailLineButton.setText("Добавить источник ПГ");
			addDetailLineButton.setHorizontalTextPosition(SwingConstants.CENTER);
			addDetailLineButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			addDetailLineButton.setAction(getManualLineAction());
		}
		return addDetailLineButton;
	}

	/**
	 * Popup offering both ways of adding a row: manual entry and choosing a methodic.
	 */
	private JPopupMenu getDetailLinePopup() {
		if (detailLinePopup == null) {
			detailLinePopup = new JPopupMenu();
			detailLinePopup.add(getManualLineAction()).setIcon(null);
			detailLinePopup.add(getMethodicLineAction()).setIcon(null);
		}
		return detailLinePopup;
	}

	/**
	 * Calls selectMethodics for the current line, then marks the pane dirty and repaints the
	 * detail table.
	 */
	private Action getMethodicLineAction() {
		if (methodicsLineAction == null) {
			methodicsLineAction = new EcosafeBaseAction("Выбор методики") {

				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					selectMethodics(currentLine);
					setDirty();
					getDetailTable().revalidate();
					getDetailTable().repaint();
				}
			};
		}
		return methodicsLineAction;
	}

    /**
     * Opens the methodics window for a record without edit rights, passing the nature user, year
     * and region. openWindow runs on a SwingWorker background thread while the task shell blocks
     * the UI. done runs on the event thread after this method returns, so it always follows
     * blockUI, clears the block flag and unblocks the shell.
     */
    protected void showMethodics(int kind, long id) {
		if (getMethodicsShell() != null) {
			boolean editable = false;
			ICallParam param = new CallParam(kind, id, null, editable, this.getTaskParams().getNuCode());

			((CallParam) param).setYear(getTaskParams().getYear());
			((CallParam) param).setRegion(getTaskParams().getRegionCode());

			ConstDAO constDAO = new ConstDAO();
			block = true;

			final Window w = SwingUtilities.getWindowAncestor(this);

			final ICallParam accessParam = param;

			final SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>() {

				@Override
				public Boolean doInBackground() {
					try {
						// Errors from opening the window are printed. The worker still returns
						// true, so done unblocks the UI either way.
						getMethodicsShell().openWindow(w, accessParam);
					} catch (WeldalinException e) {
						e.printStackTrace();
					}
					return true;
				}

				@Override
				public void done() {
					block = false;
		        	getTaskView().getTaskShell().unBlockUI();
				}

			};
			worker.execute();
			this.getTaskView().getTaskShell().blockUI(w);
		}
	}


    private ArrayList<CallerListener> methodicsListenerList;

	private JButton printButton;

	private JPopupMenu printPopupMenu;

	private JMenuItem print707Item;

	private List<CallerListener> getMethodicsListenerList() {
		if (methodicsListenerList == null) {
			methodicsListenerList = new ArrayList<CallerListener>();
		}
		return methodicsListenerList;
	}

	/**
	 * Builds the call parameter the same way as showMethodics, with record id 0 and the fixed kind
	 * set here. This happens only when a methodics shell is available.
	 */
	protected void selectMethodics(SvodNode line) {
		if (getMethodicsShell() != null) {
			boolean editable = false;
			int kind = 63;
			ICallParam param = new CallParam(kind, 0, null, editable, this.getTaskParams().getNuCode());

			((CallParam) param).setYear(getTaskParams().getYear());
			((CallParam) param).setRegion(getTaskParams().getRegionCode());
			block = true;

			final Window w = SwingUtilities.getWindowAncestor(this);
		}

	}

    /**
     * Cached methodics shell. findMethodics makes the lookup run only once until natureUserChange
     * resets both fields. block is true while a methodics window is being opened.
     */
    private MethodicsShell methodicsShell;
    private boolean findMethodics = false;
    protected boolean block;

    /**
     * Looks up the shared shell in Reestr first. If it is absent, the shell is created by
     * reflection through its TaskShell constructor and registered so that later lookups reuse it.
     * Any reflection failure is printed and null is returned; callers skip their work on null.
     * Because findMethodics is set first, a failed attempt is not retried until it is reset.
     */
    private MethodicsShell getMethodicsShell() {
		if (methodicsShell == null && !findMethodics) {
			findMethodics = true;
			methodicsShell = (MethodicsShell) Reestr.getInstance().get(methodicsShellName);
			if (methodicsShell == null) {
                // окно методик создается через рефлексию и регистрируется в реестре
                Class[] paramTypes = { TaskShell.class };

                try {
                    Constructor<?> dlgConstr = Class.forName(methodicsShellName).getConstructor(paramTypes);
                    if (dlgConstr != null) {
                        Object[] argList = new Object[1];
                        argList[0] = taskShell;
                        methodicsShell = (MethodicsShell) dlgConstr.newInstance(argList);
                        Reestr.getInstance().put(methodicsShellName, methodicsShell);
                    }

                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }

		}
		return methodicsShell;
	}


	/**
	 * Adds a manual data row to the current line, prefilled with every gas of the line and with
	 * the line's indicator name, so the new row has values for all gas columns. currentLine must
	 * be set, and its children must all be gas nodes.
	 */
	private Action getManualLineAction() {
		if (manualLineAction == null) {
			manualLineAction = new EcosafeBaseAction("add_item") {

				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					HotbedGasSvodData data = new HotbedGasSvodData();

					@SuppressWarnings("unchecked")
					Enumeration<SvodGasNode> gasList = (Enumeration) currentLine.children();
					while (gasList.hasMoreElements()) {
						data.addZv(gasList.nextElement().getGas());
					}

					data.setPokName(currentLine.getPokName());
					currentLine.addData(data);
					setDirty();
					getDetailTable().revalidate();
					getDetailTable().repaint();
				}
			};
		}
		return manualLineAction;
	}

	private JTableExt getDetailTable() {
		if (detailTable == null) {
			// Uses a groupable header so that updateDetailModel can place a title over each gas's
			// three columns. Every finished edit repaints both tables.
			detailTable = new JTableExt(getDetailTableModel()) {
				@Override
				protected JTableHeader createDefaultTableHeader() {
					GroupableTableHeader gTableHeader = new GroupableTableHeader(columnModel);
					gTableHeader.setBorder(new EmptyBorder(0,0,0,0));
					return gTableHeader;
				}


				@Override
				public void editingStopped(ChangeEvent e) {
					super.editingStopped(e);
					updateTables();
				}

			};
			// Allows single-cell selection. Non-editable cells use the system control colour.
			detailTable.setColumnSelectionAllowed(true);
			detailTable.setNotEditedColor(SystemColor.control);

		}
		return detailTable;

	}

	/**
	 * Модель данных таблицы источников выбросов текущей строки свода.
	 */
	private class DetailTableModel extends AbstractSortedModel {

		private static final long serialVersionUID = 1L;

		/**
		 * Fixed leading columns 0 to 3. Gas blocks start at column 4.
		 */
		private static final int COLUMN_NUM = 0;
		private static final int COLUMN_REC_TYPE = 1;
		private static final int COLUMN_NAME = 2;
		private static final int COLUMN_POK_VALUE = 3;
		private static final int COLUMN_FIRST_GAS = 4;

		/**
		 * Offsets inside one gas block: coefficient, mass and CO2-equivalent mass.
		 */
		private static final int COLUMN_GAS_K = 0;
		private static final int COLUMN_GAS_MASS = 1;
		private static final int COLUMN_GAS_ECO2 = 2;

		private final String[] COLUMN_TITLES_BASE = {"<html>№ п/п</html>", "<html>тип</html>",
			"<html>Наименование</html>",
			"<html>Показатель</html>" };
		private final String[] COLUMN_TITLES_GAS = {"<html>Конвнерсионный<br> коэффициент<br></html>", "<html>Масса выброса,<br>тонн CO<sub>2</sub></html>",
			"<html>Масса выброса,<br> тонн CO<sub>2</sub>-экв</html>" };

		/**
		 * Base widths handed to setColumnWidths; the type column is also capped at width 0 in
		 * updateDetailModel.
		 */
		private final int[] COLUMN_WIDTHS_BASE = { 30, 0, -1, 100 };
    	private final int[] COLUMN_WIDTHS_GAS = { 100, 120, 120 };


		private String[] columnTitles;
    	private int[] columnWidths;
    	/**
    	 * Gas codes of the current line in child order; entry i owns the columns from 4 + 3i to 6
    	 * + 3i.
    	 */
    	private int[] gas;

		/**
		 * Any model change repaints both tables and refreshes the save and add-gas actions.
		 */
		public DetailTableModel() {
    		addTableModelListener(new TableModelListener() {
    			@Override
    			public void tableChanged(TableModelEvent e) {
    	        	updateTables();
    	        	updateAction();
    			}
    		});
		}

		/**
		 * Rebuilds titles, widths and gas codes from currentLine. For example, a line with 2 gases
		 * gets 4 + 2*3 = 10 columns: gas 0 uses columns 4, 5 and 6, and gas 1 uses 7, 8 and 9.
		 * With no current line, the arrays keep their previous contents.
		 */
		public void initData() {
        	if (currentLine != null) {
	    		// на каждый газ строки приходится по три колонки
	    		int columnNum = 4 + currentLine.getChildCount() * 3;
	    		columnTitles = new String[columnNum];
	    		columnWidths = new int[columnNum];
	    		columnTitles[COLUMN_NUM] = COLUMN_TITLES_BASE[COLUMN_NUM];
	    		columnWidths[COLUMN_NUM] = COLUMN_WIDTHS_BASE[COLUMN_NUM];

	    		columnTitles[COLUMN_REC_TYPE] = COLUMN_TITLES_BASE[COLUMN_REC_TYPE];
	    		columnWidths[COLUMN_REC_TYPE] = COLUMN_WIDTHS_BASE[COLUMN_REC_TYPE];

	    		columnTitles[COLUMN_NAME] = COLUMN_TITLES_BASE[COLUMN_NAME];
	    		columnWidths[COLUMN_NAME] = COLUMN_WIDTHS_BASE[COLUMN_NAME];

	    		columnTitles[COLUMN_POK_VALUE] = COLUMN_TITLES_BASE[COLUMN_POK_VALUE];
	    		columnWidths[COLUMN_POK_VALUE] = COLUMN_WIDTHS_BASE[COLUMN_POK_VALUE];

	    		@SuppressWarnings("unchecked")
				Enumeration<SvodGasNode> gasNodes = (Enumeration) currentLine.children();
	    		gas = new int[currentLine.getChildCount()];
	    		int i = 0;
	    		while (gasNodes.hasMoreElements()) {
	    			SvodGasNode gasNode = gasNodes.nextElement();
	    			gas[i] = gasNode.getGasCode();
	        		columnTitles[COLUMN_FIRST_GAS + i*3] = COLUMN_TITLES_GAS[COLUMN_GAS_K];
	        		columnWidths[COLUMN_FIRST_GAS + i*3] = COLUMN_WIDTHS_GAS[COLUMN_GAS_K];
	        		columnTitles[COLUMN_FIRST_GAS + i*3 +1] = COLUMN_TITLES_GAS[COLUMN_GAS_MASS];
	        		columnWidths[COLUMN_FIRST_GAS + i*3 +1] = COLUMN_WIDTHS_GAS[COLUMN_GAS_MASS];
	        		columnTitles[COLUMN_FIRST_GAS + i*3 + 2] = COLUMN_TITLES_GAS[COLUMN_GAS_ECO2];
	        		columnWidths[COLUMN_FIRST_GAS + i*3 + 2] = COLUMN_WIDTHS_GAS[COLUMN_GAS_ECO2];
	    			i++;
	    		}

        	}
		}

    	public String[] getColumnNames() {
    		return columnTitles;
    	}

    	/**
    	 * Renames the indicator column. initData must have run first, or the title array is still
    	 * null.
    	 */
    	public void setColTitle(String title) {
    		this.columnTitles[COLUMN_POK_VALUE] = title;
    	}

		@Override
		public String getColumnName(int column) {
			return getColumnNames()[column];
		}

    	public int[] getColumnWidths() {
    		return columnWidths;
    	}

    	@Override
		public int getColumnCount() {
			// Reports zero columns until initData has built the width array.
			return (getColumnWidths() == null)? 0: getColumnWidths().length ;
		}

    	/**
    	 * Out-of-range indexes give 0, which getValueAt treats as "no gas" and answers with null.
    	 */
    	private int getGasCode(int index) {
    		if (index >= 0 && index <= gas.length-1) {
    			return this.gas[index];
    		} else {
    			return 0;
    		}
    	}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (getList() == null) {
				return null;
			}
			HotbedGasSvodData item = getList().get(rowIndex);
			if (columnIndex < COLUMN_FIRST_GAS) {
				switch (columnIndex) {
				case COLUMN_NUM:
					return rowIndex + 1;
				case COLUMN_REC_TYPE:
					return item.getIdMet() == 0? "Ручной" : String.valueOf(item.getIdMet());
				case COLUMN_NAME:
					return item.getName();
				case COLUMN_POK_VALUE:
					return item.getValue();
				}
			} else {
				int gasIndex = (columnIndex - COLUMN_FIRST_GAS)/3;
				int gasCode = getGasCode(gasIndex);
				if (gasCode != 0 && gas != null) {
					int colIndex = columnIndex - COLUMN_FIRST_GAS  - gasIndex * 3;
					switch (colIndex) {
					case COLUMN_GAS_K:
						// The coefficient is stored on the line, not on the row, so every row
						// shows the same value in this column.
						return currentLine.getK(gasCode);
					case COLUMN_GAS_MASS:
						return item.getMass(gasCode);
					case COLUMN_GAS_ECO2:
						return item.getMassECO2(gasCode);
					}
				}

			}
			return null;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			if (getList() == null) {
				return;
			}

			HotbedGasSvodData item = getList().get(rowIndex);
			boolean manualInput = item.getIdMet() == 0;
			if (columnIndex < COLUMN_FIRST_GAS && manualInput) {
				switch (columnIndex) {
				case COLUMN_NAME:
					item.setName((String)aValue);
					getHotbedGasSvod().setDirty();
					break;
				case COLUMN_POK_VALUE:
					item.setValue((Double)aValue);
					currentLine.calcPokValue();
					getHotbedGasSvod().setDirty();
					updateTables();
					break;
				}
			}
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
				case COLUMN_NUM:
					return Integer.class;
				case COLUMN_REC_TYPE:
					return String.class;
				case COLUMN_NAME:
					return String.class;
				case COLUMN_POK_VALUE:
					return Double.class;
				default:
					return Double.class;
			}

		}

		/**
		 * Name and indicator cells are editable only on manual rows. Gas columns and rows produced
		 * by a methodic stay read-only.
		 */
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (getList() == null) {
				return false;
			}

			HotbedGasSvodData item = getList().get(rowIndex);
			boolean manualInput = item.getIdMet() == 0;
			if (columnIndex == COLUMN_NAME || columnIndex == COLUMN_POK_VALUE) {
				return manualInput;
			}
			return false;
		}

		@Override
		public List<HotbedGasSvodData> getList() {
    		if (currentLine != null ) {
    			return currentLine.getDataList();
    		} else {
    			return null;
    		}

		}

	}

	private DetailTableModel getDetailTableModel() {
		if (detailTableModel == null) {
			detailTableModel = new DetailTableModel();
		}
		return detailTableModel;
	}

	/**
	 * Holder for the calculation info line. It is hidden, so the detail table fills the split.
	 */
	private JPanel getMethodicPanel() {
		if (methodicsPanel == null) {
			methodicsPanel = new JPanel(new BorderLayout());
			methodicsPanel.add(getCalcInfoPanel(), BorderLayout.NORTH);
			methodicsPanel.setVisible(false);
		}
		return methodicsPanel;
	}

	/**
	 * Fixed 23-pixel height so the info line neither collapses nor grows.
	 */
	private JPanel getCalcInfoPanel() {
		if (calcInfoPanel == null) {
			calcInfoPanel = new JPanel(new FlowLayout());
			calcInfoPanel.add(getInfoLabel());
			calcInfoPanel.setPreferredSize(new Dimension(0, 23));
			calcInfoPanel.setMinimumSize(new Dimension(0, 23));
		}
		return calcInfoPanel;
	}

	private JLabel getInfoLabel() {
		if (infoLabel == null) {
			infoLabel = new JLabel("   ");
		}
		return infoLabel;
	}

	/**
	 * Summary tree table with the hidden gas volume panel below it.
	 */
	private JPanel getGroupTabPanel() {
		if (metTabPanel == null) {
			metTabPanel = new JPanel(new BorderLayout());
			metTabPanel.add(new JScrollPane(getGroupTreeTable()), BorderLayout.CENTER);
			metTabPanel.add(getVolumePanel(), BorderLayout.SOUTH);
		}
		return metTabPanel;
	}

	/**
	 * Label grid for gas volume figures. It is hidden and holds labels only.
	 */
	private JPanel getVolumePanel() {
		if (volumePanel == null) {
			GridBagLayout layout = new GridBagLayout();
			layout.columnWidths = new int[] {200, 120, 180, 120};
			volumePanel = new JPanel(layout);
			volumePanel.setVisible(false);
			volumePanel.setBorder(BorderFactory.createEtchedBorder());

			int gridy = 0;
			GridBagConstraints constr = new GridBagConstraints();
			constr.insets = new Insets(2, 4, 2, 4);
			constr.anchor = GridBagConstraints.WEST;
			gridy++;
			constr.gridy = gridy;
			JLabel unionYieldLabel = new JLabel("<html>Объем добытого ПНГ по объединению, тыс.м<sup>3</sup></html>");
			volumePanel.add(unionYieldLabel, constr);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 1;

			constr = new GridBagConstraints();
			constr.insets = new Insets(2, 4, 2, 4);
			constr.anchor = GridBagConstraints.WEST;
			constr.gridy = gridy;
			constr.gridx = 2;
			JLabel unionBurnLabel = new JLabel("<html>Объем сожженного ПНГ по объединению, тыс.м<sup>3</sup></html>");
			volumePanel.add(unionBurnLabel, constr);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 3;

			constr = new GridBagConstraints();
			constr.insets = new Insets(2, 4, 2, 4);
			constr.anchor = GridBagConstraints.WEST;
			constr.gridy = gridy;
			constr.gridx = 4;
			volumePanel.add(new JLabel("<html>Использование ПНГ</html>"), constr);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 5;

			gridy++;
			constr = new GridBagConstraints();
			constr.insets = new Insets(2, 4, 2, 4);
			constr.anchor = GridBagConstraints.WEST;
			constr.gridy = gridy;
			volumePanel.add(new JLabel("<html>Объем использования ПНГ, тыс.м<sup>3</sup></html>"), constr);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 1;

			constr = new GridBagConstraints();
			constr.insets = new Insets(2, 4, 2, 4);
			constr.anchor = GridBagConstraints.WEST;
			constr.gridy = gridy;
			constr.gridx = 2;
			volumePanel.add(new JLabel("<html>Технологические потери, тыс.м<sup>3</sup></html>"), constr);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 3;

			// заполнитель оставшегося места
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			gridy++;
			constr.gridy = gridy;
			constr.weightx = 0.1;
			constr.weighty = 0.1;
			constr.gridwidth = 5;
			volumePanel.add(new JLabel(), constr);
		}
		return volumePanel;
	}

	private GroupTreeTable getGroupTreeTable() {
		if (groupTreeTable == null) {
			// Tree table with a groupable header so column groups can sit above the data columns.
			groupTreeTable = new GroupTreeTable(getGroupTreeTableModel()) {
				@Override
				protected JTableHeader createDefaultTableHeader() {
					GroupableTableHeader gTableHeader = new GroupableTableHeader(columnModel);
					gTableHeader.setBorder(new EmptyBorder(0,0,0,0));
					return gTableHeader;
				}
			};

			// Enter завершает редактирование ячейки
			AbstractAction stopEditingAction = new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (groupTreeTable.isEditing()) {
						groupTreeTable.getCellEditor().stopCellEditing();
					}
				}
			};
			// Enter stops the current edit and commits it, replacing JTable's default Enter action
			// of moving to the next row.
			groupTreeTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "doSomeThing");
			groupTreeTable.getActionMap().put("doSomeThing", stopEditingAction);

			groupTreeTable.setColumnSelectionAllowed(true);
			groupTreeTable.setNotEditedColor(SystemColor.control);
			// Columns must exist in the column model before widths and column groups refer to
			// them.
			groupTreeTable.createDefaultColumnsFromModel();
			groupTreeTable.setShowGrid(true);
			groupTreeTable.setIntercellSpacing(new Dimension(1, 1));
			groupTreeTable.setRowHeight(groupTreeTable.getRowHeight() + 2);
			groupTreeTable.setPreferredColumnWidths(getGroupTreeTableModel().getColumnWidths());

			GroupableTableHeader header = (GroupableTableHeader) groupTreeTable.getTableHeader();
			TableColumnModel cm = groupTreeTable.getColumnModel();
			cm.setColumnMargin(0);

			// Groups columns 1 and 2, columns 3 and 4, and columns 5 and 6 under shared titles.
			// Columns 0 and 7 stay ungrouped.
			ColumnGroup group1 = new ColumnGroup("Показатли производственных процссов и видов дятельности за отчетный период");
			group1.add(cm.getColumn(1));
			group1.add(cm.getColumn(2));
			header.addColumnGroup(group1);

			ColumnGroup group2 = new ColumnGroup("Конверсионный коэффициент,тонн СО 2-экв. на единицу потребляемого энергоресурса / производимой продукции");
			group2.add(cm.getColumn(3));
			group2.add(cm.getColumn(4));
			header.addColumnGroup(group2);

			ColumnGroup group3 = new ColumnGroup("Масса выбросов по парниковым газам");
			group3.add(cm.getColumn(5));
			group3.add(cm.getColumn(6));
			header.addColumnGroup(group3);

			groupTreeTable.setShowGrid(true);
			groupTreeTable.expand(2);
			groupTreeTable.expand(1);
		}
		return groupTreeTable;
	}

	/**
	 * Created during the first formCalcData call, before rootNode exists. formTabGroup then
	 * installs the real root with setRoot.
	 */
	private GroupTreeTableModel getGroupTreeTableModel() {
		if (groupTreeTableModel == null) {
			groupTreeTableModel = new GroupTreeTableModel(rootNode);
		}
		return groupTreeTableModel;
	}

	/**
	 * Sets the shell link only when the shell holds the property; any value other than "true" in
	 * any letter case gives false.
	 */
	protected void loadProperties() {
		Object value = getTaskView().getTaskShell().getProperty(HG_PANE_IS_LINK);
		if (value != null) {
			setShellLink(Boolean.parseBoolean(value.toString()));
		}
	}

	/**
	 * This method initializes topPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel();
			topPanel.setLayout(new BorderLayout());
			topPanel.add(getToolPanel(), BorderLayout.NORTH);
			topPanel.add(getInfoPanel(), BorderLayout.CENTER);
		}
		return topPanel;
	}

	/**
	 * This method initializes toolPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getToolPanel() {
		if (toolPanel == null) {
			toolPanel = new JPanel();
			toolPanel.setLayout(new BorderLayout());
			toolPanel.add(getToolBar(), BorderLayout.CENTER);
		}
		return toolPanel;
	}

	/**
	 * This method initializes infoPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getInfoPanel() {
		if (infoPanel == null) {
			infoPanel = createInfoPanel(7);
		}
		return infoPanel;
	}

	/**
	 * This method initializes toolBar
	 *
	 * @return javax.swing.JToolBar
	 */
	private JToolBar getToolBar() {
		// The toolbar does not float. The save action appears only when the pane is editable and
		// stays disabled until the first change.
		if (toolBar == null) {
			toolBar = new JToolBar();
			toolBar.setFloatable(false);
			toolBar.add(getAddGasButton());
			toolBar.add(getDelGasButton());
			toolBar.addSeparator();
			if (isEditable()) {
				toolBar.add(getSaveAction());
				getSaveAction().setEnabled(false);
			}
			toolBar.add(getPrintButton());
			toolBar.addSeparator();
		}
		return toolBar;
	}

    protected JButton getPrintButton() {
        if (printButton == null) {
            printButton = new JButton();
            printButton.setToolTipText("Отчеты");
            printButton.setIcon(EcoResources.getPrintMenuIcon());
            printButton.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {

                    // Opens the report menu just below the print button.
                    getPrintPopupMenu().show(printButton, 0, printButton.getHeight());
                }
            });
        }
        return printButton;
    }

    protected JPopupMenu getPrintPopupMenu() {
        if (printPopupMenu == null) {
            printPopupMenu = new JPopupMenu();
            printPopupMenu.setFont(getFont());
            printPopupMenu.add(getPrint707Item());
        }
        return printPopupMenu;
    }

    private JMenuItem getPrint707Item () {
    	if (print707Item == null) {
    		print707Item = new JMenuItem("Отчетная форма по Постановлению №707 от 20 апреля 2022 г.");
    		print707Item.setFont(getFont());
    		print707Item.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					printPr707Report();
				}

    		});
    	}
    	return print707Item;
	}

	/**
	 * Adds one print row per gas child of the line. Each row is cloned from the line's row, so the
	 * line's name and indicator repeat on every gas row. Using the map size as the key numbers the
	 * rows 0, 1, 2 and so on in insertion order.
	 */
	private void formPrintGasData(Map<Integer, HotbedGasSvodPrintRow> metMap, SvodNode node, HotbedGasSvodPrintRow row) {
		@SuppressWarnings("unchecked")
		Enumeration<SvodGasNode> childs = (Enumeration) node.children();
		while (childs.hasMoreElements()) {
			SvodGasNode child = childs.nextElement();
			HotbedGasSvodPrintRow childRow = row.clone();
			PG_ZV gas = child.getGas();
			childRow.setGasName("<html>" + gas.getFormulaH() + "</html>");
			childRow.setK(child.getK());
			childRow.setMass(child.getMass());
			childRow.setMasseco2(child.getSumMassECO2());
			metMap.put(metMap.size(), childRow);
		}
	}

    /**
     * Walks the tree depth-first. A group adds a header row, numbered only when its index is below
     * 20 (index 3 prints "3", index 25 prints nothing), and then recurses into its children. A
     * line adds no row of its own, only its gas rows, so a line without gases does not print.
     */
    private void formPrintData(Map<Integer, HotbedGasSvodPrintRow> metMap, SvodNode node) {
		HotbedGasSvodPrintRow row = new HotbedGasSvodPrintRow();
		if (node.isGroup()) {
			row.setName(node.getName());
			row.setNum(node.getIndex()<20? node.getIndex()+""  : "");
			metMap.put(metMap.size(), row);

			@SuppressWarnings("unchecked")
			Enumeration<SvodNode> childs = (Enumeration) node.children();
			while (childs.hasMoreElements()) {
				formPrintData(metMap, childs.nextElement());
			}

		} else {
			row.setName(node.getName());
			row.setNum("");
			row.setPokName(node.getPokName());
			row.setPokValue(node.getPokValue());
			row.setSummasseco2(node.getSumMassECO2());
			formPrintGasData(metMap, node, row);
		}

	}

	/**
	 * Flattens the tree under rootNode into print rows and shows them with the report template
	 * from the classpath, passing the summary year as a variable. The wait cursor is restored in
	 * finally, even when loading the report fails.
	 */
	private void printPr707Report() {
		Cursor oldCursor = this.getCursor();
        try {
            // defPrecision is a static field, so the precision of 3 also applies to every later
            // DoubleValue format.
            DoubleValue.defPrecision = 3;

            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();

            Map<Object, Object> vars = new HashMap<Object, Object>();
            URL url = this.getClass().getResource(
            		  "/weldalin/ecosafe/hotbedgas/template/hgForm.jdbr");

        	//вставляем сводные данные

        	vars.put("Year", hotbedGasSvod.getYear());
        	Map<Integer, HotbedGasSvodPrintRow> metMap = new HashMap<Integer, HotbedGasSvodPrintRow>();
        	PG_ZV zv = PG_ZV.getFromCode(-1);
        	int ind = 1;
        	HotbedGasSvodPrintRow line = null;

        	@SuppressWarnings("unchecked")
			Enumeration<SvodNode> groups = (Enumeration) rootNode.children();
        	while (groups.hasMoreElements()) {
	        	formPrintData(metMap, groups.nextElement());
        	}

            dataSetList.add(new IterableDataSet("group", metMap.values()));

            JDBReport.showReport(getTaskView().getTaskShell(), url, dataSetList, vars, true);

        } catch (LoadReportException ex) {
            showError(ex);
        } finally {
            setCursor(oldCursor);
        }
	}

	/**
	 * This method initializes addMetButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getAddGasButton() {
		if (addMetButton == null) {
			addMetButton = new JButton(getAddGasAction());
			addMetButton.setText("Добавить ПГ");
		}
		return addMetButton;
	}

	/**
	 * Starts disabled and is enabled by updateAction or by the tree selection listener once a line
	 * is current.
	 */
	private Action getAddGasAction() {
		if (addGasAction == null) {
			addGasAction = new EcosafeBaseAction("add_item") {

				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {

					// Gases already present on the line are passed to the classifier as excluded
					// indexes, so the same gas cannot be added twice.
					if (currentLine != null) {
						// газы, уже добавленные в строку, исключаются из выбора
						List<String> clear = new ArrayList<String>();
						for (PGGas gas : currentLine.getGasList()) {
							clear.add(gas.getGas().getInd() + "");
						}

						Object obj = selectClassifierObject(PG_ZV.getPGListClassifierView(clear));

						if (obj != null ) {
							@SuppressWarnings("unchecked")
							Map<String, Object> data = (Map<String, Object>) obj;
							// The classifier's IND column is one higher than the index
							// PG_ZV.getFromInd expects; for example, IND 5 gives getFromInd(4).
							int indzv = (Integer) data.get("IND") - 1;
							PG_ZV zv = PG_ZV.getFromInd(indzv);
							PGGas gas = new PGGas(zv);
							// Marked as edited so the delete button accepts it later.
							gas.setEdit(true);
							currentLine.addGas(gas);

							setDirty();
							getGroupTreeTable().updateUI();
							// The detail columns depend on the line's gas list, so the detail
							// model is rebuilt after the tree refresh.
							updateDetailModel();
							updateAction();

						}
					}
				}
			};
			addGasAction.setEnabled(false);
		}
		return addGasAction;
	}

	/**
	 * Hides the pane while the classifier frame is shown and returns the selected object only when
	 * the frame reports OK. The window ancestor must be a Dialog or a Frame, because any other
	 * window fails the cast.
	 */
	protected Object selectGas() {
        Window w = SwingUtilities.getWindowAncestor(HotbedGasSvodPane.this);
        Object obj = null;
        ClassifierViewPane cp = PG_ZV.getPGListClassifierView();

        ClassifierFrame dlg = null;
        if (w instanceof Dialog) {
        	dlg = new ClassifierFrame((Dialog) w, cp);
        } else {
        	dlg = new ClassifierFrame((Frame) w, cp);
        }

        dlg.setSize(960, 600);
        dlg.setLocationRelativeTo(HotbedGasSvodPane.this);

        setVisible(false);
        dlg.setVisible(true);

        if (dlg.isOk()) {
        	obj = cp.getSelectedObject();
        }
		setVisible(true);
		w.toFront();

		return obj;

	}

	/**
	 * Builds a classifier frame owned by the pane's window and returns the selected object when
	 * isOk reports true, otherwise null.
	 */
	protected Object selectClassifierObject(ClassifierViewPane cp) {
        Window w = SwingUtilities.getWindowAncestor(HotbedGasSvodPane.this);
        Object obj = null;

        ClassifierFrame dlg = null;
        if (w instanceof Dialog) {
        	dlg = new ClassifierFrame((Dialog) w, cp);
        } else {
        	dlg = new ClassifierFrame((Frame) w, cp);
        }

        dlg.setSize(960, 600);
        dlg.setLocationRelativeTo(HotbedGasSvodPane.this);

        if (dlg.isOk()) {
        	obj = cp.getSelectedObject();
        }

		w.toFront();

		return obj;
	}

    /**
     * Sets the system look and feel for the whole application, then shows the pane in a new frame
     * made modal to owner. owner must be a Frame.
     */
    public void viewAsModal(Object owner, ClassifierPane pane) {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        JFrame frame = new JFrame();
        frame.getContentPane().add(pane);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setTitle(pane.getTitle());
        frame.setSize(800, 600);
        frame.setLocationRelativeTo((Component) owner);
        frame.toFront();
        ModalFrameUtil.showAsModal(frame, (Frame) owner);
    }

	/**
	 * This method initializes delMetButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getDelGasButton() {
		if (delMetButton == null) {
			delMetButton = new JButton(getDelGasAction());
			delMetButton.setText("Удалить ПГ");
		}
		return delMetButton;
	}

	/**
	 * Creates a new action on every call. getDelGasButton calls it once, so the button keeps the
	 * first instance.
	 */
	private Action getDelGasAction() {
		delMetAction = new EcosafeBaseAction("del_item") {

				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					if (JOptionPane.showConfirmDialog(HotbedGasSvodPane.this,
							"Удалить данные по " + getGroupTreeTable().getSelectNode().toString() + " ?", "Удаление",
							JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {

						// Saves the anchor row before removal so the row above it can be selected
						// afterwards.
						int index = getGroupTreeTable().getSelectionModel().getAnchorSelectionIndex();
						SvodNode node = getGroupTreeTable().getSelectNode();
						SvodNode parentNode = (SvodNode) node.getParent();
						// Detaches the selected gas node from its line. The tree table and the
						// detail columns are then rebuilt.
						parentNode.remove(node);

						getGroupTreeTable().getSelectionModel().setSelectionInterval(index-1,index-1);
						setDirty();
						getGroupTreeTable().updateUI();
						updateDetailModel();
						updateAction();
					}

				}

		};

		return delMetAction;
	}

	private HotbedGasSvod getHotbedGasSvod() {
		return this.hotbedGasSvod;
	}

    public void setMetList(List<TaskController> metList) {
	}

    /**
     * Loads the summary with the task view's parameters; the argument only sets the select
     * controller's base code and decides the child check. A missing summary is created, and an
     * empty group list is initialised by the DAO. In union mode, each child's data is fetched or
     * taken from the cache, and the summary keeps the record id of the last child that returned
     * data. The tree is rebuilt at the end.
     */
    private void formCalcData(String nuCode) {

    	getSelectController().setBaseNuCode(nuCode);


		hotbedGasSvod = controllerDAO.loadHotbedGasSvod(this.getTaskView().getTaskParams().getNuCode(), this.getTaskView().getTaskParams().getYear(), this.getTaskView().getTaskParams().getRegionCode());
		if (hotbedGasSvod == null) {
			hotbedGasSvod = createSvod(this.getTaskView().getTaskParams().getNuCode(), this.getTaskView().getTaskParams().getYear(), this.getTaskView().getTaskParams().getRegionCode());
		}

		if (hotbedGasSvod.getGroupNodes() != null && hotbedGasSvod.getGroupNodes().size() == 0) {
			controllerDAO.initHotbedGasSvod(hotbedGasSvod);
		}

		if (union) {
			unionNu = getSelectController().isExistChilds(nuCode);
			for (String childCode : getSelectController().getBaseSelectCodeList()) {
				HotbedGasSvod nuCalc = getNuData(childCode);
				if (nuCalc != null) {
					hotbedGasSvod.setRecId(nuCalc.getRecId());
				}

			}

			// Save stays disabled when the base user has children, and also when nothing has
			// changed.
			getSaveAction().setEnabled(!unionNu && isDirty());
			getNuRegPanel().revalidate();
			getNuRegPanel().repaint();
		}

		NatureUser nu = hotbedGasSvod.getNatureUser();
		if (nu == null) {
			nu = this.getTaskView().getTaskShell().getNatureUserController().findNatureUser(hotbedGasSvod.getNuCode());
		}

		formTabGroup();

		getGroupTreeTable().updateUI();
		getGroupTreeTable().revalidate();
		getGroupTreeTable().repaint();

	}

	/**
	 * Caches each child summary in the select controller. The first request creates and loads the
	 * summary; later requests reuse the cached object.
	 */
	private HotbedGasSvod getNuData(String nuCode) {
		HotbedGasSvod svod;
		if (!getSelectController().isDataLoaded(nuCode)) {
			svod = createSvod(nuCode, this.getTaskView().getTaskParams().getYear(), this.getTaskView().getTaskParams().getRegionCode());
			getController().loadHotbedGasSvod(svod);
			getSelectController().setData(nuCode, svod);
		} else {
			svod = (HotbedGasSvod) getSelectController().getData(nuCode);
		}
		return svod;
	}

	/**
	 * Builds a summary for the given user, year and region, lets the DAO initialise it, attaches
	 * the nature user and marks it new.
	 */
	private HotbedGasSvod createSvod(String nuCode, int year, String region) {
		HotbedGasSvod svod = new HotbedGasSvod(nuCode, year, region);
		controllerDAO.initHotbedGasSvod(svod);
		NatureUser nu = this.getTaskView().getTaskShell().getNatureUserController().findNatureUser(nuCode);
		svod.setNatureUser(nu);
		svod.setNew();
		return svod;
	}

	/**
	 * Links the flat node list into a tree by index and parent index. For example, a node with
	 * index 2 and parent 1 goes under node 1, while a node whose parent index matches no node goes
	 * under the root. When two nodes share an index, the map keeps the later one. Children are
	 * attached in the map's iteration order, which need not match list order.
	 */
	private void formTabGroup() {

		List<SvodNode> groupNodes = getHotbedGasSvod().getGroupNodes();

    	rootNode = new SvodNode();
    	rootNode.setName("Сводные данные");
    	getGroupTreeTableModel().setRoot(rootNode);


    	Map<Integer, SvodNode> nodesMap = new HashMap<Integer, SvodNode>();

		if (groupNodes != null) {
			for (SvodNode node : groupNodes) {
				nodesMap.put(node.getIndex(), node);
			}

			// узлы без найденного родителя подвешиваются к корню
			for (SvodNode node : nodesMap.values()) {
	    		SvodNode parent = nodesMap.get(node.getParentIndex());
	    		if (parent == null) {
	    			rootNode.add(node);
	    		} else {
	    			parent.add(node);
	    		}
	    	}

		}

	}

	/**
	 * The new controller must not be null, because the listener is added to it without a check.
	 */
	private void setSelectController(SelectController controller) {
		if (this.selectController != null) {
			this.selectController.removeNatureUserListChangeListener(this);
		}
		this.selectController = controller;
		this.selectController.addNatureUserListChangeListener(this);
	}

	private SelectController getSelectController() {
		return selectController;
	}


	private HotbedGasSvodController getController() {
		return (HotbedGasSvodController) this.getTaskView().getController();
	}

	public HotbedGasSvodPane(TaskView taskView, String nuCode, String regionCode) throws WeldalinException {
		this(taskView, nuCode, regionCode, 0);
	}

	public HotbedGasSvodPane(TaskView taskView) throws WeldalinException{
		this(taskView, null, null, 0);
	}

	public void regionChanged(RegionSelectEvent e) {
	}

	public void natureUserListChange(NatureUserListChangeEvent e) {
	}

	/**
	 * When there are unsaved changes, Yes saves, Cancel keeps the current user, and No discards
	 * them. The methodics cache is then reset so the next lookup runs again. A null new user
	 * reloads with an empty code.
	 */
	public void natureUserChange(NatureUserEvent e) {
		if (isDirty()) {
			int option = JOptionPane.showConfirmDialog(this, "Данные изменены. Сохранить изменения?", getTaskView().getTitle(), JOptionPane.YES_NO_CANCEL_OPTION);
			if (option == JOptionPane.YES_OPTION) {
				save();
			} else if (option == JOptionPane.CANCEL_OPTION) {
				return;
			}
		}

		this.methodicsShell = null;
        this.findMethodics = false;

		if (e.getNewNu() == null) {
			formCalcData("");
		} else {
			formCalcData(e.getNewNu().getId());
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
	}

	/**
	 * Saves the select controller's nature user list if it changed and detaches the listener. It
	 * then asks about unsaved summary changes: Cancel or closing the dialog keeps the pane open,
	 * and Yes closes only if the save succeeds.
	 */
	@Override
	public boolean canClose() {
		if (getSelectController() != null) {
			if (getSelectController().isDirty()) {
				getNuHotbedGasListDAO().update(params, getSelectController());
			}

			selectController.removeNatureUserListChangeListener(this);
		}

		if (hotbedGasSvod.isDirty()) {
			int option = JOptionPane.showConfirmDialog(this, "Данные изменены. Сохранить изменения?", getTaskView().getTitle(), JOptionPane.YES_NO_CANCEL_OPTION);
			if (option == JOptionPane.YES_OPTION) {
				return save();
			} else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
				return false;
			}
		}

		return true;
	}

    /**
     * A lookup error is printed and treated as "no children".
     */
    public boolean isNuChildExists(String nuCode) {
        try {
			return getTaskView().getTaskShell().getNatureUserController().isExistsChilds(nuCode);
		} catch (WeldalinException e) {
			e.printStackTrace();
		}
        return false;
    }

    private NuHotbedGasListDAO getNuHotbedGasListDAO() {
    	if (nuHotbedGasListDAO == null) {
    		nuHotbedGasListDAO = new NuHotbedGasListDAO(getController());
    	}
    	return nuHotbedGasListDAO;
	}

    /**
     * Ignores null. The detail model is rebuilt only when the line actually changes, so
     * reselecting the same line or one of its gases keeps the column layout.
     */
    private void setCurrentLine(SvodNode node) {
    	if (node != null && node instanceof SvodNode) {
    		if (currentLine != node) {
    			currentLine = node;
    			updateDetailModel();
    		}
    		getDeatilTabPanel().setVisible(currentLine != null);
    	}
	}

	/**
	 * Rebuilds the detail columns for the current line. Setting the model again makes the table
	 * recreate its columns, and the column groups can be added only after that. The type column is
	 * capped at width 0, and each gas gets a header group titled with its formula over its three
	 * columns.
	 */
	public void updateDetailModel() {
		getDetailTableModel().initData();
		getDetailTable().setModel(getDetailTableModel());
		getDetailTable().createDefaultColumnsFromModel();
		getDetailTable().setColumnWidths(getDetailTableModel().getColumnWidths());
		getDetailTable().revalidate();
		getDetailTable().repaint();
		if (currentLine != null) {
			GroupableTableHeader header = (GroupableTableHeader) getDetailTable().getTableHeader();
			TableColumnModel cm = getDetailTable().getColumnModel();
			cm.getColumn(1).setMaxWidth(0);
			cm.setColumnMargin(0);

			header.clearColumnGroup();

    		@SuppressWarnings("unchecked")
			Enumeration<SvodGasNode> gasNodes = (Enumeration) currentLine.children();

    		// по группе заголовков на каждый газ
    		int i = 0;
    		while (gasNodes.hasMoreElements()) {
    			PG_ZV gas = gasNodes.nextElement().getGas();
    			ColumnGroup g_controlPeriod = new ColumnGroup("<html>" + gas.getFormulaH() + "</html>");

    			g_controlPeriod.add(cm.getColumn(DetailTableModel.COLUMN_FIRST_GAS + i*3 + DetailTableModel.COLUMN_GAS_K));
    			g_controlPeriod.add(cm.getColumn(DetailTableModel.COLUMN_FIRST_GAS + i*3 + DetailTableModel.COLUMN_GAS_MASS));
    			g_controlPeriod.add(cm.getColumn(DetailTableModel.COLUMN_FIRST_GAS + i*3 + DetailTableModel.COLUMN_GAS_ECO2));

    			header.addColumnGroup(g_controlPeriod);
    			i++;
    		}

		}
		getDetailTable().setPreferredColumnWidths(getDetailTableModel().getColumnWidths());

	}

	/**
	 * Returns false both when saving fails and when there is nothing to save. After a successful
	 * save, the actions are refreshed.
	 */
	public boolean save() {
		if (hotbedGasSvod.isDirty()) {
			if (controllerDAO.saveHotbedGasSvod(hotbedGasSvod)) {
				updateAction();
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Save follows the dirty flag. Adding a gas needs a current line that is not a group.
	 */
	private void updateAction() {
		getSaveAction().setEnabled(getHotbedGasSvod().isDirty());
		getAddGasAction().setEnabled(currentLine != null && !currentLine.isGroup());
	}

	/**
	 * updateUI on the tree table reinstalls its UI so that structure changes, such as added or
	 * removed gas nodes, appear in the tree rows.
	 */
	private void updateTables() {
		getDetailTable().revalidate();
		getDetailTable().repaint();

		getGroupTreeTable().updateUI();
		getGroupTreeTable().revalidate();
		getGroupTreeTable().repaint();


	}
}
