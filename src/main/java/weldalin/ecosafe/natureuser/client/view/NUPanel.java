/*
 * Shows one enterprise in a read-only text field, with new, edit, remove and select buttons placed
 * on the panel itself. The chosen record is held in natureUser. setNatureUser resolves it to a
 * full NatureUser, updates the field and enabled state and fires a change event, and the edit,
 * remove, select and reload paths all pass through it. Selection goes through a reused dialog
 * whose filter pane shows only top-level enterprises of the currently selected regions.
 * getNatureUser hides the record whenever the panel reports it is not enabled.
 */
package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.WeldalinException;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.RegionsList;
import weldalin.common.TaskShell;

import and.swing.TextField;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JTextField;

public class NUPanel extends AbstractNuPanel{

    private static final long serialVersionUID = 1L;

    private JTextField nuField;
    private NatureUser natureUser;
    private SelectNUDialog selectNuDialog;
    private JButton selectNuButton;
    private SelectNuPane filtrPane;

    public NUPanel(TaskShell taskShell) {
        super("Предприятие", false, taskShell);
    }
    
    /**
     * Returns the stored record directly, unlike getNatureUser, which returns null while the panel
     * is not enabled.
     */
    public INatureUser getSelectedNatureUser() {
    	return natureUser;
    }

    @Override
    protected void initComponents() {
        getClientPanel().setLayout(new GridBagLayout());

        // Read-only; its text changes only through setNatureUser and updateNuName.
        nuField = new TextField();
        nuField.setEditable(false); 

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(7, 5, 7, 5);
        getClientPanel().add(nuField, gridBagConstraints);

        // The buttons are added to the panel itself, not to a toolbar.
        add(getNewButton());
        add(getEditButton());
        add(getRemoveButton());
        add(getSelectButton());
    }

