package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.Address;
import weldalin.common.WeldalinException;
import weldalin.common.IOfficial;
import weldalin.common.NatureUser;
import weldalin.common.Official;
import weldalin.common.TaskParams;
import weldalin.common.qualifiers.region.AddressDetails;
import weldalin.common.view.SimpleClassifierPane;
import weldalin.ecosafe.natureuser.GeoData;
import weldalin.ecosafe.natureuser.Legend;
import weldalin.ecosafe.natureuser.LegendPanel;

import and.dbcomp.dao.DaoException;
import and.swing.JTableExt;
import and.swing.LimitLengthField;
import and.swing.NumericField;
import and.swing.TextField;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.JTextComponent;

public class NuDataPanel extends JPanel implements ActionListener{
	private final static Color markColor = Color.RED;
	private NatureUser natureUser;
	private boolean isnew;
	private boolean editable;
	protected String ok29;
	protected String okved;
	private String okfs;
	private String okopf;
	private ArrayList<Official> officialsList;
	private Address[] address = new Address[3];
	private JButton okfsButton;
	private JButton okopfButton;
	private JButton okvedButton;
	private JButton ok29Button;
	private JTextField seriesRegField;
	private JTextField numberRegField;
	private JTextField numberAirField;
	private JTextField numberGUIVField;
	private JTextField numberLimitField;
	private JTextField numberReg867Field;
	private JTextField numberReg545Field;
	private JButton numberReg867Button;
	private JButton numberReg545Button;
	private JButton cancelReg867Button;
	private JButton cancelReg545Button;
	private JTextField documIPField;
	private JTextField seriesIPField;
	private JTextField numberIPField;
	private JTextField registrIPField;
	private JButton copyAddressButton;
	private JButton okatoJButton;
	private JButton oktmoJButton;
	private JButton okatoPButton;
	private JButton oktmoPButton;
	private JButton okatoFButton;
	private JButton oktmoFButton;
	private boolean canEditNumberReg = true;
	private JTextComponent descrField;
	private LimitLengthField okoguField;
	private NumericField numberField;
	private JLabel dateRegLabel;
	private JLabel numberAirLabel;
	private TextField closingDateField;
	private TextField createDateField;
	private JButton eduAttrButton;
	private JButton delAttrButton;
	private JLabel licAccountLabel;
	private LimitLengthField licAccountField;
	private JTextField accountField;
	private JLabel accountLabel;
	private JLabel addressLabel;
	private JTextField bankField;
	private JLabel bankLabel;
	private JTextField bikField;
	private JLabel bikLabel;
	private JTextField corAccField;
	private JLabel corAccLabel;
	private JLabel fullNameLabel;
	private JLabel innLabel;
	private JTextField kppField;
	private JLabel kppLabel;
	private JTextField nameField;
	private JLabel nameLabel;
	private JTextField ogrnField;
	private JLabel ogrnLabel;
	private JTextField okatoField;
	private JTextField okatoField2;
	private JTextField okatoField3;
	private JTextField oktmoField;
	private JTextField oktmoField2;
	private JTextField oktmoField3;
	private JLabel okatoLabel;
	private JLabel okatoLabel2;
	private JLabel okatoLabel3;
	private JLabel okfsLabel;
	private JLabel okopfLabel;
	private JTextField okpoField;
	private JLabel okpoLabel;
	private JLabel okvedLabel;
	private JLabel ok29Label;
	private JLabel postAddressLabel;
	
	private void updateActions(){
		// The register buttons need an edit mode, a loaded user and canEditNumberReg. Call this
		// again whenever any of these or the registration number fields change.
		numberReg867Button.setEnabled(isEditable() && natureUser!=null && canEditNumberReg);
		numberReg545Button.setEnabled(isEditable() && natureUser!=null && canEditNumberReg);
		cancelReg867Button.setEnabled(isEditable() && natureUser!=null && canEditNumberReg && numberReg867Field.getText().length()>0);
		// Cancelling the 545 registration also needs a non-empty INN, because actionPerformed
		// removes those numbers by INN, not by id.
		cancelReg545Button.setEnabled(isEditable() && natureUser!=null && canEditNumberReg &&
				(natureUser.getInn()!=null && natureUser.getInn().length()>0) &&
				 numberReg545Field.getText().length()>0);
	}
	
	private boolean isNew(){
		return isnew;
	}
	
