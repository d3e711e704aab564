/*
 * Base class for a collapsible section that shows nature user entries and lets the user add, edit
 * and remove them. Subclasses supply the selection, the list and the persistence calls through
 * abstract methods. This class lazily builds the toolbar buttons and the add menu, keeps their
 * enabled state in step with the selected region and entry, and broadcasts changes through the
 * Swing listener list. Expanding or collapsing the section drives activation, the border and
 * listener events together. Before deleting, it loads an entry's children so the user can confirm
 * a cascading removal.
 */
package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.WeldalinException;
import weldalin.common.EcoResources;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.Region;
import weldalin.common.RegionsList;
import weldalin.common.TaskShell;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.common.view.ActivePanelEvent;
import weldalin.common.view.ActivePanelListener;
import weldalin.ecosafe.natureuser.NatureUserController;

import and.swing.DefaultErrorHandler;
import and.swing.section.Section;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Expand and collapse state comes from Section's isExpanded and setExpanded; the ActionListener
 * handler below is empty.
 */
public abstract class AbstractNuPanel extends Section implements ActionListener {
	private static final long serialVersionUID = 1L;

	protected NatureUserController nuController;
	protected TaskShell taskShell;
	protected RegionController regionController;
	
	private JButton newButton;
	private JButton editButton;
	private JButton removeButton;

	private boolean editable = true;
	private Border activeBorder;
	private Border inactiveBorder;
	private boolean active;
	
	private JPopupMenu newNuPopupMenu;
	private Action newNuAction;
	private Action newNuChildAction;
	/**
	 * Set by updateNuChilds when loading children threw; deleteNu reads it immediately after that
	 * call, so it only means something right after updateNuChilds has run.
	 */
	private boolean childLoadFailed;

    /**
     * The controllers are read from the task shell before initComponents runs, so subclass setup
     * can use them; subclass fields with their own initialisers are not yet assigned when
     * initComponents runs from this constructor.
     */
    public AbstractNuPanel(String title, boolean isExpand, TaskShell taskShell) {
        super(title, isExpand);
        this.taskShell = taskShell;
        nuController = taskShell.getNatureUserController();
        regionController = taskShell.getRegionController();
        setExpandedIcon(EcoResources.getInstance().getIcon("enable_nu.gif"));
        setCollapseIcon(EcoResources.getInstance().getIcon("disable_nu.gif"));
        initComponents();
    }

    protected abstract void initComponents();

    public TaskShell getTaskShell() {
    	return taskShell;
    }

	public void addNatureUserListener(NatureUserListener x) {
		listenerList.add(NatureUserListener.class, x);
	}

	public void removeNatureUserListener(NatureUserListener x) {
		listenerList.remove(NatureUserListener.class, x);
	}
	
	public void addNatureUserListChageListener(NatureUserListChangeListener x) {
		listenerList.add(NatureUserListChangeListener.class, x);
	}

	public void removeNatureUserListChageListener(NatureUserListChangeListener x) {
		listenerList.remove(NatureUserListChangeListener.class, x);
	}
	
