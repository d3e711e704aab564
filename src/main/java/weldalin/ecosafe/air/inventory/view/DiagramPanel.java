/*
 * Shows an inventory emission chart above a table, with a toolbar that switches between a bar
 * chart and a pie chart and a button that prints a report. Subclasses supply the chart components,
 * the table and the report. This base class builds the Swing parts lazily and swaps the chart when
 * a toggle is pressed. The chart and chartPanel fields are shared with subclasses: clearing
 * chartPanel is what makes the next getChartBarPane or getChartPiePane call build a new chart. As
 * a TaskView it mostly answers with fixed values, and it takes its shell from the parent view.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.WeldalinException;
import weldalin.common.EcoResources;
import weldalin.common.TaskController;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.common.view.TaskPanel;
import weldalin.ecosafe.air.inventory.Inventory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

/**
 * Базовый класс для панелей диаграмм по инвентаризации.
 */
public abstract class DiagramPanel extends TaskPanel implements
        TaskView, ActionListener {

	private static final long serialVersionUID = 1L;

    /**
     * Kept so that getTaskShell can delegate to the parent view; the setTaskShell argument is
     * ignored.
     */
    protected TaskView parentTaskView;

    protected Inventory inventory;
	/**
	 * chart and chartPanel hold the chart currently on screen; a null chartPanel tells the
	 * subclass getters to build a fresh one.
	 */
	protected JFreeChart chart;
	protected ChartPanel chartPanel;
    private JPanel topPanel;
    private JToolBar toolBar;
    private JPanel infoPanel;
    private JButton printButton;
    private JPanel centerPanel;
    private JToggleButton barButton;
    private JToggleButton pieButton;
    private JPanel tablePanel;

	/**
	 * Fonts used by subclasses for chart titles, axis labels and tick labels.
	 */
	protected Font chartFont = new Font("Times New Roman", Font.BOLD, 14);
	protected Font tickFont = new Font("Times New Roman", Font.PLAIN, 12);

    public DiagramPanel(TaskView parentTaskView, Inventory inventory) {
        super(parentTaskView);
        this.parentTaskView = parentTaskView;
        this.inventory = inventory;
        // initialize runs inside the constructor, so a subclass's getChartBarPane and getTable
        // execute before that subclass's field initializers; any field they cache must have no
        // explicit initializer, or the cached object would be overwritten with null.
        initialize();
    }
    
    /**
     * This method initializes this
     */
    protected void initialize() {
        this.setSize(new java.awt.Dimension(900, 600));
        this.setLayout(new java.awt.BorderLayout());
        // The center panel is built with a bar chart, because the bar toggle starts selected and
        // isPie is false at this point.
        this.add(getTopPanel(), java.awt.BorderLayout.NORTH);
        this.add(getCenterPanel(), java.awt.BorderLayout.CENTER);
    }

    @Override
    public TaskView getTaskView() {
        return this;
    }

	/**
     * This method initializes topPanel	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getTopPanel() {
        if (topPanel == null) {
            topPanel = new JPanel();
            topPanel.setLayout(new java.awt.BorderLayout());
            topPanel.add(getToolBar(), java.awt.BorderLayout.NORTH);
            topPanel.add(getInfoPanel(), java.awt.BorderLayout.CENTER);
        }
        return topPanel;
    }

    private JPanel getInfoPanel() {
        if (infoPanel == null) {
            infoPanel = createInfoPanel(15);
        }
        return infoPanel;
    }

	/**
     * This method initializes toolBar	
     * 	
     * @return javax.swing.JToolBar	
     */
    private JToolBar getToolBar() {
        if (toolBar == null) {
            toolBar = new JToolBar();
            toolBar.setFloatable(false);
            toolBar.setRollover(true);
            toolBar.add(getPieButton());
            toolBar.add(getBarButton());
            toolBar.addSeparator();
            toolBar.add(getPrintButton());
        }
        return toolBar;
    }

	/**
	 * This method initializes printButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	protected JButton getPrintButton() {
		if (printButton == null) {
			printButton = new JButton("Печать");
			// The action commands "print", "chart_bar" and "chart_pie" are dispatched in
			// actionPerformed; each button registers this panel as its listener.
			printButton.setActionCommand("print");
			printButton.setIcon(EcoResources.getPrintIcon());
			printButton.addActionListener(this);
			printButton.setFocusable(false);
		}
		return printButton;
	}

    /**
     * This method initializes barButton
     *
     * @return javax.swing.JToggleButton
     */
    protected JToggleButton getBarButton() {
        if(barButton == null) {
            barButton = new JToggleButton();
            barButton.setIcon(InventoryResources.getInstance().getIcon("diagram.png"));
            // Exactly one of the two toggles is selected at a time; this initial choice makes the
            // first chart a bar chart.
            barButton.setSelected(true);
            barButton.setActionCommand("chart_bar");
            barButton.addActionListener(this);
            barButton.setFocusable(false);
        }
        return barButton;
    }

    /**
     * This method initializes pieButton
     * 
     * @return javax.swing.JToggleButton
     */
    protected JToggleButton getPieButton() {
        if(pieButton == null) {
            pieButton = new JToggleButton();
            pieButton.setIcon(InventoryResources.getInstance().getIcon("chart_pie.png"));
            pieButton.setSelected(false);
            pieButton.setActionCommand("chart_pie");
            pieButton.addActionListener(this);
            pieButton.setFocusable(false);
        }
        return pieButton;
    }

    private void insertBar() {
        // Removing the old panel and nulling both fields makes getChartBarPane rebuild from
        // current data instead of returning the cached pie panel.
        if(chartPanel != null) {
            centerPanel.remove(chartPanel);
            chartPanel = null;
            chart = null;
        }
        centerPanel.add(getChartBarPane(), java.awt.BorderLayout.CENTER);

        centerPanel.revalidate();
        centerPanel.repaint();
        // The table is refreshed too, because rebuilding the chart can replace the rows its model
        // reports.
        getTable().revalidate();
        getTable().repaint();
    }

    private void insertPie() {
        if(chartPanel != null) {
            centerPanel.remove(chartPanel);
            chartPanel = null;
            chart = null;
        }
        centerPanel.add(getChartPiePane(), java.awt.BorderLayout.CENTER);

        centerPanel.revalidate();
        getTable().revalidate();
        getTable().repaint();
    }

    /**
     * This method initializes centerPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getCenterPanel() {
        if (centerPanel == null) {
            centerPanel = new JPanel(new BorderLayout());
            centerPanel.add(getChartBarPane(), java.awt.BorderLayout.CENTER);
            centerPanel.add(getTablePane(), java.awt.BorderLayout.SOUTH);
        }
        return centerPanel;
    }

	protected void insertChart(){
        // The wait cursor is set on the window and on the panel while the chart is rebuilt; the
        // finally block restores both even if the build throws.
        Window win = SwingUtilities.getWindowAncestor(this);
        win.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // isPie reads the pie toggle, which actionPerformed has already updated before calling
            // here.
            if(isPie()) {
                insertPie();
            } else {
                insertBar();
            }
        } finally {
            setCursor(Cursor.getDefaultCursor());
            win.setCursor(Cursor.getDefaultCursor());
        }
	}

    protected abstract Component getChartBarPane();
    protected abstract Component getChartPiePane();

	protected abstract void printReport();
	
	protected abstract JTable getTable();
	
	protected JPanel getTablePane(){
		if(tablePanel == null){
			tablePanel = new JPanel(new BorderLayout());
			// In the SOUTH slot, BorderLayout stretches the table to full width and uses only the
			// preferred height of 150.
			tablePanel.setPreferredSize(new Dimension(200, 150));
			tablePanel.add(new JScrollPane(getTable()), BorderLayout.CENTER);
		}
		return tablePanel;
	}

    @Override
	public void actionPerformed(ActionEvent e) {
		// A JToggleButton flips its selection before firing. Clicking an unselected pie toggle
		// leaves it selected, so the chart is rebuilt. Clicking the already-selected pie toggle
		// deselects it, so nothing is rebuilt, and the last line selects it again. The bar branch
		// mirrors this.
		if ("print".equals(e.getActionCommand())) {
			printReport();
		} else if ("chart_pie".equals(e.getActionCommand())) {
            getBarButton().setSelected(false);
            if(getPieButton().isSelected()) insertChart();
            getPieButton().setSelected(true);
        } else if ("chart_bar".equals(e.getActionCommand())) {
            getPieButton().setSelected(false);
            if(getBarButton().isSelected()) insertChart();
            getBarButton().setSelected(true);
        } else {
            // Any other command is left to TaskPanel.
            super.actionPerformed(e);
        }
	}

    public boolean isPie() {
        return getPieButton().isSelected();
    }

    public java.util.List<TaskView> getChilds() {
        return null;
    }

    public Object getController() {
        return null;
    }

    public Icon getIcon() {
        return InventoryResources.getInstance().getIcon("diagram.png");
    }

    public Object getPanel() {
        return this;
    }

    public java.util.List<TaskController> getSubTasks() {
        return null;
    }

    public TaskController getTaskController() {
        return null;
    }

    public TaskShell getTaskShell() {
        return parentTaskView.getTaskShell();
    }

    public boolean isAllowed() {
        //чтобы диаграмма всегда выводилась
        return true;
    }

    public boolean isChildAllowed() {
        return false;
    }

    public boolean isReadOnly() {
        return true;
    }

    @Override
    public void panelClosed(Object panel) {
    }

    public void setTaskController(TaskController controller) throws WeldalinException {
    }

    public void setTaskShell(TaskShell taskShell) {
    }

    public void showView() throws WeldalinException {
        setVisible(true);
        getTaskShell().addView(this);
    }

    public void showView(int position) throws WeldalinException {
        getTaskShell().addView(this, position);
    }

    //класс для отображения образца краски
	public class ColorRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;
		/**
		 * The renderer is one shared component: getTableCellRendererComponent stores the cell
		 * value here just before Swing paints it.
		 */
		Paint cp;
	
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// The value must be a Paint; the subclass table installs this renderer for its
			// ColorPollutant column, and ColorPollutant implements Paint.
			cp = (Paint)value;
			return this;
			}
	
		public void paint(Graphics g) {
			Graphics2D g2 = (Graphics2D)g;
			g2.setPaint(cp);

			// The whole cell is filled with the paint, so no text, border or selection highlight
			// is drawn.
			Rectangle2D r = new Rectangle2D.Float(0,0,getWidth(), getHeight());
			g2.fill(r);
			}
	}

    @Override
    public TaskView clone() {
        try {
            // A shallow copy via Object.clone; null is returned when CloneNotSupportedException is
            // thrown.
            return (TaskView)super.clone();
        } catch(CloneNotSupportedException ex) {
            // Ignore
        }
        return null;
    }

    public String getMPXML(Map<String, String> params) {
        return null;
    }

}
