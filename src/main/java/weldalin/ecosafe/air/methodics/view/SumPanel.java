/*
 * Builds a read-only summary tree-table of emission calculations for one node of a methodics
 * header tree. getRoot and addChildNodes copy the start node's subtree into CalcTreeNode objects,
 * loading each calculation through the task view's controller used as a DAO. CalcTreeTableModel
 * asks the same DAO for its columns, so the DAO decides what columns appear. Selecting a
 * calculation row calls openSelectTask, which asks the parent task view's header pane to show that
 * calculation. The table, model and root are built lazily in the order root, model, table, and are
 * dropped together so the next getter call rebuilds all three.
 */
package weldalin.ecosafe.air.methodics.view;

import weldalin.common.WeldalinException;
import weldalin.common.Interval;
import weldalin.common.TaskView;
import weldalin.common.air.IPollutantAir;
import weldalin.common.data.PG_ZV;
import weldalin.ecosafe.air.methodics.AbstractPGMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.IMethodicsHeader;
import weldalin.ecosafe.air.methodics.dao.AbstractPGMethodicsDAO;
import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

import and.dbcomp.dao.DaoException;
import and.swing.treetable.AbstractCellEditor;
import and.swing.treetable.AbstractTreeTableModel;
import and.swing.treetable.JTreeTable;
import and.swing.treetable.TreeTableModel;

import javax.swing.plaf.basic.BasicTreeUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Panel with an empty top panel in the north and the scrolling summary table in the center; the
 * parent task view supplies both the controller (the DAO) and the header pane.
 */
public class SumPanel extends JPanel {
	private static final long serialVersionUID = -8860361815138832147L;
	
	/** Список расчетов	 */
    private List<AbstractPGMethodics> calcs;
    /** Список данных	 */
    private List<NodeData> dataList;
    
    /** Верхняя панель	 */
    private JPanel topPanel;
    /** Центральная панель	 */
    private JSplitPane centerPanel;
    
    /**
     * Created once; a rebuilt table is swapped into its viewport instead of replacing the pane.
     */
    private JScrollPane tablePane;
    
    private JPanel calcPanel;
    
    
    /**
     * treeTable, treeTableModel and rootNode form one lazily built chain and must be nulled
     * together, or a new table would reuse a model built from the old root.
     */
    private CalcTreeTable treeTable;
    private CalcTreeTableModel treeTableModel;
    private CalcTreeNode rootNode;
    private MethodicsHeaderPane.ObjectNode ownerNode;
    private TreeNode startNode; // начальный узел
    
    private TaskView calcView = null;
    
    private TaskView parentTaskView;

	/**
	 * The fields must be set before initialize, because initialize builds the table, which reads
	 * startNode and the controller.
	 */
	public SumPanel(TaskView taskView, TreeNode node) {
		parentTaskView = taskView;
		startNode = node;
		initialize();
	}
	
	private TaskView getTaskView() {
		return parentTaskView;
	}
	
	/**
	 * Resets the cached table, model and root only when the node actually changes; the table is
	 * then rebuilt and shown in the scroll pane.
	 */
	public void setStartNode(TreeNode node) {
    	// Nodes are compared by reference, so passing the current node again does nothing; update
    	// relies on this by clearing startNode first.
    	if (startNode != node) {
    		startNode = node;
    		treeTable = null;
			treeTableModel = null;
			rootNode = null;
    		// Because the cached fields are already null, this getter rebuilds the root, the model
    		// and the table from the new start node.
    		getTablePane().setViewportView(getCalcTreeTable());
    		getTablePane().revalidate();
    		getTablePane().repaint();
    	}
	}
	
