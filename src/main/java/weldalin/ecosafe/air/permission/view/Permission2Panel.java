/*
 * Permission editor panel for Permission2 documents. It adds a poll panel with PDV and VSV tables
 * and a fields panel of signer post and name text fields. Dirty listeners are registered on both
 * the permission model and the poll panel, so edits in either one mark the panel dirty. The fields
 * panel is built once, on first request. Typing in a field writes the text into the matching
 * signer entry and calls setDirty only when the text differs from the stored value.
 */
package weldalin.ecosafe.air.permission.view;

import weldalin.common.DirtyListener;
import weldalin.common.TaskView;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.permission.Permission2;
import weldalin.ecosafe.air.permission.PermissionController;
import weldalin.ecosafe.air.permission.PermissionShort;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class Permission2Panel extends AbstractPermissionPanel {

	private static final long serialVersionUID = 1L;
	private JPanel fieldsPanel;

	public Permission2Panel (TaskView taskView, PermissionShort permission, 
			PermissionController controller, InventoryController invController,
			boolean editable, boolean claim) {
		super(taskView, permission, controller, invController, editable, claim);
	}

	public Permission2Panel (PermissionShort permission, 
			PermissionController controller, boolean editable, boolean claim) {
		super(permission, controller, editable, claim);
	}

	@Override
	protected Permission2 getPermission() {
		// Narrows the inherited permission; it throws a ClassCastException if the panel was given
		// another PermissionShort type.
		return (Permission2)super.getPermission();
	}

	@Override
	public void addDirtyListener(DirtyListener x) {
		// Both sources are registered here and removeDirtyListener mirrors this, so a listener is
		// not left behind on either one.
		getPermission().addDirtyListener(x);
    	getPollPanel().addDirtyListener(x);
	}

	@Override
	public void removeDirtyListener(DirtyListener x) {
		getPermission().removeDirtyListener(x);
    	getPollPanel().removeDirtyListener(x);
	}
    
	@Override
	protected AbstractPollPanel createPermissionPollPanel() throws Exception {
		// The pollutant controller is passed as null when the panel has no controller, and both
		// tables get the same export action.
		final Permission2PollPanel panel = new Permission2PollPanel(taskView,
				getPermission(), getController()!=null?getController().getPollutantsController():null,
				getInventoryController(), editable);
		panel.getPollPdvTable().addAction(getExp2tpAction());
		panel.getPollVsvTable().addAction(getExp2tpAction());
		return panel;
	}

	@Override
	protected JPanel getFieldsPanel() {
		if (fieldsPanel==null) {
			GridBagLayout layout = new GridBagLayout();
			// Eight column widths are set; the sign fields span columns 1 and 2 of this grid.
			int[] w = {150,150,150,30,150,150,150,30};
			layout.columnWidths = w;
			fieldsPanel = new JPanel(layout);
			// One post field and one sign field are created per signer slot of the inherited
			// arrays, and each listener captures its own index i.
			for (int n=0; n<signField.length; n++) {
				final int i = n;
				postField[i] = new JTextField();
				postField[i].setEditable(editable);
				postField[i].addKeyListener(new KeyAdapter() {
					@Override
					public void keyReleased(KeyEvent e) {
						// The null check covers a panel created without a permission. Comparing
						// with the stored text skips keys that change nothing, such as arrow keys.
						if (permission != null && 
								!postField[i].getText().equals(getPermission().getSigns()[i].getPost())) {
							getPermission().getSigns()[i].setPost(postField[i].getText());
							setDirty();
						}
					}
				});
				signField[i] = new JTextField();
				signField[i].setEditable(editable);
				signField[i].addKeyListener(new KeyAdapter() {
					@Override
					public void keyReleased(KeyEvent e) {
						if (permission != null && 
								!signField[i].getText().equals(getPermission().getSigns()[i].getName())) {
							getPermission().getSigns()[i].setName(signField[i].getText());
							setDirty();
						}
					}
				});
			}
			// Fields are filled from the model after the listeners are attached; setText fires no
			// key events, so loading does not mark the panel dirty.
			if (permission != null) {
				for (int i=0; i<postField.length; i++) {
					signField[i].setText(((Permission2)permission).getSigns()[i].getName());
					postField[i].setText(((Permission2)permission).getSigns()[i].getPost());
				}
			}
			
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(2,4,0,2);
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			// Rows 2 to 4 hold signers 0 to 2, and with gridx left relative each post field starts
			// its row at column 0. The layout places exactly three signers, so the arrays need at
			// least three entries.
			gridBagConstraints.gridy = 2;
			fieldsPanel.add(postField[0], gridBagConstraints);
			
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(2,2,0,2);
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridwidth = 2;
			gridBagConstraints.gridy = 2;
			gridBagConstraints.gridx = 1;
			fieldsPanel.add(signField[0], gridBagConstraints);
			
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(2,4,0,2);
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridy = 3;
			fieldsPanel.add(postField[1], gridBagConstraints);

			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(2,2,0,2);
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridwidth = 2;
			gridBagConstraints.gridy = 3;
			gridBagConstraints.gridx = 1;
			fieldsPanel.add(signField[1], gridBagConstraints);

			gridBagConstraints = new GridBagConstraints();
			// The last row adds a bottom inset of 4 to leave space under the signers.
			gridBagConstraints.insets = new Insets(2,4,4,2);
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridy = 4;
			fieldsPanel.add(postField[2], gridBagConstraints);

			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(2,2,4,2);
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridwidth = 2;
			gridBagConstraints.gridy = 4;
			gridBagConstraints.gridx = 1;
			fieldsPanel.add(signField[2], gridBagConstraints);
		}
		return fieldsPanel;
	}
	
}
