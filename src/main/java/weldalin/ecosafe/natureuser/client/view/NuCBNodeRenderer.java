/*
 * Draws each JTree row as one reused panel holding a check box, an icon and an HTML label.
 * getTreeCellRendererComponent finds the NuCBTreeNode behind the row, either the value itself or
 * the user object of a DefaultMutableTreeNode. It then sets the text, visibility, colours and
 * check state from that node. paint afterwards draws the children and a focus outline, using the
 * selected and hasFocus flags that call stored. Because the same panel is returned for every row,
 * any property a call leaves unset keeps the previous row's value.
 */
package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.EcoResources;
import weldalin.ecosafe.natureuser.ISelectController;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public class NuCBNodeRenderer   extends JPanel implements TreeCellRenderer {
    private static final long serialVersionUID = 1L;
    
    /**
     * 不顯示 check box 的標籤
     */
    private static final int NO_NODE_CHECK = 2;
    /**
     * 讓節點可以選用的標籤
     */
    private static final int ALL_NODE_CHECK = 1;
    /**
     * 只有Leaf的節點可以選用的標籤。
     */
    private static final int LEAF_NODE_CHECK = 0;
    /**
     * 選取模式
     * <ul>
     * <li>0-只有Leaf節點顯示CheckBox</li>
     * <li>1-所有節點都顯示CheckBox</li>
     * <li>2-無CheckBox</li>
     * </ul>
     */
    protected int selectedMode = LEAF_NODE_CHECK;

    /**
     * Read once from the look and feel in the constructor; each is null if the look and feel lacks
     * that key, and paint falls back to the panel background when textBackground is null.
     */
    protected Color selectionBorderColor, 
            selectionForeground,
            selectionBackground, 
            textForeground, textBackground;

    protected JCheckBox checkBox;

    protected JLabel icon;
    protected JLabel label;
    /**
     * Set by getTreeCellRendererComponent for the row just configured and read later by paint and
     * paintFocus.
     */
    protected boolean hasFocus;
    protected boolean selected;
    protected boolean drawDashedFocusIndicator;
    /**
     * Cache for paintFocus: treeBGColor is the background last inverted and focusBGColor is its
     * inverse, recomputed only when a different Color object arrives.
     */
    protected Color treeBGColor;
    protected Color focusBGColor;
    /**
     * 註記節點的顯示方式：0-不標示，1-斜體，2-粗體
     */
    protected int markedMode = 0;

    protected Color textInactive;
    protected Font font;

    public int getSelectedMode() {
        return selectedMode;
    }

    public void setSelectedMode( int selectedMode ) {
        this.selectedMode = selectedMode;
    }

    public int getMarkedMode() {
        return markedMode;
    }

    public void setMarkedMode( int markedMode ) {
        this.markedMode = markedMode;
    }

    /**
     * Runs the no-argument constructor first so the components exist, then replaces the default
     * leaf-only mode.
     */
    public NuCBNodeRenderer(int selectedMode) {
        this();
        this.selectedMode = selectedMode;
    }
    
    public NuCBNodeRenderer() {
        // Zero gaps and an empty border keep the row exactly as large as its three children.
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        font = UIManager.getFont("Tree.font");
        if (font != null)
            setFont(font);
        // The order check box, icon, label fixes the left-to-right layout of every row.
        checkBox = new JCheckBox();
        add(checkBox);

        icon = new JLabel();
        icon.setIcon(EcoResources.getOpenFolderIcon());
        add(icon);

        label = new JLabel();
        label.setFont(font);
        add(label);

        selectionBorderColor = UIManager.getColor("Tree.selectionBorderColor");
        selectionForeground = UIManager.getColor("Tree.selectionForeground");
        selectionBackground = UIManager.getColor("Tree.selectionBackground");
        textForeground = UIManager.getColor("Tree.textForeground");
        textBackground = UIManager.getColor("Tree.textBackground");
        
        textInactive = Color.GRAY;
        
        drawDashedFocusIndicator = 
                UIManager.getBoolean("Tree.drawDashedFocusIndicator");
    }

    protected JPanel getRenderer() {
        return this;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree,
     *      java.lang.Object, boolean, boolean, boolean, int, boolean)
     */
    @Override
    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value,
                                                  boolean selected, 
                                                  boolean expanded,
                                                  boolean leaf, 
                                                  int row,
                                                  boolean hasFocus) {
        // Kept because paint runs after this method returns.
        this.selected = selected;
        this.hasFocus = hasFocus;
        
        NuCBTreeNode<?> node = null;
        if (value != null) {
            // Only NuCBTreeNode values are used; any other CheckBoxNode implementation
            // reaching this renderer leaves node null.
            if (value instanceof NuCBTreeNode) {
                node = (NuCBTreeNode<?>)value;
            } else if (value instanceof DefaultMutableTreeNode) {
                Object userObject = ((DefaultMutableTreeNode)value).getUserObject();
                if (userObject instanceof NuCBTreeNode) {
                    node = (NuCBTreeNode<?>)userObject;
                }
            }
        }
        // The row text comes from the tree's conversion of the value, with the focus argument
        // passed as false.
        String stringValue = tree.convertValueToText(value, selected, expanded,
                leaf, row, false);
        
        String prefics = "";
        String suffics = "";
        // Only a NuCBTreeNode row gets its text, visibility and colours set here; for any other
        // value these keep what the previous row set.
        if( node != null ){
            if( node.isMarked() ){
                // A marked node is wrapped in bold or italic tags when markedMode equals VM_BOLD
                // or VM_ITALIC, and any other non-zero value adds nothing; for example, VM_BOLD on
                // a row named Forest yields <html><b>Forest</b></html>.
                if ( markedMode != 0 ){
                    if( markedMode==ISelectController.VM_BOLD ){
                        prefics = "<b>";
                        suffics = "</b>";
                    }
                    if( markedMode==ISelectController.VM_ITALIC ){
                        prefics = "<i>";
                        suffics = "</i>";
                    }
                }
            }
            label.setText("<html>"+prefics+stringValue+suffics+"</html>");
        
            // A node with no parent never shows a check box, always shows its icon and is never
            // greyed out.
            if (node.getParent() == null) {
                checkBox.setVisible(false);
                icon.setVisible(true);
                setForeground(selected ? selectionForeground : textForeground);
                setBackground(selected ? selectionBackground : textBackground);
            } else {
                // In leaf-only mode a leaf shows just the check box and a branch just the icon; a
                // selectedMode outside 0 to 2 leaves both as the previous row set them.
                switch (selectedMode) {
                case LEAF_NODE_CHECK:
                    checkBox.setVisible(leaf);
                    icon.setVisible(!leaf);
                    break;
                case ALL_NODE_CHECK:
                    checkBox.setVisible(true);
                    icon.setVisible(true);
                    break;
                case NO_NODE_CHECK:
                    checkBox.setVisible(false);
                    icon.setVisible(true);
                    break;
                }
                
                // Cleared first so a row whose state is not set further down does not show the
                // previous row's tick.
                checkBox.setSelected(false);
                checkBox.setEnabled(tree.isEnabled());
    
                // A node without existing data is drawn grey whether selected or not, while the
                // background still follows the selection.
                if (selected) {
                    setForeground(node.isExistData()? selectionForeground:textInactive);
                    setBackground(selectionBackground);
                } else {
                    setForeground(node.isExistData()?textForeground:textInactive);
                    setBackground(textBackground);
                }
            }
        }

        // The children take the panel's colours so the whole row reads as one cell.
        checkBox.setForeground(getForeground());
        checkBox.setBackground(getBackground());
        
        label.setForeground(getForeground());
        label.setBackground(getBackground());
        
        // Only leaves, or every node in all-node mode, show the controller's selection state;
        // other rows keep the box as it was cleared above.
        if ((leaf || selectedMode==ALL_NODE_CHECK) && node != null) {
            checkBox.setSelected(node.isSelected());
        }
        // A leaf with a non-empty user id loses its icon in leaf-only mode, where the icon is
        // already hidden, and gets the locality icon otherwise; other non-null rows get an open or
        // closed folder according to their expanded state.
        if (leaf && node != null && !"".equals(node.getNatureUser().getId()) ) {
            if (selectedMode == LEAF_NODE_CHECK) {
                icon.setIcon(null);
            } else {
                icon.setIcon(EcoResources.getLocalityIcon());
            }
        } else if (value != null) {
            if (expanded)
                icon.setIcon(EcoResources.getOpenFolderIcon());
            else
                icon.setIcon(EcoResources.getFolderIcon());
        }

        return this;
    }


    public JCheckBox getCheckBox() {
        return checkBox;
    }

    public JLabel getLabel() {
        return label;
    }
    
    @Override
    public void paint(Graphics g) {
        Color bColor;
        // Picks the background whose inverse colours the dashed outline: the selection colour when
        // selected, otherwise the text background, or the panel's own background when the look and
        // feel has none.
        if (selected) {
            bColor = selectionBackground;
        } else {
            bColor = textBackground;
            if (bColor == null) {
                bColor = getBackground();
            }
        }
        // Children are painted first so the focus outline lands on top of them.
        super.paint(g);
        if (hasFocus) {
            paintFocus(g, 0, 0, getWidth(), getHeight(), bColor);
        }
    }
    
    private void paintFocus(Graphics g, int x, int y, int w, int h, Color notColor) {
        Color bsColor = selectionBorderColor;
        // A solid border is drawn when the row is selected or when the look and feel asks for no
        // dashed indicator.
        if (bsColor != null && (selected || !drawDashedFocusIndicator)) {
            g.setColor(bsColor);
            g.drawRect(x, y, w - 1, h - 1);
        }
        if (drawDashedFocusIndicator && notColor != null) {
            if (treeBGColor != notColor) {
                treeBGColor = notColor;
                // Inverts every RGB bit, and the Color(int) constructor ignores the alpha byte, so
                // opaque white 0xFFFFFFFF becomes 0x00000000, which is black.
                focusBGColor = new Color(~notColor.getRGB());
            }
            g.setColor(focusBGColor);
            BasicGraphicsUtils.drawDashedRect(g, x, y, w, h);
        }
    }
    
    
}