	public void setEditable(boolean editable){
		this.editable = editable;
		
		// The code can be typed only for a new record. For an existing one it changes only through
		// editCodeButton.
		getCodeField().setEditable(editable && isnew);
		editCodeButton.setEnabled(editable);
		nameField.setEditable(editable);
		getFullNameField().setEditable(editable);
		getInnField().setEditable(editable);
		okpoField.setEditable(editable);
		getOkopfField().setEditable(editable);
		getOkfsField().setEditable(editable);
		ogrnField.setEditable(editable);
		getOkvedField().setEditable(editable);
		getOk29Field().setEditable(editable);
		accountField.setEditable(editable);
		licAccountField.setEditable(editable);
		bankField.setEditable(editable);
		bikField.setEditable(editable);
		corAccField.setEditable(editable);
		kppField.setEditable(editable);
		getAddressField().setEditable(editable);
		okatoField.setEditable(editable);
		getPostAddressField().setEditable(editable);
		getOkatoField2().setEditable(editable);
		getFactAddressField().setEditable(editable);
		okatoField3.setEditable(editable);
		// These address buttons are null-checked, so setEditable can run before they are created.
		if(addressButton!=null) addressButton.setEnabled(editable);
		if(address2Button!=null) address2Button.setEnabled(editable);
		if(address3Button!=null) address3Button.setEnabled(editable);
		// delAttrButton is assumed to exist whenever eduAttrButton does.
		if(eduAttrButton!=null){
			eduAttrButton.setEnabled(editable);
			delAttrButton.setEnabled(editable);
		}
		
		emplCountField.setEditable(editable);
		emplCountFField.setEditable(editable);
		dateRegField.setEditable(editable);
		seriesRegField.setEditable(editable);
		numberRegField.setEditable(editable);
		// The air number can be edited only when TaskParams.KIND_PROG is 1, in addition to the
		// panel's edit mode.
		numberAirField.setEditable(editable && TaskParams.KIND_PROG==1);
		numberLimitField.setEditable(editable);
		numberGUIVField.setEditable(editable);
		createDateField.setEditable(editable);
		getDateVEField().setEditable(editable);
		closingDateField.setEditable(editable);
		numberField.setEditable(editable);
		documIPField.setEditable(editable);
		seriesIPField.setEditable(editable);
		numberIPField.setEditable(editable);
		registrIPField.setEditable(editable);
		
		descrField.setEditable(editable);
		okoguField.setEditable(editable);
		getTerrField().setEditable(editable);
		// The registration buttons are shown and updated only when a controller exists, since
		// their actions call getController().
		if(getController()!=null){
			numberReg545Button.setVisible(editable);
			cancelReg545Button.setVisible(editable);
			numberReg867Button.setVisible(editable);
			cancelReg867Button.setVisible(editable);
			updateActions();
		}
		getRegionsPanel().setEditable(editable);
	}
	
	public boolean isEditable(){
		return editable;
	}
	
	private void mark(boolean mark, JComponent field, JLabel label){
		if(mark){
			field.setForeground(markColor);
			if(label!=null) label.setForeground(markColor);
		} else{
			// An unmarked field takes the panel's own foreground, not its earlier colour.
			field.setForeground(getForeground());
			if(label!=null) label.setForeground(getForeground());
		}
	}
	