	/**
	 * Every event carries the given code and the flag true.
	 */
	public void fireNatureUserListChange(String nuCode) {
		NatureUserListChangeEvent e = new NatureUserListChangeEvent(this, nuCode, true);
		Object[] listeners = listenerList.getListenerList();
		// The listener list stores class and listener pairs, so stepping back by two from length -
		// 2 visits each pair, the most recently added first, and the class test picks out only
		// this listener type.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
		    if (listeners[i] == NatureUserListChangeListener.class) {
		    	((NatureUserListChangeListener)listeners[i + 1]).natureUserListChange(e);
		    }
		}
	}
	
	public NatureUserListener[] getNatureUserListeners() {
		return listenerList.getListeners(NatureUserListener.class);
	}

	protected void fireNatureUserChanged(NatureUserEvent natureUserEvent) {
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
		    if (listeners[i] == NatureUserListener.class) {
		    	((NatureUserListener)listeners[i + 1]).natureUserChange(natureUserEvent);
		    }
		}
	}

	/**
	 * Sends an event with a null nature user; setExpanded uses this when the section collapses.
	 */
	protected void fireNatureUserRemove() {
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
		    if (listeners[i] == NatureUserListener.class) {
		    	((NatureUserListener)listeners[i + 1]).natureUserChange(new NatureUserEvent(this, null));
		    }
		}
	}

	/**
	 * Carries the current selection from getSelectedNatureUser, which may be null.
	 */
	protected void fireNatureUserAdd() {
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
		    if (listeners[i] == NatureUserListener.class) {
		    	((NatureUserListener)listeners[i + 1]).natureUserChange(new NatureUserEvent(this, getSelectedNatureUser()));
		    }
		}
	}

	
	public void addActivePanelListener(ActivePanelListener x) {
		listenerList.add(ActivePanelListener.class, x);
	}

	public void removeActivePanelListener(ActivePanelListener x) {
		listenerList.remove(ActivePanelListener.class, x);
	}
	
	public ActivePanelListener[] getActivePanelListeners() {
		return listenerList.getListeners(ActivePanelListener.class);
	}

	protected void fireActivePanelChanged() {
		ActivePanelEvent activePanelEvent = new ActivePanelEvent(this);
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
		    if (listeners[i] == ActivePanelListener.class) {
		    	((ActivePanelListener)listeners[i + 1]).valueChanged(activePanelEvent);
		    }
		}
	}

	/**
	 * Created on first use; the action's text and icon come from the "nu_edit" key of
	 * EcosafeBaseAction.
	 */
	protected JButton getEditButton() {
		if (editButton == null) {
			Action action = new EcosafeBaseAction("nu_edit") {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
					editNu();
				}
			};
			
			editButton = new JButton(action);
			editButton.setVerticalTextPosition(AbstractButton.BOTTOM);
			editButton.setHorizontalTextPosition(AbstractButton.CENTER);
			editButton.setRolloverEnabled(true);
		}

		return editButton;
	}
	
	/**
	 * The add button does not act directly; it opens a popup offering a plain add and an add-child
	 * action.
	 */
	protected JButton getNewButton() {
		if (newButton == null) {
			newButton = new JButton("Добавить");
			newButton.setVerticalTextPosition(AbstractButton.BOTTOM);
			newButton.setHorizontalTextPosition(AbstractButton.CENTER);
			newButton.setIcon(EcoResources.getInstance().getIcon("nu_add.png"));
			newButton.setToolTipText("Новое предприятие");
			newButton.setRolloverEnabled(true);
			newButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					showNewNuMenu();
				}
			});
		}
		return newButton;
	}

	protected void showNewNuMenu() {
		// Shows the menu just below the button (x 0, y equal to the button height); it reads the
		// newButton field, so getNewButton must already have run.
		getNewNuPopupMenu().show(newButton, 0, newButton.getHeight());
	}

	private JPopupMenu getNewNuPopupMenu() {
		if (newNuPopupMenu == null) {
			newNuPopupMenu = createNewNuMenu();
		}
		return newNuPopupMenu;
	}
	
	/**
	 * Overridable hook; the two actions it adds are the same instances that updateEditActions
	 * enables or disables.
	 */
	protected JPopupMenu createNewNuMenu() {
		JPopupMenu menu = new JPopupMenu();
		menu.add(getNewNuAction());
		menu.add(getNewNuChildAction());
		return menu;
	}
	
	private Action getNewNuAction() {
		if (newNuAction == null) {
			newNuAction = new EcosafeBaseAction("nu_add") {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
					newNu();
				}
			};
		}
		return newNuAction;
	}

	private Action getNewNuChildAction() {
		if (newNuChildAction == null) {
			newNuChildAction = new EcosafeBaseAction("nu_child_add") {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
					// Passes getNatureUser() as the owner; if it is null, newNu falls back to
					// getParentNu.
					newNu(getNatureUser());
				}
			};
		}
		return newNuChildAction;
	}

	protected JButton getRemoveButton() {
		if (removeButton == null) {
			removeButton = new JButton("Удалить");
			removeButton.setVerticalTextPosition(AbstractButton.BOTTOM);
			removeButton.setHorizontalTextPosition(AbstractButton.CENTER);
			// This icon is loaded straight from the classpath rather than through EcoResources.
			removeButton.setIcon(new ImageIcon(getClass().getResource("/weldalin/resources/nu_remove.png")));
			removeButton.setToolTipText("Удаление предприятия");
			removeButton.setRolloverEnabled(true);
			removeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					deleteNu();
				}
			});
		}
		return removeButton;
	}


	/**
	 * Nothing happens without a selection. After the first confirmation, the children are loaded;
	 * if loading failed, the method returns and the finally block still restores the cursor. With
	 * children, a second HTML dialog lists their names and warns that every sub-level will be
	 * removed, and removeNu runs only if that dialog is also confirmed. Without children, the
	 * first confirmation is enough.
	 */
	protected void deleteNu() {
		INatureUser nu = getSelectedNatureUser();
		if (nu != null) {
		    if (JOptionPane.showConfirmDialog(this, "Удалить предприятие - " + nu.getName() + " и все его данные?", "Удаление предприятия"   ,JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
		        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                try {
                    updateNuChilds(nu);
                    if (childLoadFailed) {
                        return;
                    }
                    if (nu.isExistsChilds()) {
                        StringBuffer message = new StringBuffer("Предприятие имеет подразделения:<br>");
                        message.append("<i>");
                        for (INatureUser child : nu.getChilds()) {
                            message.append(child.getName());
                            message.append("<br>");
                        }
                        message.append("</i><br>");
                        message.append("<b>Будут удалены все подразделения всех подчиненных уровней!!!</b><br><br>");
                        if (JOptionPane.showConfirmDialog(this, "<html>" + message + "Удалить предприятие - " + nu.getName() + " и все его подразделения?</html>", "Удаление предприятия"   ,JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                            removeNu(nu);
                        }
                    } else {
                        removeNu(nu);
                    }
                } finally {
                    setCursor(Cursor.getDefaultCursor());
                }
			}
		}
	}

	protected void showError(Exception e) {
		DefaultErrorHandler.getInstance().showError(e);
	}
	
	public abstract NatureUser getNatureUser();
	
	public abstract void setRegionList(RegionsList regionsList);

	protected RegionsList getRegionsList() {
		return taskShell.getRegionsList();
	}
	
	/**
	 * Acts only on a real change of state. The window cursor is saved and restored in finally, so
	 * an exception from a listener does not leave the wait cursor showing.
	 */
	public void setExpanded(boolean expand) {
		if (expand != isExpanded()) {
			Cursor old = null;
			Window w = SwingUtilities.getWindowAncestor(this);
			if (w != null) {
				old = w.getCursor();
				w.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
			try {
				super.setExpanded(expand);
				// setActive calls back into this method through setEnabledNatureUser; because the
				// expanded state already matches by then, that inner call returns at once.
				setActive(expand);
				if (expand) {
					// On expand, listeners first get the current selection and then an
					// active-panel event; on collapse they only get a null entry.
					fireNatureUserAdd();
					fireActivePanelChanged();
				} else {
					fireNatureUserRemove();
				}
			} finally {
				if (w != null) {
					w.setCursor(old);
				}
			}
		}
	}

	public void setEnabledNatureUser(boolean natureUser) {
		setExpanded(natureUser);
	}

	/**
	 * Enabled means the section is expanded and an entry is selected.
	 */
	public boolean isEnabledNatureUser() throws WeldalinException {
		return isExpanded() && getSelectedNatureUser() != null;
	}

	/**
	 * The add and remove buttons need both the expanded state and editability, while the edit
	 * button only needs the section to be expanded.
	 */
	public void setEditable(boolean b) {
		editable = b;
		getNewButton().setVisible(isExpanded() && isEditable());
		getEditButton().setVisible(isExpanded());
		getRemoveButton().setVisible(isExpanded() && isEditable());
		
		updateEditActions();
	}

	/**
	 * Recomputes the button and action state from the selection and the region; it must be called
	 * again whenever either of them changes.
	 */
	protected void updateEditActions() {
		INatureUser nu = getSelectedNatureUser();
		getEditButton().setEnabled(nu != null);
		getRemoveButton().setEnabled(isEditable() && nu != null);
		Region r = getRegionsList() != null ? getRegionsList().getSelectedRegion() : null;
		// Adding requires a selected region whose code is one of the four listed values or is at
		// least four characters long; for example "7701" qualifies and "50" does not.
		boolean canAdd = r != null && (
				"77".equals(r.getCode()) 
				|| "78".equals(r.getCode()) 
				|| "92".equals(r.getCode()) 
				|| "99".equals(r.getCode()) 
				|| r.getCode().length() >= 4
		);
		// A plain add is allowed when there is no owner, or when a parent is known; adding a child
		// needs a current nature user.
		getNewNuAction().setEnabled(canAdd && (getOwnerNu() == null || getParentNu() != null));
		getNewNuChildAction().setEnabled(canAdd && getNatureUser() != null);
	}

	/**
	 * active is only ever true while the section is expanded. Calling setActive(true) on a
	 * collapsed panel first stores false and the inactive border; setEnabledNatureUser then
	 * expands the panel, and the nested setActive(true) stores true and the active border.
	 */
	public void setActive(boolean b) {
		if (b != active) {
			active = b && isExpanded();
	        setBorder(active ? getActiveBorder() : getInactiveBorder());
	        setEnabledNatureUser(b);
        }
	}

	public boolean isActive() {
		return active && isExpanded();
	}
	
	protected Border getActiveBorder() {
		if (activeBorder == null) {
			activeBorder = BorderFactory.createEtchedBorder(Color.blue.darker(), Color.blue.brighter());
		}
		return activeBorder;
	}
	
	protected Border getInactiveBorder() {
		if (inactiveBorder == null) {
			inactiveBorder = BorderFactory.createEtchedBorder();
		}
		return inactiveBorder;
	}
	
	/**
	 * Editing also requires a nature user controller, so a panel whose task shell gave no
	 * controller stays read-only.
	 */
	public boolean isEditable() {
		return editable && nuController != null;
	}


	public abstract INatureUser getSelectedNatureUser();
	public abstract INatureUser getParentNu();
	public abstract INatureUser getOwnerNu();
	public abstract List<INatureUser> getNuList();
	
	public abstract void setNatureUser(INatureUser nu) throws WeldalinException;
	public abstract void setNatureUser(INatureUser natureUser, String natureUserXml) throws WeldalinException;

	public abstract void reload();

	protected abstract void editNu();
	protected abstract void removeNu(INatureUser nu);
	
	/**
	 * Loads the children only once per entry, as tracked by isChildLoad. An empty result is stored
	 * as null, so a lookup that returns no rows and a failed lookup both leave the entry with null
	 * children; only the failure sets childLoadFailed.
	 */
	protected void updateNuChilds(INatureUser nu) {
		childLoadFailed = false;
		if (!nu.isChildLoad()) {
	        try {
	            // The last argument is true only when the task shell's perspective equals 4.
	            List<INatureUser> list = nuController.getINatureUserList(null, false, nu.getId(), taskShell.getPerspective() == 4);
	            if (list.size() == 0) {
	                list = null;
	            }
	            nu.setChilds(list);
            } catch (WeldalinException e) {
                showError(e);
                childLoadFailed = true;
                nu.setChilds(null);
            }
		}
	}
	
	public void actionPerformed(ActionEvent e) {
	}

	protected abstract void addNatureUser(NatureUser natureUser) throws WeldalinException;
	
	protected void newNu() {
		newNu(null);
	}
	
	/**
	 * The dialog's owner is the enclosing window, cast to Frame when it is one and to Dialog
	 * otherwise. The currently selected region is offered to the dialog.
	 */
	protected void newNu(INatureUser nu) {
		NatureUserDlg dlg;

		Window w = SwingUtilities.getWindowAncestor(this);
		if (w instanceof Frame) {
			dlg = new NatureUserDlg((Frame) w, null, taskShell);
		} else {
			dlg = new NatureUserDlg((Dialog) w, null, taskShell);
		}

		if (getRegionsList() != null) {
			dlg.addRegion(getRegionsList().getSelectedRegion());
		}
		
		// With no explicit owner, the new entry is placed under getParentNu(), if there is one.
		nu = nu == null ? getParentNu() : nu;
		if (nu != null) {
			dlg.setOwner(nu);
		}
		
		dlg.setVisible(true);
		// Only a confirmed dialog leads to an add; errors from addNatureUser go to the task
		// shell's error display rather than to showError.
		if (dlg.isOk()) {
			try {
	            addNatureUser(dlg.getNatureUser());
            } catch (WeldalinException e) {
                taskShell.showError(e);
            }
		}
	}

	public abstract void setNuPaint(boolean isNuPaint);
}
