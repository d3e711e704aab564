/*
 * Builds one row of an attribute editor: a label with the attribute's name, a text field showing a
 * readable value, and a button that opens a picker. It handles two classifier names, KL_NU_KAT and
 * EDU_LEGEND. The raw value is kept in attrVal, while the field shows resolved text: the category
 * path or the legend name. The button's action command is the classifier name, so actionPerformed
 * dispatches on it and writes the choice back into the parent panel's nature user. initValue reads
 * the starting value from that nature user, so the parent must be set and must hold one.
 */
package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.EcoResources;
import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.qualifiers.Nu_Kat;
import weldalin.common.view.ClassifierDlg;
import weldalin.common.view.Nu_KatClassifierPane;
import weldalin.ecosafe.natureuser.GeoData;
import weldalin.ecosafe.natureuser.Legend;
import weldalin.ecosafe.natureuser.LegendPanel;
import weldalin.ecosafe.natureuser.NuAttrItem;
import weldalin.ecosafe.natureuser.Nu_KatController;

import and.dbcomp.dao.DaoException;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class AddAttrPanel extends JPanel implements ActionListener {
	private NuAttrItem attrItem;
	private String attrVal;
	private JLabel codeLabel;
	private JTextField edit;
	private JButton button;
	private String KlName;
	private Nu_KatClassifierPane nu_katPane;
	private ClassifierDlg nu_katDlg;
	private NuAttrPanel parent;
	


    public AddAttrPanel(NuAttrItem item, NuAttrPanel _parent) {
    	parent = _parent;
    	attrItem = item;
    	KlName = item.getKlName();
        GridBagLayout gridBagLayout = new GridBagLayout();
        // columnWidths covers columns 0 to 2, so the 10-pixel minimum applies to column 2, which
        // holds the text field; the components sit in columns 1 to 3.
        gridBagLayout.columnWidths = new int[] {0, 0, 10};
        setLayout(gridBagLayout);

        codeLabel = new JLabel();
        codeLabel.setText(item.getName());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(8, 4, 2, 4);
        add(codeLabel, gridBagConstraints);
        
        edit = new JTextField();
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        // Only the text field has weight, so any extra width goes to it.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(4, 4, 2, 4);
        add(edit, gridBagConstraints);

        button = new JButton();
        button.setIcon(EcoResources.getSelectRefIcon());
        button.setBorder(BorderFactory.createEtchedBorder());
        // The classifier name doubles as the action command, and actionPerformed uses it to tell
        // the two kinds apart.
        button.setActionCommand(attrItem.getKlName());
        button.addActionListener(this);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(2, 4, 2, 4);
        add(button, gridBagConstraints);
    }

	public String attrName() {
		return attrItem.getName();	
	}
	
	public String getAttrVal() {
		return attrVal;
	}

	/**
	 * A category is copied as its integer code in text form. A legend is shown only when a
	 * controller exists and the geo data holds a positive legend id; otherwise the field keeps its
	 * current text.
	 */
	public void initValue() {

		if (KlName.equalsIgnoreCase("KL_NU_KAT"))
			setAttrVal(Integer.valueOf(parent.getNatureUser().getNu_Kat()).toString());
		
		if (KlName.equalsIgnoreCase("EDU_LEGEND")) {
			GeoData geoData = parent.getNatureUser().getGeoData();
			if (parent.getNuController() != null && geoData != null && geoData.getLegend()>0) {
				setAttrVal(parent.getNatureUser().getGeoData().getLegend());
			}
		}

	}
	
	public void setAttrVal(int value) {
		setAttrVal(Integer.valueOf(value).toString());
	}
	
	
	/**
	 * Stores the raw value first and resolves display text only when there is a parent. For a
	 * category, the Nu_Kat found by the value shows its path text, and a missing service or entry
	 * leaves the field unchanged. For a legend, the value is parsed as an integer id, and an
	 * unknown id clears the field.
	 */
	public void setAttrVal(String v) {
		attrVal = v;
		if (parent != null) {
		
			if (KlName.equals("KL_NU_KAT")) {
				Nu_KatController nu_katController;
				try {
					nu_katController = (Nu_KatController)ServiceLocatorFactory.getLocator().getService(Nu_KatController.class.getName());
					if (nu_katController != null) {
						Nu_Kat nu_kat = nu_katController.find(v);
						if (nu_kat != null)
							edit.setText(nu_katController.getPathText(nu_kat.getID()));
					}
				}
				catch (ServiceLocatorException e) {
					e.printStackTrace();
				}
			}
	
			if (KlName.equals("EDU_LEGEND")) {
				Legend l;
				try {
					l = parent.getNuController().getLegendController().getLegend(Integer.parseInt(v));
					if (l != null)
						edit.setText(l.getName());
					else
						edit.setText("");
				} catch (DaoException e) {
					e.printStackTrace();
				}
			}
			
			// Moving the caret to 0 keeps the start of long path text visible.
			edit.setCaretPosition(0);
		}
	}

	public void actionPerformed(ActionEvent e) {
		String id = e.getActionCommand();

		// The category is written to the nature user only when the picker was confirmed; by then
		// selectNu_Kat has already stored any newly picked id in attrVal.
		if (id.equalsIgnoreCase("KL_NU_KAT")) {
			if (selectNu_Kat())
				parent.getNatureUser().setNu_Kat(Integer.parseInt(this.attrVal));
		}
		if (id.equalsIgnoreCase("EDU_LEGEND")) {
			// A cancelled picker returns null and changes nothing. The chosen legend id goes into
			// the geo data and the field, but not into attrVal.
			Legend l = LegendPanel.showPanel(SwingUtilities.getWindowAncestor(this), parent.getTaskShell(), parent.getNuController().getLegendController(), false, true);
			if (l != null) {
				NatureUser nu = parent.getNatureUser();
				if (nu != null) {
					GeoData gd = nu.getGeoData();
					if (gd != null) {
						gd.setLegend(l.getId());
						edit.setText(l.getName());
					}
				}
			}
		}
	}

	/**
	 * The pane and dialog are built once and reused, with the dialog owner following the type of
	 * the enclosing window. The current value is preselected. The method returns false only on
	 * cancel; confirming with nothing selected returns true and keeps the previous value. The wait
	 * cursor is always cleared in finally.
	 */
	private boolean selectNu_Kat() {
		waitCursor();
		try {
			if (nu_katPane == null) {
				nu_katPane = new Nu_KatClassifierPane(parent.getNuController().getNu_KatController());
				nu_katDlg = null;
				Window w = SwingUtilities.getWindowAncestor(this);
				if (w instanceof Dialog) {
					nu_katDlg = new ClassifierDlg((Dialog)w, nu_katPane);
				} else {
					nu_katDlg = new ClassifierDlg((Frame)w, nu_katPane);
				}
			}
			Nu_Kat nu_katObject = null;
			if (!"".equals(this.attrVal)) {
				try {
					nu_katObject = parent.getNuController().getNu_KatController().find(this.attrVal);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				nu_katObject = parent.getNuController().getNu_KatController().find("0");
			}
			nu_katPane.setSelectedObject(nu_katObject);
			nu_katDlg.setVisible(true);
			if (nu_katDlg.isOk()) {
				if (nu_katPane.getSelectedObject() != null) {
					setAttrVal(Integer.valueOf(nu_katPane.getSelectedObject().getID()).toString());
				}
			} else {
				return false;
			}
		} finally {
			restoreCursor();
		}
		return true;
	}
	
	private String getEduAttrName() {
		GeoData geoData = parent.getNatureUser().getGeoData();
		if (parent.getNuController() != null && geoData != null && geoData.getLegend()>0) {
			try {
				Legend l = parent.getNuController().getLegendController().getLegend(geoData.getLegend());
				return l != null ? l.getName() : "";
			} catch (DaoException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	
	/**
	 * Sets the cursor on this panel only, not on the whole window.
	 */
	private void waitCursor() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}
	
	private void restoreCursor() {
		setCursor(Cursor.getDefaultCursor());
	}

}
