/*
 * Shows OKTMO records from an OktmoController in a code and name table, and lets the user walk
 * their parent and child levels. The inherited list always holds one level. openChild swaps in the
 * children of the selected record, found by its truncated code. closeChild goes up: it pads the
 * first row's parent code, finds that parent and hands it to setSelectedObject, which loads the
 * parent's sibling level and selects it. Table double-clicks and the up and down toolbar buttons
 * trigger these steps, and after each one the table is revalidated and repainted.
 */
package weldalin.common.view;

import weldalin.common.EcoResources;
import weldalin.common.OktmoController;
import weldalin.common.qualifiers.Oktmo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JButton;

/**
 * OKTMO классификатор, реализация справочной выборки.
 * Имеет возможность переключаться по иерархии вложенных - вышестоящих классификаторов.
 */
public class OktmoClassifierPane
    extends SimpleClassifierPane<Oktmo>
{
    private static final long serialVersionUID = 1056409059419386445L;

    private OktmoController controller;
    // Навигационные кнопки
    private JButton openChildButton;
    private JButton closeChildButton;

    /**
     * The first list is the one the controller returns for an empty code; the controller field is
     * assigned only after the superclass constructor returns.
     */
    public OktmoClassifierPane(final OktmoController controller) {
        super(controller.getList(""), "ОКТМО", null);
        this.controller = controller;

        // On a double-click the pane first tries to open the record's children, and only a record
        // with no children is chosen through select().
        getTable().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e)  {
                if (e.getClickCount() > 1) {
                    Oktmo oktmo = getSelectedObject();
                    if (oktmo != null  && ! openChild())
                        select();
                }
            }
        });
        // Both buttons are inserted at the same index before the last toolbar item; open goes in
        // second, so it ends up left of close. With four items they land at indices 3 and 4.
        int ind = getToolBar().getComponentCount() ;
        getToolBar().add(getCloseChildButton(), ind-1);
        getToolBar().add(getOpenChildButton(), ind-1);
    }


    protected void initialize() {
        super.initialize();
        setSize(800, 600);
    }

    protected int getColumnCount() {
        return 2;
    }

    protected String getColumnName(int column) {
        if (column == 0) return "Код";
        return "Наименование";
    }

    protected int[] getColumnWidths() {
        int[] result = {100, -1};
        return result;
    }

    protected Object getValueAt(Oktmo e, int column) {
        if (column == 0) return e.getCode();
        return e.getName();
    }

    /**
     * The parent level is put in place first, so the superclass can find and select the record
     * among the rows now shown.
     */
    public void setSelectedObject(Oktmo selected) {
        if (selected != null) {
            list = controller.getList(selected.getParentCode());
            getTable().revalidate();
            getTable().repaint();
        }

        super.setSelectedObject(selected);
    }

    private JButton getOpenChildButton() {
        if (openChildButton == null) {
            openChildButton = new JButton();
            openChildButton.setIcon(EcoResources.getInstance().getIcon("down_nav.gif"));
            openChildButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    openChild();
                }
            });
            // Enabled later by selectionChange, in step with the select action.
            openChildButton.setEnabled(false);
        }
        return openChildButton;
    }

    private JButton getCloseChildButton() {
        if (closeChildButton == null) {
            closeChildButton = new JButton();
            closeChildButton.setIcon(EcoResources.getInstance().getIcon("up_nav.gif"));
            closeChildButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    closeChild();
                }
            });
        }
        return closeChildButton;
    }

    /**
     * A null or empty child list keeps the current level and returns false; a non-empty one
     * replaces it and moves the selection to row 0.
     */
    protected boolean openChild() {
        Oktmo oktmo = getSelectedObject();
        if (oktmo != null) {
            List<Oktmo> newList = controller.getList(oktmo.getTruncCode());
            if (newList != null && newList.size() > 0) {
                list = newList;
                getTable().revalidate();
                getTable().repaint();
                getTable().changeSelection(0, 0, false, false);
                return true;
            }
        }
        return false;
    }

    /**
     * Only the first row is read, since all rows of a level share one parent; nothing happens for
     * an empty list, a null parent code or an unknown parent.
     */
    protected void closeChild() {
        Oktmo oktmo = null;
        if (list.size()>0)
            oktmo = list.get(0);
        if (oktmo != null) {
            String parentCode = oktmo.getParentCode();
            if (parentCode != null) {
                // дополняем код родителя нулями до полной длины
                while (parentCode.length() < 11)
                    parentCode += "0";
                // For example, parent code "45" becomes "45000000000" before the lookup.
                Oktmo parentoktmo = controller.find(parentCode);
                if (parentoktmo != null) {
                    setSelectedObject(parentoktmo);
                }
            }
        }
    }

    /**
     * The down button is usable exactly when the select action is.
     */
    protected void selectionChange() {
        super.selectionChange();
        getOpenChildButton().setEnabled(getSelectAction().isEnabled());
    }

}
