/*
 * Shows enterprises in a tree table inside a panel with a toolbar of create, edit, find, filter,
 * expand, collapse, print and remove buttons, and keeps one selected enterprise in step with the
 * task shell and listeners. A selection in the embedded NuListPane is turned into a full
 * NatureUser record through the controller and cached in natureUser; setting that field to null
 * forces a reload. Focus on the table makes this panel the active one. Selection events from the
 * pane are re-fired to this panel's listeners, and are blanked while the panel is inactive. The
 * region list is stored here and handed to the pane when the panel expands, so initComponents must
 * run before the selection and region methods that use the pane. Print commands from the toolbar
 * button and its popup arrive through actionPerformed.
 */
package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.WeldalinException;
import weldalin.common.EcoResources;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.NatureUserNotFoundException;
import weldalin.common.RegionsList;
import weldalin.common.TaskShell;
import weldalin.common.UserException;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class NUListPanel extends AbstractNuPanel implements NatureUserListener, NatureUserListChangeListener, ActionListener {

    private static final long serialVersionUID = 1L;

    /**
     * Панель для отображения дерева
     */
    private NuListPane nuPanel;

    private JButton openChildsButton;
    private JButton closeChildsButton;
    private JToggleButton filtrButton;
    protected JButton findButton;

    /**
     * Cache of the full record for the selected row. getNatureUser reloads it whenever the
     * selected id differs, and setting it to null makes the next call fetch again.
     */
    protected NatureUser natureUser;

    /**
     * Last region list given to this panel. It reaches the pane at once only while expanded;
     * otherwise it is passed on at the next change of expanded state.
     */
    protected RegionsList regList;
    private JButton printButton;
    private JPopupMenu printPopupMenu;

    private Action toggleFiltrAction;
   
    public NUListPanel(TaskShell taskShell) {
        super("Предприятия", true, taskShell);
    }

    protected void initComponents() {
			// The pane's own toolbar is hidden because its find, filter, expand and collapse
			// actions are shown as buttons on this panel's toolbar.
			nuPanel = createNuPane();
			nuPanel.getToolBar().setVisible(false);
			nuPanel.addNatureUserListener(this);
					// Gaining focus on the table makes this panel the active one and notifies
					// listeners. The wait cursor is shown during that work, and the finally block
					// restores the previous cursor even if a listener throws.
					nuPanel.getNuTable().addFocusListener(new FocusListener() {
						public void focusGained(FocusEvent e) {
							Cursor old = getCursor();
							try {
								setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
								setActive(true);
								fireActivePanelChanged();
							} finally {
								setCursor(old);
							}
						}
						public void focusLost(FocusEvent e) {
						}
					});
			getClientPanel().add(nuPanel, BorderLayout.CENTER);
			
			getToolBar().add(getNewButton());
			getToolBar().add(getEditButton());
			getToolBar().add(getFindButton());
			getToolBar().add(getFiltrButton());
			getToolBar().add(getOpenChildsButton());
			getToolBar().add(getCloseChildsButton());
					getToolBar().add(getPrintButton());
			
			getToolBar().add(getRemoveButton());
			// Registered last so that list changes in the pane are forwarded through
			// natureUserListChange; updateEditActions then sets the starting state of the edit
			// actions.
			getNuPane().addNatureUserListChageListener(this);
			updateEditActions();
    }

    /**
     * Factory hook, so subclasses can supply a differently configured pane.
     */
    protected NuListPane createNuPane() {
    	return new NuListPane(taskShell, true);
		}

		public NuListPane getNuPane() {
        return nuPanel;
    }

		/**
		 * Built lazily. Its "print" action command makes actionPerformed open the report popup
		 * under the button rather than print directly.
		 */
		protected JButton getPrintButton() {
			if (printButton == null) {
				printButton = new JButton("Печать");
				printButton.setToolTipText("Отчеты");
				printButton.setActionCommand("print");
				printButton.setVerticalTextPosition(SwingConstants.BOTTOM);
				printButton.setHorizontalTextPosition(SwingConstants.CENTER);
				printButton.setIcon(EcoResources.getInstance().getIcon("print.gif"));
				printButton.addActionListener(this);
			}
			return printButton;
		}
		
		protected JPanel createTopPanel() {
        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.add(getTitleLabel(), BorderLayout.NORTH);
        getTitleLabel().setBorder(BorderFactory.createEtchedBorder());
        topPanel.add(getToolBar(), BorderLayout.SOUTH);
        return topPanel;
    }
    
    protected JButton getOpenChildsButton() {
            if (openChildsButton == null) {
                openChildsButton = new JButton(nuPanel.getOpenChildsAction());
                openChildsButton.setVerticalTextPosition(SwingConstants.BOTTOM);
                openChildsButton.setHorizontalTextPosition(SwingConstants.CENTER);
                openChildsButton.setRolloverEnabled(true);
            }
            return openChildsButton;
        }

        protected JButton getCloseChildsButton() {
            if (closeChildsButton == null) {
                closeChildsButton = new JButton(nuPanel.getCloseChildsAction());
                closeChildsButton.setVerticalTextPosition(SwingConstants.BOTTOM);
                closeChildsButton.setHorizontalTextPosition(SwingConstants.CENTER);
                closeChildsButton.setRolloverEnabled(true);
            }
            return closeChildsButton;
        }

        protected JToggleButton getFiltrButton() {
            if (filtrButton == null) {
                filtrButton = new JToggleButton(getToggleFiltrAction());
                filtrButton.setVerticalTextPosition(SwingConstants.BOTTOM);
                filtrButton.setHorizontalTextPosition(SwingConstants.CENTER);
                filtrButton.setRolloverEnabled(true);
                // The starting pressed state mirrors the controller: pressed only when the filter
                // level is 2.
                filtrButton.setSelected(nuController.getFilterLevel() == 2);
            }
            return filtrButton;
        }
        
        Action getToggleFiltrAction() {
        	if (toggleFiltrAction == null) {
        		// Runs the pane's filter action, then resets the toggle from the controller's
        		// filter level. A JToggleButton flips its own selection on click, and that need
        		// not match the level the filter action actually left.
        		toggleFiltrAction = new EcosafeBaseAction("filtr") {

							private static final long serialVersionUID = 1L;

							public void actionPerformed(ActionEvent e) {
								nuPanel.getFiltrAction().actionPerformed(e);
								filtrButton.setSelected(nuController.getFilterLevel() == 2);
							}
						};
        	}
        	return toggleFiltrAction;
        }

        protected JButton getFindButton() {
    			if (findButton == null) {
    				findButton = new JButton(nuPanel.getFindAction());
    				findButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    				findButton.setHorizontalTextPosition(SwingConstants.CENTER);
    				findButton.setRolloverEnabled(true);
    			}
    			return findButton;
    		}

        /**
         * Does nothing when no enterprise is selected or the panel is collapsed.
         */
        protected void editNu() {
        	if (getNatureUser() == null) {
        		return;
        	}
            NatureUserDlg dlg;
            Window w = SwingUtilities.getWindowAncestor(NUListPanel.this);

            // Clearing the cache makes the getNatureUser calls below fetch a fresh record from the
            // controller, so the dialog edits current data.
            natureUser = null;
            if (w instanceof Frame) {
                dlg = new NatureUserDlg((Frame) w, getNatureUser(), taskShell);
            }
            else {
                dlg = new NatureUserDlg((Dialog) w, getNatureUser(), taskShell);
            }

            dlg.setEditable(isEditable());

            dlg.setVisible(true);
            if (dlg.isOk()) {
                NatureUser nu = dlg.getNatureUser();
                // On OK the edited record replaces the old one in the pane. getNatureUser returns
                // the cached record for the still-selected id, which identifies the row to
                // replace.
                nuPanel.replace(getNatureUser(), nu);
            }
        }

        @Override
        protected void removeNu(INatureUser natureUser) {
        	// The cache is cleared and the row removed only after the controller deletes the
        	// record. On failure the error is shown and the row stays. Edit actions are refreshed
        	// in both cases.
        	try {
				nuController.removeNatureUser(natureUser.getId());
				this.natureUser = null;
				nuPanel.remove(natureUser);
			} catch (WeldalinException e) {
				taskShell.showError(e);
			}
			updateEditActions();
        }

        /**
         * Выбранное предприятие
         * 
         * @return выбранное предприятие
         */
        public INatureUser getSelectedNatureUser() {
            return nuPanel.getSelectedNatureUser();
        }

        @Override
        public boolean isEnabledNatureUser() throws WeldalinException {
            // A collapsed panel reports no usable selection. When expanded, a selected enterprise
            // outside the chosen regions raises a UserException with an HTML message instead of
            // returning false; no selection still gives true.
            if (isExpanded()) {
                INatureUser nu = getSelectedNatureUser();
                if (nu != null && !nuPanel.nuInRegions(nu)) {
                    throw new UserException("<html>Предприятие <b>" + nu.getName() + "</b>"
                            + "<br> отсутствует в выбранном регионе</html>");
                }
                return true;
            }

            return false;
        }

        public NatureUser getNatureUser() {
            if (isExpanded()) {
                INatureUser nu = getSelectedNatureUser();
                if (nu != null) {
                    // Fetches only when the selected id differs from the cached one. For example,
                    // cached id 7 with selected id 9 triggers a lookup, while selecting 7 again
                    // reuses the cached object.
                    if (natureUser == null || !nu.getId().equals(natureUser.getId())) {
                        natureUser = nuController.findNatureUser(nu.getId());
                    }
                    return natureUser;
                }
            }
            return null;
        }

        public List<INatureUser> getNuList() {
        	return nuPanel.getNuList();
        }

        @Override
        public void setEnabledNatureUser(boolean enabled) {
            // Enabling delegates to the base class; disabling only clears the table selection and
            // does not call the base class.
            if (enabled) {
                super.setEnabledNatureUser(enabled);
            }
            else {
                if (nuPanel != null) {
                    nuPanel.getNuTable().clearSelection();
                }
            }
        }
        
        public void setNatureUser(INatureUser natureUser) throws WeldalinException {
        	NatureUser old = this.natureUser;
        	// The same reference means nothing changed, so selection and events are skipped. The
        	// null check and edit-action refresh after the branch still run.
        	if (old == natureUser) {
        	}
        	else {
        		try {
							nuPanel.setSelectedNatureUser(natureUser);
						} catch (NatureUserNotFoundException e) {
	        		// When the pane cannot find the row, an enterprise without an owner rethrows.
	        		// One with an owner is selected again through the chain of owners returned by
	        		// the controller.
	        		if (natureUser.getOwnerId() == null) {
	        			throw e;
	        		}
	        		nuPanel.setSelectedNatureUser(nuController.getOwnersPath(natureUser), natureUser);
						}

        		// Values that are not NatureUser instances are replaced by the record the
        		// controller finds by id, so the cast below holds for non-null values.
        		if (natureUser != null && !(natureUser instanceof NatureUser)) {
        			natureUser = nuController.findNatureUser(natureUser.getId());
        		}
        		this.natureUser = (NatureUser) natureUser;
    				if (natureUser == null) {
    					setEnabledNatureUser(false);
    				}
        		else {
        			// The base enable is requested only on a change from no selection to a
        			// selection.
        			if (old == null) {
        				setEnabledNatureUser(true);
        			}
        		}
    				// The panel becomes active exactly when it holds a record, and only then
    				// announces itself as the active panel, before the change event fires.
    				setActive(this.natureUser != null);
    				if (this.natureUser != null) {
    					fireActivePanelChanged();
    				}
    				fireNatureUserChanged(new NatureUserEvent(this, natureUser));
        	}
					if (natureUser == null) {
						setEnabledNatureUser(false);
					}
					updateEditActions();
        }
        
		/**
		 * Picks the region before handing the enterprise to the task shell. It uses regCode if the
		 * enterprise lists it, otherwise its first region, otherwise the empty code when it lists
		 * none. For region codes [A, B] and regCode C, region A is selected. Errors are shown, not
		 * thrown.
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

		@Override
		protected void addNatureUser(NatureUser natureUser) throws WeldalinException {
			// The owner, if any, becomes the parent for a forced region list reload, so the new
			// enterprise is in the tree before it is selected.
			INatureUser nu = null;
			if (natureUser.getOwnerId() != null) {
				nu =  nuController.findNatureUser(natureUser.getOwnerId());
			}
			setRegionList(getRegionsList(),nu, true);
			try {
				setNatureUser(natureUser);
			} catch (NatureUserNotFoundException e) {
				// Не должно возникать. Пользователь сам создал предприятие.
				e.printStackTrace();
			}
		}

		/**
		 * Only when the expanded state actually changes does the pane receive the stored region
		 * list and the cached enterprise get selected again, before the base class switches state;
		 * a failed selection is printed and ignored. Button visibility is reapplied on every call:
		 * editing buttons need both expanded and editable, the others only expanded.
		 */
		public void setExpanded(boolean expand) {
            if (expand != isExpanded()) {
                nuPanel.setRegionList(regList);
                if (natureUser != null) {
                	try {
                    nuPanel.setSelectedNatureUser(natureUser);
                    } catch (NatureUserNotFoundException e) {
                			System.out.println(e.getMessage());
                    }
                }
                super.setExpanded(expand);
            }
            getNewButton().setVisible(expand && isEditable());
            getEditButton().setVisible(expand && isEditable());
            getRemoveButton().setVisible(expand && isEditable());
            getCloseChildsButton().setVisible(expand);
            getOpenChildsButton().setVisible(expand);
            getFiltrButton().setVisible(expand);
            getFindButton().setVisible(expand);
            getPrintButton().setVisible(expand);
            updateEditActions();
        }

		/**
		 * Stores the list and always passes it on together with a parent and a force flag;
		 * addNatureUser uses this to reload under a given owner.
		 */
		protected void setRegionList(RegionsList regList, INatureUser parent, boolean force)
				throws NatureUserNotFoundException {
			this.regList = regList;
			nuPanel.setRegionList(regList, parent, force);
      updateEditActions();
		}

    /**
     * Without a pane, or while collapsed, the list is only stored; setExpanded hands it over
     * later.
     */
    public void setRegionList(RegionsList regList) {
        this.regList = regList;
        if (isExpanded() && nuPanel != null) {
            nuPanel.setRegionList(regList);
        }
        updateEditActions();
    }

    /**
     * Returns the pane's current list, which can differ from regList, or null before
     * initComponents.
     */
    public RegionsList getRegionsList() {
        if (nuPanel != null) {
            return nuPanel.getRegionsList();
        }
        return null;
    }

    @Override
    public void natureUserChange(NatureUserEvent e) {
        updateEditActions();
        if (!isActive()) { // Забираем выделенную строку
            // While inactive, the event is replaced with one that carries no enterprise and has
            // the pane as its source.
            e = new NatureUserEvent(nuPanel, null);
        }
        fireNatureUserChanged(e);
    }

    public INatureUser getParentNu() {
        return nuPanel.getParentNu();
    }

    public INatureUser getOwnerNu() {
        return nuPanel.getOwnerNu();
    }

    

    protected void waitCursor() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    protected void defaultCursor() {
        setCursor(Cursor.getDefaultCursor());
    }

        public void reload() {
			nuPanel.reload();
		}

	protected void showPrintMenu() {
		// The popup opens at the button's lower left corner, so it drops just below the button.
		getPrintPopupMenu().show(printButton, 0, printButton.getHeight());
	}

	private JPopupMenu getPrintPopupMenu() {
		if (printPopupMenu == null) {
			printPopupMenu = createPrintPopupMenu();
		}
		return printPopupMenu;
	}
	
	/**
	 * actionPerformed routes each item's action command to the pane report method with the same
	 * number. The commands are not numbered in menu order; for example, the second item sends
	 * print4.
	 */
	protected JPopupMenu createPrintPopupMenu() {
		JPopupMenu printPopupMenu = new JPopupMenu("Печать");
		JMenuItem item;
		item = new JMenuItem("Реестр предприятий");
		item.setActionCommand("print1");
		item.addActionListener(this);
		printPopupMenu.add(item);
		item = new JMenuItem("Реестр предприятий (ф.2)");
		item.setActionCommand("print4");
				item.addActionListener(this);
		printPopupMenu.add(item);
		item = new JMenuItem("Реестр подразделений предприятия");
		item.setActionCommand("print5");
				item.addActionListener(this);
		printPopupMenu.add(item);
		item = new JMenuItem("Реестр предприятий с подразделениями");
		item.setActionCommand("print3");
				item.addActionListener(this);
		printPopupMenu.add(item);
		item = new JMenuItem("Список предприятий по заданному субъекту");
		item.setActionCommand("print2");
		item.addActionListener(this);
		printPopupMenu.add(item);
		return printPopupMenu;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Commands other than the six listed are ignored.
		if ("print".equals(e.getActionCommand())) {
			showPrintMenu();
		}
		else
		if ("print1".equals(e.getActionCommand())) {
			nuPanel.print1Page();
		}
		else 
		if ("print2".equals(e.getActionCommand())) {
			nuPanel.print2Page();
		}
		else 
		if ("print3".equals(e.getActionCommand())) {
			nuPanel.print3Page();
		}
		else 
		if ("print4".equals(e.getActionCommand())) {
			nuPanel.print4Page();
		}
		else 
		if ("print5".equals(e.getActionCommand())) {
			nuPanel.print5Page();
		}
	}

	public void setNuPaint(boolean paint) {
		getNuPane().setNuPaint(paint);
	}

	@Override
	public void natureUserListChange(NatureUserListChangeEvent e) {
		// Re-fires list changes from the pane to this panel's listeners, together with the
		// affected enterprise.
		fireNatureUserListChange(e.getNu());
	}


}
