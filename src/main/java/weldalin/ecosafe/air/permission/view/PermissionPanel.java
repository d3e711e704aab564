/*
 * Extends the abstract permission editor with wrapped text areas for the permission's conditions
 * and notes, three rows of post and name fields for its signatures, and edit buttons that open a
 * default-text dialog. Edits flow back into the Permission as the user types: each listener
 * compares the field text with the model value and, only on a difference, writes it and calls
 * setDirty. updateFields pushes model values into the fields. The pollutant panel this class
 * creates has one shared export action on three of its tables, and dirty listeners are registered
 * on both the permission and that pollutant panel.
 */
package weldalin.ecosafe.air.permission.view;

import weldalin.common.DirtyListener;
import weldalin.common.EcoResources;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.view.NormSPKvPane;
import weldalin.ecosafe.air.permission.Permission;
import weldalin.ecosafe.air.permission.PermissionController;

import and.dbcomp.dao.DaoException;
import and.swing.TextArea;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PermissionPanel extends AbstractPermissionPanel implements
		ActionListener {

	private static final long serialVersionUID = 1L;
	private JPanel fieldsPanel;
	
	private TextArea conditionField;
	private TextArea descrField;
	private JButton descrButton, conditionButton;
	
	public PermissionPanel(weldalin.common.TaskView taskView, Permission permission,
			PermissionController controller, InventoryController invController, boolean editable, boolean claim) {
		super(taskView, permission, controller, invController, editable, claim);
	}

	public PermissionPanel(Permission permission,
			PermissionController controller, boolean editable, boolean claim) {
		super(permission, controller, editable, claim);
	} 

	/**
	 * Narrows the inherited permission to Permission; the cast fails if the superclass holds
	 * another type.
	 */
	protected Permission getPermission() {
		return (Permission) super.getPermission();
	}

	protected PermissionController getController() {
		return super.getController();
	}
	
	/**
	 * Registers on both objects, so a change in either the permission or the pollutant tables
	 * reaches the listener; removeDirtyListener mirrors this.
	 */
	public void addDirtyListener(DirtyListener x) {
		getPermission().addDirtyListener(x);
		getPollPanel().addDirtyListener(x);
	}

	public void removeDirtyListener(DirtyListener x) {
		getPermission().removeDirtyListener(x);
		getPollPanel().removeDirtyListener(x);
	}

	public void updateFields() { 
		// The superclass update runs first; with no permission, nothing below is touched.
		super.updateFields();
		if (permission == null) {
			return;
		}
		
		if(conditionField != null){
		conditionField.setText(getPermission().getCondition());
		// Moving the caret to 0 shows the start of long text instead of its end.
		conditionField.setCaretPosition(0);
		}
		
		if(descrField != null){
		descrField.setText(getPermission().getDescription());
		descrField.setCaretPosition(0);
		}
		
		// The loop assumes getSigns() holds at least signField.length entries, with signature i
		// shown in post and name field i.
		for (int i = 0; i < signField.length; i++) {
			postField[i].setText(getPermission().getSigns()[i].getPost());
			signField[i].setText(getPermission().getSigns()[i].getName());
		}
		
	}

	/**
	 * With no permission controller, as when PermissionImportView builds this panel, the pollutant
	 * panel gets a null pollutants controller.
	 */
	protected PermissionPollPanel createPermissionPollPanel() throws Exception {
		PermissionPollPanel panel = new PermissionPollPanel(taskView,
				getPermission(), getController() != null ? 
						getController().getPollutantsController() : null, 
						getInventoryController(),
						editable);
		// The same export action instance is added to all three pollutant tables.
		panel.getPollPdvTable().addAction(getExp2tpAction());
		panel.getPollVsvTable().addAction(getExp2tpAction());
		panel.getPollPdvKvTable().addAction(getExp2tpAction());
		return panel;
	}
	
	
	protected JPanel getFieldsPanel() {
		if (fieldsPanel == null) {
				
			GridBagLayout layout = new GridBagLayout();
			// There are eight columns: conditions span x 0–2 (3 × 150 px) with their button at x 3
			// (30 px), and notes span x 4–6 with their button at x 7.
			int w[] = {150, 150, 150, 30, 150, 150, 150, 30};
			layout.columnWidths = w;
			fieldsPanel = new JPanel(layout);

			
			conditionField = new TextArea();
			conditionField.setEditable(editable);
			conditionField.setFont(getFont());
			conditionField.setWrapStyleWord(true);
			conditionField.setLineWrap(true);
			
			// The document listener catches every text change, and the key listener below repeats
			// the call. A repeated call finds the text already equal to the model and does
			// nothing.
			conditionField.getDocument().addDocumentListener(new DocumentListener(){

				@Override
				public void changedUpdate(DocumentEvent e) {
					changeCondition();
				}

				@Override
				public void insertUpdate(DocumentEvent e) {
					changeCondition();
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					changeCondition();
				}
				
			});
			
			conditionField.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					changeCondition();
				}
			});
			
			descrField = new TextArea();
			descrField.setEditable(editable);
			descrField.setFont(getFont());
			descrField.setWrapStyleWord(true);
			descrField.setLineWrap(true);
			
			descrField.getDocument().addDocumentListener(new DocumentListener(){

				@Override
				public void changedUpdate(DocumentEvent e) {changeDescription();}

				@Override
				public void insertUpdate(DocumentEvent e) {changeDescription();}

				@Override
				public void removeUpdate(DocumentEvent e) {changeDescription();}
				
			});
			
			descrField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					changeDescription();
				}
			});
			
			for (int n = 0; n < signField.length; n++) {
				// Each listener needs its own final copy of the index, so it edits only signature
				// i and not whatever n has become.
				final int i = n;
				postField[i] = new JTextField();
				postField[i].setEditable(editable);
				postField[i].addKeyListener(new KeyAdapter() {
					public void keyReleased(KeyEvent e) {
						// The model is written, and the panel marked dirty, only when a permission
						// exists and the text actually differs.
						if (permission != null && !postField[i].getText().equals(
								getPermission().getSigns()[i].getPost())) {
							getPermission().getSigns()[i].setPost(postField[i].getText());
							setDirty();
						}
					}
				});

				signField[i] = new JTextField();
				signField[i].setEditable(editable);
				signField[i].addKeyListener(new KeyAdapter() {
					public void keyReleased(KeyEvent e) {
						if (permission != null && !signField[i].getText().equals(
								getPermission().getSigns()[i].getName())) {
							getPermission().getSigns()[i].setName(signField[i].getText());
							setDirty();
						}
					}
				});
			} // for
			
			
			// The edit buttons are enabled only in editable mode; their action commands are
			// dispatched by actionPerformed.
			conditionButton = new JButton(EcoResources.getInstance().getIcon("edit.png"));
			conditionButton.setEnabled(editable);
			conditionButton.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
			conditionButton.setActionCommand("default_condition");
			conditionButton.addActionListener(this);
			
			descrButton = new JButton(EcoResources.getInstance().getIcon("edit.png"));
			descrButton.setEnabled(editable);
			descrButton.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
			descrButton.setActionCommand("default_descr");
			descrButton.addActionListener(this);	
			
			GridBagConstraints gridBagConstraints;
				
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.insets = new Insets(4, 4, 0, 4);
			gridBagConstraints.gridwidth = 3;
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			fieldsPanel.add(new JLabel("Условия действия разрешения:"), gridBagConstraints);
				
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(4, 4, 4, 4);
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.gridwidth = 3;
			gridBagConstraints.gridy = 1;
			JScrollPane scrollPane = new JScrollPane(conditionField);
			scrollPane.setPreferredSize(new Dimension(450, 70));
			fieldsPanel.add(scrollPane, gridBagConstraints);
			
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(4, 2, 2, 2);
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.gridx = 3;
			fieldsPanel.add(conditionButton, gridBagConstraints); 
			
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(4, 4, 0, 4);
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.gridwidth = 3;
			gridBagConstraints.gridx = 4;
			fieldsPanel.add(new JLabel("Примечания:"), gridBagConstraints);
			
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(4, 4, 4, 4);
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.gridwidth = 3;
			gridBagConstraints.gridx = 4;
			gridBagConstraints.gridy = 1;
			JScrollPane scrollPane2 = new JScrollPane(descrField);
			scrollPane2.setPreferredSize(new Dimension(450, 70));

			fieldsPanel.add(scrollPane2, gridBagConstraints);
			
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(4, 2, 2, 2);
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.gridx = 7;
			// This is the only non-zero weightx, so GridBagLayout gives all extra width to column
			// 7.
			gridBagConstraints.weightx = 0.1;
			fieldsPanel.add(descrButton, gridBagConstraints);
			
			// Signature rows sit at gridy 2, 3 and 4 for indices 0 to 2: post in column 0, name
			// spanning columns 1–2.
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(2, 4, 0, 2);
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridy = 2;
			fieldsPanel.add(postField[0], gridBagConstraints);

			
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(2, 2, 0, 2);
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridwidth = 2;
			gridBagConstraints.gridy = 2;
			gridBagConstraints.gridx = 1;
			fieldsPanel.add(signField[0], gridBagConstraints); 

			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(2, 4, 0, 2);
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridy = 3;
			fieldsPanel.add(postField[1], gridBagConstraints);
			
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(2, 2, 0, 2);
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridwidth = 2;
			gridBagConstraints.gridy = 3;
			gridBagConstraints.gridx = 1;
			fieldsPanel.add(signField[1], gridBagConstraints);

			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(2, 4, 4, 2);
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridy = 4;
			fieldsPanel.add(postField[2], gridBagConstraints);
			
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(2, 2, 4, 2);
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridwidth = 2;
			gridBagConstraints.gridy = 4;
			gridBagConstraints.gridx = 1;
			fieldsPanel.add(signField[2], gridBagConstraints);
			
		}
		return fieldsPanel;
	}

	/**
	 * The conditions button opens the dialog with id 2 and the notes button with id 1. A
	 * DaoException from building it goes to showError.
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			if ("default_condition".equals(e.getActionCommand())) {
				showDefTextDialog(2);
			} else if ("default_descr".equals(e.getActionCommand())) {
				showDefTextDialog(1);
			}
		} catch (DaoException e1) {
			showError(e1);
		}
	}

	
	/**
	 * A Dialog ancestor becomes the owner. Any other ancestor is cast to Frame, so the panel must
	 * sit in a Dialog or a Frame; a null ancestor casts without error.
	 */
	private void showDefTextDialog(int id) throws DaoException {
		JDialog dlg;
		Window w = SwingUtilities.getWindowAncestor(this);
		if (w instanceof Dialog) {
			dlg = new DefTextDlg((Dialog)w, id);
		} else {
			dlg = new DefTextDlg((Frame)w, id);
		}
		dlg.setVisible(true);
	
	}
	
	/**
	 * Reads the text only after the permission null check, and writes it only when it differs from
	 * the stored condition.
	 */
	private void changeCondition() {
		if (permission != null && !conditionField.getText().equals(
				getPermission().getCondition())) {
			getPermission().setCondition(conditionField.getText());
			setDirty();
		}
	}
	
	private void changeDescription() {
		if (permission != null && !descrField.getText().equals(
				getPermission().getDescription())) {
			getPermission().setDescription(descrField.getText());
			setDirty();
		}
	}
	
	/**
	 * The cast holds when the pollutant panel was built by createPermissionPollPanel.
	 */
	public List<NormSPKvPane.PrintItem> createNormKvValues() {
		return ((PermissionPollPanel)getPollPanel()).createNormKvValues();
	}
	
	
}
