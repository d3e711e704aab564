/*
 * Shows a modal dialog with an ImpServicePanel built over the given ServiceImporter, above a row
 * of OK and Cancel buttons. Both buttons only hide the dialog, which returns control to the code
 * that showed it. OK first calls apply, an empty hook that a subclass can override to act on the
 * settings. Each part is created lazily by its getter and built once, through initComponents in
 * the constructor.
 */
package weldalin.common.exchange;

import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Диалог выбора параметров загружаемого документа
 */
public class ImportSettingsDlg extends JDialog{

	private static final long serialVersionUID = 1L;

	private ServiceImporter importer;
	
	private JPanel clientPanel;
	private JPanel buttonPanel;
	private JButton okButton;
	private JButton cancelButton;

	public ImportSettingsDlg(Frame owner, ServiceImporter importer){
		// true makes the dialog modal, so showing it blocks the caller until a button hides it.
		super(owner, true);
		this.importer = importer;
		setSize(640,480);
		Utils.screenCenter(this);
		initComponents();
	}
	
	private void initComponents(){
		setLayout(new BorderLayout());
		add(getClientPanel(), BorderLayout.CENTER);
		add(getButtonPanel(), BorderLayout.SOUTH);
	}
	
	private JPanel getButtonPanel(){
		if (buttonPanel == null){
			buttonPanel = new JPanel();
			buttonPanel.setLayout(new GridBagLayout());
			GridBagConstraints gridBagConstraints;
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			// Extra horizontal space goes only to the OK column, and OK is anchored east within
			// it, so both buttons are pushed to the right edge; ipadx widens each button by 40
			// pixels.
			gridBagConstraints.ipadx = 40;
			gridBagConstraints.anchor = GridBagConstraints.EAST;
			gridBagConstraints.weightx = 0.1;
			gridBagConstraints.insets = new Insets(4, 2, 4, 4);
			buttonPanel.add(getOkButton(), gridBagConstraints);
			
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.ipadx = 40;
			gridBagConstraints.anchor = GridBagConstraints.EAST;
			gridBagConstraints.insets = new Insets(4, 2, 4, 4);
			buttonPanel.add(getCancelButton(), gridBagConstraints);
		}
		return buttonPanel;
	}
	
	private JButton getOkButton(){
		if (okButton == null){
			okButton = new JButton("  OK  ");
			
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					apply();
					setVisible(false);
				}
			});
			
		}
		return okButton;
	}
	
	/**
	 * Runs before the dialog hides on OK and never on Cancel; it is empty here, so a plain
	 * instance changes nothing.
	 */
	protected void apply(){
	}
	
	private JButton getCancelButton(){
		if (cancelButton == null){
			cancelButton = new JButton("Отмена");
			
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setVisible(false);
				}
			});
			
		}
		return cancelButton;
	}
	
	private JPanel getClientPanel(){
		if (clientPanel == null){
			clientPanel = new ImpServicePanel(importer);
		}
		return clientPanel;
	}
}
