/*
 * Shows a modal, non-resizable login dialog with a user combo box and a password field, then keeps
 * the outcome in fields that the getters expose. The constructor puts the default user first in
 * the combo box, followed by each recent user that differs from it. The OK button, or Enter in
 * either field, copies the selected user and the typed password and sets the ok flag. The Cancel
 * button, or Escape, clears the flag. Both only hide the dialog, and because it is modal, showing
 * it blocks the caller until one of them does.
 */
package weldalin.shell;

import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class AuthorizedDlg extends JDialog
		implements ActionListener, KeyListener {
	private static final long serialVersionUID = 1L;

	private JButton cancelButton;
	private JButton okButton;
	private JComboBox userField;
	private String userName;
	private JTextField passField;
	protected String pass;
	/**
	 * Set true only by ok() and cleared by cancel(); closing the window leaves it as it was, which
	 * is false unless OK was chosen earlier.
	 */
	private boolean ok;
	private boolean checkReset = false;
	/**
	 * Raised by Ctrl+Shift+C in the password field and never lowered here, so it stays true even
	 * if the user then cancels.
	 */
	private boolean reset = false;

	public AuthorizedDlg(String defUser, String[] recentUsers ) {
    setIconImage(new ImageIcon(getClass().getResource("/weldalin/shell/resources/gias.png")).getImage());
		setModal(true);
		setAlwaysOnTop(true);
		setResizable(false);
		// Must run before the items are added, because initialize() creates userField through
		// createCenterPanel().
		initialize();
		if(defUser != null) {
			userField.addItem(defUser);
			userField.setSelectedIndex(0);
		}
		if(recentUsers != null){
			for(String user:recentUsers){
				if(!user.equals(defUser))userField.addItem(user);
			}	
		}
		userField.requestFocus();
	}
	private void initialize(){
		// The pack() call below replaces this size with the components' preferred size.
		setSize(300,100);
		setTitle("Авторизация");
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Центрального панель
		add(createCenterPanel(), BorderLayout.CENTER);
		// Панель кнопок
		add(createButtonPanel(), BorderLayout.SOUTH);
    pack();
		Utils.screenCenter(this);
	}
	private JPanel createButtonPanel() {
		FlowLayout flowLayout = new FlowLayout(FlowLayout.CENTER);
		flowLayout.setHgap(20);		
		JPanel panel = new JPanel(flowLayout);
		panel.add(getOkButton());
		panel.add(getCancelButton());
		return panel;
	}
	
	/**
	 * Created on the first call; later calls return the same button, so the listener is attached
	 * only once.
	 */
	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton("    Отмена    ");
			cancelButton.addActionListener(this);
			cancelButton.setActionCommand("cancel");
		}
		return cancelButton;
	}

	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton("Принять пароль");
			okButton.setActionCommand("ok");
			okButton.addActionListener(this);
		}
		return okButton;
	}
	private JPanel createCenterPanel(){
		JPanel centerPanel = new JPanel(new GridBagLayout());
		centerPanel.setBorder(BorderFactory.createEtchedBorder());
		GridBagConstraints constr = new GridBagConstraints();
		constr.insets = new Insets(10,10,4,4);
		constr.anchor = GridBagConstraints.NORTHWEST;
		JLabel ulabel = new JLabel("Пользователь:");
		centerPanel.add(ulabel,constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(10,4,4,10);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 1;
		constr.weightx = 0.1;
		userField = new JComboBox();
		userField.addKeyListener(this);
		centerPanel.add(userField,constr);

		
	
		constr = new GridBagConstraints();
		constr.insets = new Insets(4,10,10,4);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridy = 1;
		JLabel plabel = new JLabel("Пароль:");
		centerPanel.add(plabel,constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(4,4,10,10);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 1;
		constr.gridx = 1;
		constr.weightx = 0.1;
		constr.weighty = 0.1;
		passField = new JPasswordField();
		passField.addKeyListener(this);
		centerPanel.add(passField,constr);
	
		// Для сброса параметров
		passField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Only presses with both Ctrl and Shift held reach the switch, so ordinary typing
				// leaves both flags untouched.
				if (!(e.isControlDown() && e.isShiftDown()))
					return;
				switch (e.getKeyCode()) {
				case KeyEvent.VK_C:
					reset = true;
					break;
				case KeyEvent.VK_P:
					checkReset = true;
					break;
				// Any other Ctrl+Shift key clears checkReset, so it reflects only the latest such
				// combination; reset is not cleared here.
				default:
					checkReset = false;
					break;
				}
			}
		});
	
		return centerPanel;
	}
	
	public String getUserName() {
		return userName;
	}
	public String getPass() {
		return pass;
	}
	public boolean isOk() {
		return ok;
	}
	public boolean isReset() {
		return reset;
	}

	private void ok() {
		// The combo box is not made editable, so the selection is one of the added names, or null
		// when no names were given.
		userName = (String) userField.getSelectedItem();
		pass = passField.getText();
		ok = true;
		setVisible(false);
	}
	private void cancel(){
		ok = false;
		setVisible(false);
	}
	/**
	 * Dispatches on the command strings set in getOkButton and getCancelButton; any other command
	 * is ignored.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if("ok".equals(e.getActionCommand())){
			ok();
		}else if("cancel".equals(e.getActionCommand())){
			cancel();
		}
	}
	@Override
	public void keyTyped(KeyEvent e) {
	
	}

	/**
	 * This listener is registered on both the combo box and the password field, so Enter or Escape
	 * in either one confirms or cancels.
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		if(e.getKeyCode() == KeyEvent.VK_ENTER){
			ok();
		}else if(e.getKeyCode() == KeyEvent.VK_ESCAPE){
			cancel();
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	
	}

}