	/**
	 * Names match exactly and are case-sensitive, so "licaccount" and "corAccount" must be spelled
	 * as shown. A field not in the list is reset to the panel colour, so each call sets the full
	 * marking state. The list must not be null.
	 */
	public void markField(List<String> markFields){
		mark(markFields.indexOf("name")>=0, getNameField(), nameLabel);
		mark(markFields.indexOf("fullName")>=0, getFullNameField(), fullNameLabel);
		mark(markFields.indexOf("inn")>=0, getInnField(), innLabel);
		mark(markFields.indexOf("okpo")>=0, okpoField, okpoLabel);
		mark(markFields.indexOf("okopf")>=0, getOkopfField(), okopfLabel);
		mark(markFields.indexOf("okfs")>=0, getOkfsField(), okfsLabel);
		mark(markFields.indexOf("ogrn")>=0, ogrnField, ogrnLabel);
		mark(markFields.indexOf("okved")>=0, getOkvedField(), okvedLabel);
		mark(markFields.indexOf("ok29")>=0, getOk29Field(), ok29Label);
		mark(markFields.indexOf("account")>=0, accountField, accountLabel);
		mark(markFields.indexOf("licaccount")>=0, licAccountField, licAccountLabel);
		mark(markFields.indexOf("bank")>=0, bankField, bankLabel);
		mark(markFields.indexOf("bik")>=0, bikField, bikLabel);
		mark(markFields.indexOf("corAccount")>=0, corAccField, corAccLabel);
		mark(markFields.indexOf("kpp")>=0, kppField, kppLabel);
		mark(markFields.indexOf("address")>=0, getAddressField(), addressLabel);
		mark(markFields.indexOf("okato")>=0, okatoField, okatoLabel);
		mark(markFields.indexOf("postAddress")>=0, getPostAddressField(), postAddressLabel);
		mark(markFields.indexOf("postOkato")>=0, getOkatoField2(), okatoLabel2);
		mark(markFields.indexOf("factAddress")>=0, getFactAddressField(), factAddressLabel);
		mark(markFields.indexOf("factOkato")>=0, okatoField3, okatoLabel3);
		
		mark(markFields.indexOf("regDate")>=0, dateRegField, dateRegLabel);
		mark(markFields.indexOf("numberAir")>=0, numberAirField, numberAirLabel);
		mark(markFields.indexOf("description")>=0, descrField, null);
		mark(markFields.indexOf("territory")>=0, getTerrField(), null);
	}

	/**
	 * Index 0, 1 and 2 are the main, postal and actual address, matching okatoField, okatoField2
	 * and okatoField3 in actionPerformed. An AddressDetails is created on the first non-empty
	 * input, so clearing a field never creates an empty address. The cast assumes every stored
	 * address is an AddressDetails; any other Address subtype would throw ClassCastException.
	 */
	private void changeAddressField(int ind, JTextField source){
		//только для существующего адреса или для нового адреса при непустом текстовом поле
		if(address[ind] ==null && source.getText().length()==0)
			return;
		
		if(address[ind] == null){
			address[ind] = new AddressDetails();
		}
		((AddressDetails)address[ind]).setAddress(source.getText());
	}
	
	/**
	 * Same rule as changeAddressField: an OKATO entry can create the address for this index, so
	 * the code may be set before any address text.
	 */
	private void changeOkatoField(int ind, JTextField source){
		//только для существующего адреса или для нового адреса при непустом текстовом поле
		if(address[ind] == null && source.getText().length()==0)
			return;
		
		if(address[ind] == null){
			address[ind] = new AddressDetails();
		}
		((AddressDetails)address[ind]).setOkato(source.getText());
	}
	
	/**
	 * Same lazy creation rule, applied to the OKTMO code of the address at this index.
	 */
	private void changeOktmoField(int ind, JTextField source){
		//только для существующего адреса или для нового адреса при непустом текстовом поле
		if(address[ind] == null && source.getText().length()==0)
			return;
		
		if(address[ind] == null){
			address[ind] = new AddressDetails();
		}
		((AddressDetails)address[ind]).setOktmo(source.getText());
	}
	
	/**
	 * Putting the selection start and end at 0 moves the caret to the start, so a long classifier
	 * name is shown from its beginning. The same step is used in setOkved, setOk29 and setOkopf.
	 */
	private void setOkfs(String okfs){
		this.okfs = okfs;
		getOkfsField().setText(this.okfs);
		getOkfsNameField().setText(getOkfsName(okfs));
		getOkfsNameField().setSelectionStart(0);
		getOkfsNameField().setSelectionEnd(0);
	}
		
	private void setOkved(String okved){
		this.okved = okved;
		getOkvedField().setText(this.okved);
		getOkvedNameField().setText(getOkvedName(okved));
		getOkvedNameField().setSelectionStart(0);
		getOkvedNameField().setSelectionEnd(0);
	}
	
	private void setOk29(String ok29){
		this.ok29 = ok29;
		getOk29Field().setText(this.ok29);
		getOk29NameField().setText(getOk29Name(ok29));
		getOk29NameField().setSelectionStart(0);
		getOk29NameField().setSelectionEnd(0);
	}
	
	private void setOkopf(String okopf){
		this.okopf = okopf;
		getOkopfField().setText(this.okopf);
		getOkopfNameField().setText(getOkopfName(okopf));
		getOkopfNameField().setSelectionStart(0);
		getOkopfNameField().setSelectionEnd(0);
	}
	
