/*
 * Builds a two-tab desktop. The first tab is an emission calculation panel (FlambeauInv7Panel),
 * and the second is a payment panel that gets the first panel in its constructor. A quarter combo
 * box fires a "period" property change that both tab panels listen for, and the panel's own params
 * are replaced only after that event goes out. Switching tabs swaps the enclosing JFrame's menu
 * bar for the selected tab's one and makes the payment tab recalculate. Dirty state and saving are
 * passed on to the two tabs, emissions first.
 */
package weldalin.ecosafe.flambeau.view;

import weldalin.common.TaskParams;
import weldalin.common.TaskView;
import weldalin.common.view.TaskPanel;
import weldalin.ecosafe.flambeau.Flambeau7Controller;

import and.dbcomp.dao.DaoException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Рабочий стол расчетов выбросов и начисления платы.
 * Состоит из
 * - кладки расчета выбросов FlambeauInvPanel
 * - кладки расчетов платы FlambeauPayment7Panel
 */
public class PaymentPNG7Panel extends TaskPanel implements ActionListener, ChangeListener {
	
	private static final String PERIOD = "period";
	
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(PaymentPNG7Panel.class);

	private JTabbedPane childPane;
	
	private FlambeauInvPanel flamPane;
	
	private JComboBox periodBox;
	
	private JPanel topPanel;
	private JPanel infoPanel;
	private JPanel paramsPanel;
	
	/**
	 * Панель платы
	 */
	private FlambeauPayment7Panel paymentPane;
	
	/**
	 * @param taskView
	 */
	public PaymentPNG7Panel(TaskView taskView) {
		super(taskView);
		// Parameters inherited from the task view are normalized before any child is built. A
		// period of zero or less becomes 1 and the region code becomes empty, so the combo box
		// always starts on a quarter.
		if (params != null) {
			int p = ((params.getPeriod() <= 0) ? 1 : params.getPeriod());
			params =new TaskParams("", params.getYear(), p, params.getNuCode());
		}
		initialize();
	}
	
	private void initialize() {
		setSize(800, 600);
		setLayout(new BorderLayout());
		add(getTopPanel(), BorderLayout.NORTH);
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(getChildPane(), BorderLayout.CENTER);
		add(panel, BorderLayout.CENTER);
	}

	@Override
	public JMenuBar getJMenuBar() {
		// Index 1 is the payment tab because getChildPane adds it second; any other index falls
		// back to the emissions tab's menu bar.
		if (childPane.getSelectedIndex() == 1) {
			return paymentPane.getJMenuBar();
		}
		else {
			return flamPane.getJMenuBar();
		}
	}
	
	private JPanel getTopPanel(){
		if (topPanel == null) {
    		topPanel = new JPanel(new BorderLayout());
    		topPanel.add(getInfoPanel(), BorderLayout.CENTER);
    		topPanel.add(getParamsPanel(), BorderLayout.SOUTH);
		}
		return topPanel;
	}
	
	private JPanel getInfoPanel() {
		if (infoPanel == null) {
    		infoPanel = createInfoPanel(6);
		}
		return infoPanel;
	}
	
	private JPanel getParamsPanel() {
		if (paramsPanel == null) {
			paramsPanel = createParamsPanel();
		}
		return paramsPanel;
	}
	
	protected JPanel createParamsPanel() {
		JPanel paramsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    	
        // The period selector is added only when the task parameters carry a positive year;
        // otherwise the top panel has no period controls and periodBox is never built here.
        if (getTaskParams().getYear() > 0) {
        	// Выбор периода
           	paramsPanel.add(new JLabel("   Период"));
           	paramsPanel.add(getPeriodBox());
        }
        return paramsPanel;
	}

 	
	protected JComboBox getPeriodBox() {
		if (periodBox == null) {
			periodBox = new JComboBox();
			periodBox.setToolTipText("Выбор периода");
			periodBox.addItem("1 квартал");
			periodBox.addItem("2 квартал");
			periodBox.addItem("3 квартал");
			periodBox.addItem("4 квартал");
			// The selection is set before this panel is attached as listener, so the initial index
			// fires no period change.
			periodBox.setSelectedIndex(getPeriodIndex(getTaskParams().getPeriod()));
			periodBox.setActionCommand(PERIOD);
			periodBox.addActionListener(this);
		}
		return periodBox;
	}
	