	public TreeNode getStartNode() {
		return startNode;
	}
	
	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		this.setLayout(new BorderLayout());
		this.setSize(new Dimension(700, 400));
		// The top panel is created empty and stays empty in this class.
		this.add(getTopPanel(), BorderLayout.NORTH);
		this.add(getTablePane(), BorderLayout.CENTER);
	}
	
	private JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel(new BorderLayout());
		}
		return topPanel;
	}
	
	private JScrollPane getTablePane() {
		if (tablePane == null) {
			tablePane = new JScrollPane(getCalcTreeTable());
		}
		
		return tablePane;
	}

	/**
	 * The parent task view's panel must be a MethodicsHeaderPane or the cast fails; a
	 * WeldalinException is only printed, and the selection stays as it is.
	 */
	protected void openSelectTask(CalcTreeNode node) {
		try {
			((MethodicsHeaderPane)getTaskView().getPanel()).showCalc(node.getHeader());
		} catch (WeldalinException e) {
			e.printStackTrace();
		}
	}
	
    public MethodicsHeaderPane.ObjectNode getOwnerNode() {
    	return ownerNode;
    }
    
	public List<AbstractPGMethodics> getCalcList() {
		if (calcs == null) {
			calcs = new ArrayList<AbstractPGMethodics>();
		}
		return calcs;
	}
	
	public List<NodeData> getDataList() {
		if (dataList == null) {
			dataList = new ArrayList<NodeData>();
		}
		return dataList;
	}
	
    private CalcTreeTable getCalcTreeTable() {
    	if (treeTable == null) {
    		treeTable = new CalcTreeTable(getTreeTableModel());
    		treeTable.setShowGrid(true);
    		treeTable.setIntercellSpacing(new Dimension(2,2));

			// Draw the table grid lines over the tree column as well.
			treeTable.getTree().setUI(new BasicTreeUI() {
				public void paint(Graphics g, JComponent c) {
					super.paint(g, c);
					Rectangle clip = g.getClipBounds();
					Point upperLeft = clip.getLocation();
					Point lowerRight = new Point(clip.x + clip.width - 1,
												 clip.y + clip.height - 1);
					// The clip corners are mapped to rows and columns, and a corner outside any
					// cell (-1) falls back to the first or last index. For example, a clip that
					// reaches below the last row gives rMax = getRowCount() - 1.
					if (treeTable != null) {
						int rMin = treeTable.rowAtPoint(upperLeft);
						int rMax = treeTable.rowAtPoint(lowerRight);
						if (rMin == -1) {
							rMin = 0;
						}
						if (rMax == -1) {
							rMax = treeTable.getRowCount() - 1;
						}

						boolean ltr
							= treeTable.getComponentOrientation().isLeftToRight();
						// In right-to-left layout the left edge of the clip lies in the highest
						// column, so the two corners swap roles.
						int cMin = treeTable.columnAtPoint(ltr ? upperLeft : lowerRight);
						int cMax = treeTable.columnAtPoint(ltr ? lowerRight : upperLeft);
						if (cMin == -1) {
							cMin = 0;
						}
						if (cMax == -1) {
							cMax = treeTable.getColumnCount() - 1;
						}

						paintGrid(g, rMin, rMax, cMin, cMax);
					}
				}

				// The union of the corner cells gives the area to repaint. Horizontal lines go at
				// the bottom of each row, found by adding row heights: with 16-pixel rows from
				// y=0, lines fall at y=15, 31 and so on. Vertical lines go at the right edge of
				// each column and run from y=0 to the bottom of the area.
				private void paintGrid(Graphics g, int rMin, int rMax, int cMin, int cMax) {
					g.setColor(treeTable.getGridColor());

					Rectangle minCell = treeTable.getCellRect(rMin, cMin, true);
					Rectangle maxCell = treeTable.getCellRect(rMax, cMax, true);
					Rectangle damagedArea = minCell.union(maxCell);

					if (treeTable.getShowHorizontalLines()) {
						int tableWidth = damagedArea.x + damagedArea.width;
						int y = damagedArea.y;
						for (int row = rMin; row <= rMax; row++) {
							y += treeTable.getRowHeight(row);
							g.drawLine(damagedArea.x, y - 1, tableWidth - 1, y - 1);
						}
					}
					if (treeTable.getShowVerticalLines()) {
						TableColumnModel cm = treeTable.getColumnModel();
						int tableHeight = damagedArea.y + damagedArea.height;
						int x;
						if (treeTable.getComponentOrientation().isLeftToRight()) {
							x = damagedArea.x;
							for (int column = cMin; column <= cMax; column++) {
								int w = cm.getColumn(column).getWidth();
								x += w;
								g.drawLine(x - 1, 0, x - 1, tableHeight - 1);
							}
						} else {
							x = damagedArea.x;
							// For right-to-left layout the columns are walked from cMax down, with
							// x still growing from the left edge of the area.
							for (int column = cMax; column >= cMin; column--) {
								int w = cm.getColumn(column).getWidth();
								x += w;
								g.drawLine(x - 1, 0, x - 1, tableHeight - 1);
							}
						}
					}
				}
			});
			// Picks the tree icon from the node type of each CalcTreeNode.
			treeTable.getTree().setCellRenderer(new NodeRenderer());
			// The header is 32 pixels high and as wide as all the columns together; several column
			// titles are HTML with subscripts.
			treeTable.getTableHeader().setPreferredSize(
					new Dimension(treeTable.getColumnModel().getTotalColumnWidth(), 32));
    	}
    	return treeTable;
    }
	
	private CalcTreeTableModel getTreeTableModel() {
		if (treeTableModel == null) {
    		// The controller must be an AbstractPGMethodicsDAO; the same object also serves as the
    		// IMethodicsDAO in addChildNodes.
    		AbstractPGMethodicsDAO dao = (AbstractPGMethodicsDAO)parentTaskView.getController();
			treeTableModel = new CalcTreeTableModel(getRoot(), dao);
		}
		return treeTableModel;
	}
	
	/**
	 * The type checks are separate ifs, and a start node of any other type leaves the root null. A
	 * UnitNode root gets the NT_SOURCE type, and only a SourceNode root gets an id, its number.
	 */
	private CalcTreeNode getRoot() {
		if (rootNode == null) {
			if (startNode instanceof MethodicsHeaderPane.NuNode) {
				MethodicsHeaderPane.NuNode node = (MethodicsHeaderPane.NuNode)startNode;
				rootNode = new CalcTreeNode(CalcTreeNode.NT_NU);
	    		rootNode.setName(node.getName());
	    		addChildNodes(rootNode, node);				
			}
			if (startNode instanceof MethodicsHeaderPane.UnitNode) {
				MethodicsHeaderPane.UnitNode node = (MethodicsHeaderPane.UnitNode)startNode;
				rootNode = new CalcTreeNode(CalcTreeNode.NT_SOURCE);
	    		rootNode.setName(node.getName());
	    		addChildNodes(rootNode, node);
			}
			if (startNode instanceof MethodicsHeaderPane.SourceNode) {
				MethodicsHeaderPane.SourceNode node = (MethodicsHeaderPane.SourceNode)startNode;
				rootNode = new CalcTreeNode(CalcTreeNode.NT_SOURCE);
				rootNode.setName(node.getNumber() + " " + node.getName());
				rootNode.setId(node.getNumber());
				addChildNodes(rootNode, node);
			}
			if (startNode instanceof MethodicsHeaderPane.IntervalNode) {
				MethodicsHeaderPane.IntervalNode node = (MethodicsHeaderPane.IntervalNode)startNode;
				rootNode = new CalcTreeNode(CalcTreeNode.NT_INTERVAL);
	    		rootNode.setName(node.getName());
	    		addChildNodes(rootNode, node);
			}
		}
		return rootNode;
	}
	
	/**
	 * Copies the subtree depth first. Only SourceNode, UnitNode and CalcNode children are copied;
	 * any other child, and everything under it, is left out.
	 */
	private void addChildNodes(CalcTreeNode node, DefaultMutableTreeNode sourceNode) {
		// Есть ли дочерние узлы
		if (sourceNode.getChildCount() > 0) {
			Enumeration<DefaultMutableTreeNode> it = (Enumeration) sourceNode.children();  // Дочерние
			while (it.hasMoreElements()) {
				DefaultMutableTreeNode inode = it.nextElement();
				CalcTreeNode nNode = null;
				
				// Источник
				if (inode instanceof MethodicsHeaderPane.SourceNode) {
					MethodicsHeaderPane.SourceNode uNode = (MethodicsHeaderPane.SourceNode)inode;
					nNode = new CalcTreeNode(CalcTreeNode.NT_SOURCE);
					nNode.setName(uNode.getNumber() + " " +  uNode.getName());
					nNode.setOwner(uNode);
					node.add(nNode);
				}
				
				// Единица
				if (inode instanceof MethodicsHeaderPane.UnitNode) {
					MethodicsHeaderPane.UnitNode uNode = (MethodicsHeaderPane.UnitNode)inode;
					nNode = new CalcTreeNode(CalcTreeNode.NT_UNIT);
					nNode.setName(uNode.toString());
					nNode.setId(uNode.getId());
					nNode.setOwner(uNode);
					node.add(nNode);
				}
				
				// Расчет
				if (inode instanceof MethodicsHeaderPane.CalcNode) {
					MethodicsHeaderPane.CalcNode cNode = (MethodicsHeaderPane.CalcNode)inode;
					try {
						// Each calculation is loaded in full by its header ID. On DaoException the
						// error is printed and nNode stays null, so that node and its subtree are
						// left out.
						IMethodics m = ((IMethodicsDAO)getTaskView().getController()).findMethodics(cNode.getHeader().getID());
							nNode = new CalcTreeNode(CalcTreeNode.NT_CALC);
							nNode.setCalc((AbstractPGMethodics)m);
							nNode.setHeader(cNode.getHeader());
							nNode.setSelect(true);
							nNode.setId(cNode.getId());
							nNode.setOwner(cNode);							
							node.add(nNode);
					} catch (DaoException e) {
						e.printStackTrace();
					}
				}
				// Recursion goes only into children that were copied, so the new tree mirrors the
				// source tree along copied nodes only.
				if (nNode != null) { 
					addChildNodes(nNode, inode);
				}
			}
			
		}
	}
	
	/**
	 * Plain holder with package-private fields; this class only keeps a list of them in
	 * getDataList.
	 */
	public class NodeData {
		AbstractPGMethodics calc;
		IMethodicsHeader header;
		boolean select;
	}
	
	class NodeRenderer extends DefaultTreeCellRenderer {
		private static final long serialVersionUID = 1L;
		
		Icon folderIcon = new ImageIcon(getClass().getResource(
        "/weldalin/ecosafe/air/methodics/resources/folder_node.png"));
        Icon nuIcon = new ImageIcon(getClass().getResource(
                "/weldalin/ecosafe/air/methodics/resources/nu_node.gif"));
        Icon sourceIcon = new ImageIcon(getClass().getResource(
        	"/weldalin/ecosafe/air/methodics/resources/source_node.png"
        ));
        Icon unitIcon = new ImageIcon(getClass().getResource(
	    	    "/weldalin/ecosafe/air/methodics/resources/unit_node.png"
	    	    ));
        Icon calcIcon = new ImageIcon(getClass().getResource(
    			"/weldalin/ecosafe/air/methodics/resources/calc_node.gif"
    			));
        
        /**
         * The array is indexed by the node-type constant. Four slots are filled in the
         * constructor, folderIcon is never placed in it, and an unfilled slot yields a null icon.
         */
        Icon[] iconList = new Icon[5];
          
        public NodeRenderer() {
        	iconList[CalcTreeNode.NT_NU] = nuIcon;
        	iconList[CalcTreeNode.NT_SOURCE] = sourceIcon;
        	iconList[CalcTreeNode.NT_UNIT] = unitIcon;
        	iconList[CalcTreeNode.NT_CALC] = calcIcon;
        }

		public Component getTreeCellRendererComponent(
                        JTree tree,
                        Object value,
                        boolean sel,
                        boolean expanded,
                        boolean leaf,
                        int row,
                        boolean hasFocus) {

        	super.getTreeCellRendererComponent(
			    tree, value, sel,
			    expanded, leaf, row, hasFocus);

			// Every tree value must be a CalcTreeNode whose type is below 5, the length of
			// iconList.
			setIcon(iconList[((CalcTreeNode)value).getNodeType()]);
			return this;
		}
    }
    
    
    /**
     * Single-selection tree-table; it remembers the last selected node and opens calculation rows
     * as they are selected.
     */
    public class CalcTreeTable extends JTreeTable {
    	private static final long serialVersionUID = 1L;
		private CalcTreeNode cNode;
		public CalcTreeTable(CalcTreeTableModel treeTableModel) {
	        super(treeTableModel);
	        setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
	        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	        getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// Adjusting events are skipped so that one selection change opens the
					// calculation only once.
					if( !e.getValueIsAdjusting() ) {
						cNode = (CalcTreeNode)getTree().getLastSelectedPathComponent();
						if (cNode != null && cNode.getNodeType() == CalcTreeNode.NT_CALC) {
							openSelectTask(cNode);
						}
				    }
				}
	        });
	        
	        setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
	        setPreferredColumnWidths(treeTableModel.getColumnWidths());
	        
	        // Cells of class CalcTreeTableModel, which is only column 0, are drawn by the tree
	        // itself and use the forwarding editor below.
	        setDefaultRenderer(CalcTreeTableModel.class, 
					    (TableCellRenderer)getTree());
	        
	        setDefaultEditor(CalcTreeTableModel.class, 
	        	    new CalcTreeTableCellEditor(getTree(), this));
	    }
	    
    	protected TreeTableCellRenderer createDefaultCellRenderer(TreeTableModel treeTableModel) {
    		return new CalcTreeTableCellRenderer(treeTableModel);
        }
    	
    	public CalcTreeNode getSelectNode() {
    		return cNode;
    	}
    	
    	/**
    	 * row must be a shown row; for any other row getPathForRow returns null and the cast line
    	 * throws.
    	 */
    	public CalcTreeNode getInfoByRow(int row) {
    		TreePath path = getTree().getPathForRow(row);
    		return (CalcTreeNode)path.getLastPathComponent();
    	}
    	
	    class CalcTreeTableCellRenderer extends TreeTableCellRenderer {
			private static final long serialVersionUID = 1L;
			
			public CalcTreeTableCellRenderer(TreeModel model) {
	    		super(CalcTreeTable.this, model);
	    	}
	    	
	    	/**
	    	 * Calculation rows show their header text, or nothing when the calculation failed to
	    	 * load. Other rows show their name, and fall back to toString when the name is null.
	    	 */
	    	public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
	    		if (value != null) {
	    			String sValue = value.toString();
	    			if (value instanceof CalcTreeNode) {
	    				CalcTreeNode node = (CalcTreeNode)value;
	    				
	    				if(node.getNodeType() == CalcTreeNode.NT_CALC) {
	    					if(node.getCalc() == null)
	    						sValue = "";
	    					else
	    						sValue = node.getHeader().toString();
	    				} else {
	    					if (node.getName() != null) {
	    						sValue = node.getName();
	    					}
	    				}
	    				
	    				if (sValue != null) {
	    					return sValue;
	    				}
	    			}
	    		}
	    		return "";
	    	}
		}
    }
    
    public class CalcTreeTableModel extends AbstractTreeTableModel {
    	private final String[] COLUMNNAMESBASE = {"Объект", "Интервал", "<html>CO<sub>2</sub>-экв</html>"};
		private final Class<?>[] COLUMNTYPESBASE = {CalcTreeTableModel.class, Interval.class, Double.class};
		private final int[] COLUMN_WIDTHS = {200, 200, 50};
		private String[] columnNames;
		private Class<?>[] columnTypes;
		private int[] columnWidths;
    	/**
    	 * Holds one more entry than the DAO's codes; the last entry is -1 and goes with the final
    	 * CO2-eq column.
    	 */
    	private int[] zvCodes;
    	AbstractPGMethodicsDAO dao;
    	/**
    	 * Index of the first pollutant column, equal to the DAO column count plus 2.
    	 */
    	int firstZvIndex;
    	
        
		protected CalcTreeTableModel(Object root, AbstractPGMethodicsDAO dao) {
			super(root);
			this.dao = dao;
			initData();
		}
		
		/**
		 * Column layout: the object, the interval, the DAO columns, one column per pollutant code,
		 * then the CO2-eq column. For example, 2 DAO columns and 3 codes give i=8: DAO columns at
		 * 2-3, firstZvIndex=4, pollutants at 4-6 and CO2-eq at 7; zvCodes has length 4 with
		 * zvCodes[3]=-1. The variable i is later reused as the loop counter.
		 */
		protected void initData() {
			int i = dao.getColumnNames().length + dao.getZvCodes().length + 3;
    		columnNames = new String[i];
			columnTypes = new Class[i];
			columnWidths = new int[i];
    		zvCodes = new int[dao.getZvCodes().length + 1];
    		
    		columnNames[0] = COLUMNNAMESBASE[0];
    		columnNames[1] = COLUMNNAMESBASE[1];
    		columnNames[i-1] = COLUMNNAMESBASE[2];
    		
    		columnTypes[0] = COLUMNTYPESBASE[0];
    		columnTypes[1] = COLUMNTYPESBASE[1];
    		columnTypes[i-1] = COLUMNTYPESBASE[2];
    		
    		columnWidths[0] = COLUMN_WIDTHS[0];
    		columnWidths[1] = COLUMN_WIDTHS[1];
    		columnWidths[i-1] = COLUMN_WIDTHS[2];
    		
    		zvCodes[dao.getZvCodes().length] = -1;
    		
    		for (i = 0; i < dao.getColumnNames().length; i++) {
    			columnNames[i + 2] = dao.getColumnNames()[i];
    			columnTypes[i + 2] = dao.getColumnClasses()[i];
    			columnWidths[i + 2] = dao.getColumnWidths()[i];
    		}
    		firstZvIndex = dao.getColumnNames().length + 2;
    		for (i = 0; i < dao.getZvCodes().length; i++) {
    			zvCodes[i] = dao.getZvCodes()[i];
    			PG_ZV zv = PG_ZV.getFromCode(zvCodes[i]);
    			// Each pollutant column is titled with its HTML formula from PG_ZV; the column
    			// type and width are those of the CO2-eq column.
    			columnNames[i + firstZvIndex] = "<html>" + zv.getFormulaH() + "</html>";
    			columnTypes[i + firstZvIndex] = COLUMNTYPESBASE[2];
    			columnWidths[i + firstZvIndex] = COLUMN_WIDTHS[2];
    		}
		}
		
    	public int[] getColumnWidths() {
			return columnWidths;
		}

		public int[] getZvCodes() {
    		return zvCodes;
    	}
		
		public void setRoot(CalcTreeNode root) {
			this.root = root;			
		}

		public int getColumnCount() {
			return columnNames.length;
		}
		
		public String getColumnName(int column) {
    		return columnNames[column];
    	}

		/**
		 * Column 0 gives the name and column 1 gives the interval for calculation rows only.
		 * Columns below firstZvIndex are read from the DAO at column - 2. The rest look up the
		 * node's pollutant by code, so the last column asks for code -1 and shows emission Y or
		 * empty.
		 */
		public Object getValueAt(Object node, int column) {
			if (column == 0) {
				return  ((CalcTreeNode)node).getName();
			}
			
			// Столбец интервала
			if (column == 1) {
				if( ((CalcTreeNode)node).getNodeType() == CalcTreeNode.NT_CALC) {
					return ((CalcTreeNode)node).getHeader().getInterval().toString();
				}
				else {
					return null;
				}
			}
			
			if(column < firstZvIndex) {
				return dao.getValue(((CalcTreeNode)node).getCalc(), column - 2);
			}
			IPollutantAir poll = ((CalcTreeNode)node).getPollutant(getZvCodes()[column - firstZvIndex]);
			return ((poll != null) ? poll.getEmissionY() :  null);
		}
		

		
		public Object getChild(Object node, int index) {
			CalcTreeNode treenode = (CalcTreeNode)node;
			return treenode.getChildren().get(index);
		}

		public int getChildCount(Object parent) {
			CalcTreeNode treenode = (CalcTreeNode)parent;
			return treenode.getChildren().size();
		}

		/**
		 * Returns 0, not -1, when the child is not found.
		 */
		public int getIndexOfChild(Object parent, Object child) {
			CalcTreeNode treenode = (CalcTreeNode)parent;
			for (int i = 0; i < treenode.getChildren().size(); i++) {
				if (treenode.getChildren().get(i) == child) {
					return i;
				}
			}
			return 0;
		}
		
		public Class<?> getColumnClass(int column) {
			return columnTypes[column];
		}
		
		/**
		 * Every cell reports editable so that mouse events reach CalcTreeTableCellEditor, which
		 * passes them to the tree and then declines to edit.
		 */
		public boolean isCellEditable(Object node, int column) {
			
			return true;
		}
			
    }
	
	/**
	 * Editor for the tree column. It never edits anything and only passes events to the tree.
	 */
	public class CalcTreeTableCellEditor extends AbstractCellEditor implements TableCellEditor {
		private JTree tree;
		private JTable table;
		
		public CalcTreeTableCellEditor(JTree tree, JTable table) {
			this.tree = tree;
			this.table = table;
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int r, int c) {
			return tree;
		}
		
		public void expand(int row) {
        	tree.expandRow(row);
		}
		
		/**
		 * Forwards mouse events to the tree, shifted by the x offset of the
		 * first column, as a double click; the cell itself is never edited.
		 */
		public boolean isCellEditable(EventObject e) {
			if (e instanceof MouseEvent) {
				int colunm1 = 0;
				MouseEvent me = (MouseEvent)e;
				// Under JTree's default toggle click count of 2, this makes one click on a row
				// expand or collapse it.
				int clickCount = 2;
				MouseEvent newME = new MouseEvent(tree, me.getID(),
						me.getWhen(), me.getModifiers(),
						me.getX() - table.getCellRect(0, colunm1, true).x,
						me.getY(), clickCount, me.isPopupTrigger());
				tree.dispatchEvent(newME);
			}
			return false;
		}

		public Object getCellEditorValue() {
	        return null;
	    }
		
	}

	/**
	 * Does anything only when calcView is non-null; the parent task view must then be a
	 * MethodicsTaskView.
	 */
	public void clearCalc() {
		if (calcView != null) {
			((MethodicsTaskView)getTaskView()).removeCalc((CalcTaskView)calcView);
		}
	}
	
	/**
	 * Clearing startNode defeats the reference check in setStartNode. The whole chain is then
	 * rebuilt from the same node, and every calculation is loaded again through the DAO.
	 */
	public void update() {
    	TreeNode node = startNode;
    	startNode = null;
    	setStartNode(node);
	}
	
	
}
