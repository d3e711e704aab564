/*
 * Modal dialog that lists the given permissions plus one extra row and lets the user pick one for
 * the payment calculation. Each permission is wrapped in a PaymentDetails, and the trailing empty
 * PaymentDetails is the choice shown as having no permission document. The Select button is
 * enabled only while a row inside the list is selected. After the dialog closes, getPayment
 * returns the chosen row or null.
 */
package weldalin.ecosafe.air.payment.view;

import weldalin.common.EcoResources;
import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.air.payment.PaymentDetails;
import weldalin.ecosafe.air.permission.PermissionShort;

import and.swing.AbstractSortedModel;
import and.swing.JTableExt;
import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Диалог выбора разрешения для расчета платы.
 */
public class SelectPaymentDlg extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;

	private static final String[] COLUMN_NAMES = {"Разрешение", "Действует с", "по"};

	private JTableExt table;
	private boolean ok;
	private ArrayList<PaymentDetails> paymentList;
	/**
	 * Short date style of the default locale, used for the permission date and the validity
	 * columns.
	 */
	DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
	private JButton selButton;
	/**
	 * Конструктор.
	 *
	 * @param owner окно-владелец диалога
	 */
	public SelectPaymentDlg(Window owner,List<PermissionShort> list,int year,int period) {
		// Application-modal, so setVisible(true) in the caller blocks until the dialog is hidden
		// or disposed.
		super(owner, Dialog.ModalityType.APPLICATION_MODAL);
		setTitle("Выбор разрешения для расчета платы");
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setSize(400, 200);
		paymentList = new ArrayList<PaymentDetails>();
		for(PermissionShort p:list){
			PaymentDetails payment = new PaymentDetails();
			payment.setPermission(p);
			paymentList.add(payment);
		}
		paymentList.add(new PaymentDetails());
		this.add(new JScrollPane(getTable()), BorderLayout.CENTER);
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		selButton = new JButton("Выбор");
		selButton.setIcon(EcoResources.getInstance().getIcon("ok.png"));
		selButton.setActionCommand("select");
		selButton.addActionListener(this);
		// Stays disabled until the selection listener sees a row; the preselection of row 0 at the
		// end of the constructor enables it.
		selButton.setEnabled(false);
		toolBar.add(selButton);
		JButton cancelButton = new JButton("Отмена");
		cancelButton.setIcon(EcoResources.getInstance().getIcon("cancel.png"));
		cancelButton.setActionCommand("cancel");
		cancelButton.addActionListener(this);
		toolBar.add(cancelButton);
		this.add(toolBar, BorderLayout.NORTH);
		Utils.screenCenter(this, owner);
		if (paymentList.size() > 0) {
			getTable().changeSelection(0, 0, false, false);
		}
	}

	private JTable getTable() {
		if (table == null) {
			table = new JTableExt(new PaymentModel());
			table.setColumnWidths(new int[]{-1, 100, 100});
			table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					// getSelectedRow is -1 when nothing is selected, which disables the button.
					int row = table.getSelectedRow();
					selButton.setEnabled(row >= 0 && row < paymentList.size());
				}
			});
		}
		return table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if ("select".equals(e.getActionCommand())) {
			// Select only hides the dialog, so the table selection can still be read through
			// getPayment. Cancel disposes the dialog and clears ok, and closing the window
			// disposes it with ok still false.
			ok = true;
			setVisible(false);
		} else if ("cancel".equals(e.getActionCommand())) {
			ok = false;
			dispose();
		}
	}

	/**
	 * Returns null unless the dialog was closed with Select and a row inside the list is selected;
	 * the last row gives the empty PaymentDetails.
	 */
	public PaymentDetails getPayment() {
		PaymentDetails res = null;
		if (ok) {
			int row = getTable().getSelectedRow();
			if (row >= 0 && row < paymentList.size()) {
				res = paymentList.get(row);
			}
		}
		return res;
	}

	/**
	 * Модель списка разрешений.
	 */
	private class PaymentModel extends AbstractSortedModel<PaymentDetails> {
		private static final long serialVersionUID = 1L;

		private static final int COLUMN_NUMBER = 0;
		private static final int COLUMN_START = 1;
		private static final int COLUMN_END = 2;
		private static final int COLUMN_COUNT = 3;

		@Override
		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Payment p = (Payment) getList().get(rowIndex);
			switch (columnIndex) {
				case COLUMN_NUMBER:
					// A row without a permission is the extra empty entry. Otherwise the cell
					// shows № and the number, followed by " от ", the short date and " г." when a
					// permission date exists; number 12 with no date reads №12.
					if (p.getPermission() == null) {
						return "Без разрешительного документа";
					}
					StringBuilder sb = new StringBuilder("№");
					sb.append(p.getPermNumber());
					if (p.getPermDate() != null) {
						sb.append(" от ");
						sb.append(format.format(p.getPermDate())).append(" г.");
					}
					return sb.toString();
				case COLUMN_START:
					// The validity columns stay blank when there is no permission or the bound is
					// unset.
					if (p.getPermission() != null && p.getPermission().getStartDate() != null) {
						return format.format(p.getPermission().getStartDate());
					} else {
						return null;
					}
				case COLUMN_END:
					if (p.getPermission() != null && p.getPermission().getEndDate() != null) {
						return format.format(p.getPermission().getEndDate());
					} else {
						return null;
					}
			}
			return null;
		}

		@Override
		public String getColumnName(int column) {
			// Indexes the shared header array, which holds one name for each of the three columns.
			return COLUMN_NAMES[column];
		}

		@Override
		public List<PaymentDetails> getList() {
			return paymentList;
		}
	}

}