	private static final String[] COLUMN_TITLES = new String[] { "Должность",
			"Полное наименование", "Ф.И.О.", "Телефон", "Факс", "E-mail" };
	
	/**
	 * This must have one entry per COLUMN_TITLES entry. The last three columns get a fixed 60.
	 */
	private static final int[] COLUMN_WIDTHS = new int[] { -1, -1, -1, 60, 60, 60 };
	private JTextField emplCountField;
	private JTextField emplCountFField;
	private JTextField factAddressField;
	private JLabel factAddressLabel;
	private JButton editCodeButton;
	private JButton address3Button;
	private JButton address2Button;
	private JButton addressButton;
	private JWindow toolTipWindow;
	private JTableExt attrTable;
	private int[] attributes;
	private JTextField dateRegField;
	
	/**
	 * The model reads officialsList directly, so a change to the list shows only after a table
	 * change event. A null list gives zero rows, so getValueAt is never reached for it.
	 */
	private class OfficialModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		@Override
		public int getColumnCount() {
			return COLUMN_TITLES.length;
		}

		@Override
		public int getRowCount() {
			return officialsList == null ? 0 : officialsList.size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Official official = officialsList.get(rowIndex);
			switch (columnIndex) {
			case 0:
				return official.getOfficialCode();
			case 1:
				return official.getOffice();
			case 2:
				return official.getName();
			case 3:
				return official.getPhone();
			case 4:
				return official.getFax();
			case 5:
				return official.getEmail();
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case 0:
				return Official.OfficialCode.class;
			default:
				return String.class;
			}
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_TITLES[column];
		}
		
		/**
		 * Column 0, the official code, can never be edited, which is why setValueAt has no case
		 * for it.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex){
			if(isEditable() && columnIndex>0) return true;
			else return false;
		}
		
		/**
		 * Edited values are cast to String, matching getColumnClass for every column except 0.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			IOfficial official = officialsList.get(rowIndex);
			switch(columnIndex){
			case 1:
				official.setOffice((String)aValue);
				break;
			case 2:
				official.setName((String)aValue);
				break;
			case 3:
				official.setPhone((String)aValue);
				break;
			case 4:
				official.setFax((String)aValue);
				break;
			case 5:
				official.setEmail((String)aValue);
				break;
			}
		}
		
	}
	
	/**
	 * A two-column Code/Name picker with an 800x600 window. The code column is 100 wide and the
	 * name column takes the rest.
	 */
	private abstract static class BaseClassifierPane<E> extends SimpleClassifierPane<E>{
		private static final long serialVersionUID = 1L;
		public BaseClassifierPane(List<E> list, String title, E selected) {
			super(list, title, selected);
		}
		@Override
		protected void initialize(){
			super.initialize();
			setSize(800,600);
		}
		
		@Override
		protected int getColumnCount(){
			return 2;
		}
		
		@Override
		protected String getColumnName(int column){
			if(column==0){
				return "Код";
			}else{
				return "Наименование";
			}
		}
		
		@Override
		protected int[] getColumnWidths(){
			int[] result = new int[]{100, -1};
			return result;
		}
	}
	
