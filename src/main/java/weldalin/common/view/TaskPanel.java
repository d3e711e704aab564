package weldalin.common.view;

import weldalin.common.WeldalinException;
import weldalin.common.DirtyEvent;
import weldalin.common.DirtyListener;
import weldalin.common.EcoResources;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.IWindowConfig;
import weldalin.common.NatureUser;
import weldalin.common.PeriodEvent;
import weldalin.common.PeriodListener;
import weldalin.common.RegionsList;
import weldalin.common.TaskParams;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.ecosafe.natureuser.NuAttrItem;
import weldalin.ecosafe.natureuser.client.view.NatureUserEvent;
import weldalin.ecosafe.natureuser.client.view.NatureUserListener;
import weldalin.jdbreport.JDBReport;

import and.swing.JButtonMenu;
import and.swing.JTableExt;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.ReportDataSet;

/** The base panel for task window. */
public class TaskPanel extends JPanel 
        implements DirtyListener, NatureUserListener, 
            PeriodListener, ActionListener 
{
    private static final long serialVersionUID = 1L;

    /** Show Info about chosen region. */
    public static final int SHOW_INFO_REGION = 0x01;
    
    /** Show Info about chosen ecological user. */
    public static final int SHOW_INFO_NU = 0x02;
    
    /** Show Info about chosen year. */
    public static final int SHOW_INFO_YEAR = 0x04;
    
    /** Show Info about chosen period. */
    public static final int SHOW_INFO_PERIOD = 0x08;
    
    /** Show Info about chosen category of ecological user. */
    public static final int SHOW_ONV_CAT = 0x10;

    /** Show Info about all parameters. */
    public static final int SHOW_INFO_ALL = SHOW_INFO_REGION | SHOW_INFO_NU 
        | SHOW_INFO_YEAR | SHOW_INFO_PERIOD;
    

    /** The TaskView. */
    private TaskView taskView;

    /** The button to show help. */
    private JButton helpButton;

    /** The help popup menu. */
    private JPopupMenu helpPopupMenu;

    /** The help menu item. */
    private JMenuItem helpItem;
	
    /** The action to save. */
    private Action saveAction;

    /** The ProgressListener. */
    private ProgressListener progressListener;
    
	/** The old cursor. */
	private Cursor oldCursor;
    
    /** The params. */
    protected TaskParams params;

    /** The label with icon. */
    protected JLabel iconLabel;

    /** The shell link action. */
    private Action linkShellAction;

    /** Whether the panel is linked with the shell. */
    protected boolean shellLink;

    /** The shell link button. */
    private JToggleButton linkButton;

    /** The ecological user. */
    protected NatureUser natureUser;

    /** The list of regions. */
    protected RegionsList regionList;

    /** The help menu. */
    private JMenu helpMenu;

    /** The label with rows count. */
    private JLabel countLabel;

    /** The label with tool tips. */
    private JLabel toolTipLabel;

    /** The focus listener that show selected column info. */
    private FocusListener focusListener;

    /** The label with info. */
    private JLabel infoLabel;

    /** The close action. */
    private Action closeAction;

    /** The protected constructor. */
    protected TaskPanel() {
    }
    
    /** The constructor.
     * @param taskView The TaskView.
     */
    public TaskPanel(TaskView taskView) {
    	setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
        this.taskView = taskView;
        TaskShell shell = taskView.getTaskShell();
        this.params = taskView.getTaskParams();
        initRegions(shell);
        // Without a user code natureUser stays null, and the info text skips the user part.
        if (params.getNuCode() != null) {
	        natureUser = shell.getNatureUserController().
	        	findNatureUser(params.getNuCode());
        }
        // The shell becomes the only progress listener; a later addProgressListener replaces it.
        addProgressListener(taskView.getTaskShell());
    }

    /** The regions list initialization. */
    protected void initRegions(TaskShell shell) {
        // On WeldalinException regionList stays null, and getRegionsList then falls back to the
        // shell's list.
        if (params.getRegionCodes() != null) try {
            regionList = shell.getRegionController().createRegionList(
            	params.getRegionCodes(), params.isIncludeChildReg());
        } catch (WeldalinException e) {
        	e.printStackTrace();
        } else {
        	regionList = new RegionsList();
        }
    }

    /** Get the menu bar for the form.
     * This menu is set into frame or dialog.
     * @return The menu bar for the form or null if the menu is absent.
     */
    public JMenuBar getJMenuBar() {
        return null;
    }

    /** Check for task is editable. */
    public boolean isEditable() {
        return ! getTaskView().isReadOnly();
    }

    /** Get the focus listener that show selected column info. */
    protected FocusListener getFocusListener() {
        if (focusListener == null) {
            focusListener = new FocusListener() {
                @Override
				public void focusGained(FocusEvent e) {
                    // Tables show the tooltip of the selected column; other components show their
                    // own tooltip, or blank when there is none.
                    if (e.getSource() instanceof JComponent) {
                        if (e.getSource() instanceof JTableExt) {
							changeColumnSelection(
								(JTableExt) e.getSource());
						} else {
							String s = ((JComponent) e.getSource())
								.getToolTipText();
							getToolTipLabel().setText(
								(s != null)? s: "");
						}
                    }
                }

                @Override
				public void focusLost(FocusEvent e) {
					getToolTipLabel().setText("");
                }
            };
        }
        return focusListener;
    }

    /** Return the task params. */
    public TaskParams getTaskParams() {
        return params;
    }

    /** Register a task panel listener. */
    public void addTaskPanelListener(TaskPanelListener x) {
		listenerList.add(TaskPanelListener.class, x);
    }
    
    /** Remove a task panel listener. */
    public void removeTaskPanelListener(TaskPanelListener x) {
		listenerList.remove(TaskPanelListener.class, x);
    }
    
    /** Return all registered task panel listeners. */
    public TaskPanelListener[] getTaskPanelListeners() { 
        return listenerList.getListeners(TaskPanelListener.class);        
    }
    
    /** Report to all registered task panel listeners 
     *  about panel show event.
     */
    protected void fireTaskPanelShow() { 
        Object[] listeners = listenerList.getListenerList();
        // The listener list holds class/listener pairs, so the loop steps by two from the end,
        // notifying the most recently added listener first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TaskPanelListener.class) {
                ((TaskPanelListener) listeners[i + 1])
                    .panelShow(new TaskPanelEvent(this));
            }
        }
    }
    
    /** Report to all registered task panel listeners 
     *  about panel hide event.
     */
    protected void fireTaskPanelHide() { 
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TaskPanelListener.class) {
                ((TaskPanelListener) listeners[i + 1])
                    .panelHide(new TaskPanelEvent(this));
            }
        }
    }

    /** Return the TaskView. */
    public TaskView getTaskView() {
        return taskView;
    }

    /** Return the owner frame. */
    public Frame getOwner() {
        Window owner = SwingUtilities.getWindowAncestor(this);
        if (owner == null) {
			// Falls back to the shell window when the panel is not yet inside a window.
			owner = (Window)getTaskView().getTaskShell().getWindow();
		}
        // Only a Frame is returned; a dialog ancestor or non-frame shell window gives null.
        if ((owner != null) && (owner instanceof Frame)) {
			return (Frame) owner;
		} else {
			return null;
		}
    }

    /** Show or hide this panel */
    public void setVisible(boolean aFlag) {
        // Events fire only on an actual change, so repeated calls with the same flag do not notify
        // listeners twice.
        if (aFlag != isVisible()) {
            super.setVisible(aFlag);
            if (aFlag) {
				fireTaskPanelShow();
			} else {
				fireTaskPanelHide();
			}
        }
    }
    
    /* Show report.
     * @param url The report description XML file.
     * @param dataSetList The list of ReportDataSet.
     */
    protected void showReport(Collection<ReportDataSet> dataSetList, URL url, Map<Object,Object> vars) 
            throws LoadReportException 
    {
        Window w = SwingUtilities.getWindowAncestor(this);
        // Inside a dialog the report is opened modally over it, so it is not hidden behind the
        // modal owner.
        if (w instanceof Dialog)
            JDBReport.showModalReport(getTaskView().getTaskShell(), w, url, dataSetList, vars, true);
        else
            JDBReport.showReport(getTaskView().getTaskShell(), url, dataSetList, vars, true);
    }

    /** Show the error message. */
    public void showError(Throwable e) {
        getTaskView().getTaskShell().showError(this, e);
    }

    /** Show the error message. */
    public void showError(String s) {
        getTaskView().getTaskShell().showError(this, s);
    }

    /** Save current properties into the taskShell. */
    public void saveProperties() {
    }

    /** Return true if record was changed. */
    public boolean isDirty() {
        return false;
    }

    /** Save changes. If isDirty returned true. */
    public boolean save() {
        return true;
    }

    /** Check for saving, ask user, call save if needed and 
     *  return true if operation can be continued.
     */
    public boolean checkSave() {
        // Yes saves and returns the save result, Cancel or closing the dialog aborts, and No
        // continues without saving.
        if (isDirty()) {
            int option = JOptionPane.showConfirmDialog(this, "Данные изменены. Сохранить изменения?",
				getTaskView().getTitle(), JOptionPane.YES_NO_CANCEL_OPTION);
            if (option == JOptionPane.YES_OPTION) {
				return save();
			} else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
				return false;
			}
        }
	    return true;
    }

    /** Return true if form can be closed.
     * First save data if needed. */
    public boolean canClose() {
        return checkSave();
    }

    /** Get the action to save. */
    protected Action getSaveAction() {
        if (saveAction == null) {
            // Created disabled; subclasses enable it when data becomes dirty. The panel itself
            // handles the "save" command.
            saveAction = new EcosafeBaseAction("save", this);            
            saveAction.setEnabled(false);
        }
        return saveAction;
    }

    /** Get the shell link action. */
    protected Action getLinkShellAction() {
        if (linkShellAction == null) {
            linkShellAction = new EcosafeBaseAction("link_shell") {
				private static final long serialVersionUID = 1L;

                @Override
				public void actionPerformed(ActionEvent e) {
                    setShellLink(! isShellLink());
                }
            };
        }
        return linkShellAction;
    }

    /** Get the shell link button. */
    protected JToggleButton getLinkShellButton() {
        if (linkButton == null) {
            linkButton = new JToggleButton(getLinkShellAction());
            linkButton.setText("");
            // The selected state mirrors shellLink; setShellLink keeps it in step once the button
            // exists.
            linkButton.setSelected(isShellLink());
            linkButton.setSelectedIcon(EcoResources.getInstance().getIcon("link.png"));
        }
        return linkButton;
    }

    /** Is shell link. */
    protected boolean isShellLink() {
        return shellLink;
    }

    /** Set shell link. */
    protected void setShellLink(boolean link) {
        // Listeners are registered with the shell only on a change of state, so the shell never
        // gets this panel added twice by repeated calls.
        if (shellLink != link) {
            shellLink = link;
            if (linkButton != null) {
				linkButton.setSelected(shellLink);
			}
            if (shellLink) {
                getTaskView().getTaskShell().addNatureUserListener(this);
                getTaskView().getTaskShell().addPeriodListener(this);
            } else {
                getTaskView().getTaskShell().removeNatureUserListener(this);
                getTaskView().getTaskShell().removePeriodListener(this);
            }
            // Runs in both directions, so subclasses resynchronize both when linking and when
            // unlinking.
            synchronizeShell();
        }
    }

    /** Synchronize with shell. */
    protected void synchronizeShell() {       
    }

    /** Get the button to show help. */
    protected JButton getHelpButton() {
        if (helpButton == null) {
            helpButton = new JButton();
            helpButton.setToolTipText("Помощь");
            helpButton.setIcon(EcoResources.getInstance().getIcon("help.gif"));
            helpButton.addActionListener(new ActionListener() {
                @Override
				public void actionPerformed(ActionEvent e) {
                    showHelpMenu();
                }
            });
        }
        return helpButton;
    }

    /** Show the help popup menu. */
    private void showHelpMenu() {
        // The popup opens directly below the button.
        getHelpPopupMenu().show(helpButton, 0, helpButton.getHeight());
    }

    /** The help menu. */
    protected JMenu getHelpMenu() {
        if (helpMenu == null) {
            helpMenu = createHelpMenu();
        }
        return helpMenu;    	
    }

    /** The help menu. */
    protected JMenu createHelpMenu() {
        JMenu helpMenu = new JMenu("Помощь");
        helpMenu.add(getHelpItem());
        return helpMenu;    	
    }

    /** Get the help menu. */
    protected JPopupMenu getHelpPopupMenu() {
        if (helpPopupMenu == null) {
            helpPopupMenu = createHelpPopupMenu();
        }
        return helpPopupMenu;
    }

    /** Create the popup help menu. */
    protected JPopupMenu createHelpPopupMenu() {
        JPopupMenu helpMenu = new JPopupMenu();
        helpMenu.add(getHelpItem());
        return helpMenu;
    }

    /** Return the help item. */
    public JMenuItem getHelpItem() {
        if (helpItem == null) {
            helpItem = createHelpItem();
        }
        return helpItem;
    }
	
    /** Create the help item. */
    protected JMenuItem createHelpItem() {
        JMenuItem helpItem = new JMenuItem();
        helpItem.setText(getHelpTitle());
        helpItem.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                showHelp();
            }
        });
        return helpItem;
    }


    /** Return help item title. */
    protected String getHelpTitle() {
        return "Руководство пользователя";
    }

    @Override
    public void changeDirty(DirtyEvent e) {
    }

    /** Return the list of regions. */
    public RegionsList getRegionsList() {
        // Null only after a failed region load in initRegions; otherwise the panel's own list is
        // returned.
        if (regionList == null) {
        	return getTaskView().getTaskShell().getRegionsList();
        } else {
        	return regionList;
        }
    }

    /** Return the information panel with info 
     * about the process is executing.
     * 
     * @see #SHOW_INFO_REGION
     * @see #SHOW_INFO_NU
     * @see #SHOW_INFO_YEAR
     * @see #SHOW_INFO_PERIOD
     * @see #SHOW_ONV_CAT
     * @see #SHOW_INFO_ALL
     */
    protected JPanel createInfoPanel(final int showInfo) {     

        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(2, 8, 2, 8);
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.weightx = 0.1;
        
        // Each call replaces infoLabel, so updateInfoPanel only updates the panel created last.
        infoLabel = new JLabel(formInfo(showInfo));
           
        panel.add(infoLabel, gridBagConstraints);

        return panel;
    }
    
    /**
     * Requires createInfoPanel to have run first, since infoLabel is only assigned there.
     */
    public void updateInfoPanel(final int showInfo) {
        infoLabel.setText(formInfo(showInfo));
    }

    /** Form the text for the info panel. */
    private String formInfo(final int showInfo) {
        String text = "";
        // Form info
        if (((showInfo & SHOW_INFO_NU) != 0) && (getNatureUser() != null)) {
            text = getNuText();
        }
        // A negative year suppresses the year part entirely; year 0 means project data rather than
        // a calendar year.
        if (((showInfo & SHOW_INFO_YEAR) != 0) && (params.getYear() >= 0)) {
            // Two spaces separate the parts; none is added when the user text is empty, but the
            // regions part below always starts with two spaces.
            if (text.length() > 0) text += "  ";
            if (params.getYear() == 0) {            
                text += "Проектные данные";
            } else {
                text += "Данные за ";
                // The quarter is shown only for periods 1 to 4, and only when SHOW_INFO_PERIOD is
                // also set; other periods print just the year.
                if (((showInfo & SHOW_INFO_PERIOD) != 0) && (params.getPeriod() > 0) &&
                        (params.getPeriod() <= 4)) 
                {
                    text += params.getPeriod() + " квартал  ";
                }      
                text += params.getYear() + " г. ";
            }
        }    
        if ((showInfo & SHOW_INFO_REGION) != 0) {
            String regions = getRegionsList().getRegionsName(", ");
            if (regions != null && regions.length() > 0) {
                text += "  " + regions;
            }
        }
        // Add information about ONV category
        if (((showInfo & SHOW_ONV_CAT) != 0) && (getNatureUser() != null)) {
            String nuKat = "";
            // TODO - hardcoded constants of ONV
            int n = 10;
            try {
                TaskShell shell = taskView.getTaskShell();
                NuAttrItem root = shell.getNatureUserController().getNuAttr();
                // Only attributes 14 to 17 count. n starts at 10 so the first match is always
                // taken (10 + 13 = 23 > 17), after which n becomes attribute - 13 and only a lower
                // attribute can replace it; with attributes 16 then 14, n goes 3 then 1 and the
                // name of 14 wins.
                for (int attribute : getNatureUser().getAttributes()) {
                    if (attribute >= 14 && attribute <= 17 && 
							n + 13 > attribute) {
                        n = attribute - 13;
                        nuKat = root.find(attribute).getName();
                    }
                }
            } catch (WeldalinException e) {
                e.printStackTrace();
            }
            // nuKat stays empty when no attribute is in range or the lookup throws, and then
            // nothing is appended.
            if ((nuKat != null) && (nuKat.length() > 0)) {
                text += "  " + nuKat;
            }
        }
        // The html wrapper lets the JLabel render the text; any markup characters in names are
        // therefore interpreted, not shown literally.
        text = "<html>" + text + "</html>";
 
        return text;
    }


    /** Create the panel with the status label. */
    protected JPanel createStatusPanel() {

        JPanel panel = new JPanel(new BorderLayout());
        JPanel leftPanel = new JPanel();
		leftPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        leftPanel.setPreferredSize(new Dimension(100, 20));
        panel.add(leftPanel, BorderLayout.WEST);
        JPanel centerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        centerPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        centerPanel.add(getToolTipLabel());
        panel.add(centerPanel, BorderLayout.CENTER);
        JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 0));
        rightPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        rightPanel.setPreferredSize(new Dimension(200, 20));
        rightPanel.add(getCountLabel());
        panel.add(rightPanel, BorderLayout.EAST);

        return panel;
    }

    /** The label with count of rows in table. */
    protected JLabel getCountLabel() {
        if (countLabel == null) {
            countLabel = new JLabel();
        }
        return countLabel;
    }
    
    /** The label with tool tips. */
    protected JLabel getToolTipLabel() {
        if (toolTipLabel == null) {
            toolTipLabel = new JLabel();
        }
        return toolTipLabel;
    }
    
    /** Forms info about NatureUser. */
    protected String getNuText() {
        if (getNatureUser() == null) {
            return "";
        }
        String s = getNatureUser().getId();
        String s1 = getNatureUser().getName();
        if ((s1 != null) && (s1.length() > 0)) {
			s += "  " + s1;
		} else if(getNatureUser().getFullName() != null) {
			s += "  " + getNatureUser().getFullName();
		}
        return s;
    }

    /** Return NatureUser. */
    public NatureUser getNatureUser() {
        return natureUser;
    }
    
	/** Add a ProgressListener.
	 */
	public void addProgressListener(ProgressListener listener) {
        // Only one listener is kept; adding another replaces the previous one.
        progressListener = listener;
	}
	
	/** Remove a ProgressListener.
	 */
	public void removeProgressListener(ProgressListener listener) {
		// Removal only clears the listener if it is the one currently set.
		if (listener == progressListener) {
            progressListener = null;
		}
	}

	/** Show the start of the process.
	 * @param evt The ProgressEvent.
	 */
	protected void fireStartProgress(ProgressEvent evt) {
        if (progressListener != null) {
            progressListener.showProgress(evt);
        }
		// The cursor is saved before switching to wait, so fireFinishProgress restores it; nested
		// starts would overwrite the saved cursor.
		oldCursor = getCursor();
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	/** Show the finish of the process.
	 * @param evt The ProgressEvent.
	 */
	protected void fireFinishProgress(ProgressEvent evt) {
        if (progressListener != null) {
            progressListener.hideProgress(evt);
        }
		setCursor(oldCursor);
	}

	/** Change a value.
	 * @param evt The ProgressEvent.
	 */
	protected void fireStepProgress(ProgressEvent evt) {
        if (progressListener != null) {
            progressListener.changeProgress(evt);
        }
	}

	/** Return a window configuration object.
	 * @param name The window name.
	 * @return The window configuration object or null.
	 */
    public IWindowConfig getWindowConfig(String name) throws RemoteException {
        IWindowConfig wc;
        wc = (IWindowConfig)getTaskView().getTaskShell().getProperty(name);
        return wc;
    }

	/** Set a window configuration object.
	 * @param config The window configuration object.
	 */
    public void setWindowConfig(IWindowConfig config) {
        getTaskView().getTaskShell().setProperty(config.getName(), config);
    }

    @Override
    public void natureUserChange(NatureUserEvent e) {
        if (isShellLink()) {
            // set new natural user
            synchronizeShell();
        }
    }

    @Override
    public void periodChange(PeriodEvent e) {
        // set new period
        if (isShellLink() && (getTaskParams().getYear() != e.getYear() 
            || getTaskParams().getPeriod() != e.getPeriod())) 
        {
            // params is replaced, not mutated, so anyone holding the previous TaskParams keeps the
            // old values.
            params = new TaskParams(getTaskParams().getRegionCodes(), 
                getTaskParams().isIncludeChildReg(),
                e.getYear(), e.getPeriod(), getTaskParams().getNuCode());
            synchronizeShell();
        }
    }
    
    /** Defines if shell can be linked. */
    public void setCanShellLink(boolean b) {
        // The field is cleared directly, bypassing setShellLink, so shell listeners added earlier
        // stay registered and synchronizeShell is not called.
        shellLink = false;
        if (linkShellAction != null) linkShellAction.setEnabled(b);
        if (linkButton != null) linkButton.setVisible(b);
    }

    /** Returns if shell can be linked. */
    public boolean isCanShellLink() {
        // Reports false until the link action has been created, even if linking was never
        // disabled.
        if (linkShellAction != null && linkShellAction.isEnabled()) return true;
        return false;
    }
    
    /** Returns panel title. */
    public String getTitle() {
        return getTaskView().getTitle();
    }
    
    protected void waitCursor() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    protected void defaultCursor() {
        setCursor(Cursor.getDefaultCursor());
    }
    
    /** Set the close action. */
    public void setCloseAction(Action action) {
    	// The close action is appended to the menu bar and to the first menu only when a subclass
    	// supplies a menu bar.
    	JMenuBar menuBar = getJMenuBar();
        closeAction = action;
        if (menuBar != null) {        	
            menuBar.add(new JButtonMenu(action));
        	// add to the first menu
            JMenu menu = menuBar.getMenu(0);
            if (menu != null) {        	
                menu.addSeparator();
                menu.add(action);
            } 
        }        
    }    
    
    /** Change the column selection. */
    protected void changeColumnSelection(JTableExt tbl) {
    	String s;
        int column = tbl.getSelectedColumn();
        // With no selected column the table's overall tooltip is shown.
        if (column >= 0) {
			s = tbl.getColumnToolTip(column);
		} else {
			s = tbl.getToolTipText();
		}
        getToolTipLabel().setText((s != null)? s: "");
    }

    /** Add selection listener. */
    protected void addSelectedColumnListener(JTableExt table) {
    	table.getColumnModel().getSelectionModel().addListSelectionListener(
			new TableColumnListener(table));    	
    }
    
    /** The column selection listener. */
    public class TableColumnListener implements ListSelectionListener {
        private JTableExt table;

        public TableColumnListener(JTableExt table) {
            this.table = table;
        }

        public TableColumnListener(TaskPanel panel, JTableExt table) {
            this(table);
        }

        @Override
		public void valueChanged(ListSelectionEvent e) {
        	changeColumnSelection(table);
        }
    }
    
    /** Show the help screen. */
    protected void showHelp(String topic, String index) {
        getTaskView().getTaskShell().showHelp(topic, index);
    }    
    
    /** Show the help screen. */
    protected void showHelp() {
    }    
    
	/** Invoked when an action occurs.  */
	@Override
	public void actionPerformed(ActionEvent e) {
		if ("save".equals(e.getActionCommand())) {
			save();
		}
	}
	
	protected void closeForm() {
		Window w = SwingUtilities.getWindowAncestor(this);
		// A JViewFrame gets exitForm and, being checked separately, may also be hidden by the
		// JFrame branch.
		if (w instanceof JViewFrame) ((JViewFrame)w).exitForm();
		if (w instanceof JFrame) { 
			JFrame f = (JFrame)w;
			f.setVisible(false);
		}
		if (w instanceof JViewDialog) ((JViewDialog)w).exitForm();
	}
	
	public void ProgessTask(String message, Runnable task) {
		ProgressWindow progressDlg;
        Window w = SwingUtilities.getWindowAncestor(this);
        // Any non-dialog ancestor is cast to Frame, which fails with ClassCastException if the
        // ancestor is another Window type.
        if (w instanceof Dialog)
        	progressDlg = new ProgressWindow((Dialog) w, message, task);
        else
        	progressDlg = new ProgressWindow((Frame) w, message, task);
	    // Revalidate and repaint run after setVisible returns, which for a modal progress window
	    // is after it closes.
	    progressDlg.setVisible(true);
	    revalidate();
	    repaint();
	}
	
	public void reloadNatureUser() {
        if (params.getNuCode() != null) {
            TaskShell shell = taskView.getTaskShell();
	        natureUser = shell.getNatureUserController().
	        	findNatureUser(params.getNuCode());
        }		
	}
	
}
