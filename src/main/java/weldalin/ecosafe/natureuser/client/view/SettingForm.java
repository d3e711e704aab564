/*
 * Modal dialog that lets the user pick two column indices with two combo boxes, seeded from the
 * caller's array and written into the public columns array. The caller shows the dialog, and
 * because it is modal, setVisible returns only after OK or the cancel button hides it; the caller
 * then reads isOk and columns. The second box's items depend on the first box's selection and are
 * rebuilt each time the first changes.
 */
package weldalin.ecosafe.natureuser.client.view;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class SettingForm extends JDialog{
	private JComboBox secondComboBox;
	private JComboBox firstComboBox;
	private JButton cancelButton;
	private JButton okButton;
	/**
	 * Caller's array, read only while the dialog is being built; every later choice goes into
	 * columns instead.
	 */
	public int[] inColumns;
	/**
	 * Always two entries, each an item index: the first box's selection and then the second box's
	 * selection.
	 */
	public int[] columns;
	/**
	 * True only when the dialog was closed with OK; the cancel button sets it false. Closing the
	 * window any other way leaves the value it already had.
	 */
	public boolean isOk;
	SettingForm(Frame owner,int[] columns){	
		super(owner, true);
		inColumns = columns;
		initComponents();
	}
	public SettingForm(Dialog owner, int[] columns) {
		super(owner, true);
		inColumns = columns;
		initComponents();
	}
	private void initComponents(){
		columns = new int[2];
		// An input shorter than two entries defaults the missing ones to 0. For example, {1} gives
		// {1, 0}. A null array fails here.
		if(inColumns.length>0){
			columns[0] = inColumns[0];
		}else{
			columns[0] = 0;
		}
		if(inColumns.length>1){
			columns[1] = inColumns[1];
		}else{
			columns[1] = 0;
		}
		GridBagLayout layout = new GridBagLayout();
		setLayout(layout);
		setSize(400, 100);
		layout.columnWidths = new int[]{50,70};
		// Extra width goes only to the combo-box column. The label column keeps its 50-pixel
		// minimum.
		layout.columnWeights = new double[]{0,1};
		layout.rowWeights = new double[]{0.5,0.5};
		GridBagConstraints c = new GridBagConstraints();
		add(new JLabel("Первая колонка"),c);
		c.gridx = 1;
		// The first box must be built before the second, because formSecondComboBoxData skips
		// filling while firstComboBox is null. An empty second box would then make
		// setSelectedIndex(0) throw.
		add(getFirstComboBox(),c);
		c.gridx = 0;
		c.gridy = 1;
		add(new JLabel("Вторая колонка"),c);
		c.gridx = 1;
		add(getSecondComboBox(),c);
		c.gridy = 2;
		c.gridx = 0;
		add(getCancelButton(),c);
		c.gridx=1;
		add(getOkButton(),c);
	}
	private JButton getCancelButton() {
		if(cancelButton == null){
			cancelButton = new JButton("O\u0442\u043c\u0435\u043d\u0430");
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					isOk = false;
					setVisible(false);
				}
			});
		}
		return cancelButton;
	}
	private JButton getOkButton() {
		if(okButton == null){
			okButton = new JButton("OK");
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					isOk = true;
					setVisible(false);
				}
			});
		}
		return okButton;
	}
	private JComboBox getSecondComboBox() {
		if(secondComboBox == null){
			secondComboBox = new JComboBox();
			formSecondComboBoxData();
			// The second box always holds exactly two items, so columns[1] must be 0 or 1 here.
			// Any other value makes JComboBox throw IllegalArgumentException.
			secondComboBox.setSelectedIndex(columns[1]);
			secondComboBox.addActionListener(new ActionListener() {				
				@Override
				public void actionPerformed(ActionEvent e) {
					columns[1] = secondComboBox.getSelectedIndex();
				}
			});
		}
		return secondComboBox;
	}
	
	private void formSecondComboBoxData(){
		if(secondComboBox!=null && firstComboBox !=null){
			getSecondComboBox().removeAllItems();
			getSecondComboBox().addItem("Пусто");
			// The second list offers "Пусто" plus whichever of the two first-box items is not
			// selected. First index 0 adds "Код", and index 1 adds "Наименование".
			if(firstComboBox.getSelectedIndex()==1){
				getSecondComboBox().addItem("Наименование");
			}
			if(firstComboBox.getSelectedIndex()==0){
				getSecondComboBox().addItem("Код");
			}
		}
	}
	
	private JComboBox getFirstComboBox() {
		if(firstComboBox == null){
			firstComboBox = new JComboBox();
			firstComboBox.addItem("Наименование");
			firstComboBox.addItem("Код");
			// The first box holds two items, so columns[0] must be 0 or 1.
			firstComboBox.setSelectedIndex(columns[0]);
			firstComboBox.addActionListener(new ActionListener() {				
				@Override
				public void actionPerformed(ActionEvent e) {
					columns[0] = firstComboBox.getSelectedIndex();
					// Rebuilding clears and refills the second box, so its selection falls back to
					// the first item.
					formSecondComboBoxData();
				}
			});
		}
		return firstComboBox;
	}
}
