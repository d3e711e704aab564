/*
 * Hosts the summary form for a set of organisations and adds a toolbar action that opens a dialog
 * for the selected row of the second table. When the data panel is built, it is given the current
 * form and organisation list, and this panel listens to its dirty state, tab changes and "year"
 * property. The action is enabled only while the tab at index 1 is selected. While the dialog is
 * open, row selection in the second table keeps it pointed at the matching row of the form's R2
 * list. Hiding this panel disposes its enclosing window.
 */
package weldalin.ecosafe.air.f2tp.view;

import weldalin.common.WeldalinException;
import weldalin.common.INatureUser;
import weldalin.common.TaskView;
import weldalin.common.view.TaskPanelEvent;
import weldalin.common.view.TaskPanelListener;
import weldalin.ecosafe.air.f2tp.F2tpAction;
import weldalin.ecosafe.air.f2tp.F2tpDetails;
import weldalin.ecosafe.air.f2tp.F2tpR2Details;

import and.dbcomp.dao.DaoException;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class Sum2tpPanel extends BaseF2tpPanel implements TaskPanelListener {

	private static final long serialVersionUID = 1L;

	private List<INatureUser> nuList;

	private Action nuByPollAction;

	private NuByPollDlg nuByPollDlg;

	/**
	 * The form and list are stored before initialize runs so that createDataPanel, if called from
	 * there, can pass them to the data panel.
	 */
	public Sum2tpPanel(TaskView taskView, F2tpDetails f2tp,
			List<INatureUser> nuList) throws WeldalinException {
		super(taskView);
		this.f2tp = f2tp;
		this.nuList = nuList;
		initialize();
	}

	/**
	 * Leaves the form and list unset; the setters must be called before anything that reads them.
	 */
	public Sum2tpPanel(TaskView taskView) throws WeldalinException {
		super(taskView);
		initialize();
	}

	/**
	 * Only stores the form; a data panel that already exists keeps the form it was built with.
	 */
	public void set2TP(F2tpDetails f2tp) {
		this.f2tp = f2tp;
	}

	public void setNuList(List<INatureUser> nuList) {
		this.nuList = nuList;
	}

	public String getTitle() {
		return "Суммарная форма по подразделениям";
	}

	@Override
	protected F2tpDataPanel createDataPanel() {

		final F2tpDataPanel dataPanel = new Sum2tpDataPanel(getTaskView(), f2tp, nuList);

		dataPanel.addDirtyListener(this);
		dataPanel.getTabPane().addChangeListener(this);
		dataPanel.addPropertyChangeListener("year", this);
		
		// Ties the action's enabled state to the selected tab. For example, selecting tab 1
		// enables it, and selecting tab 0 or 2 disables it.
		dataPanel.getTabPane().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (dataPanel.getTabPane().getSelectedIndex() == 1)
					getNuByPollAction().setEnabled(true);
				else
					getNuByPollAction().setEnabled(false);
			}
		});
		
		// Keeps an already open dialog in step with the selection and does nothing while it is
		// hidden. A row outside the R2 list, for example -1 when nothing is selected, clears the
		// dialog through setPoll(null). Any failure is reported through showError.
		dataPanel.getTable2().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			
			public void valueChanged(ListSelectionEvent e) {
				if (nuByPollDlg != null && nuByPollDlg.isVisible()) {
					JTable table = getDataPanel().getTable2();
					int row = table.getSelectedRow();
					try {
						if (row >= 0 && row < f2tp.getR2List().size()) {
							F2tpR2Details r2 = f2tp.getR2List().get(row);
							nuByPollDlg.setPoll(r2);
						} else
							nuByPollDlg.setPoll(null);
					} catch (Exception ex) {
						showError(ex);
					}
				}
			}
		});

		return dataPanel;
	}

	/**
	 * Reacts only to this panel's own hide event. A panel that is not placed in a window has no
	 * ancestor, so nothing is disposed.
	 */
	public void panelHide(TaskPanelEvent e) {
		if (e.getSource() == this) {
			Window w = SwingUtilities.getWindowAncestor(this);
			if (w != null)
				w.dispose();
		}
	}

	public void panelShow(TaskPanelEvent e) {
	}
	
	private Action getNuByPollAction() {
		// Starts disabled until the tab listener in createDataPanel enables it.
		if (nuByPollAction == null) {
			nuByPollAction = new F2tpAction("nuByPoll", this);
			nuByPollAction.setEnabled(false);
		}
		return nuByPollAction;
	}
	
	@Override
	protected JToolBar createToolBar() {
		JToolBar toolBar = super.createToolBar();
		JButton b = new JButton(getNuByPollAction());
		b.setFocusable(false);
		toolBar.add(b);
		return toolBar;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
        // Matches the same "nuByPoll" name the action is built with; any other command goes to the
        // parent.
        if ("nuByPoll".equals(e.getActionCommand())) {
            showNuByPoll();
		} else
        	super.actionPerformed(e);
    }

	/**
	 * Does nothing if no row of the second table maps into the R2 list. The dialog is built on
	 * first use with the list held at that moment and is reused after that. A DaoException from
	 * loading the row is shown to the user rather than thrown.
	 */
	private void showNuByPoll() {
		JTable table = getDataPanel().getTable2();
		int row = table.getSelectedRow();
		if (row >= 0 && row < f2tp.getR2List().size()) {
			F2tpR2Details r2 = f2tp.getR2List().get(row);
			if (nuByPollDlg == null)
				nuByPollDlg = new NuByPollDlg(SwingUtilities.getWindowAncestor(this), 
												getController(), params, nuList);
			try {
				nuByPollDlg.setPoll(r2);
				nuByPollDlg.setVisible(true);
			} catch (DaoException e) {
				showError(e);
			}
		}
	}
	
}
