/*
 * Asks the user for a year and quarter in a modal dialog built around a PeriodPanel limited to
 * minYear through maxYear; the caller shows it, then reads isOk, getYear and getQuarter.
 */
package weldalin.common.view;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class SelectPeriodDlg extends JDialog {
	private static final long serialVersionUID = 1L;
	private PeriodPanel periodPanel;
	private boolean ok;

	/**
	 * @param owner владелец
	 * @param year текущий год
	 * @param quarter текущий квартал
	 * @param minYear минимальное значение года для выбора
	 * @param maxYear максимальное значение года для выбора
	 */
	public SelectPeriodDlg(Frame owner, int year, int quarter, int minYear,
			int maxYear) {
		// Modal, so a caller's setVisible(true) blocks until a button or the window's close hides
		// the dialog.
		super(owner, true);
		setTitle("Выбор периода");

		periodPanel = new PeriodPanel(minYear, maxYear);
		periodPanel.setYear(year);
		periodPanel.setQuarter(quarter);
		add(periodPanel, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new FlowLayout());
		JButton okButton = new JButton(" Выбрать ");
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only this button sets ok; Cancel or closing the window leaves it as it was, and
				// nothing here resets it to false.
				SelectPeriodDlg.this.ok = true;
				setVisible(false);
			}
		});
		buttonPanel.add(okButton);
		JButton cancelButton = new JButton(" Отмена ");
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		buttonPanel.add(cancelButton);
		add(buttonPanel, BorderLayout.SOUTH);

		// pack sizes the dialog to its panels before it is centred, so centring works with the
		// final size.
		pack();
		and.swing.Utils.screenCenter(this, owner);
	}

	public boolean isOk() {
		return ok;
	}

	public int getYear() {
		return periodPanel.getYear();
	}

	public int getQuarter() {
		return periodPanel.getQuarter();
	}

}