    protected JButton getSelectButton() {
        if (selectNuButton == null) {
            selectNuButton = new JButton();
            selectNuButton.setIcon(new ImageIcon(getClass().getResource("/weldalin/resources/nu_select.png")));
            selectNuButton.setToolTipText("Выбор предприятия");
            selectNuButton.setBorder(BorderFactory.createEtchedBorder());
            selectNuButton.setRolloverEnabled(true);
            selectNuButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    selectNatureUser();
                }
            });
        }
        return selectNuButton;
    }

    protected void editNu() {
        NatureUserDlg dlg;

        // The dialog's parent is the task shell window.
        if (taskShell.getWindow() instanceof Frame) {
            dlg = new NatureUserDlg((Frame)taskShell.getWindow(),getNatureUser(),taskShell);
        }
        else {
            dlg = new NatureUserDlg((Dialog) taskShell.getWindow(),getNatureUser(),taskShell);
        }

        dlg.setVisible(true);
        if (dlg.isOk()) {
        	// A different record returned from the dialog goes through setNatureUser and fires a
        	// change; the same object only refreshes the displayed name.
        	if (getNatureUser() != dlg.getNatureUser()) {
        		setNatureUser(dlg.getNatureUser());
        	}
        	else {
        		updateNuName();
        	}
        }
	}

    @Override
		protected void removeNu(INatureUser natureUser) {
			// After the controller deletes the record, setNatureUser(null) clears the field,
			// disables the panel and notifies listeners. On failure the error is shown and the
			// record stays.
			try {
				nuController.removeNatureUser(natureUser.getId());
				setNatureUser(null);
			} catch (WeldalinException e) {
				taskShell.showError(e);
			}
		}

    @Override
    public NatureUser getNatureUser() {
    	// Returns null when the panel is not enabled or the enabled check throws; the exception is
    	// swallowed.
    	try {
	      if (!isEnabledNatureUser()) {
	          return null;
	      }
	      return natureUser;
    	} catch (WeldalinException e) {
    		return null;
    	}
    }
    
    protected void addNatureUser(NatureUser natureUser) throws WeldalinException {
	    setNatureUser(natureUser);
    }

    public void setNatureUser(INatureUser natureUser) {
    	// old comes from getNatureUser, so it is null while the panel is not enabled; passing null
    	// then counts as no change.
    	NatureUser old = getNatureUser();
    	if (old == natureUser) {
    	}
    	else {
	    	// Values that are not NatureUser instances are replaced by the controller's record for
	    	// the same id, so the cast holds.
	    	if (natureUser != null && !(natureUser instanceof NatureUser)) {
	    		natureUser = nuController.findNatureUser(natureUser.getId());
	    	}
	    	this.natureUser = (NatureUser) natureUser;
	    	if (natureUser == null) {
	      	nuField.setText("");
	      	nuField.setToolTipText("");
	      	setEnabledNatureUser(false);
	      }
		    else {
		    	updateNuName();
		    	if (old == null) {
		    		setEnabledNatureUser(true);
		    	}
		    }
	      // The event carries the resolved record, or null when cleared.
	      fireNatureUserChanged(new NatureUserEvent(this, this.natureUser));
    	}
      // Runs even when nothing changed, which keeps a panel without a record disabled.
      if (this.natureUser == null) {
      	setEnabledNatureUser(false);
      }
    }
    
    /**
     * Uses regCode if the enterprise lists it, else its first region, else the empty code; the
     * task shell then takes the enterprise. Errors are shown rather than thrown.
     */
    public void setNatureUser(INatureUser natureUser, String regCode) throws WeldalinException {
    	try {
				if (natureUser.getRegionCodes().size() > 0) {
					if (natureUser.getRegionCodes().contains(regCode)) {
						taskShell.selectRegion(regCode);
					}
					else {
						taskShell.selectRegion(natureUser.getRegionCodes().get(0));
					}
				}
				else {
					taskShell.selectRegion("");
				}
				taskShell.setNatureUser(natureUser);
		} catch (WeldalinException e) {
				showError(e);
		}
    }

    
    /**
     * Requires a non-null natureUser. Setting the caret to 0 keeps the start of a long name in
     * view, and the tooltip shows the full name.
     */
    private void updateNuName() {
        nuField.setText(natureUser.getName());
        nuField.setCaretPosition(0);
        nuField.setToolTipText(natureUser.getFullName());
    }

    private SelectNuPane getFiltr() {
        if (filtrPane == null) {
            filtrPane = new SelectNuPanel(taskShell,nuController);
            filtrPane.setOnlyTopLevel(true);
        }

        return filtrPane;
    }

    private void selectNatureUser() {
        // The dialog and its filter pane are built once and reused, while the region list is
        // refreshed from the current selection each time the dialog opens.
        if (selectNuDialog == null) {
            if (taskShell.getWindow() instanceof Frame) {
                selectNuDialog = new SelectNUDialog((Frame) taskShell.getWindow(), getFiltr());
            }
            else {
                selectNuDialog = new SelectNUDialog((Dialog) taskShell.getWindow(), getFiltr());
            }
        }

        RegionsList regionsList = getRegionsList();
        if (regionsList != null) {
            getFiltr().setRegionsList(regionsList.createSelectedList());
        }

        selectNuDialog.setVisible(true);
        // Only an OK result changes the record.
        if (selectNuDialog.isOk()) {
            setNatureUser(selectNuDialog.getNatureUser());
        }
    }

    public void setExpanded(boolean expand){
        super.setExpanded(expand);
        getNewButton().setVisible(expand && isEditable());
        getEditButton().setVisible(expand && isEditable());
        // Edit and remove are enabled only when there is a record, whatever the expanded state.
        getEditButton().setEnabled(natureUser != null);
        getRemoveButton().setVisible(expand && isEditable());
        getRemoveButton().setEnabled(natureUser != null);
        // The select button's visibility depends only on editability, so it stays visible when
        // collapsed.
        getSelectButton().setVisible(isEditable());
        if (expand) {
            nuField.requestFocus();
        }
    }
    
    public void setEditable(boolean b) {
    	super.setEditable(b);
    	getSelectButton().setVisible(isEditable());
    }

    @Override
		public void setRegionList(RegionsList regList) {
    }

		public INatureUser getParentNu() {
			// The parent is looked up by owner id; an empty or missing owner id gives null.
			if (nuController != null && getNatureUser() != null) {
				String ownerId = getNatureUser().getOwnerId();
				if (ownerId != null && ownerId.length() > 0) {
					return nuController.findNatureUser(ownerId);
				}
			}
			return null;
		}

		public INatureUser getOwnerNu() {
			return null;
		}
    
		public List<INatureUser> getNuList() {
			// Holds zero or one element: the current record, if getNatureUser returns one.
			List<INatureUser> list = new ArrayList<INatureUser>();
			if (getNatureUser() != null) {
				list.add(getNatureUser());
			}
			return list;
		}

		public void reload() {
			// Fetches a fresh copy, then clears before setting it. Clearing makes old null, so the
			// fresh record passes the identity check even if the controller returns the same
			// object. The panel is enabled again, and listeners get an event for each step.
			NatureUser nu = getNatureUser();
			if (nu != null) {
				nu = nuController.findNatureUser(nu.getId());
				setNatureUser(null);
				setNatureUser(nu);
			}
		}

		@Override
		public void setNuPaint(boolean property) {
		}

}
