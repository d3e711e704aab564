/*
 * Tree table of export items with three columns: tree, enabled toggle and name. It allows single
 * selection, and its columns cannot be resized or reordered. Each row's node is an ExportInfo
 * taken from the tree path. Rendering shows top-level items in bold and disabled items in grey,
 * and subclasses can choose other text colours through setTextColor. Tooltips come from
 * ExportTableModel, and searching goes to a TableFinder created on first use. Loading the class
 * puts the package icon into UIManager as the Tree expanded and collapsed icons, so other trees
 * that read those defaults use it too.
 */
package weldalin.common.view;

import weldalin.common.exchange.ExportInfo;

import and.finder.FindParams;
import and.finder.Finder;
import and.swing.TableFinder;
import and.swing.treetable.JTreeTable;
import and.swing.treetable.TreeTableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

//*******************************************
public class ExportTable extends JTreeTable  implements Finder{

	private static final long serialVersionUID = 1L;

	protected static final int COLUMN_WIDTH = 20;

	/**
	 * Expanded and collapsed nodes load the same image, so a group looks the same open or closed.
	 */
	protected static Icon expandedIcon = 
		new ImageIcon(ExportTable.class.getResource("/weldalin/resources/packages.gif"));
	//*******************************************************************
	protected static Icon collapsedIcon = 
		new ImageIcon(ExportTable.class.getResource("/weldalin/resources/packages.gif"));
	//*******************************************************************
	protected static Icon leafIcon = 
		new ImageIcon(ExportTable.class.getResource("/weldalin/resources/package_obj.gif"));
	static {
		UIManager.put("Tree.expandedIcon", expandedIcon);
		UIManager.put("Tree.collapsedIcon", collapsedIcon);
	}
	//***************************************

	private ExportTableModel exportModel;
	private Finder finder;

	//*************************************************************
	public ExportTable(TreeTableModel treeTableModel) {
		super(treeTableModel);
		// With the first two columns capped in setTreeTableModel, the last column, the name, takes
		// the remaining width.
		setAutoResizeMode(JTreeTable.AUTO_RESIZE_LAST_COLUMN);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getTableHeader().setResizingAllowed(false);
		getTableHeader().setReorderingAllowed(false);
	}
	//**************************************************************
	public ExportInfo getSelectedInfo() {
		TreePath path = getTree().getSelectionPath();
		// Returns null when nothing is selected.
		return path != null ? (ExportInfo)path.getLastPathComponent() : null;
	}
	//**************************************************************
	public ExportInfo getInfoByRow(int row) {
		TreePath path = getTree().getPathForRow(row);
		// The path is not checked for null here, so row must be a visible row index.
		return (ExportInfo)path.getLastPathComponent();
	}
	//**********************************************************
	@Override
	public void setTreeTableModel(TreeTableModel treeTableModel) {
		super.setTreeTableModel(treeTableModel);
		// The model must be an ExportTableModel, or this cast fails.
		exportModel = (ExportTableModel)treeTableModel;
		// Caps the tree column at 40 pixels and the enabled column at 20 (COLUMN_WIDTH is 20).
		getColumnModel().getColumn(ExportTableModel.COLUMN_TREE).setMaxWidth(COLUMN_WIDTH*2);
		getColumnModel().getColumn(ExportTableModel.COLUMN_ENABLED).setMaxWidth(COLUMN_WIDTH);
	}
	//****************************************************************
	@Override
	public String  getToolTipText(MouseEvent event) {
		// The model stays null until setTreeTableModel has run; a point outside the rows has no
		// path and gets no tooltip.
		ExportTableModel model = getExportTableModel();

		if(model != null) {
			int row = rowAtPoint(event.getPoint());
			int column = columnAtPoint(event.getPoint());
			TreePath path = getTree().getPathForRow(row);
			if(path != null) {
				Object node = path.getLastPathComponent();
				return model.getToolTipText(node, column);
			}
		}

		return null;
	}
	//**************************************
	//**************************************
	private ExportTableModel getExportTableModel() {
		return exportModel;
	}
	//**************************************
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component result = null;
		try {
			result = super.prepareRenderer(renderer, row, column);
			ExportTableModel model = getExportTableModel();
			// Skips column 0, the tree column; other cells are styled by the row's item.
			if(model != null && column > 0) {
				ExportInfo info = getInfoByRow(row);

				if(info != null && info.getParent() == null) {
					result.setFont(getBoldFont());
				}
				else {
					result.setFont(getFont());
				}
				if(info != null && !info.isEnabled()) {
	                result.setForeground(Color.GRAY);
	            } else if(row != getSelectedRow()) {
	            	setTextColor(info, result);
				}
			}
		} catch (Exception e) {}
		// Any exception while styling is ignored, and result is returned as it stands, which is
		// null if the superclass call threw.
		return result;
	}
	//**************************************************
	protected void setTextColor(ExportInfo info, Component component) {
		// Default hook: black text; subclasses can colour rows by item.
		component.setForeground(Color.BLACK);
	}
	//*********************************
	private static Font boldFont;
	
	/**
	 * boldFont is static, so it is derived once from the first table's font and shared by every
	 * ExportTable.
	 */
	private Font getBoldFont() {
		if(boldFont == null) {
			boldFont = getFont().deriveFont(Font.BOLD);
		}
		return boldFont;
	}
	//*********************************************
	protected TreeTableCellRenderer createDefaultCellRenderer(TreeTableModel treeTableModel) {
		return new ExportTableCellRenderer(treeTableModel);
	}
	//*******************************************************************
	public class ExportTableCellRenderer extends TreeTableCellRenderer {

		private static final long serialVersionUID = 1L;
		//********************************************
		/**
		 * Constructs a ExportTableCellRenderer.
		 *
		 * @param model			a TreeTableModel instance.
		 */
		public ExportTableCellRenderer(TreeModel model) { 
			super(ExportTable.this, model);
			// The root list is hidden, so its elements appear as the top-level rows.
			setRootVisible(false);
		}
		//*******************
		@Override
		public void updateUI() {
			// The icons are set again after each UI update, once the superclass has finished its
			// own update; this is done only when the renderer is a DefaultTreeCellRenderer.
			super.updateUI();
		    // Set the icons for both leaf and non-leaf nodes.
		    TreeCellRenderer tcr = getCellRenderer();
		    if (tcr instanceof DefaultTreeCellRenderer) {
		      DefaultTreeCellRenderer dtcr = ((DefaultTreeCellRenderer)tcr);
		      dtcr.setLeafIcon(leafIcon);
		      dtcr.setClosedIcon(collapsedIcon);
		      dtcr.setOpenIcon(expandedIcon);
		    }
		}
	}
	//******************************************
	public Finder getFinder() {
		if(finder == null) {
			// Created on first use and bound to this table.
			finder = new TableFinder(this);
		}
		return finder;
	}
	//**************************************************
	public boolean find(FindParams findParams) {
		return getFinder().find(findParams);
	}
	//**************************************************
	public boolean incrementalFind(FindParams findParams) {
		return getFinder().incrementalFind(findParams);
	}
	//**********************
}
