/*
 * Shows a modeless list of the nature users that emit one chosen pollutant. The constructor
 * indexes the given users by id, and setPoll asks the controller for user codes by year, pollutant
 * and region. It keeps only the codes found in that index, then refreshes both labels and the
 * table, whose model reads nuList directly.
 */
package weldalin.ecosafe.air.f2tp.view;

import weldalin.common.INatureUser;
import weldalin.common.ISubstance;
import weldalin.common.TaskParams;
import weldalin.ecosafe.air.f2tp.F2tpController;
import weldalin.ecosafe.air.f2tp.F2tpR2Details;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class NuByPollDlg extends JDialog {

	private static final long serialVersionUID = 1L;
	
	private JSortedTable table;
	private F2tpController controller;
	private TaskParams params;
	private ISubstance poll;
	private JLabel codeLabel;
	private JLabel countLabel;
	private Map<String, INatureUser> allNuList;
	/**
	 * Backing list of the table model; it is null when no pollutant is selected.
	 */
	private List<INatureUser> nuList;

	public NuByPollDlg(Window owner, F2tpController controller, TaskParams params, List<INatureUser> allNuList) {
		super(owner, "Организации выбрасывающие ЗВ в атмосферу", Dialog.ModalityType.MODELESS);
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		this.params = params;
		this.controller = controller;
		// Indexed by id, so a duplicate id keeps the last user.
		this.allNuList = new HashMap<String, INatureUser>();
		for (INatureUser nu : allNuList)
			this.allNuList.put(nu.getId(), nu);
		initialize();
		// Places the dialog at the top of the screen, right-aligned with the owner. It needs
		// initialize to have set the width first.
		setLocation(owner.getLocationOnScreen().x + owner.getWidth() - this.getWidth(), 0);
	}

	private void initialize() {
		setSize(400, 200);
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.add(getCodeLabel());
		add(panel, BorderLayout.NORTH);
		add(new JScrollPane(getTable()), BorderLayout.CENTER);
		JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		bottomPanel.add(getCountLabel());
		add(bottomPanel, BorderLayout.SOUTH);
	}
	
	private JLabel getCountLabel() {
		if (countLabel == null)
			countLabel = new JLabel();
		return countLabel;
	}
	
	private JLabel getCodeLabel() {
		if (codeLabel == null)
			codeLabel = new JLabel();
		return codeLabel;
	}
	
	private JTable getTable() {
		if (table == null) {
			table = new JSortedTable(new NuTableModel());
			table.setColumnWidths(new int[] { 100, -1 });
		}
		return table;
	}
	
	/**
	 * Passing null clears the label and list; the count label then shows 0.
	 */
	public void setPoll(F2tpR2Details r2) throws DaoException {
		poll = r2;
		if (poll != null) {
			nuList = new ArrayList<INatureUser>();
			getCodeLabel().setText(poll.getCode() + "   " + poll.getName());
			// Codes with no matching user in the constructor's list are dropped, so the count can
			// be lower than the controller's result.
			List<String> codes = controller.getNuByPoll(params.getYear(), r2.getCode(), params.getRegionCode());
			for (String code : codes) {
				INatureUser nu = allNuList.get(code);
				if (nu != null)
					nuList.add(nu);
			}
		}
		else {
			getCodeLabel().setText("");
			nuList = null;
		}
		getCountLabel().setText("Количество организаций - " + (nuList != null ? nuList.size() : 0));
		// Uses the field directly, relying on initialize having created the table in the
		// constructor.
		table.revalidate();
		table.repaint();
	}
	
	private class NuTableModel extends AbstractSortedModel<INatureUser> {

		private static final long serialVersionUID = 1L;
		
		@Override
		public int getColumnCount() { return 2; }

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Column 0 shows the user's id; any other column shows its name.
			if (columnIndex == 0)
				return getList().get(rowIndex).getId();
			return getList().get(rowIndex).getName();
		}
		
		@Override
		public List<INatureUser> getList() { return nuList; }
		
		@Override
		public String getColumnName(int column) {
			if (column == 0)
				return "Код";
			return "Наименование организации";
		}
	}
}
