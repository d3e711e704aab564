/*
 * Asks the user whether to recode regions, then runs the recoder on a separate thread while a
 * progress bar follows its events. Pressing the recode button starts run, which locks both buttons
 * and window closing, sets the bar maximum to the region count and calls recode with the dialog's
 * listener. Whatever the outcome, the finally block restores closing and turns Cancel into Close.
 * Callers read isRecoded after the modal dialog returns to learn whether recoding completed
 * without an exception.
 */
package weldalin.shell;

import weldalin.common.qualifiers.region.RegionRecoder;
import weldalin.common.view.ProgressEvent;
import weldalin.common.view.ProgressListener;

import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

public class RecodeDlg extends JDialog implements ActionListener, Runnable {
	
	private static final long serialVersionUID = 1L;
	private JProgressBar progressBar;
	private JButton okButton;
	private JButton cancelButton;
	private ProgressListener listener;
	private boolean recoded;
	private JLabel label;
	private RegionRecoder recoder;
	
	public RecodeDlg(RegionRecoder recoder) {
		this.recoder = recoder;
		setTitle("Перекодировка регионов");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setModal(true);
		setSize(400, 200);
		setLayout(new BorderLayout());
		add(createCenterPanel(), BorderLayout.CENTER);
		JPanel panel = new JPanel();
		okButton = new JButton("Перекодировать");
		okButton.setActionCommand("ok");
		okButton.addActionListener(this);
		panel.add(okButton);
		cancelButton = new JButton("   Отмена   ");
		cancelButton.setActionCommand("cancel");
		cancelButton.addActionListener(this);
		panel.add(cancelButton);
		add(panel, BorderLayout.SOUTH);
		// changeProgress moves the bar to the event position against the region-count maximum,
		// e.g. position 25 of 50 regions fills half, shows the event title as bar text and always
		// returns true.
		listener = new ProgressListener() {
			
			public void showProgress(ProgressEvent evt) {
			}
			
			public boolean changeProgress(ProgressEvent evt) {
				progressBar.setValue(evt.getPos());
				progressBar.setString(evt.getTitle());
				return true;
			}
			
			public void hideProgress(ProgressEvent evt) {
				progressBar.setString("");
				progressBar.setValue(0);
			}
		};
		Utils.screenCenter(this);
	}

	private JPanel createCenterPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEtchedBorder());
		label = new JLabel("<html>Требуется перекодировка регионов.<br>Это может занять длительное время.<br>Сделать перекодировку?</html>");
		label.setHorizontalAlignment(SwingConstants.CENTER);
		panel.add(label, BorderLayout.CENTER);
		progressBar = new JProgressBar();
		progressBar.setString("");
		progressBar.setStringPainted(true);
		panel.add(progressBar, BorderLayout.SOUTH);
		return panel;
	}

	public void actionPerformed(ActionEvent e) {
		if("cancel".equals(e.getActionCommand())) {
			setVisible(false);
		} else if("ok".equals(e.getActionCommand())) {
			// Each click starts a new thread running run, which disables both buttons as its first
			// steps.
			Thread t = new Thread(this);
			t.start();
		}
	}

	public void run() {
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		cancelButton.setEnabled(false);
		okButton.setEnabled(false);
		try {
			progressBar.setMaximum(recoder.getRegionCount());
			recoder.recode(listener);
			recoded = true;
			label.setText(recoder.getMessage());
			label.setHorizontalAlignment(SwingConstants.CENTER);
		} catch(Throwable e) {
			label.setText("<html>Ошибка перекодировки.<br>Вышлите сообщение об ошибке.</html>");
			JOptionPane.showMessageDialog(this, e.getMessage(), "Ошибка перекодировки", JOptionPane.ERROR_MESSAGE);
		} finally {
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			cancelButton.setText("   Закрыть   ");
			cancelButton.setEnabled(true);
		}
	}

	/**
	 * True only after recode returned normally.
	 */
	public boolean isRecoded() {
		return recoded;
	}
}
