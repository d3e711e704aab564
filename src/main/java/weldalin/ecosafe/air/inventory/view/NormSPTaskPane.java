/*
 * Hosts a NormSPPane editor inside a task panel, adding a toolbar, an info panel, a status panel
 * and a menu bar, and opens an inventory summary in a separate window on request. The center pane
 * is created lazily on first use and shared by the toolbar, the menus and save/dirty handling. Its
 * dirty events toggle the save action. The "invent" action command is routed through
 * actionPerformed to showInvent, which opens the inventory window once and re-shows it afterwards.
 * panelHide disposes that window and forgets it, so the next request builds a new one.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.DirtyEvent;
import weldalin.common.DirtyListener;
import weldalin.common.TaskView;
import weldalin.common.view.JViewFrame;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.TaskPanelEvent;
import weldalin.common.view.TaskPanelListener;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class NormSPTaskPane extends TaskPanel implements ActionListener, DirtyListener, TaskPanelListener {

    private static final long serialVersionUID = 1L;

    private JPanel topPanel = null;

    private JToolBar toolBar = null;

    private JMenuBar menuBar = null;

    private JMenu printMenu = null;

    private JMenu serviceMenu = null;

    private JButton printButton = null;

    private NormSPPane centerPanel = null;

    private JPanel bottomPanel = null;

    private InventoryController controller;

    private InventoryShortPanel invPanel;

    private Action showInventAction;

    public NormSPTaskPane(TaskView taskView) {
        // The cast throws ClassCastException if the task view's controller is not an
        // InventoryController.
        this(taskView, (InventoryController) taskView.getController());
    }

    public NormSPTaskPane(TaskView taskView, InventoryController controller) {
        super(taskView);
        this.controller = controller;

        // Runs last so the controller field is already set when getCenterPanel passes it to the
        // NormSPPane constructor.
        initialize();
    }


    public String getTitle() {
        return "Нормативы выбросов загрязняющих веществ по конкретным источникам и веществам";
    }

    private void initialize() {
        this.setSize(1000, 700);
        this.setLayout(new BorderLayout());
        // Building the top panel also creates the center pane, because getPrintButton calls
        // getCenterPanel even for read-only panes.
        this.add(getTopPanel(), BorderLayout.NORTH);
        this.add(getCenterPanel(), BorderLayout.CENTER);
        this.add(getBottomPanel(), BorderLayout.SOUTH);
    }

    private InventoryController getInventoryController() {
        return controller;
    }

    public void changeDirty(DirtyEvent e) {
        // Mirrors the center pane's dirty flag, so save is enabled only while there are unsaved
        // edits.
        getSaveAction().setEnabled(e.getDirty());
    }

    public boolean isDirty() {
        return getCenterPanel().isDirty();
    }

    @Override
    public boolean save() {
        return getCenterPanel().save();
    }

    private JPanel getTopPanel() {
        if (topPanel == null) {
            topPanel = new JPanel(new BorderLayout());
            topPanel.add(getToolBar(), BorderLayout.NORTH);
            topPanel.add(createInfoPanel(15), BorderLayout.CENTER);
        }
        return topPanel;
    }

    @Override
    public JMenuBar getJMenuBar() {
        // Built once and cached, so repeated calls return the same bar and the menus are not added
        // twice.
        if (menuBar == null) {
            menuBar = new JMenuBar();

            menuBar.add(getServiceMenu());
            menuBar.add(getPrintMenu());
            menuBar.add(getHelpMenu());
        }
        return menuBar;
    }

    private JMenu getServiceMenu() {
        if (serviceMenu == null) {
            serviceMenu = new JMenu("Сервис");
            // For read-only panes the service menu stays empty but is still added to the bar.
            if (isEditable()) {
                serviceMenu.add(getSaveAction());
                serviceMenu.addSeparator();
                serviceMenu.add(getShowInventAction());
                serviceMenu.add(getCenterPanel().getKfAction());
                serviceMenu.add(getCenterPanel().getFormAction());
                serviceMenu.addSeparator();
                serviceMenu.add(getCenterPanel().getCopyToYearsAction());
            }
        }
        return serviceMenu;
    }

    protected JMenu getPrintMenu() {
        if (printMenu == null) {
            printMenu = new JMenu("Печать");
            printMenu.add(getCenterPanel().getPrintAction());
        }
        return printMenu;
    }

    private JToolBar getToolBar() {
        if (toolBar == null) {
            toolBar = new ToolBar();

            ((ToolBar) toolBar).setTextVisible(true);
            toolBar.setFloatable(false);

            // Read-only panes get only the print button.
            if (isEditable()) {
                toolBar.add(getSaveAction());
                toolBar.addSeparator();
                toolBar.add(getShowInventAction());
                toolBar.add(getCenterPanel().getKfAction());
                toolBar.add(getCenterPanel().getFormAction());
            }
            toolBar.add(getPrintButton());
        }
        return toolBar;
    }

    private NormSPPane getCenterPanel() {
        if (centerPanel == null) {
            // params comes from the superclass, so this must not run before the superclass has set
            // it up; the two nulls are passed as given.
            centerPanel = new NormSPPane(this.getTaskView(), params.getRegionCode(), params.getNuCode(),
                    null, null, getInventoryController(), isEditable());
            // Registers this panel so changeDirty receives the pane's dirty changes.
            centerPanel.addDirtyListener(this);
        }
        return centerPanel;
    }

    private JPanel getBottomPanel() {
        if (bottomPanel == null) {
            bottomPanel = new JPanel(new BorderLayout());
            bottomPanel.add(createStatusPanel(), BorderLayout.SOUTH);
        }
        return bottomPanel;
    }

    private JButton getPrintButton() {
        if (printButton == null) {
            // Shares the print action with the print menu, so both are enabled or disabled
            // together; the text set below overrides the action's name.
            printButton = new JButton(getCenterPanel().getPrintAction());
            printButton.setVerticalTextPosition(SwingConstants.BOTTOM);
            printButton.setHorizontalTextPosition(SwingConstants.CENTER);
            printButton.setText("Печать");
        }
        return printButton;
    }

    public boolean isEditable() {
        return super.isEditable();
    }

    private void showInvent() {
        try {
            if (invPanel == null) {
                Inventory inv = getInventoryController().getInventory(0, -1, params.getNuCode(), params.getRegionCode());
                invPanel = new InventoryShortPanel(getTaskView(), getInventoryController(), inv);
                // Listening lets panelHide clear invPanel when the inventory panel hides.
                invPanel.addTaskPanelListener(this);
                JViewFrame frame = new JViewFrame(getTaskView(), invPanel);
                frame.setVisible(true);
            } else {
                // An existing inventory panel is re-shown in its current window rather than
                // opening a second frame.
                Window w = SwingUtilities.getWindowAncestor(invPanel);
                if (w != null) {
                    w.setVisible(true);
                }
            }
        } catch (Exception e) {
            // Any failure while loading the inventory or building the window is reported through
            // showError instead of propagating.
            showError(e);
        }
    }

    public Action getShowInventAction() {
        if (showInventAction == null) {
            // Built once with the "invent" command string, the same string actionPerformed
            // matches.
            showInventAction = new InventoryBaseAction("invent", this);
        }
        return showInventAction;
    }

    public void panelHide(TaskPanelEvent e) {
        // Only the inventory panel's hide event is handled; events from other panels are ignored.
        if (e.getSource() == invPanel) {
            invPanel.removeTaskPanelListener(this);
            Window w = SwingUtilities.getWindowAncestor(invPanel);
            if (w != null) {
                w.dispose();
            }
            // Clearing the reference makes the next showInvent load the inventory again and open a
            // new frame.
            invPanel = null;
        }
    }

    public void panelShow(TaskPanelEvent e) {
    }

    public void actionPerformed(ActionEvent e) {
        if ("invent".equals(e.getActionCommand())) {
            showInvent();
        } else {
            // Commands other than "invent" go to the superclass handler.
            super.actionPerformed(e);
        }
    }

    @Override
    public boolean canClose() {
        boolean b = super.canClose();
        // The inventory panel is hidden only when the superclass allows closing, so a refused
        // close leaves its window open.
        if (b && invPanel != null) {
            invPanel.setVisible(false);
        }
        return b;
    }
}
