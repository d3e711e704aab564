/*
 * Shows OKATO records from an OkatoController in a three-column table and lets the user move down
 * and up the code hierarchy. Each move replaces the inherited list with another level from the
 * controller, then revalidates and repaints the table. openChild fetches by the selected record's
 * truncated code. closeChild finds the parent of the first row and passes it to setSelectedObject,
 * which loads the parent's own level before selecting it. A double-click and the two toolbar
 * buttons drive these moves.
 */
package weldalin.common.view;

import weldalin.common.EcoResources;
import weldalin.common.OkatoController;
import weldalin.common.qualifiers.Okato;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JButton;

/**
 * OKATO классификатор, реализация справочной выборки.
 * Имеет возможность переключаться по иерархии вложенных - вышестоящих классификаторов.
 */
public class OkatoClassifierPane
    extends SimpleClassifierPane<Okato>
{
    private static final long serialVersionUID = 1056409059419386444L;

    private OkatoController controller;
    // Навигационные кнопки
    private JButton openChildButton;
    private JButton closeChildButton;

    /**
     * Starts at the level the controller returns for an empty code; the controller field is set
     * only after the superclass constructor has run.
     */
    public OkatoClassifierPane(final OkatoController controller) {
        super(controller.getList(""), "ОКАТО", null);
        this.controller = controller;

        // A double-click first tries to descend, and falls back to select() only when the selected
        // record has no children.
        getTable().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e)  {
                if (e.getClickCount() > 1) {
                    Okato okato = getSelectedObject();
                    if (okato != null  && ! openChild())
                        select();
                }
            }
        });
        // Both buttons go just before the last toolbar component: with three components ind is 3,
        // close is inserted at index 2, then open is also inserted at index 2, giving open, close,
        // then the old last one.
        int ind = getToolBar().getComponentCount() ;
        getToolBar().add(getCloseChildButton(), ind-1);
        getToolBar().add(getOpenChildButton(), ind-1);
    }


    protected void initialize() {
        super.initialize();
        setSize(800, 600);
    }

    protected int getColumnCount() {
        return 3;
    }

    protected String getColumnName(int column) {
        if (column == 0) return "ОКАТО";
        if (column == 1) return "ОКТМО";
        return "Наименование";
    }

    protected int[] getColumnWidths() {
        int[] result = {100, 100, -1};
        return result;
    }

    protected Object getValueAt(Okato e, int column) {
        if (column == 0) return e.getCode();
        if (column == 1) return e.getOKTMO();
        return e.getName();
    }

    /**
     * Loads the level that holds the record (the list for its parent code) before the superclass
     * selects it, so the selection lands in the list now shown.
     */
    public void setSelectedObject(Okato selected) {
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
            // Stays disabled until selectionChange copies the select action's enabled state onto
            // it.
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
     * Returns true only when a non-empty child list was found, and then selects the first row;
     * otherwise the current list stays and the double-click handler selects the record instead.
     */
    protected boolean openChild() {
        Okato okato = getSelectedObject();
        if (okato != null) {
            List<Okato> newList = controller.getList(okato.getTruncCode());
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
     * Climbs one level using the first row's parent code; an empty list, a null parent code or a
     * parent the controller cannot find leaves the view unchanged.
     */
    protected void closeChild() {
        Okato okato = null;
        if (list.size()>0)
            okato = list.get(0);
        if (okato != null) {
            String parentCode = okato.getParentCode();
            if (parentCode != null) {
                // дополняем код родителя нулями до полной длины
                while (parentCode.length() < 11)
                    parentCode += "0";
                // For example, a parent code "12" is looked up as "12000000000".
                Okato parentOkato = controller.find(parentCode);
                if (parentOkato != null) {
                    setSelectedObject(parentOkato);
                }
            }
        }
    }

    /**
     * Descending is offered exactly when selecting is, so both buttons follow the same row state.
     */
    protected void selectionChange() {
        super.selectionChange();
        getOpenChildButton().setEnabled(getSelectAction().isEnabled());
    }

}
