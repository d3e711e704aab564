/*
 * Shows a data-entry error message in an always-on-top dialog with an error icon and a close
 * button. The dialog is built, filled with the text, packed and then placed.
 */
package weldalin.map.view;

import weldalin.common.EcoResources;

import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ErrDialog extends JDialog implements ActionListener {
	
	private static final String CLOSE_COMMAND = "close";

	private static final long serialVersionUID = 1L;
	
	private JLabel messageLabel;
	
	/**
	 * The dialog is packed after the text is set so that its size fits the message. Centering
	 * comes after packing because it uses that size, and the window is then moved 200 pixels right
	 * of center.
	 */
	public ErrDialog(Window owner, String err) {
		
		initialize();		
		getMessageLabel().setText(err);

		pack();	

		// установка позиции диалога
		Utils.screenCenter(this);

		// небольшой сдвиг вправо
		setLocation(getX() + 200, getY());
				
	}
		
	private void initialize() {
		
		setTitle("Ошибки заполнения данных");
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setAlwaysOnTop(true);
		
		add(getMessageLabel(), BorderLayout.CENTER);
		
		JPanel panel = new JPanel();
		
		JButton button = new JButton("Закрыть");
		button.setActionCommand(CLOSE_COMMAND);
		button.addActionListener(this);
		
		panel.add(button);
		
		add(panel, BorderLayout.SOUTH);
		
	}
	
	private JLabel getMessageLabel() {
		
		if (messageLabel == null) {
			
			messageLabel = new JLabel();
			messageLabel.setIcon(EcoResources.getInstance().getIcon("error.gif"));
			messageLabel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
			
		}
		
		return messageLabel;
		
	}

	public void actionPerformed(ActionEvent e) {
		
		// Both this button and the window's close control dispose of the dialog rather than hide
		// it.
		if (CLOSE_COMMAND.equals(e.getActionCommand())) dispose();
		
	}

}
