/*
 * Shows OKTMO records as a tree table backed by an OktmoStories store, and returns either a
 * clicked tree node or a row from a lower table, depending on the view mode. The store is created
 * lazily and loaded from the root when empty. OktmoNTreeModel asks the store for each node's
 * children, and OktmoNTreeTable tracks the tree's selected node. A click in the tree table reaches
 * selectTreeNode, which in mode 0 remembers the node and otherwise fills the inherited list with
 * that node's children. MyTreeTableCellEditor passes clicks in the tree column on to the tree, so
 * nodes expand and collapse.
 */
package weldalin.common.view;

import weldalin.common.qualifiers.OktmoN;
import weldalin.common.qualifiers.details.OktmoNDetails;
import weldalin.common.qualifiers.stories.OktmoStories;

import and.swing.treetable.AbstractCellEditor;
import and.swing.treetable.AbstractTreeTableModel;
import and.swing.treetable.JTreeTableExt;
import and.swing.treetable.TreeTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

/**
 * OKTMO классификатор, реализация справочной выборки.
 */
public class  OktmoNClassifierPane
    extends SimpleClassifierPane<OktmoN>
{
    private static final long serialVersionUID = 1056409059419386445L;

    // Навигационные кнопки
    private JButton openChildButton;
    private JButton closeChildButton;

    private JPanel centerPanel;
    private OktmoNTreeModel<OktmoN> tableModel;
    private OktmoNTreeTable treeTable;
    private OktmoStories oktmoStories;
    
    /**
     * View mode from the constructor; 0 means tree table only, and the layout, selection and
     * result methods all read it.
     */
    private int view;
    private JSplitPane splitPanel;
    private JPanel bottomPanel;
    private JPanel namePanel;
    private JLabel nameLabel;
    /**
     * Node chosen by a tree click in mode 0 or by a table double-click; getSelectedObject returns
     * it only in mode 0.
     */
    private OktmoN selected = null; 

    /**
     * viewMode 0 shows only the tree table, and the result is the node clicked in the tree. Any
     * other value adds a lower table of items, and the select action follows the table's selection.
     */
    public OktmoNClassifierPane(int viewMode) {
        // The list passed up is null; in non-zero modes selectTreeNode fills the inherited list
        // later. view must be set before initializeLayout, because getCenterPanel picks the layout
        // from it.
        super(null, "ОКТМО", null);
        this.view = viewMode;
        initializeLayout();

        getTable().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e)  {
                if (e.getClickCount() > 1) {
                    OktmoN oktmo = getSelectedObject();
                    if (oktmo != null) {
                        selected = oktmo;
                        select();
                    }
                }
            }
        });
        // Hides the toolbar's last component; the other toolbar items stay visible.
        int ind = getToolBar().getComponentCount() ;
        getToolBar().getComponent(ind-1).setVisible(false);
    }
    
    /**
     * Replaces the superclass initialization completely; initializeLayout builds the layout after view
     * is known.
     */
    protected void initialize() {
        setSize(800, 600);
    }
  
    /**
     * Puts the inherited toolbar on top and the mode-dependent center panel below it;
     * getCenterPanel builds its content only once.
     */
    protected void initializeLayout() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        add(getToolBar(), BorderLayout.NORTH);
        add(getCenterPanel(), BorderLayout.CENTER);
    }


    /**
     * Loads from the root with an empty code only when the new store's root has no children, so a
     * store that already holds nodes is not loaded again.
     */
    private OktmoStories getOktmoStories() {
        if(oktmoStories == null){
            oktmoStories = new OktmoStories();
            if(oktmoStories.getRootOktmo().getChild().size() == 0){
                oktmoStories.load("", 0);
            }
        }
    
        return oktmoStories;
    }

    /**
     * Mode 0 puts the tree table alone in a scroll pane; any other mode uses the split pane, with
     * the tree above and the item table below.
     */
    private JPanel getCenterPanel(){
        if (centerPanel == null){
            centerPanel = new JPanel(new BorderLayout());
            centerPanel.setBorder(BorderFactory.createEtchedBorder());
            if (view == 0)
                centerPanel.add(new JScrollPane(getTreeTable()), BorderLayout.CENTER);
            else
                centerPanel.add(getSplitPanel(), BorderLayout.CENTER);
        }
        return centerPanel;
    }
    
    private JSplitPane getSplitPanel(){
        if (splitPanel == null){
            splitPanel = new JSplitPane();
            splitPanel.setOrientation(JSplitPane.VERTICAL_SPLIT);
            
            splitPanel.setTopComponent(new  JScrollPane(getTreeTable()));
            splitPanel.setBottomComponent(getBottomPanel());
            // The tree half takes 60 percent of any extra height when the split pane is resized.
            splitPanel.setResizeWeight(0.6);
        }
        return splitPanel;
    }
    
    private JPanel getBottomPanel(){
        if (bottomPanel == null){
            bottomPanel = new JPanel(new BorderLayout());
            bottomPanel.add(getNamePanel(), BorderLayout.NORTH);
            // The table is placed in a scroll pane, which provides scrolling and the column header.
            bottomPanel.add(new JScrollPane(getTable()), BorderLayout.CENTER);
        }
        return bottomPanel;
    }
    
    private JPanel getNamePanel(){
        if (namePanel == null){
            namePanel = new JPanel(new BorderLayout());
            namePanel.add(getNameLabel(), BorderLayout.CENTER);
        }
        return namePanel;
    }
    
    private JLabel getNameLabel(){
        if (nameLabel == null){
            nameLabel = new JLabel();
        }
        return nameLabel;
    }
    
    /**
     * The header gets a fixed height of 32 pixels across the full column width. Clicks read the
     * node recorded by the tree selection listener, so a click that changes no selection acts on
     * the last selected node again.
     */
    private OktmoNTreeTable getTreeTable(){
        if (treeTable == null){
            treeTable = new OktmoNTreeTable(getTreeTableModel());
            treeTable.getTableHeader().setPreferredSize(new Dimension(treeTable.getColumnModel().getTotalColumnWidth(), 32));
            treeTable.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e)  {
                    OktmoN oktmo = getTreeTable().getSelectNode();
                    if (oktmo != null)
                        selectTreeNode(oktmo);
                }
            }); 
            
            treeTable.expand(2);
            treeTable.expand(1);
        }
        return treeTable;
    }
    
    /**
     * In non-zero modes this fills the inherited list and updates the name label, then returns
     * without touching selected; only mode 0 records the node as the result.
     */
    private void selectTreeNode(OktmoN oktmo){
        if (view != 0){
            // The root has no parent node, so no administrative centre either.
            OktmoN parent = getOktmoStories().findOktmo(oktmo.getParentCode());
            // The label shows the name of what the parent's get returns for this node's code and
            // 2; a null result clears the label.
            OktmoN centrumOktmo = parent != null ? parent.get(oktmo.getCode(), 2) : null;
            list = new ArrayList<OktmoN>();
            if (centrumOktmo == null)
                getNameLabel().setText("");
            else
                getNameLabel().setText(centrumOktmo.getName());
            // в таблицу попадают только элементы с ненулевым окончанием кода
            for(OktmoN item: oktmo.getChild2()){
                // Characters 8 to 10 are the last three of an eleven-character code, so a child
                // ending in "000" is skipped and one ending in "001" is listed; a shorter code
                // throws StringIndexOutOfBoundsException here.
                if (!"000".equals(item.getCode().substring(8, 11)))
                    list.add(item);
            }
            getTable().revalidate();
            getTable().repaint();
            return;
        }
        selected = oktmo;
    }
    

    
    public OktmoNTreeModel<OktmoN> getTreeTableModel()
    {
        // Built once over the store's root node; later calls return the same model.
        if(tableModel == null){
            tableModel = new OktmoNTreeModel<OktmoN>(getOktmoStories().getRootOktmo()){
             
            };
        }
        
        return tableModel;
    }
    
    protected int getColumnCount() {
        return 2;
    }

    protected String getColumnName(int column) {
        if (column == 0) return "Код ОКТМО";
        return "Наименование";
    }

    protected int[] getColumnWidths() {
        int[] result = {100, -1};
        return result;
    }    
    
    protected Object getValueAt(OktmoN e, int column) {
        if (column == 0) return e.getCode();
        return e.getName();
    }
    
    /**
     * In mode 0 the select action is enabled once any tree node has been clicked, since the result
     * comes from selected rather than from the table.
     */
    protected void selectionChange() {
        if (view != 0){
            super.selectionChange();
        }
        else{
            getSelectAction().setEnabled(selected != null);
        }

    }
        
    /**
     * In viewMode 0 the result is the clicked tree node; in any other mode it is the table row.
     */
    public OktmoN getSelectedObject() {
        if (view != 0) return super.getSelectedObject();
        return selected;
    }

    /**
     * {@link JTree} в {@link JTable}
     *
     */
    private class OktmoNTreeModel<E> extends AbstractTreeTableModel {
        /**
         * Column indices used by getValueAt; the name column is 0, which is also the tree column.
         */
        private final int COLUMN_NAME = 0;
        private final int COLUMN_CODE = 1;
        private final int COLUMN_CENTRUM = 2;
        private final int COLUMN_F2 = 3;
        
        private final String[] COLUMNNAMES = { "Объект", "Код ОКТМО", "адм.центр" };
        /**
         * The first type is this model's class, the key under which the tree table registers the
         * tree as renderer and editor, so column 0 draws the tree; getColumnCount follows
         * COLUMNNAMES, so only the first three entries are reached.
         */
        private final Class<?>[] COLUMNTYPES = new Class[] { OktmoNTreeModel.class, String.class, String.class, String.class }; 
        private final int[] COLUMN_WIDTHS = {210, 25, 70, 70};
        
        protected OktmoNTreeModel(OktmoN root) {
            super(root);
        }

        public int[] getColumnWidths() {
            return COLUMN_WIDTHS;
        }
        
        public void setRoot(OktmoN root) {
            super.root = root;
        }
        
        public int getColumnCount() {
            return COLUMNNAMES.length;
        }

        public String getColumnName(int column) {
            return COLUMNNAMES[column];
        }
        
        /**
         * Only OktmoNDetails nodes produce values. The code column shows the first eight
         * characters, so "12345678001" is displayed as "12345678".
         */
        public Object getValueAt(Object node, int column) {
            
            if (node instanceof OktmoNDetails){
                OktmoNDetails item = (OktmoNDetails)node;
                switch (column) {
                    case COLUMN_CODE: return item.getCode().substring(0, 8);
                    case COLUMN_NAME: return item.getName();
                    case COLUMN_CENTRUM: return item.getCentrum();
                }
            }
            return null;
        }

        @Override
        public Object getChild(Object node, int index) {
            OktmoNDetails treenode = (OktmoNDetails)node;
            // Children come from the store by the node's code, not from the node itself; getChild1
            // is called once to test for null and once more to index.
            if (getOktmoStories().getChild1(treenode.getCode()) != null)
                return getOktmoStories().getChild1(treenode.getCode()).get(index);
            return null;
        }

        @Override
        public int getChildCount(Object parent) {
            // A null parent counts as having no children; otherwise the count is the size of the
            // store's child list for its code.
            if(parent != null){
                OktmoNDetails treenode = (OktmoNDetails)parent;
                return getOktmoStories().getChild1(treenode.getCode()).size();
            }
            
            return 0;
        }

        @Override
        public int getIndexOfChild(Object parent, Object child) {
            // Matches by identity against the node's own getChild1 list, and returns 0 when no
            // entry is the same object.
            OktmoNDetails treenode = (OktmoNDetails)parent;
            for(int i=0; i<treenode.getChild1().size(); i++){
                if(treenode.getChild1().get(i) == child)
                    return i;
            }
            return 0;
        } 

        public Class<?> getColumnClass(int column)
        {
            return COLUMNTYPES[column];
        }
        
        /**
         * Returning true lets the table pass mouse events to the column editor, where
         * MyTreeTableCellEditor forwards them to the tree.
         */
        public boolean isCellEditable(Object node, int column) {
            return true;
        }
    
    }    // OktmoNTreeModel 
    
    /**
     * Tree table that remembers the tree's last selected node and takes column preferred widths
     * from the model.
     */
    public class OktmoNTreeTable
        extends JTreeTableExt
    {
        private static final long serialVersionUID = 1L;
        private OktmoNTreeModel<OktmoN> treeTableModel;
        private OktmoN cNode;
      
        public OktmoNTreeTable(OktmoNTreeModel<OktmoN> treeTableModel) {
            super(treeTableModel);
            setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            getTree().addTreeSelectionListener(new TreeSelectionListener() {
                @Override
                public void valueChanged(TreeSelectionEvent e) {
                   // Runs on every tree selection change, so getSelectNode reflects the latest
                   // selection, or null once it is cleared.
                   cNode = (OktmoN) getTree().getLastSelectedPathComponent();
                }
            });
            
            // The tree itself renders and edits cells whose column class is OktmoNTreeModel, which
            // is column 0.
            setDefaultRenderer(OktmoNTreeModel.class, (TableCellRenderer)getTree());
            setDefaultEditor(OktmoNTreeModel.class, new MyTreeTableCellEditor(getTree(), this));
            // Widths are read by column index, so the widths array needs at least as many entries
            // as the model has columns.
            for (int i = 0; i < treeTableModel.getColumnCount(); i++){
                getColumnModel().getColumn(i).setPreferredWidth(treeTableModel.getColumnWidths()[i]);
            }
        }
        
        public void expand(int row){
        }
        
        @Override
        public void setTreeTableModel(TreeTableModel treeTableModel) {
            super.setTreeTableModel(treeTableModel);
            // Keeps a typed reference, so getTreeTableModel returns the model without a cast at
            // each call.
            this.treeTableModel = (OktmoNTreeModel<OktmoN>)treeTableModel;
        }
        
        public OktmoN getSelectNode() {
            return cNode;
        }
        
        public OktmoNTreeModel getTreeTableModel() {
            return treeTableModel;
        }
        
        /**
         * getPathForRow returns null for a row outside the visible rows, so row must be a row that
         * is currently shown.
         */
        public OktmoN getInfoByRow(int row){
            TreePath path = getTree().getPathForRow(row);
            return (OktmoN)path.getLastPathComponent();
            
        }
        
    }    // OktmoNTreeTable
    
    /**
     * Editor for the tree column that never edits: it offers the tree as its component and
     * reroutes mouse events to it.
     */
    public class MyTreeTableCellEditor extends AbstractCellEditor implements TableCellEditor {
         
        private JTree tree;
        private JTable table;
     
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
     
        /**
         * Expands the given visible row of the tree directly.
         */
        public void expand(int row){
            tree.expandRow(row);
        }
        
        // пересылает событие мыши дереву как двойной щелчок, редактирование не начинается
        @Override
        public boolean isCellEditable(EventObject e) {       
            if (e instanceof MouseEvent) {
                int column = 0;
                MouseEvent me = (MouseEvent) e;
     
                int doubleClick = 2; 
                // x is shifted by the left edge of column 0 into the tree's own coordinates. The
                // click count is forced to 2, the count at which JTree toggles a node by default,
                // so a single click expands or collapses it.
                MouseEvent newME = new MouseEvent(tree, me.getID(), 
                  me.getWhen(), me.getModifiers(), 
                  me.getX() - table.getCellRect(0, column, true).x, 
                  me.getY(), doubleClick, me.isPopupTrigger());
                tree.dispatchEvent(newME);
            }
            return false;
        }
        
        @Override
        public Object getCellEditorValue() {
            // Editing never starts, so there is no value to return.
            return null;
        }
     
    }
    
    public class ItemTableModel implements TableModel{
        public List<OktmoN> getList(){
            return null;
        }
        
        public int getRowCount() {    
            return 0;
        }
    
        public int getColumnCount() {
            return 0;
        }
    
        public String getColumnName(int columnIndex) {
            return null;
        }
    
        public Class<?> getColumnClass(int columnIndex) {
            return null;
        }
    
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }
    
        public Object getValueAt(int rowIndex, int columnIndex) {
            return null;
        }
    
        public void setValueAt(Object aValue, int rowIndex, int columnIndex)  {  
             
        }
    
        public void addTableModelListener(TableModelListener l) {
             
        }
    
        public void removeTableModelListener(TableModelListener l) {
             
        }
            
    }
}
