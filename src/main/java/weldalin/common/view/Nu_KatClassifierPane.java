/*
 * Browses a hierarchical classifier one level at a time: the table list is swapped for the
 * children of a row or for the siblings of a given item, loaded from the controller by parent ID.
 * Double-click and a down button descend into a row's children, and an up button returns to the
 * parent's level. The down button is enabled together with the select action.
 */
package weldalin.common.view;

import weldalin.common.EcoResources;
import weldalin.common.qualifiers.Nu_Kat;
import weldalin.ecosafe.natureuser.Nu_KatController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JButton;

public class Nu_KatClassifierPane extends SimpleClassifierPane<Nu_Kat> {
	private static final long serialVersionUID = 1056409059419386444L;
    private Nu_KatController controller;
    private JButton openChildButton;
    private JButton closeChildButton;
    
    public Nu_KatClassifierPane(Nu_KatController controller) {
    	super(controller.getList(), "NU_KAT", null);
    	this.controller = controller;
    	
    	// Double-clicking a row descends into its children; when it has none, the row is selected
    	// instead.
    	getTable().addMouseListener(new MouseAdapter() {			
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() > 1) {				
					Nu_Kat nu_kat = getSelectedObject();
					if (nu_kat != null) 
						if (!openChild())
							select();
				}
			}
		});
    	
    	// Both buttons go before the last toolbar component: with A, B, C present, close is
    	// inserted at 2, then open at 2, giving A, B, open, close, C.
    	int ind = getToolBar().getComponentCount();
    	getToolBar().add(getCloseChildButton(), ind - 1);
    	getToolBar().add(getOpenChildButton(), ind - 1);
    }
    
    protected void initialize() {
		super.initialize();
		setSize(800, 600);
	}
    
	protected int getColumnCount() {
		return 3;
	}

	protected String getColumnName(int column) {
		if (column == 0)
			return "Индекс"; 
		else if (column == 1)
			return "Категория"; 
		return "Наименование"; 
	}

	protected int[] getColumnWidths() {
		int[] result = {70, 80, -1};
		return result;
	}

	protected Object getValueAt(Nu_Kat e, int column) {
		if (column == 0)
			return e.getInd();
		else if (column == 1)
			return e.getKat();
		return e.getName();
	}

	/**
	 * Before selecting, the list is reloaded with the items sharing the selected item's parent ID,
	 * so the selected item's own level is shown.
	 */
	public void setSelectedObject(Nu_Kat selected) {
		if (selected != null) {
			list = controller.getList(selected.getParID());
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
					Nu_KatClassifierPane.this.openChild();
				}
			});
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
					Nu_KatClassifierPane.this.closeChild();
				}
			});
		}
		return closeChildButton;
	}

    /**
     * Switches to the selected row's children and selects the first row; returns false, leaving
     * the list unchanged, when nothing is selected or there are no children.
     */
    protected boolean openChild() {
    	Nu_Kat nu_kat = getSelectedObject();
    	if (nu_kat != null) {
    		List<Nu_Kat> newList = controller.getList(nu_kat.getID());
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
     * The level's parent is taken from the first row's parent ID; an empty list or parent ID 0
     * leaves the view unchanged.
     */
    protected void closeChild() {
		Nu_Kat nu_kat = null;
    	if (list.size() > 0)
    		nu_kat = list.get(0); 
    	if (nu_kat != null) {
    		int parentID = nu_kat.getParID();
    		if (parentID != 0) {
    			// Selecting the parent goes through setSelectedObject, which loads the parent's
    			// siblings.
    			Nu_Kat parent = controller.find((Integer.valueOf(parentID)).toString());
    			if (parent != null) {
					setSelectedObject(parent);
    			}
    		}
    	}
    	
    }

	protected void selectionChange() {
		super.selectionChange();
		// The down button follows the select action's enabled state.
		getOpenChildButton().setEnabled(getSelectAction().isEnabled());
	}
    
}