	/**
	 * Buttons are matched by event source first, then by action command. Only the first matching
	 * branch in the chain runs.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		
		if(e.getSource() == okvedButton){
			selectOkved();
		} else if(e.getSource() == ok29Button){
			selectOk29();
		} else if(e.getSource() == okfsButton){
			selectOkfs();
		} else if(e.getSource() == okopfButton){
			selectOkopf();
		} else if(e.getSource() == addressButton){
			showAddress(0);
		} else if(e.getSource() == address2Button){
			showAddress(1);
		} else if(e.getSource() == address3Button){
			showAddress(2);
		} else if(e.getSource() == copyAddressButton){
			copyAddress();
		} else if(e.getSource() == editCodeButton){
			editCode();
		} else if(e.getSource()==okatoJButton){
			String okato = selectOkato(okatoField.getText());
			if (okato!=null){
							okatoField.setText(okato);
							changeOkatoField(0, okatoField);
			}
		} else if(e.getSource()==okatoPButton){
			String okato = selectOkato(okatoField2.getText());
			if (okato!=null){
				okatoField2.setText(okato);
				changeOkatoField(1, okatoField2);
			}
		} else if(e.getSource()==okatoFButton){
			String okato = selectOkato(okatoField3.getText());
			if (okato!=null){
				okatoField3.setText(okato);
				changeOkatoField(2, okatoField3);
			}
		} else if(e.getSource()==oktmoJButton){
			String oktmo = selectOktmoN(oktmoField.getText());
			if (oktmo!=null){
				oktmoField.setText(oktmo);
				changeOktmoField(0, oktmoField);
			}
		} else if(e.getSource()==oktmoPButton){
			String oktmo = selectOktmoN(oktmoField2.getText());
			if (oktmo!=null){
				oktmoField2.setText(oktmo);
				changeOktmoField(1, oktmoField2);
			}
		} else if(e.getSource()==oktmoFButton){
			String oktmo = selectOktmoN(oktmoField3.getText());
			if (oktmo!=null){
				oktmoField3.setText(oktmo);
				changeOktmoField(2, oktmoField3);
			}
		} else if (e.getSource()==oktmoFButton){
			String oktmo = selectOktmoN(oktmoField3.getText());
			if (oktmo!=null){
					oktmoField3.setText(oktmo);
					changeOktmoField(2, oktmoField3);
			}
		} else if("number_867".equals(e.getActionCommand())){
			// The registration fields are refreshed only if showDll returns without an exception.
			// On an error they keep their old values.
			try {
				showDll("erep", 3);
				updateRegFields();
			} catch (WeldalinException e1) {
				showError(e1);
			} catch (DaoException e1) {
				showError(e1);
			}
		} else if("cancel_867".equals(e.getActionCommand())){
			// Cancellation needs a loaded user and an explicit Yes, and the 867 numbers are
			// removed by user id.
			if(natureUser!=null && JOptionPane.showConfirmDialog(this, "Вы уверены в отмене регистрации?", "Внимание", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION){
				try {
					getController().removeReg867Numbers(natureUser.getId());
					updateRegFields();
				} catch (DaoException e1) {
					showError(e1);
				}
			}
		} else if("number_545".equals(e.getActionCommand())){
			try {
				showDll("erep",4);
				updateRegFields();
			} catch (WeldalinException e1) {
				showError(e1);
			} catch (DaoException e1) {
				showError(e1);
			}
		} else if("cancel_545".equals(e.getActionCommand())){
			// The 545 numbers are removed by INN, so an empty INN skips the dialog entirely.
			if(natureUser!=null && 
					natureUser.getInn()!=null && natureUser.getInn().length()>0 && 
					JOptionPane.showConfirmDialog(this, "Вы уверены в отмене регистрации?", "Внимание", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION){
				try{
					getController().removeReg545Numbers(natureUser.getInn());
					updateRegFields();
				} catch (DaoException e1) {
					showError(e1);
				}
			}
		} else if("number_553".equals(e.getActionCommand())){
			try {
				showDll("erep",9);
				updateRegFields();
			} catch (WeldalinException e1) {
				showError(e1);
			} catch (DaoException e1) {
				showError(e1);
			}
		} else if("cancel_553".equals(e.getActionCommand())){
			if(natureUser!=null && 
					natureUser.getInn()!=null && natureUser.getInn().length()>0 && 
					JOptionPane.showConfirmDialog(this, "Вы уверены в отмене регистрации?", "Внимание", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION){
				try{
					getController().removeReg545Numbers(natureUser.getInn());
					updateRegFields();
				} catch (DaoException e1) {
					showError(e1);
				}
			}
		} else if("select_edu_attr".equals(e.getActionCommand())){
			// A null legend means the picker was dismissed, and nothing changes.
			Legend legend = LegendPanel.showPanel(
					SwingUtilities.getWindowAncestor(this),
					getTaskShell(),
					getController().getLegendController(),
					false, true);
			if(legend!=null){
				// GeoData is created on demand and bound to the user's id before the legend is
				// stored. natureUser must be non-null here.
				if(natureUser.getGeoData()==null)
					natureUser.setGeoData(new GeoData(natureUser.getId()));
				natureUser.getGeoData().setLegend(legend.getId());
				getLegendAttrField().setText(legend.getName());
			}
		}
		// This check stands outside the else-if chain, so it is tested after any branch above has
		// run.
		if("delete_edu_attr".equals(e.getActionCommand())){
			// This drops the whole GeoData object, not just the legend reference.
			natureUser.setGeoData(null);
			getLegendAttrField().setText("");
		}
	}
}
