/*
 * Builds the abstract Swing task panel for editing or viewing an air-emission permission, leaving
 * subclasses to supply the permission object, its central editing panel, the not-normed view and
 * the print menu. The constructor stores the flags, calls initPermission and then lays out the
 * central panel, the toolbar and the status bar, so the permission must exist before any widget
 * asks isEditable. Toolbar and menu actions are built lazily and shared between the toolbar and
 * the Service menu. Dirty events from the central panel drive the save action, and save pushes the
 * permission through PermissionController. Inventory-based steps go through InventoryPlugin, and
 * missing inventory classes surface as NoClassDefFoundError.
 */
package weldalin.ecosafe.air.permission.view;

import weldalin.common.WeldalinException;
import weldalin.common.ColorConst;
import weldalin.common.DirtyEvent;
import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskParams;
import weldalin.common.TaskView;
import weldalin.common.UserException;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.permission.IPermissionPollutant;
import weldalin.ecosafe.air.permission.PermissionController;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.natureuser.client.view.SelectNUDialog;
import weldalin.ecosafe.natureuser.client.view.SelectNuPane;
import weldalin.ecosafe.natureuser.client.view.SelectNuPanel;

import and.dbcomp.dao.DaoException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public abstract class AbstractPermissionTaskPanel extends TaskPanel implements ActionListener {

	/**
	 * Classpath-style folder exposed to subclasses for their templates. Nothing in this class
	 * reads it.
	 */
	protected static final String TEMPLATE_PATH = "/weldalin/ecosafe/air/permission/template/";

	protected static final String ФЕДЕРАЛЬНАЯ_СЛУЖБА = "ФЕДЕРАЛЬНАЯ СЛУЖБА ПО НАДЗОРУ В СФЕРЕ ПРИРОДОПОЛЬЗО"
		+ "ВАНИЯ";

    private static final long serialVersionUID = 1L;
    
    /**
     * Created on first getPermissionPanel call. The toolbar and Service menu read this field
     * directly, so it must be set before they are built.
     */
    private AbstractPermissionPanel permissionPanel;
    private JPanel topPanel;
    private JToolBar toolBar;
    private JMenu printMenu;
    private SelectNUDialog selectNUDialog;
    private SelectNuPane selectNuPanel;
    private JMenuBar menuBar;
    private JMenu serviceMenu;
    /**
     * Set to true on every dirty notification, including the one save sends. After that it is
     * never cleared, so once anything changes isModify stays true even after saving.
     */
    private boolean modify;
    private Action tomPDVAction;
    private Action inventAction;
    private Action normirAction;
    private JMenuItem formPermissionItem;
    private JMenuItem formNormativItem;
    private Action kfAction;
    private Action notNormAction;
    private PermissionController controller;
    /**
     * When true, the tom-PDV and normir actions are left out of both the toolbar and the Service
     * menu. This check runs only when they are first built.
     */
    private boolean claim;
    private boolean editable;
    /**
     * Passed to formNormativ. Defaults to 0 through the five-argument constructor.
     */
    protected int docType;
    private PermissionBaseAction legendWindowAction;
    private JPanel legendPanel;
    private JFrame legendWindow;

	public AbstractPermissionTaskPanel(TaskView taskView, PermissionShort p, PermissionController controller, boolean claim, boolean editable) {
		this(taskView, p, controller, claim, editable, 0);
	}

	/**
	 * Order matters: initPermission must run first because the widgets built in initialize call
	 * getPermission, and isDirty reads permissionPanel, which initialize creates.
	 */
	public AbstractPermissionTaskPanel(TaskView taskView, PermissionShort p, PermissionController controller, boolean claim, boolean editable, int docType) {
		super(taskView);
		this.claim = claim;
		this.editable = editable;
		this.controller = controller;
		this.docType = docType; 
		initPermission(p);
		initialize();
        getSaveAction().setEnabled(isDirty());
	}

	protected abstract void initPermission(PermissionShort p);

	public String getTitle() {
		return "Разрешение на выброс ЗВ в атмосферу";
	}

	public abstract PermissionShort getPermission();

	PermissionController getController() {
		return controller;
	}

	public boolean isEditable() {
        // Editing needs all three at once: the superclass allows it, the permission allows it and
        // the constructor flag is true.
        if (super.isEditable() && getPermission().isEditable() && editable) {
        	return true;
        }
		return false;
	}

	protected boolean isClaim() {
		return claim;
	}

	public void setClaim(boolean claim) {
		this.claim = claim;
	}

	private void initialize() {
		this.setSize(1000, 700);
		setLayout(new BorderLayout());
		// The central panel is added before the top panel, so permissionPanel is set when
		// getToolBar reads its add and delete actions.
		add(getPermissionPanel(), BorderLayout.CENTER);
		add(getTopPanel(), BorderLayout.NORTH);
		add(createStatusPanel(), BorderLayout.SOUTH);
	}

	protected AbstractPermissionPanel getPermissionPanel() {
		// Created once. The panel reports changes to this object through changeDirty, and its
		// nature-user selector opens selectNatureUser.
		if (permissionPanel == null) {
			permissionPanel = createPermissionPanel();
			permissionPanel.addDirtyListener(this);
			permissionPanel.addSelectedNuAction(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					selectNatureUser();
				}
			});
		}
		return permissionPanel;
	}

	protected abstract AbstractPermissionPanel createPermissionPanel();

	public void changeDirty(DirtyEvent e) {
	    // Called with null from save, so the argument is not used. The save button tracks isDirty
	    // again.
	    getSaveAction().setEnabled(isDirty());
	    modify = true;
	}

	private JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel(new BorderLayout());
			topPanel.add(getToolBar(), BorderLayout.WEST);
		}
		return topPanel;
	}

	private JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new ToolBar();
			((ToolBar) toolBar).setTextVisible(true);
			toolBar.setFloatable(false);
			// Save, add and delete appear only with a controller and editing rights. The filter
			// and inventory actions are always offered.
			if (getController() != null && isEditable()) {
				toolBar.add(getSaveAction());
				toolBar.addSeparator();
				toolBar.add(permissionPanel.getAddAction());
				toolBar.add(permissionPanel.getDelAction());
				toolBar.addSeparator();
			}
			// A filter toggle button from a subclass takes precedence over a filter action. Both
			// are null here, so neither is added unless a subclass overrides one.
			JToggleButton btn = getFilterButton();
			if (btn != null) {
				toolBar.add(btn);
				toolBar.addSeparator();
			} else {
				Action filterAction = getFilterAction();
				if (filterAction != null) {
					toolBar.add(filterAction);
					toolBar.addSeparator();
				}
			}
			toolBar.add(getInventAction());
			toolBar.add(getKfAction());
			if (!isClaim()) {
				toolBar.add(getTomPDVAction());
				toolBar.add(getNormirAction());
			}
			toolBar.add(getLegendWindowAction());
		}
		return toolBar;
	}

	private Action getLegendWindowAction() {
		if (legendWindowAction == null) {
			legendWindowAction = new PermissionBaseAction("legend_window") {
				private static final long serialVersionUID = 1L;
				@Override
				public void actionPerformed(ActionEvent e) {
					showLegendWindow();
				}
			};
		}
		return legendWindowAction;
	}
	private void showLegendWindow() {
		final String[] lTitle = new String[] {"ЗВ подвергаемые госрегулированию"
			 + " и учету по\n"
			 + "Распоряжению Правительства от 08.07.2015 N 1316-р",
		 "ЗВ не подвергаемые госконтролю и учету по\n"
		 + "Распоряжению Правительства от 08.07.2015 N 1316-р"};
		// The second legend colour is the pollutant table's normal background, meaning the second
		// category has no highlight.
		final Color[] lColor = {ColorConst.moneyColor, getPermissionPanel().getPollPanel().getPollutantTable().getBackground()};
		// The window and its colours are fixed on the first call. Later calls only toggle
		// visibility, so the same toolbar button both shows and hides it.
		if (legendWindow == null) {
			legendWindow = new ColorLegendWindow("Легенда цветов ЗВ", lTitle, lColor);
		}
		legendWindow.setVisible(! legendWindow.isVisible());
	}
	protected Action getFilterAction() {
	    return null;
	}

	protected JToggleButton getFilterButton() {
	    return null;
	}

    public Action getInventAction() {
        if (inventAction == null) {
            inventAction = new PermissionBaseAction("invent") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
                    showInvent();
                }
            };
        }
        return inventAction;
    }
    
    public Action getNotNormAction() {
        if (notNormAction == null) {
        	notNormAction = new PermissionBaseAction("not_norm") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
                    showNotNorm();
                }
            };
        }
        return notNormAction;
    }
    
    public Action getKfAction() {
        if (kfAction == null) {
        	kfAction = new PermissionBaseAction("kf_norm") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
                	showKf();
                }
            };
        }
        return kfAction;
    }
    
    protected void showKf() {
        getPermissionPanel().showKf();
	}

    public Action getTomPDVAction() {
        if (tomPDVAction == null) {
            tomPDVAction = new PermissionBaseAction("tom_pdv") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
                	// Only runs once a nature user is attached. The normir action below has no
                	// such check.
                	if (getPermission().getNuCode() != null) {
                        showDll("vosduh", 3230);
                	}
                }
            };
        }
        return tomPDVAction;
    }
    
	public Action getNormirAction() {
	    if (normirAction == null) {
	        normirAction = new PermissionBaseAction("normir") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
                    showDll("vosduh", 3240);
	            }
	        };
	    }
	    return normirAction;
	}

	private void showDll(String dll, int numFunc) {
		Window w = SwingUtilities.getWindowAncestor(this);
		waitCursor();
		try {
			// "0" opens the task for editing, "1" read-only
			String params = isEditable() ? "0" : "1";
			try {
				// The external task opens only if the shell reports it exists for this nature
				// user's code. Any failure is printed to standard error and not shown to the user.
				if (getTaskView().getTaskShell().existsTaskNumber(dll, numFunc, getTaskParams().getNuCode())) {
					getTaskView().getTaskShell().showDllTask(dll, getTaskParams(), numFunc, params, true);
				}
			} catch (Exception e) {
				System.err.println(e.getMessage());
			}
		} finally {
			// Runs even on failure: the cursor is restored, and the enclosing window is made
			// visible and asked for focus again.
			defaultCursor();
			w.requestFocusInWindow();
			w.setVisible(true);
		}
	}

	protected void showInvent() {
		waitCursor();
        try {
    		InventoryPlugin form = getInventoryPlugin();
    		// After the inventory form returns, both norm panels are reloaded from the
    		// permission's region, user and date range so they show any changes it made.
    		form.showInventory(this, isEditable());
			getPermissionPanel().getPollPanel().getNormPanel().setParams(getPermission());
    		getPermissionPanel().getPollPanel().getNormVsvPanel().setParams(getPermission().getRegionCode(), getPermission().getNuCode(), 
    				getPermission().getStartDate(), getPermission().getEndDate());
        } catch (NoClassDefFoundError e) {
        	e.printStackTrace();
        	JOptionPane.showMessageDialog(this, "Не установлен блок \"Инвентаризация источников выбросов\"");
        	return;
        } catch (Exception e) {
            showError(e);
            return;
        } finally {
			defaultCursor();
		}
	}

	protected abstract void showNotNorm();

	public JMenuBar getJMenuBar() {
		if (menuBar == null) {
			menuBar = new JMenuBar();
			menuBar.add(getServiceMenu());
			menuBar.add(getPrintMenu());
			menuBar.add(getHelpMenu());
		}
		return menuBar;
	}

	protected JMenu getServiceMenu() {
		if (serviceMenu == null) {
			serviceMenu = new JMenu("Сервис");
			// Unlike the toolbar, this check does not test for a controller.
			if (isEditable()) {
				serviceMenu.add(getSaveAction());
				serviceMenu.addSeparator();
				serviceMenu.add(permissionPanel.getAddAction());
				serviceMenu.add(permissionPanel.getDelAction());
				serviceMenu.addSeparator();
				serviceMenu.add(getFormNormativItem());
				serviceMenu.add(getFormPermissionItem());
				serviceMenu.addSeparator();
			}
			serviceMenu.add(getInventAction());
			serviceMenu.add(getNotNormAction());
			if (!isClaim()) {
				serviceMenu.add(getTomPDVAction());
				serviceMenu.add(getNormirAction());
			}
		}
		return serviceMenu;
	}

	protected JMenuItem getFormPermissionItem() {
		if (formPermissionItem == null) {
			formPermissionItem = new JMenuItem("Сформировать разрешение");
			formPermissionItem.setActionCommand("form_permission");
			formPermissionItem.setToolTipText("Сформировать разрешение по данным проекта нормативов ПДВ");
			formPermissionItem.addActionListener(this);
		}
		return formPermissionItem;
	}

	protected JMenuItem getFormNormativItem() {
		if (formNormativItem == null) {
			formNormativItem = new JMenuItem("Сформировать нормативы");
			formNormativItem.setActionCommand("form_normativ");
			formNormativItem.setToolTipText("Сформировать нормативы по данным проекта нормативов ПДВ");
			formNormativItem.addActionListener(this);
		}
		return formNormativItem;
	}

	/**
	 * Stores value at offset y minus the start year. For example, start 2020 and y 2022 write
	 * index 2. Nothing happens unless the start year is after 2000 and the end year is not before
	 * it. y is not compared with the end year.
	 */
	void setYearPdv(IPermissionPollutant poll, double value, int y) {
    	int year1 = getPermission().getStartYear();
    	int year2 = getPermission().getEndYear();
		if (year1 > 2000 && year2 >= year1) {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, y);
			poll.setPdv(y - year1, value);
		}
	}

	/**
	 * Same guard as setYearPdv, but the offset is one lower. With start 2020, y 2021 writes index
	 * 0 and y 2022 writes index 1.
	 */
	void setYearVsv(IPermissionPollutant poll, double value, int y) {
    	int year1 = getPermission().getStartYear();
    	int year2 = getPermission().getEndYear();
		if (year1 > 2000 && year2 >= year1) {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, y);
			poll.setVsv(y - year1 - 1, value);
		}
	}

	protected JMenu createHelpMenu() {
        JMenu helpMenu = super.createHelpMenu();
    	helpMenu.add(createNormDocItem());
        return helpMenu;
    }

    protected void showHelp() {
		getTaskView().getTaskShell().showHelp("air/permlist", "");
	} 

    protected JMenuItem createNormDocItem() {
        JMenuItem helpItem = new JMenuItem();
        helpItem.setText("Нормативная документация");
        helpItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
        		getTaskView().getTaskShell().showHelp("air/airnormdoc", "pr56.htm");
            }
        });
        return helpItem;
    }
	    
	private JMenu getPrintMenu() {
		if (printMenu == null) {
			printMenu = createPrintMenu();
		}
		return printMenu;
	}

	protected JMenu createPrintMenu() {
		return new JMenu("Печать");
	}

	private void selectNatureUser() {
        // Read-only panels ignore the request to change the nature user.
        if (!isEditable()) {
        	return;
        }
		Window w = SwingUtilities.getWindowAncestor(this);
		// The dialog is built once, owned by the ancestor Frame or otherwise cast to Dialog. If
		// the service lookup fails, an error is shown and nothing is selected.
		if (selectNUDialog == null) {
			try {
				selectNuPanel = new SelectNuPanel(getTaskView().getTaskShell(), getController().getNatureUserController());
	        	if (w instanceof Frame) {
	        		selectNUDialog = new SelectNUDialog((Frame) w, selectNuPanel);
	        	} else {
	        		selectNUDialog = new SelectNUDialog((Dialog) w, selectNuPanel);
	        	}
			} catch (ServiceLocatorException e) {
				showError(e);
				return;
			}
		}
		// The region list is refreshed on every opening, so changes in the shell show up in the
		// dialog.
		selectNuPanel.setRegionsList(getTaskView().getTaskShell().getRegionsList());
		selectNUDialog.setVisible(true);
		// The result is read straight after setVisible, so this relies on the dialog blocking
		// until it is closed.
		if (selectNUDialog.isOk()) {
			NatureUser nu = selectNUDialog.getNatureUser();
			// Picking the user already attached changes nothing.
			if (nu != null && ! nu.getId().equals(getPermission().getNuCode())) {
				getPermission().setNatureUser(nu);
				// Only a new permission gets a fresh number, taken from the region chosen in the
				// dialog and the new user code. On a DaoException the trace is printed and the old
				// number is kept.
				if (getPermission().isNew()) {
					try {
						getPermission().setNumber(getController().getNextNumber(selectNuPanel.getRegionsList().getSelectedRegion().getCode(), getPermission().getNuCode()));
					} catch (DaoException e) {
						e.printStackTrace();
					}
				}
				// The inherited task params keep their region, year and period, and only the
				// nature-user code changes, so later calls such as showDll use the new user.
				params = new TaskParams(params.getRegionCode(), params.getYear(), params.getPeriod(), nu.getId());
				getPermission().setDirty();
				permissionPanel.fillRegionBox();
				permissionPanel.updateFields();
				permissionPanel.firePropertyChange("period", false, true);
			}
		}
	}

	public boolean save() {
        try {
        	// The dirty flag is reset only after the controller update succeeds. On a
        	// WeldalinException the permission stays dirty and false is returned.
        	getController().update(getPermission());
        	getPermission().resetDirty();
        	getPermissionPanel().save();
        	// Re-checks isDirty so the save button turns off after a successful save.
        	changeDirty(null);
        	return true;
		} catch (WeldalinException e) {
			showError(e);
		}
		return false;
	}

	public boolean isDirty() {
	    // A new permission always counts as dirty, so it can be saved before any edit.
	    if (!getPermission().isDirty() && !getPermission().isNew() && !permissionPanel.isDirty()) {
	        return false;
	    }
        return true;
	}

	public boolean canClose() {
		boolean result = super.canClose();
		if (result) {
			// Clears the permission's dirty flag once the superclass allows closing, so it is not
			// reported as changed afterwards.
			getPermission().resetDirty();
		}
		return result;
	}

	public boolean isModify() {
		return modify;
	}

	/**
	 * Handles the two form commands from the Service menu items. Any other command goes to the
	 * superclass, and errors from either form step are shown in a dialog.
	 */
	public void actionPerformed(ActionEvent e) {
		if ("form_permission".equals(e.getActionCommand())) {
			try {
				if (docType == 0) {
					formPermission();
				} else {
					formPermission();
				}
			} catch (Exception ex) {
				showError(ex);
			}
		} else if ("form_normativ".equals(e.getActionCommand())) {
			try {
				getPermissionPanel().formNormativ(docType);
			} catch (Exception ex) {
				showError(ex);
			}
		} else {
			super.actionPerformed(e);
		}
	}

	/**
	 * Sorts the permission's own pollutant list. For example, soft A, hard B, soft C becomes B, A,
	 * C.
	 */
	protected ArrayList<IPermissionPollutant> createSortPolls() {
    	return createSortPolls(getPermission().getPollutants());
    }

    // Pollutants marked as hard come first, then the rest, each in original order
    protected ArrayList<IPermissionPollutant> createSortPolls(List<IPermissionPollutant> pollutants) {
    	ArrayList<IPermissionPollutant> list = new ArrayList<IPermissionPollutant>();
		for (IPermissionPollutant p : pollutants) {
			if (p.isHard()) {
				list.add(p);
			}
		}
		for (IPermissionPollutant p : pollutants) {
			if (! p.isHard()) {
				list.add(p);
			}
		}
		return list;
    }

    protected void formPermission() {
		waitCursor();
        try {
    		// A zero start or end year means no validity period is set, and the run stops with a
    		// user-facing message.
    		if (getPermission().getStartYear() == 0 || getPermission().getEndYear() == 0) {
    			throw new UserException("Не установлен период действия разрешения.");
    		}
    		// For unsaved norms, Yes saves them first and Cancel aborts. No, or closing the
    		// dialog, goes on without saving.
    		if (getPermissionPanel().isNormDirty()) {
    			int option = JOptionPane.showConfirmDialog(this, "Нормативы выбросов изменены. Сохранить нормативы?");
    			switch (option) {
				case JOptionPane.YES_OPTION:
					getPermissionPanel().save();
					break;
				case JOptionPane.CANCEL_OPTION:
					return;
				default:
					break;
				}
    		}
    		InventoryPlugin form = getInventoryPlugin();
    		// The plugin fills the permission from inventory data. The tables are then refreshed
    		// and the permission marked dirty so the result can be saved.
    		form.formPermission(this);
    		getPermissionPanel().updateTables();
    		getPermission().setDirty();
    		JOptionPane.showMessageDialog(this, "Формирование закончено");
        } catch (NoClassDefFoundError e) {
        	e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Не установлен блок \"Инвентаризация источников выбросов\"");
        	return;
        } catch (ServiceLocatorException e) {
			showError(e);
			return;
        } catch (WeldalinException e) {
            showError(e);
            return;
        } finally {
			defaultCursor();
		}
	}
    
    /**
     * A new plugin is made on every call. Subclasses can override this to supply another one.
     */
    protected InventoryPlugin getInventoryPlugin() throws NoClassDefFoundError, ServiceLocatorException {
    	return new InventoryPlugin();
    }

    protected InventoryController getInventoryController() {
		return getController().getInventoryController();
    }
}