	protected int getPeriodIndex(int period) {
		// Maps a period to a combo index: period 3 gives index 2, and a period of 0 or below gives
		// index 0.
		return period <= 0 ? 0 : period -1;
	}
	
	protected int getPeriod(int index) {
		// Inverse of getPeriodIndex for the four combo items: index 0 gives period 1 and index 3
		// gives period 4.
		return index == 4 ? 0 : index + 1;
	}

	private JTabbedPane getChildPane() {
		if (childPane == null) {
			// The panel's params are pushed into the task view only while each child is
			// constructed, so the child reads them; the finally blocks clear the override even if
			// construction fails.
			childPane = new JTabbedPane();
			// Вкладка расчета выбросов
			getTaskView().setTaskParams(params);
            try {
				flamPane = new FlambeauInv7Panel(getTaskView(), getController(), null);
	            this.addPropertyChangeListener(PERIOD, flamPane);
			}
			catch(DaoException e) {
				showError(e);
			}
			finally {
	            getTaskView().setTaskParams(null);
			}
            childPane.addTab("Расчет выбросов", flamPane);
            
        	// Вкладка Платежи
            getTaskView().setTaskParams(params);
            try {
            	// The payment panel is given the emissions panel, so the emissions tab has to be
            	// built first.
            	paymentPane = new FlambeauPayment7Panel(getTaskView(), flamPane);
            	this.addPropertyChangeListener(PERIOD, paymentPane);
            	}
            catch(DaoException e) {
				showError(e);
			}
			finally {
	            getTaskView().setTaskParams(null);
			}
            childPane.addTab("Расчет платы", paymentPane);
			
			
			
			// The change listener is attached only after both tabs exist, so adding the tabs
			// triggers no stateChanged call.
			childPane.addChangeListener(this);
		}
		return childPane;
	}
	
	@Override
	public void stateChanged(ChangeEvent e) {
		
		Window w = SwingUtilities.getWindowAncestor(this);
		// Menu bars are swapped only when the panel sits inside a JFrame; otherwise a tab switch
		// does nothing here.
		if (w != null && w instanceof JFrame) {
			
			if (childPane.getSelectedIndex()== 1) {
				((JFrame)w).setJMenuBar(paymentPane.getJMenuBar());  // Платежи
				paymentPane.recalc();
			}
			else {
				((JFrame)w).setJMenuBar(flamPane.getJMenuBar());
			}
			w.invalidate();
			((JFrame)w).getJMenuBar().revalidate();
		}
	}
	
	private Flambeau7Controller getController() {
		return (Flambeau7Controller)getTaskView().getController();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (PERIOD.equals(e.getActionCommand())) {
			// Example: choosing the third item gives index 2 and period 3. If the params already
			// hold period 3, no event is fired.
			int p = getPeriod(periodBox.getSelectedIndex());
			 if (p != getTaskParams().getPeriod()) {
            	int old = getTaskParams().getPeriod();
            	try {
            		// Listeners get the old and new period before params is replaced. If a
            		// listener throws a RuntimeException, its message is only logged at debug
            		// level and params keeps the old period.
            		firePropertyChange(PERIOD, old, p);
            		params = new TaskParams(getTaskParams().getRegionCode(),
            								getTaskParams().getYear(), p, getTaskParams().getNuCode());
            	}
            	catch(RuntimeException e1) {
            		logger.debug(e1.getMessage());
            	}
            }
		}
		else {
			super.actionPerformed(e);	
		}
	}

	
	public boolean isDirty() {
		// Dirty when either tab exists and reports unsaved changes.
		if ((paymentPane != null && paymentPane.isDirty()) || (flamPane != null && flamPane.isDirty())) {
			return true;
		}
		return false;
	}

	
	public boolean save() {
		boolean result = true;
		// Emissions are saved first, and the payment tab is saved only if that succeeded; its
		// result then becomes the return value. A tab that is null or not dirty counts as success.
		if (flamPane != null && flamPane.isDirty()) {
			result = flamPane.save();
		}
		if (result && paymentPane != null && paymentPane.isDirty()) {
			return paymentPane.save();
		}
		return result;
	}
	
	
}
