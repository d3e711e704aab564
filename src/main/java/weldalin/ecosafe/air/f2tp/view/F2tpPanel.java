/*
 * Swing panel for viewing and editing one 2TP air form, held in the inherited f2tp field and
 * loaded through the controller by year, region code and nature-user code. Toolbar buttons and
 * service, print and check menus are built lazily from action-command strings, and actionPerformed
 * routes each command to a handler. The handlers rebuild the form from inventory or payment
 * plugins, sum child forms, copy the form to the next year, write several XML export layouts or
 * import one. Every handler that replaces or reloads the form goes through setF2tp, which
 * refreshes natureUser, the info panel and, through updateStateAction, the enabled state of every
 * editing control. A second constructor adds a union mode in which changeNuCode switches between
 * the forms of several nature users, caching them in the union's list.
 */
package weldalin.ecosafe.air.f2tp.view;

import weldalin.common.WeldalinException;
import weldalin.common.BaseNatureUser;
import weldalin.common.EcoResources;
import weldalin.common.FIO;
import weldalin.common.ISubstance;
import weldalin.common.NatureUser;
import weldalin.common.Official;
import weldalin.common.Region;
import weldalin.common.RegionsList;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskParams;
import weldalin.common.TaskView;
import weldalin.common.air.IPollutant;
import weldalin.common.air.Pollutant;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.common.exchange.Importer;
import weldalin.common.qualifiers.Oktmo;
import weldalin.common.view.RegionChooser;
import weldalin.common.view.SelectIntervalDlg;
import weldalin.ecosafe.air.f2tp.F2tpAction;
import weldalin.ecosafe.air.f2tp.F2tpDetails;
import weldalin.ecosafe.air.f2tp.F2tpR1Details;
import weldalin.ecosafe.air.f2tp.F2tpR2Details;
import weldalin.ecosafe.air.f2tp.F2tpR3Details;
import weldalin.ecosafe.air.f2tp.F2tpR4Details;
import weldalin.ecosafe.air.f2tp.F2tpR5Details;
import weldalin.ecosafe.air.f2tp.F2tpUnion;
import weldalin.ecosafe.air.f2tp.RPNF2tpXML;
import weldalin.ecosafe.air.f2tp.exchange.RPN_F2tpAirImporterBean;
import weldalin.ecosafe.air.f2tp.xml.F2tpRpnXMLParse;
import weldalin.ecosafe.air.inventory.view.InventoryResources;
import weldalin.ecosafe.natureuser.client.view.NatureUserDlg;
import weldalin.jdbreport.JDBReport;

import and.swing.Date;
import and.swing.JMenuButton;
import and.swing.JTableExt;
import and.util.xml.XMLCoder;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Editing panel for one 2TP form, with its actions, export and import routines and a background
 * import loader.
 */
public class F2tpPanel extends BaseF2tpPanel{
	
	protected final static Logger log = LoggerFactory.getLogger(F2tpPanel.class);

	private static final long serialVersionUID = 1L;
	
	/**
	 * Name of the data-panel property that this panel listens to, registered in createDataPanel.
	 */
	public static final String YEAR = "year";
	/**
	 * Task-shell property key holding the default export folder, read by getFileName.
	 */
	public static final String EXPORT_PATH = "ExportPath";
	/**
	 * Action command of the nature-user edit button, handled in actionPerformed by editNU.
	 */
	public static final String EDIT_NU = "EditNu";
	/**
	 * Action command of the documents button, handled in actionPerformed by OpenDocStore.
	 */
	public static final String DOC_STORE = "DocStore";
	
	private Action sumAction;
	/**
	 * True when the current nature user has child nature users. It controls the sum_2tp toolbar
	 * button and action, and changeNuCode updates it.
	 */
	private boolean existsChild;
	
	private Action checkAction;
	private JButton checkButton;
	private Action deletePollAction;
	private Action exportXMLAction;
	private Action selectPollAction;
	
	private Action copyNewYearAction;
	private Action fromInventoryAction;
	private Action fromInventoryIntervalAction;
	private Action showNoAction;
	private Action copyFromPaymentAction;
	
	private JButton regionButton;
	
	private Action copyFromPayment173Action;
	
	private F2tpAction exportXML13Action;
	private F2tpAction exportXML24102017Action;

	private Action copyFromPaymentDeclAction;
	/**
	 * Non-null only when the union constructor built the panel. It turns on union mode: the
	 * sum-childs menu item, the cached per-user forms and the use of the union's OKTMO flag.
	 */
	private F2tpUnion f2tpUnion;
	
	private F2tpAction sumChildsAction;

	private JButton editButton;
	private JCheckBoxMenuItem onvStatusCheckBox;
	
	private F2tpAction exportRPNXMLAction;
	
	/**
	 * Folder prefix used for the proposed export file names. getFileName rebuilds it from
	 * EXPORT_PATH on every call.
	 */
	private String selectPath = "";
	private JMenu precisionMenu;
	private JMenu precisionBenzMenu;

	private JPopupMenu checkMenu;
	private F2tpAction printCheckAction;
	private JCheckBoxMenuItem CalcNOModeItem;
	private JMenuButton dopInfoButton;
	private F2tpAction DopInfoRosstatAction;
	private F2tpAction DopInfoMPRAction;
	private JButton docStoreButton;
	private JPopupMenu dopInfoMenu;
	private F2tpAction readMPRAction;
	/**
	 * Set while LoadThread runs an import and cleared on the event thread by finishThread.
	 */
	private boolean isload;
	private RPN_F2tpAirImporterBean importer;
	
	/**
	 * Single-form constructor. The OKTMO flag is set before the form is loaded so that the loaded
	 * form carries the same flag, and initialize runs last because building the menus and toolbar
	 * reads f2tp and existsChild. If getController returns null, no form is loaded here.
	 */
	public F2tpPanel(TaskView taskView, boolean isOktmo) throws WeldalinException {
		super(taskView);
		setByOktmo(isOktmo);
		if (getController() != null) {
			f2tp = getController().getForm2tp(getTaskParams().getYear(), getTaskParams().getRegionCode(), getTaskParams().getNuCode());	
			f2tp.setByOktmo(isOktmo);
			updateStateAction();
			if(isOktmo) {
				// In OKTMO mode the code comes from the nature user's address at index 2. It is
				// added to the form's OKTMO list only when the lookup finds it and the list does
				// not already hold it, so opening the panel twice adds no duplicates.
				oktmoCode = f2tp.getNatureUser().getAddress(2).getOktmo();
				Oktmo oktmo = getController().getOktmoController().find(oktmoCode);
				if(oktmo !=null && !f2tp.getOktmoList().contains(oktmo)) f2tp.getOktmoList().add(oktmo);
			}
			// If no nature user is set, existsChild keeps its default of false and the sum_2tp
			// button is not added to the toolbar.
			if(natureUser!=null) existsChild = getController().getNatureUserController().isExistsChilds(natureUser.getId());
		}
		// A null union marks single-form mode, which hides sum_childs and is what isByOktmo falls
		// back on.
		f2tpUnion = null;
		initialize();
	}

	/**
	 * Union constructor. f2tpUnion is assigned before setByOktmo because the overridden isByOktmo
	 * reads it. existsChild is forced false, so the toolbar never gets the sum_2tp button in this
	 * mode.
	 */
	public F2tpPanel(TaskView taskView, F2tpUnion f2tpUnion) throws WeldalinException {
		super(taskView);
		this.f2tpUnion = f2tpUnion;
		setByOktmo(f2tpUnion.isByOktmo());
		if (getController() != null) {
			f2tp = getController().getForm2tp(getTaskParams().getYear(), getTaskParams().getRegionCode(), getTaskParams().getNuCode());
			f2tp.setByOktmo(f2tpUnion.isByOktmo());
		}
		existsChild = false;
		initialize();
	}

	@Override
	public boolean isByOktmo() {
		if(f2tpUnion!=null) return f2tpUnion.isByOktmo();
		return super.isByOktmo();
	}

	@Override
	public boolean isEditable() {
		if (getTaskView().isReadOnly() || f2tp.getNatureUser()==null || f2tp.getF2tpSource()==3) return false;
		return true;
	}
	
	@Override
	public boolean save() {
		try {
			getController().update(f2tp);
			getTaskView().getTaskShell().setProperty("F2TP_Air.R2.precision", F2tpR2Details.ROUND);
			getTaskView().getTaskShell().setProperty("F2TP_Air.R2Benz.precision", F2tpR2Details.ROUND_BENZ);
			setDirty(false);
			return true;
		} catch (WeldalinException e) {
			showError(e);
		}
		return false;
	}
	
	/**
	 * The enabled state is fixed when the action is first created, from isEditable and existsChild
	 * at that moment.
	 */
	private Action getSumAction() {
		if (sumAction == null) {
			sumAction = new F2tpAction("sum_2tp", this);
			sumAction.setEnabled(isEditable() && existsChild);
		}
		return sumAction;
	}
	
	/**
	 * A menu-style button whose popup is the check menu holding the check and print-check actions.
	 */
	private JButton getCheckButton() {
		if (checkButton == null) {
			checkButton = new JMenuButton();
			((JMenuButton) checkButton).setMenuZone(1.0f);
			checkButton.setIcon(InventoryResources.getInstance().getIcon("normativ_drop.png"));
			checkButton.setHorizontalTextPosition(SwingConstants.CENTER);
			checkButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			checkButton.setText("Контроль форма 2ТП");
			((JMenuButton) checkButton).setMenu(getCheckMenu());
		}
		return checkButton;
	}

	@Override
	protected void setF2tp(F2tpDetails f2tp) {
		super.setF2tp(f2tp);
		natureUser = f2tp.getNatureUser();
		updateInfoPanel(2);
		updateStateAction();
	}
	
	/**
	 * Ties each editing and export control to isEditable. sum_childs is touched only in union mode
	 * because only then is it added to the menu. The last two steps show the form's ONV flag in
	 * the check box and show or hide the RPN panel to match. stateChanged later re-enables add and
	 * delete by tab, and updateYear re-enables the payment actions by year.
	 */
	public void updateStateAction(){
		getSelectPollAction().setEnabled(isEditable());
		getDeletePollAction().setEnabled(isEditable());

		getONVStatusAction().setEnabled(isEditable());

		getR2PrecisionMenu().setEnabled(isEditable());
		getR2BenzPrecisionMenu().setEnabled(isEditable());

		if (f2tpUnion != null) getSumChildsAction().setEnabled(isEditable());
		getFromInventoryAction().setEnabled(isEditable());
		getFromInventoryIntervalAction().setEnabled(isEditable());
		getCopyNewYearAction().setEnabled(isEditable());
		getCopyFromPaymentAction().setEnabled(isEditable());
		getCopyFromPayment173Action().setEnabled(isEditable());
		getCopyFromDeclPaymentAction().setEnabled(isEditable());
		
		getExportXMLAction().setEnabled(isEditable());

		getExportXML13Action().setEnabled(isEditable());
		getExportXML24102017Action().setEnabled(isEditable());

		getExportRPNXMLAction().setEnabled(isEditable());
		getReadMPRAction().setEnabled(isEditable());

		getShowNoAction().setEnabled(isEditable());
		getEditButton().setEnabled(isEditable());

		getDopInfoButton().setEnabled(isEditable());

		getYearField().setEnabled(isEditable());

		getRegionButton().setEnabled(isEditable());

		// Setting the check box fires its change listener, but that listener writes only when the
		// box and the form differ, so this sync does not mark the panel dirty.
		getONVStatusAction().setSelected(f2tp.isObjectONVreport());
		
		getRPNPanel().setVisible(f2tp.isObjectONVreport());		
	}
	
	private JPopupMenu getCheckMenu() {
		if (checkMenu == null) {
			checkMenu = new JPopupMenu();
			checkMenu.add(getCheckAction());
			checkMenu.add(getPrintCheckAction());
		}
		return checkMenu;
	}

	private Action getCheckAction() {
		if (checkAction == null) {
			checkAction = new F2tpAction("check_form", this);
		}
		return checkAction;
	}
	
	private Action getPrintCheckAction() {
		if (printCheckAction == null) {
			printCheckAction = new F2tpAction("print_check", this);
		}
		return printCheckAction;
	}
	
	@Override
	protected JMenu createServiceMenu() {
		JMenu serviceMenu = new JMenu("Сервис");
		serviceMenu.add(getSaveAction());
		
		serviceMenu.addSeparator();
		serviceMenu.add(getSelectPollAction());
		serviceMenu.add(getDeletePollAction());
		
		serviceMenu.addSeparator();
		serviceMenu.add(getONVStatusAction());
		
		serviceMenu.addSeparator();
		serviceMenu.add(getR2PrecisionMenu());
		serviceMenu.add(getR2BenzPrecisionMenu());
		
		serviceMenu.addSeparator();
		if (f2tpUnion != null) serviceMenu.add(getSumChildsAction());
		serviceMenu.add(getFromInventoryAction());
		serviceMenu.add(getFromInventoryIntervalAction());
		serviceMenu.add(getCopyNewYearAction());
		serviceMenu.add(getCopyFromPaymentAction());
		serviceMenu.add(getCopyFromPayment173Action());
		serviceMenu.add(getCopyFromDeclPaymentAction());

		serviceMenu.addSeparator();
		serviceMenu.add(getExportXMLAction());
		serviceMenu.add(getExportXML13Action());
		serviceMenu.add(getExportXML24102017Action());
		serviceMenu.add(getExportRPNXMLAction());
		
		serviceMenu.add(getReadMPRAction());

		serviceMenu.addSeparator();
		serviceMenu.add(getShowNoAction());
		
		serviceMenu.add(getCalcNOModeAction());
		
		updateYear();
		
		return serviceMenu;
	}
	
	/**
	 * Check item bound to the form's NO recalculation flag. A click flips the flag on the form and
	 * then sets the item from the form again, so the item always shows the model's value rather
	 * than its own toggled state.
	 */
	private JCheckBoxMenuItem getCalcNOModeAction() {
		if (CalcNOModeItem==null) {
		CalcNOModeItem = new JCheckBoxMenuItem("Пересчет NO к NO2 для разрешений");
		CalcNOModeItem.setFont(getFont());
		CalcNOModeItem.setSelected(f2tp.isRecalcNO());
		CalcNOModeItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				f2tp.setRecalcNO(! f2tp.isRecalcNO());
				CalcNOModeItem.setSelected(f2tp.isRecalcNO());
			}
		});
		}
		return CalcNOModeItem;
	}
	
	/**
	 * Radio group of nine digit counts, 1 to 9, for section 2 rounding. The initial choice comes
	 * from the task-shell property, defaulting to 3. A stored value outside 1..9 leaves no item
	 * selected. Picking an item writes the static F2tpR2Details.ROUND at once, so every panel in
	 * the process sees it, but it is saved to the property only by save().
	 */
	private JMenu getR2PrecisionMenu() {
		if (precisionMenu==null) {
			int precision = getTaskView().getTaskShell().getProperty("F2TP_Air.R2.precision", 3);
			precisionMenu = new JMenu("Точность представления данных во втором разделе");
			ButtonGroup digitGroup = new ButtonGroup();
			for(int i=1; i<10; i++){
				JRadioButtonMenuItem item = new JRadioButtonMenuItem(new RadioButtonAction(i, 1));
				if(i==precision) item.setSelected(true);
				digitGroup.add(item);
				precisionMenu.add(item);
			}
		}
		return precisionMenu;
	}
	
	/**
	 * Same nine-item group for the benzapyrene rounding. It reads and, through RadioButtonAction
	 * mode 2, writes ROUND_BENZ, with its own property key and the same default of 3.
	 */
	private JMenu getR2BenzPrecisionMenu() {
		if (precisionBenzMenu==null) {
			int precision = getTaskView().getTaskShell().getProperty("F2TP_Air.R2Benz.precision", 3);
			precisionBenzMenu = new JMenu("Точность представления данных по бензапирену во втором разделе");
			ButtonGroup digitGroup = new ButtonGroup();
			for(int i=1; i<10; i++){
				JRadioButtonMenuItem item = new JRadioButtonMenuItem(new RadioButtonAction(i, 2));
				if(i==precision) item.setSelected(true);
				digitGroup.add(item);
				precisionBenzMenu.add(item);
			}
		}
		return precisionBenzMenu;
	}

	/**
	 * Menu action that sets one static rounding field to its digit count. Mode 1 targets ROUND,
	 * mode 2 targets ROUND_BENZ, and any other mode does nothing.
	 */
	class RadioButtonAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private int digit;
		private int mode;

		RadioButtonAction(int i, int mode){
			super(i + " цифр");
			this.mode = mode;
			// The label gets a Russian plural ending that depends on the count. For example, i=1
			// appends "а", i=2..4 append "ы", and 5..9 keep the base text "N цифр".
			switch(i){
			case 1: putValue(NAME, ((String)getValue(NAME))+"а"); break;
			case 2: putValue(NAME, ((String)getValue(NAME))+"ы"); break;
			case 3: putValue(NAME, ((String)getValue(NAME))+"ы"); break;
			case 4: putValue(NAME, ((String)getValue(NAME))+"ы"); break;
			}
			// Digit 3, the default in both menus, is shown in bold by wrapping the label in HTML,
			// for example "<html><b>3 цифры</b></html>".
			if(i==3) putValue(NAME, "<html><b>" + ((String)getValue(NAME)) + "</b></html>");
			digit = i;
		}
		public void actionPerformed(ActionEvent e){
			if(mode==1) F2tpR2Details.ROUND = digit;
			if(mode==2) F2tpR2Details.ROUND_BENZ = digit;
		}
	}
	
	@Override
	protected void updateYear() {
		getCopyFromPaymentAction().setEnabled(f2tp.getYear()<2017);
		getCopyFromPayment173Action().setEnabled(f2tp.getYear()<2017);
		getCopyFromDeclPaymentAction().setEnabled(f2tp.getYear()>=2017);
	}
	
	@Override
	protected JMenu createPrintMenu() {
		JMenu menu = super.createPrintMenu();
		JMenuItem item = new JMenuItem("Выбросы за 5 лет");
		item.setActionCommand("print_year5");		
		item.addActionListener(this);
		menu.add(item);
		return menu;
	}
	
	@Override
	protected JToolBar createToolBar() {
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		JButton b;
		b=toolBar.add(getSaveAction());
		b.setText("Сохранить");
		b.setHorizontalTextPosition(SwingConstants.RIGHT);
		b=toolBar.add(getSelectPollAction());
		b.setText("Выбор ЗВ");
		b.setHorizontalTextPosition(SwingConstants.RIGHT);
		b=toolBar.add(getDeletePollAction());
		b.setText("Удалить");
		b.setHorizontalTextPosition(SwingConstants.RIGHT);
		
		toolBar.addSeparator();
		toolBar.add(getEditButton());
		
		toolBar.addSeparator();
		toolBar.add(getDopInfoButton());

		toolBar.addSeparator();
		toolBar.add(getCheckButton());
		toolBar.addSeparator();
		toolBar.add(getDocStoreButton());
		
		if (existsChild) {
			JButton button = new JButton(getSumAction());
			toolBar.add(button);
		}
		return toolBar;
	}

	/**
	 * Documents button. Its DOC_STORE command opens the linked-documents task for this form's key.
	 */
	private JButton getDocStoreButton() {
		if (docStoreButton == null) {
			docStoreButton = new JButton("Документы");
			docStoreButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			docStoreButton.setHorizontalTextPosition(SwingConstants.CENTER);
			docStoreButton.setIcon(new ImageIcon(getClass().getResource("/weldalin/resources/open_book.png")));
			docStoreButton.setToolTipText("Документы приложенные в форме 2ТП");
			docStoreButton.setRolloverEnabled(true);
			docStoreButton.setActionCommand(DOC_STORE);
			docStoreButton.addActionListener(this);
            docStoreButton.setFocusable(false);
		}
		return docStoreButton;
	}
	
	/**
	 * Menu button whose popup switches the data panel's extra-info view between its two variants,
	 * through the dopRosstat and dopMPR commands.
	 */
	private JButton getDopInfoButton() {
		if (dopInfoButton == null) {
			dopInfoButton = new JMenuButton();
			dopInfoButton.setText("Доп. информация");
			dopInfoButton.setHorizontalTextPosition(SwingConstants.RIGHT);
			dopInfoButton.setMenuZone(1.0f);
			dopInfoButton.setIcon(InventoryResources.getInstance().getIcon("normativ_drop.png"));
			dopInfoButton.setHorizontalTextPosition(SwingConstants.CENTER);
			dopInfoButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			dopInfoButton.setMenu(getDopInfoMenu());
		}
		return dopInfoButton;
	}
	
	private JPopupMenu getDopInfoMenu() {
		if (dopInfoMenu == null) {
			dopInfoMenu = new JPopupMenu();
			dopInfoMenu.add(getDopInfoRosstatAction());
			dopInfoMenu.add(getDopInfoMPRAction());
		}
		return dopInfoMenu;
	}
	
	/**
	 * Import action. The enabled value set here is only a start, and updateStateAction replaces it
	 * with isEditable.
	 */
	private Action getReadMPRAction() {
		if (readMPRAction == null) {
			readMPRAction = new F2tpAction("readMPR", this);
			readMPRAction.setCaption("Загрузка XML в формате ЛК РПН (версия 1.0)");
			readMPRAction.setEnabled(true);
		}
		return readMPRAction;
	}

	/**
	 * Opens the nature-user editor through the EDIT_NU command. It is protected, so subclasses
	 * reach the same lazily built instance.
	 */
	protected JButton getEditButton() {
		if (editButton == null) {
			editButton = new JButton("Природопользователь");
			editButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			editButton.setHorizontalTextPosition(SwingConstants.CENTER);
			editButton.setIcon(new ImageIcon(getClass().getResource("/weldalin/resources/nu_edit.png")));
			editButton.setToolTipText("Данные предприятия");
			editButton.setRolloverEnabled(true);
			editButton.setActionCommand(EDIT_NU);
			editButton.addActionListener(this);
            editButton.setFocusable(false);
		}
		return editButton;
	}
	
	/**
	 * Export in the first Rosstat layout, which is mode 0 of writeRosstatXML.
	 */
	private Action getExportXMLAction() {
		if (exportXMLAction == null) {
			exportXMLAction = new F2tpAction("eXML_poll", this);
			exportXMLAction.setEnabled(true);
		}
		return exportXMLAction;
	}
	
	/**
	 * Export in mode 1 of writeRosstatXML, which adds the e-mail item to the title.
	 */
	private Action getExportXML13Action() {
		if (exportXML13Action == null) {
			exportXML13Action = new F2tpAction("eXML13_poll", this);
			exportXML13Action.setEnabled(true);
		}
		return exportXML13Action;
	}

	/**
	 * Export in mode 2 of writeRosstatXML, which writes the extra period, version and format
	 * attributes.
	 */
	private Action getExportXML24102017Action() {
		if (exportXML24102017Action == null) {
			exportXML24102017Action = new F2tpAction("eXML24102017_poll", this);
			exportXML24102017Action.setEnabled(true);
		}
		return exportXML24102017Action;
	}

	/**
	 * RPN export. The command leads to writeRPNXML(4), which takes the parser-based path.
	 */
	private Action getExportRPNXMLAction() {
		if (exportRPNXMLAction == null) {
			exportRPNXMLAction = new F2tpAction("exportRPNXML", this);
			exportRPNXMLAction.setCaption("Выгрузка XML в формате ЛК РПН (версия 1.0)");
			exportRPNXMLAction.setEnabled(true);
		}
		return exportRPNXMLAction;
	}
	
	/**
	 * Starts disabled. It is enabled by updateStateAction from editability and by stateChanged
	 * only on tabs 1 and 5.
	 */
	private Action getSelectPollAction() {
		if (selectPollAction == null) {
			selectPollAction = new F2tpAction("add_poll", this);
			selectPollAction.setEnabled(false);
		}
		return selectPollAction;
	}
	
	/**
	 * Check box bound to the form's ONV reporting flag. Because a menu item's ChangeListener also
	 * fires on rollover and arming, the listener acts only when the box and the form disagree. It
	 * then updates the form, marks the data panel dirty and shows or hides the RPN panel.
	 */
	private JCheckBoxMenuItem getONVStatusAction() {
		if (onvStatusCheckBox == null) {
			onvStatusCheckBox = new JCheckBoxMenuItem("Объект сдачи отчетности");
			onvStatusCheckBox.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					if(f2tp.isObjectONVreport()!=onvStatusCheckBox.isSelected()){
						f2tp.setObjectONVreport(onvStatusCheckBox.isSelected());
						getDataPanel().fireDirtyChanged();
						getRPNPanel().setVisible(f2tp.isObjectONVreport());
					}
				}
			});
		}
		return onvStatusCheckBox;
	}

	/**
	 * Starts disabled, under the same tab and editability rules as the select action.
	 */
	private Action getDeletePollAction() {
		if (deletePollAction == null) {
			deletePollAction = new F2tpAction("del_poll", this);
			deletePollAction.setEnabled(false);
		}
		return deletePollAction;
	}
	
	/**
	 * Created only in union mode, where the service menu adds it. changeNuCode later sets its
	 * state from existsChild.
	 */
	private Action getSumChildsAction() {
		if (sumChildsAction == null) {
			sumChildsAction = new F2tpAction("sum_childs", this);
			sumChildsAction.setEnabled(isEditable());
		}
		return sumChildsAction;
	}
	
	private Action getFromInventoryAction() {
		if (fromInventoryAction == null) {
			fromInventoryAction = new F2tpAction("from_inventory", this);
			fromInventoryAction.setEnabled(isEditable());
		}
		return fromInventoryAction;
	}
	
	private Action getFromInventoryIntervalAction() {
		if (fromInventoryIntervalAction == null) {
			fromInventoryIntervalAction = new F2tpAction("from_inventory_interval", this);
			fromInventoryIntervalAction.setEnabled(isEditable());
		}
		return fromInventoryIntervalAction;
	}
	
	private Action getCopyNewYearAction() {
		if (copyNewYearAction == null) {
			copyNewYearAction = new F2tpAction("copy_new_year", this);
			copyNewYearAction.setEnabled(isEditable());
		}
		return copyNewYearAction;
	}
	
	private Action getDopInfoRosstatAction() {
		if (DopInfoRosstatAction == null) {
			DopInfoRosstatAction = new F2tpAction("dopRosstat", this);
			DopInfoRosstatAction.setCaption("для Росстата");
			DopInfoRosstatAction.setEnabled(true);
		}
		return DopInfoRosstatAction;
	}

	private Action getDopInfoMPRAction() {
		if (DopInfoMPRAction == null) {
			DopInfoMPRAction = new F2tpAction("dopMPR", this);
			DopInfoMPRAction.setCaption("для МПР");
			DopInfoMPRAction.setEnabled(true);
		}
		return DopInfoMPRAction;
	}
	
	private Action getShowNoAction() {
		if (showNoAction == null) {
			showNoAction = new F2tpAction("show_no", this);
			showNoAction.setEnabled(isEditable());
		}
		return showNoAction;
	}
	
	private Action getCopyFromPaymentAction() {
		if (copyFromPaymentAction == null) {
			copyFromPaymentAction = new F2tpAction("copy_from_payment", this);
			copyFromPaymentAction.setEnabled(isEditable());
		}
		return copyFromPaymentAction;
	}
	
	private Action getCopyFromPayment173Action() {
		if (copyFromPayment173Action == null) {
			copyFromPayment173Action = new F2tpAction("copy_from_payment173", this);
			copyFromPayment173Action.setEnabled(isEditable());
		}
		return copyFromPayment173Action;
	}
	
	private Action getCopyFromDeclPaymentAction() {
		if (copyFromPaymentDeclAction == null) {
			copyFromPaymentDeclAction = new F2tpAction("copy_from_declpayment", this);
			copyFromPaymentDeclAction.setEnabled(isEditable());
		}
		return copyFromPaymentDeclAction;
	}
	
	/**
	 * Region picker. createDataPanel adds it to the region panel only when the form is not keyed
	 * by OKTMO.
	 */
	private JButton getRegionButton() {
		if (regionButton == null) {
			regionButton = new JButton(EcoResources.getInstance().getIcon("select_regions.png"));
			regionButton.setToolTipText("Изменить регион для формы");
			regionButton.setBorderPainted(false);
			regionButton.setRolloverEnabled(false);
			regionButton.setActionCommand("region");
			regionButton.addActionListener(this);
		}
		return regionButton;
	}
	
	@Override
	protected F2tpDataPanel createDataPanel() {
		final F2tpDataPanel dataPanel = new F2tpDataPanel(getTaskView(), f2tp, true);
 
		dataPanel.addDirtyListener(this);
		dataPanel.getTabPane().addChangeListener(this);
		
		((JTableExt) dataPanel.getTable2()).addAction(getSelectPollAction());
		((JTableExt) dataPanel.getTable2()).addAction(getDeletePollAction());
		((JTableExt) dataPanel.getTable6()).addAction(getSelectPollAction());
		((JTableExt) dataPanel.getTable6()).addAction(getDeletePollAction());
		
		if(!f2tp.isByOktmo()) getRegPanel().add(getRegionButton());
		dataPanel.addPropertyChangeListener(YEAR, this);
		dataPanel.addPropertyChangeListener("oktmo", this);
		return dataPanel;
	}
	
	@Override
	public void stateChanged(ChangeEvent e) {
		if(e.getSource() instanceof JTabbedPane ){
			int index = ((JTabbedPane)e.getSource()).getSelectedIndex();
			getSelectPollAction().setEnabled(index==1 || index==5);
			getDeletePollAction().setEnabled(index==1 || index==5);
		}
	}	
	
	/**
	 * Union-mode switch to another nature user's form, since it dereferences f2tpUnion. The same
	 * code does nothing. Unsaved edits are saved first so that the outgoing form is not lost. A
	 * form is fetched from the controller only once and then served from the union's list. If
	 * loading fails, the error is shown, but the info panel and control list are still refreshed.
	 */
	public void changeNuCode(String nuCode) {
		if (!nuCode.equals(f2tp.getNuCode())) {
			if (isDirty()) {
				save();
			}
			try {
				if (f2tpUnion.getNuList().isDataLoaded(nuCode)) {
					f2tp = (F2tpDetails)f2tpUnion.getNuList().getData(nuCode);
				} else {
					f2tp = getController().getForm2tp(f2tp.getYear(), f2tp.getRegion(), nuCode);
					f2tpUnion.getNuList().setData(nuCode, f2tp);
				}
				setF2tp(f2tp);
				if(f2tpUnion.isByOktmo()) fillOktmoBox();
				// The nature user is looked up again by code. If none is found, existsChild keeps
				// the value from the previous user, and sum_childs follows that value.
				natureUser = getTaskView().getTaskShell().getNatureUserController().findNatureUser(nuCode);
				if (natureUser != null) {
					existsChild = getController().getNatureUserController().isExistsChilds(natureUser.getId());
				}
				getSumChildsAction().setEnabled(existsChild);
				getONVStatusAction().setSelected(f2tp.isObjectONVreport());
			} catch (WeldalinException e) {
				getTaskView().getTaskShell().showError(e);
			}
			updateInfoPanel(2);
			updateControlList();
		}
	}
	
	/**
	 * Central dispatcher for every command string registered by the actions and buttons above. The
	 * wait cursor is restored in finally for every branch, including the early return after
	 * add_poll and the payment handlers, which do not restore it themselves. Commands not listed
	 * here go to the base class.
	 */
	public void actionPerformed(ActionEvent e) {
		waitCursor();
		try {
			if ("del_poll".equals(e.getActionCommand())) {
				// The row comes from whichever of the two tables is on the current tab, and any
				// other tab leaves -1.
				int row=-1;
				if(getDataPanel().getTabPane().getSelectedIndex()==1) row = getDataPanel().getTable2().getSelectedRow();
				else if(getDataPanel().getTabPane().getSelectedIndex()==5) row = getDataPanel().getTable6().getSelectedRow();

				// Only rows above index 2 can be deleted, so the first three rows of section 2 are
				// never removed here. The row is removed from the shared R2 list, and both tables
				// are redrawn.
				if (row > 2) {
					if (JOptionPane.showConfirmDialog(this, "Удалить вещество?") == JOptionPane.YES_OPTION) {
						f2tp.getR2List().remove(row);
						setDirty(true);
						getDataPanel().getTable2().revalidate();
						getDataPanel().getTable2().repaint();
						getDataPanel().getTable6().revalidate();
						getDataPanel().getTable6().repaint();
						// Selection moves to the row that slid into the deleted row's place, or to
						// the new last row. For example, deleting row 4 of five leaves four rows,
						// so row 4 is clamped to 3.
						if(row >= f2tp.getR2List().size()) row = f2tp.getR2List().size() - 1; 
						getDataPanel().getTable2().changeSelection(row, 0, false, false);
						getDataPanel().getTable6().changeSelection(row, 0, false, false);
					}
				}
			} else if ("add_poll".equals(e.getActionCommand())) {
				Window w = SwingUtilities.getWindowAncestor(this);
				List<Pollutant> pollList = new ArrayList<Pollutant>();
				// Builds the full pollutant list that the dialog offers by looking each code up
				// again through the controller. The dialog also gets the current R2 list.
				for (IPollutant poll: getController().getPollutantsController().getPollutants()) {
					pollList.add(getController().getPollutantsController().getPollutant(poll.getCode()));
				}
				try {
					F2tpPollutantsDlg dlg;
					// The dialog needs a Frame or Dialog owner. Any ancestor that is not a Frame
					// is cast to Dialog.
					if (w instanceof Frame) {
						dlg = new F2tpPollutantsDlg((Frame) w, getTaskView(), pollList, f2tp.getR2List());
					} else {
						dlg = new F2tpPollutantsDlg((Dialog) w, getTaskView(), pollList, f2tp.getR2List());
					}
					dlg.setVisible(true);
					if (dlg.isOk()) {
						List<ISubstance> list = dlg.getSelectedList();
						// Each chosen substance is looked up again by code and appended as a new
						// section 2 row. The new rows are at the end, so both tables then select
						// the last row in column 2.
						for (ISubstance p : list) {
							Pollutant poll = getController().getPollutantsController().getPollutant(p.getCode());
							f2tp.getR2List().add(new F2tpR2Details(poll));
						}
						getDataPanel().getTable2().revalidate();
						getDataPanel().getTable2().repaint();
						int row = getDataPanel().getTable2().getRowCount()-1;
						getDataPanel().getTable2().changeSelection(row, 2, false, false);

						getDataPanel().getTable6().revalidate();
						getDataPanel().getTable6().repaint();
						getDataPanel().getTable6().changeSelection(row, 2, false, false);

						setDirty(true);
					}
				} catch (WeldalinException e1) {
					showError(e1);
				}
				return;
			} else if ("region".equals(e.getActionCommand())) {
				List<Region> regions = new ArrayList<Region>();
				// The region choices are limited to the regions listed for the current nature
				// user.
				List<String> list = getNatureUser().getRegionCodes();
				String[] regCodes = list.toArray(new String[list.size()]);
	
				try {
					RegionsList regList =  getTaskView().getTaskShell().getRegionController().createRegionList(regCodes, false);
					regions.addAll(regList.getAllRegions());
		
					Window w = SwingUtilities.getWindowAncestor(this);
					
					RegionChooser dlg;
					if (w instanceof Frame) {
						dlg = new RegionChooser((Frame) w, regions);
					} else {
						dlg = new RegionChooser((Dialog) w, regions);
					}
					dlg.setVisible(true);
					// Cancelling the chooser returns no region and leaves the form unchanged. A
					// chosen region updates the form, the region field text and the dirty flag.
					if(dlg.getRegion()!=null){
						f2tp.setRegion(dlg.getRegion());
						getRegionField().setText(dlg.getRegion().getFullName());
						setDirty(true);
					}
				} catch (WeldalinException e1) {
					showError(e1);
				}
				
			} else if ("from_inventory".equals(e.getActionCommand())) {
				formFromInventory();
			} else if ("from_inventory_interval".equals(e.getActionCommand())) {
				formFromInventoryPeriod();
			} else if ("sum_childs".equals(e.getActionCommand())) {
				sumChild2TP();
			} else if ("copy_new_year".equals(e.getActionCommand())) {
				copyNewYear();
			} else if ("copy_from_payment".equals(e.getActionCommand())) {
				copyFromPayment();
			} else if ("copy_from_payment173".equals(e.getActionCommand())) {
				copyFromPayment173();
			} else if ("copy_from_declpayment".equals(e.getActionCommand())) {
				copyFromDeclPayment();
			} else if ("show_no".equals(e.getActionCommand())) {
				showNo();
			} else if ("sum_2tp".equals(e.getActionCommand())) {
				sumChilds();
			} else if ("print_year5".equals(e.getActionCommand())) {
				printYear5();
			} else if ("eXML_poll".equals(e.getActionCommand())) {
				writeRosstatXML(0);
			} else if ("eXML13_poll".equals(e.getActionCommand())) {
				writeRosstatXML(1);
			} else if ("eXML24102017_poll".equals(e.getActionCommand())) {
				writeRosstatXML(2);
			} else if ("exportRPNXML".equals(e.getActionCommand())) {
				writeRPNXML(4);			
			} else if ("dopRosstat".equals(e.getActionCommand())) {
				getDataPanel().changeDopPanelView(0);			
			} else if ("dopMPR".equals(e.getActionCommand())) {
				getDataPanel().changeDopPanelView(1);			
			} else if ("readMPR".equals(e.getActionCommand())) {
				readRNPXML();			
			} else if (EDIT_NU.equals(e.getActionCommand())) {
				editNU();
			} else if (DOC_STORE.equals(e.getActionCommand())) {
				OpenDocStore();
			} else {
				super.actionPerformed(e);
			}
		}catch(WeldalinException e2) {
			// WeldalinException from a handler is only printed to standard error, with no message
			// to the user.
			e2.printStackTrace();
		}finally{
			defaultCursor();
		}
	}
	
	private void OpenDocStore() {
		// Builds the parameter string for the document task from the form key. For example, nu
		// code 123, region 45 and year 2000 give "ObjID=123_45_2000;KODP=123;REG=45;YEAR=2000".
		String param = "ObjID="+f2tp.getNuCode()+"_"+f2tp.getRegion()+"_"+f2tp.getYear()+
				";KODP="+f2tp.getNuCode()+";REG="+f2tp.getRegion()+";YEAR="+f2tp.getYear();

		getTaskView().getTaskShell().showDllTask("DocStore.dll", "OBJDOC_LINK", true, true, param, "");
	}
	
	private void editNU(){
		// Edits the form's nature user, or the panel's when the form has none, with region editing
		// turned off.
		NatureUserDlg dlg = new NatureUserDlg(f2tp.getNatureUser()!=null ? f2tp.getNatureUser() : getNatureUser(), getTaskView().getTaskShell());
		dlg.setRegEdit(false);
		dlg.setEditable(true);
		dlg.setAlwaysOnTop(true);
		dlg.setVisible(true);
		if(dlg.isOk()){
			f2tp.setNatureUser(dlg.getNatureUser());
			final String oktmoCode = dlg.getNatureUser().getAddress(2).getOktmo();
			// A non-empty OKTMO from address index 2 is looked up and appended to the form's list.
			// A lookup error is only printed. The OKTMO box is refilled after the user confirms,
			// whatever the lookup gave.
			if(!"".equals(oktmoCode) && oktmoCode!=null){
				try {
					Oktmo oktmo = getController().getOktmoController().find(oktmoCode);
					f2tp.getOktmoList().add(oktmo);
				} catch (WeldalinException e1) {
					e1.printStackTrace();
				}
			}
			fillOktmoBox();
		}
	}
	
	private void sumChild2TP() {
		// Union-mode summing. After confirmation, all five sections are replaced by fresh lists,
		// so old rows are gone before the plugin fills them.
		if (JOptionPane.showConfirmDialog(this, "Старые данные будут удалены. Сформировать форму?", 
				"Формирование формы", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			waitCursor();
			try {
				f2tp.setR1List(F2tpR1Details.createF2tpR1List());
				f2tp.setR2List(F2tpR2Details.createF2tpR2List());
				f2tp.setR3List(F2tpR3Details.createF2tpR3List());
				f2tp.setR4List(F2tpR4Details.createF2tpR4List());
				f2tp.setR5List(F2tpR5Details.createF2tpR5List());
				
				InventoryPlugin inv = null;
				// With children, the union plugin sums over the union's user list. Every selected
				// child whose form is not cached, or is cached only partly, is reloaded in full
				// first, so the sum does not use partial data. Without children, forms from 2017
				// use the union plugin over this form alone and older forms use the plain plugin.
				if (getController().getNatureUserController().isExistsChilds(f2tp.getNuCode())) {
					inv = new InventoryUnionPlugin(f2tp, f2tpUnion.getNuList(), oktmoCode);
					
					for (String nuCode : f2tpUnion.getNuList().getNuSelectCodeList(f2tp.getNuCode())) {
						F2tpDetails f2tpData = (F2tpDetails)f2tpUnion.getNuList().getData(nuCode);
						
						if (!f2tpUnion.getNuList().isDataLoaded(nuCode) ||  !f2tpData.isFullLoad()) {
							F2tpDetails f = getController().getForm2tp(params.getYear(), f2tp.getRegion(), f2tpData.getNuCode());
							f2tpUnion.getNuList().setData(nuCode, f);
						}
					}
				} else if(f2tp.getYear()>=2017) inv = new InventoryUnionPlugin(f2tp);
				else inv = new InventoryPlugin(f2tp);
				// The plugin's result form replaces the panel's form. Source code 2 records that
				// it was summed, and the control list is refreshed only when its panel is visible.
				inv.sumForm();
				setF2tp(inv.getF2tp());
				f2tp.setF2tpSource(2);
				setDirty(true);
				if (getControlPanel().isVisible()) setControlList(f2tp.getControlList());
				JOptionPane.showMessageDialog(this, "Формирование успешно завершено");
			} catch (Exception e) {
				showError(e);
			} finally {
				defaultCursor();
			}
		}
	}
	
	private void sumChilds() {
		// The region filter for the summing dialog is the first two characters of the task region
		// code. For example, "7701" becomes "77", and an empty code stays empty.
		String reg = params.getRegionCode();
		if (reg.length() > 0) {
			reg = reg.substring(0, 2);
		}
		Sum2tpDlg dlg = new Sum2tpDlg(SwingUtilities.getWindowAncestor(this), 
				getTaskView(), getController(), 
				new TaskParams(new String[] {reg}, true, params.getYear(), 0, params.getNuCode()));
		dlg.setVisible(true);
	}
	
	private void showNo() {
		// The dialog needs the section 2 row with code 304. Without it the user is told and
		// nothing opens. Confirming the dialog marks the form dirty.
		F2tpR2Details r2 = f2tp.getR2Details(304);
		if (r2 == null) {
			JOptionPane.showMessageDialog(this, "Оксид азота в Разделе 2 не найден");
			return;
		}
		
		F2tpNoDlg dlg = new F2tpNoDlg(SwingUtilities.getWindowAncestor(this), f2tp);
		dlg.setVisible(true);
		if (dlg.isOk()) {
			setDirty(true);
		}
	}
	
	private void copyNewYear() {
		// A next-year copy is allowed only while the form year is earlier than the current
		// calendar year. With form year Y, the current year must be at least Y+1.
		Calendar c = Calendar.getInstance();
		int y = c.get(Calendar.YEAR);
		if (y <= f2tp.getYear()) {
			JOptionPane.showMessageDialog(this, "Год формирования больше текущего");
			return;
		}
		// canClose decides whether the current form may be left. The copy is a clone with the year
		// raised by one and the number reset to 0, and it is marked dirty so that it is saved as a
		// new form.
		if (canClose()) {
			F2tpDetails new2tp = f2tp.clone();
			new2tp.setYear(f2tp.getYear()+1);
			new2tp.setNumber(0);
			setF2tp(new2tp);
			setDirty(true);
		}
	}
	protected void formFromInventory() {
		// Rebuilds the form from the inventory module after confirmation. clearInterval runs
		// first, so this whole-period build drops any interval left by formFromInventoryPeriod.
		if (JOptionPane.showConfirmDialog(this, "Старые данные будут удалены. Сформировать форму?", 
				"Формирование формы", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			waitCursor();
			try {
				f2tp.clearInterval();
				InventoryPlugin inv = null;
				// The union plugin is used only in union mode when the nature user has children.
				// Otherwise a plain plugin works on this form alone.
				if (f2tpUnion != null && getController().getNatureUserController().isExistsChilds(f2tp.getNuCode())) {
					inv = new InventoryUnionPlugin(f2tp, f2tpUnion.getNuList(), oktmoCode);
				} else {
					inv = new InventoryPlugin(f2tp);
				}
				inv.updateForm();
				setF2tp(inv.getF2tp());
				// Source code 1 records that the form was built from the inventory.
				f2tp.setF2tpSource(1);
				setDirty(true);
				if (getControlPanel().isVisible()) setControlList(f2tp.getControlList());
				JOptionPane.showMessageDialog(this, "Формирование успешно завершено");
			} catch (ServiceLocatorException e) {
				// A missing service locator or plugin class is reported as the inventory module
				// not being installed. Any other exception is shown as it is.
				showError("ПК Инвентаризация не установлен");
			} catch (ClassNotFoundException e) {
				showError("ПК Инвентаризация не установлен");
			} catch (Exception e) {
				showError(e);
			} finally {
				defaultCursor();
			}
		}
	}
	
	protected void formFromInventoryPeriod() {
		// Same build as formFromInventory but over a chosen date interval. The wait cursor is
		// already set before the interval dialog opens.
		if (JOptionPane.showConfirmDialog(this, "Старые данные будут удалены. Сформировать форму?", 
				"Формирование формы", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			waitCursor();
			try {
				Window w = SwingUtilities.getWindowAncestor(this);
				// The dialog owner is cast to Frame, so the panel is expected to sit in a frame
				// when this runs.
				SelectIntervalDlg dlg = new SelectIntervalDlg((Frame)w, f2tp.getBeginInterval(), f2tp.getEndInterval());
				dlg.setVisible(true);
				if (dlg.isOk()) {
					// The chosen dates are stored on the form before the plugin runs, so the
					// plugin sees the interval. Cancelling changes nothing, and this path does not
					// change the source code.
					f2tp.setBeginInterval(dlg.getBeginDate());
					f2tp.setEndInterval(dlg.getEndDate());
					
					InventoryPlugin inv = null;
					if (f2tpUnion != null && getController().getNatureUserController().isExistsChilds(f2tp.getNuCode())) {
						inv = new InventoryUnionPlugin(f2tp, f2tpUnion.getNuList(), oktmoCode);
					} else {
						inv = new InventoryPlugin(f2tp);
					}
					inv.updateForm();
					setF2tp(inv.getF2tp());
					setDirty(true);
					if (getControlPanel().isVisible()) setControlList(f2tp.getControlList());
					JOptionPane.showMessageDialog(this, "Формирование успешно завершено");
				}
			} catch (ServiceLocatorException e) {
				showError("ПК Инвентаризация не установлен");
			} catch (ClassNotFoundException e) {
				showError("ПК Инвентаризация не установлен");
			} catch (Exception e) {
				showError(e);
			} finally {
				defaultCursor();
			}
		}
	}

	private void copyFromPayment() { 
		// Fills the form in place from the payment plugin. setF2tp is called with the same object
		// only to refresh the info panel and action states.
		if (JOptionPane.showConfirmDialog(this, "Старые данные будут удалены. Сформировать форму?", 
				"Формирование формы", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			waitCursor();
			try {
				new PaymentPlugin(f2tp, getController()).updateForm();
				setF2tp(f2tp);
				setDirty(true);
				if (getControlPanel().isVisible()) setControlList(f2tp.getControlList());
				JOptionPane.showMessageDialog(this, "Формирование успешно завершено");
			} catch (ServiceLocatorException e) {
				// A missing payment service gets its own message. Any other Throwable, errors
				// included, is shown through showError.
				showError("Сервис расчета платы не найден!");	
			} catch (Throwable e) {
				showError(e);
			} 
		}
	}
	
	private void copyFromPayment173() { 
		// Same flow as copyFromPayment, using the 173 payment plugin. updateYear enables it only
		// for form years before 2017.
		if (JOptionPane.showConfirmDialog(this, "Старые данные будут удалены. Сформировать форму?", 
				"Формирование формы", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			waitCursor();
			try {
				new Payment173Plugin(f2tp, getController()).updateForm();
				setF2tp(f2tp);
				setDirty(true);
				if (getControlPanel().isVisible()) setControlList(f2tp.getControlList());
				JOptionPane.showMessageDialog(this, "Формирование успешно завершено");
			} catch (ServiceLocatorException e) {
				showError("Сервис расчета платы не найден!");	
			} catch (Throwable e) {
				showError(e);
			} 
		}
	}

	private void copyFromDeclPayment() { 
		// Same flow, using the declaration payment plugin. updateYear enables it only for form
		// years from 2017 on.
		if (JOptionPane.showConfirmDialog(this, "Старые данные будут удалены. Сформировать форму?", 
				"Формирование формы", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			waitCursor();
			try {
				new PaymentDeclPlugin(f2tp, getController()).updateForm();
				setF2tp(f2tp);
				setDirty(true);
				if (getControlPanel().isVisible()) setControlList(f2tp.getControlList());
				JOptionPane.showMessageDialog(this, "Формирование успешно завершено");
			} catch (ServiceLocatorException e) {
				showError("Сервис расчета платы не найден!");	
			} catch (Throwable e) {
				showError(e);
			} 
		}
	}

	
	private void printYear5() {
		// Opens the five-year emissions report from a bundled template, with the default report
		// variables plus the database source.
		waitCursor();
		try {
			URL url = getClass().getResource("/weldalin/ecosafe/air/f2tp/reports/template/emiss5year_nu.jdbr");

			Map<Object, Object> vars = JDBReport.getDefaultVars(params, getNatureUser(), getRegionsList());
			vars.put("dbSource", DAOFactory.getInstance().getDbSource());

			Window w = SwingUtilities.getWindowAncestor(this);
			// Inside a dialog the report is shown modally over that window. Otherwise it is shown
			// as a normal report.
			if (w instanceof Dialog) {
				JDBReport.showModalReport(getTaskView().getTaskShell(), w, url, null, vars, true);
			} else {
				JDBReport.showReport(getTaskView().getTaskShell(), url, null, vars);
			}
		} catch (Exception e) {
			showError(e);
		} finally {
			defaultCursor();
		}
	}
	
	private String getFileName(int mode) {
		// Asks where to save an export and returns the path, or null on cancel. Modes 4 and 5
		// propose a file name and return the chosen file as it is. Every other mode picks a folder
		// and appends a generated file name.
		JFileChooser fileChooser = new JFileChooser(selectPath) {
			private static final long serialVersionUID = 1L;

			protected JDialog createDialog(Component parent) throws HeadlessException {
				JDialog dialog = super.createDialog(parent);
				dialog.setTitle("Выбор папки для сохранения");
				return dialog;
			}
		};
		
		Integer year = f2tp.getYear();

		// EXPORT_PATH, when set, becomes the prefix for the proposed file names and the chooser's
		// starting folder in folder modes.
		String path = (String)getTaskView().getTaskShell().getProperty(EXPORT_PATH);
		if(path!=null) selectPath = path + File.separator; 
		else selectPath = "";
		
		File file=null;
		switch(mode){
			case 4:	file = new File(selectPath+"Выгрузка_2ТП_"+f2tp.getNatureUser().getName()+"_"+f2tp.getYear()+".xml");
				break;
			case 5:	file = new File(selectPath+"2tp_air_"+f2tp.getNatureUser().getName()+"_"+f2tp.getYear()+".xml");
				break;
			default: 
				// Folder modes open in the stored export folder only when it exists on disk.
				fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				if(path!=null) {
					file = new File(path);
					if(file.exists()) fileChooser.setCurrentDirectory(file);
				}
		}
		if(file!=null) fileChooser.setSelectedFile(file);
		if (fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			String str;
			switch(mode){
				// Mode 2 name: a fixed prefix, the OKPO code, the form year, "_0101" and a
				// 12-digit timestamp from formDateStr.
				case 2: return fileChooser.getSelectedFile().getPath() + File.separator +
						"0609012_001_001_" + natureUser.getOkpo() + "_" + year.toString() + "_0101" + formDateStr(new Date())+ ".xml";
				case 3:
					// Mode 3 name: the OKTMO code or the region, a fixed tag, the nature-user name
					// and the year. Characters not allowed in file names are then removed, so
					// region "45" and name "A/B" give "45_2тпа_AB_Y.xml" for year Y.
					str = (f2tp.isByOktmo() ? oktmoCode : f2tp.getRegion()) + "_2тпа_" + 
							f2tp.getNatureUser().getName()+"_"+f2tp.getYear()+".xml";
					// drop characters not allowed in file names
					String fname = "";
					for(int i=0; i<str.length(); i++){
						char c = str.charAt(i);
						if(c!='<' && c!='>' && c!=':' && c!='"' && c!='/' && c!='\\' && c!='|' && c!='?' && c!='*'){
							fname += c;
						}
					}
					return fileChooser.getSelectedFile().getPath() + File.separator + fname;
				
				case 4:
				case 5: return fileChooser.getSelectedFile().getPath();
				// Modes 0 and 1 use one fixed pattern built from the OKPO code and the year, with
				// no timestamp.
				default:
					return fileChooser.getSelectedFile().getPath() + File.separator +
						"0609012_1_1_" + natureUser.getOkpo() + "_" + year.toString() + "_1.xml";

			}
	    }
		return null;
	}
	
	private String formDateStr(Date date) {
        // The pattern yields 12 digits: year, month, day, hour of the half-day and minute.
        SimpleDateFormat formatForDateNow = new SimpleDateFormat("yyyyMMddhhmm");
        return formatForDateNow.format(date);
	}
	
	/**
	 * Writes the Rosstat XML for modes 0, 1 and 2. If the chooser is cancelled nothing happens. If
	 * the file cannot be opened, the error is shown and nothing is written.
	 */
	public void writeRosstatXML(int mode) {
		String fName = getFileName(mode);
		if (fName == null) return;
		File file = new File(fName);
		
        OutputStreamWriter out = null;
        try {
            out = new OutputStreamWriter(new FileOutputStream(file), Charset.forName("UTF-8"));
        } catch (FileNotFoundException e) {
            getTaskView().getTaskShell().showError(e);
        }  
        if (out!=null) {
			waitCursor();
			try {				
				Integer year = f2tp.getYear();

				out.write("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n");
				out.write("<report code=\"609012001001\" form=\"1\" shifr=\"os_2tpvg\" year=\"");
				out.write(year.toString());
				// Only mode 2 writes the fixed period code and the version attributes. Modes 0 and
				// 1 write period "1".
				if(mode==2) {
					out.write("\" period=\"0101");
					out.write("\" version=\"24-10-2017\" format-varsion=\"1.3\">\n");
				} else out.write("\" period=\"1\">\n");
				
				out.write("<title>\n");
				out.write("<item name=\"okpo\" value=\"" + natureUser.getOkpo() + "\" />\n");
				out.write("<item name=\"name\" value=\"" + XMLCoder.replaceSpecChar(natureUser.getName()) + "\" />\n");
				out.write("<item name=\"leader_fio\" value=\"" + natureUser.getBossName() + "\" />\n");
				out.write("<item name=\"responsible_post\" value=\"" + f2tp.getResponsible_post() + "\" />\n");
				out.write("<item name=\"responsible_fio\" value=\"" + f2tp.getResponsible_FIO() + "\" />\n");
				out.write("<item name=\"phone\" value=\"" + f2tp.getPhone() + "\" />\n");
				
				// The e-mail item is added for modes 1 and 2 only.
				if(mode>0) out.write("<item name=\"mail\" value=\"" + f2tp.getEMail() + "\" />\n");
				out.write("</title>\n");
				
				out.write("<sections>\n");
				
				String buf = "";
				// Each section is written only when its rows produced some text, so a section with
				// no output leaves no element.
				for (F2tpR1Details r1 : f2tp.getR1List()) {
					buf += r1.toRosstatXML();
				}
				if (!"".equals(buf)) {
					out.write("<section code=\"1\">\n" + buf + "</section>\n");
				}
				
				buf = "";
				// Section 2 rows are numbered from 2001, and the counter moves on only when a row
				// produced output. For example, three rows where the middle one gives an empty
				// string are numbered 2001 and 2002.
				int nstr = 2001;
				for (F2tpR2Details r2 : f2tp.getR2List()) {
					String str = r2.toRosstatXML(nstr);
					if (!"".equals(str)) nstr++;
					buf += str;
				}
				if (!"".equals(buf)) {
					out.write("<section code=\"2\">\n" + buf + "</section>\n");
				}

				buf = "";
				for (F2tpR3Details r3 : f2tp.getR3List()) {
					buf += r3.toRosstatXML();
				}
				if (!"".equals(buf)) {
					out.write("<section code=\"3\">\n" + buf + "</section>\n");
				}

				buf = "";
				for (F2tpR4Details r4 : f2tp.getR4List()) {
					buf += r4.toRosstatXML();
				}
				if (!"".equals(buf)) {
					out.write("<section code=\"4\">\n" + buf + "</section>\n");
				}

				buf = "";
				for (F2tpR5Details r5 : f2tp.getR5List()) {
					buf += r5.toRosstatXML();
				}
				if (!"".equals(buf)) {
					out.write("<section code=\"5\">\n" + buf + "</section>\n");
				}
				// Section 6 is always written as an empty element.
				out.write("<section code=\"6\"/>\n");
				
				out.write("</sections>\n");
				
				out.write("</report>\n");
			} catch (IOException e){
				getTaskView().getTaskShell().showError(e);
				JOptionPane.showMessageDialog(null, e.getMessage());
			} finally {
		        // The stream is closed in finally. The completion message is also shown there, so
		        // it appears even after a write error.
		        try {
		            out.close();
		        } catch (IOException e) {
		        	getTaskView().getTaskShell().showError(e);
		        }  
			    JOptionPane.showMessageDialog(null, "Выгрузка завершена");
			}
        }
	}

	/**
	 * Collects the nature users whose forms go into the RPN export, walking the child tree
	 * recursively. A user is included when its own form is flagged for ONV reporting. A user
	 * without children is included in every case, and exactly once. For example, an unflagged
	 * parent P with leaf children C1 (flagged) and C2 (unflagged) gives [C1, C2], and flagging P
	 * gives [P, C1, C2].
	 */
	private List<NatureUser> getONVNuList(NatureUser nu) {
		List<NatureUser> result = new ArrayList<NatureUser>();
		try {

			F2tpDetails temp;
			// The user's form is looked up by OKTMO code in OKTMO mode, or by the form's region
			// otherwise.
			if(isByOktmo()) temp = getController().getForm2tp(f2tp.getYear(), oktmoCode, nu.getId());
			else temp = getController().getForm2tp(f2tp.getYear(), f2tp.getRegion(), nu.getId());
			
			if(temp!=null && temp.isObjectONVreport()) result.add(nu);		
			
			// Children are always searched under the form's region. A parent returns right after
			// its subtree is collected, so it is never added on the no-children path below.
			if (getController().getNatureUserController().isExistsChilds(nu.getId())) {
				String[] regions = new String[1];
				regions[0] = f2tp.getRegion();
	            for (NatureUser item: getController().getNatureUserController().getAllNuChildList(regions, true, nu.getId())) {
	                List<NatureUser> childList = getONVNuList(item);
	                if(childList != null) {
	                	result.addAll(childList);
	                }
	            }
	            return result;
			} else if (temp == null || !temp.isObjectONVreport()) {
				result.add(nu);
			}
		} catch (WeldalinException e) {
			// A lookup error is shown, and whatever was collected so far is returned.
			getTaskView().getTaskShell().showError(e);
		}
		return result;
	}
	
	public void writeRPNXML(int mode){
		// Mode 3 selects the hand-written layout. Any other mode, including the 4 passed by the
		// menu action, selects the parser-based layout.
		if(mode == 3)	writeRPNXML20_01_2021();
		else writeRPNXML22_01_2021();
	}
	
	public void writeRPNXML22_01_2021() {

		new RPNF2tpXML();
		// Mode 5 proposes a file name from the nature-user name and year, and the parser writes
		// the whole file for the current form.
		String fName = getFileName(5);
		if (fName == null) return;
		fName.replace(' ', '_');
		F2tpRpnXMLParse parser = new F2tpRpnXMLParse(getController());
		 
		
		if(parser.saveResponseData(fName, f2tp))
			JOptionPane.showMessageDialog(null, "Выгрузка завершена");
		else	JOptionPane.showMessageDialog(null, "Выгрузка не сформирована");

    	
	}
	
	/**
	 * Writes the RPN collection XML by hand for every ONV object under the current nature user,
	 * after the file is chosen with mode 4.
	 */
	public void writeRPNXML20_01_2021() {

		RPNF2tpXML xmlf = new RPNF2tpXML();
		String fName = getFileName(4);
		if (fName == null) return;
		log.debug("file Name = " + fName);
		File file = new File(fName);
        boolean isError = false;
		
        OutputStreamWriter out;
		try {
            out = new OutputStreamWriter(new FileOutputStream(file), Charset.forName("UTF-8"));
        if (out!=null) {
        		
        		waitCursor();
        		try {
					// The empty-list return happens inside the inner try, so finally still closes
					// the file and shows its message.
					List<NatureUser> onvList = getONVNuList(f2tp.getNatureUser()); 
					
					if(onvList.size()==0) {
						JOptionPane.showMessageDialog(null, "Отсутствуют объекты ОНВ (сдачи отчетности)");
						return;
					}

	        		// The applicant block is filled from this main nature user for every object,
	        		// while the object block comes from each ONV user.
	        		NatureUser mainNu = getController().getNatureUserController().findNatureUser(f2tp.getNuCode());

			    	out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			    	out.write("<response type=\"collection\">\n");

			    	int regCode = 0;
			    	// An empty region gives region number 0. The nature-user code must be numeric.
			    	if(!"".equals(f2tp.getRegion())) regCode = Integer.parseInt(f2tp.getRegion());
			    	int nuCode = Integer.parseInt(f2tp.getNuCode());
			    	// The identifier joins the numeric user code, year and region in hex. For
			    	// example, code 255, year 2000 and region 10 give "ff-7d0-a".
			    	String uuid = String.format("%x-%x-%x", nuCode, f2tp.getYear(), regCode);
			    	out.write("<uuid type=\"object\" ref=\"Uuid\">" + uuid + "</uuid>\n");
			    	out.write("<data type=\"collection\">\n");

					for (NatureUser nu: onvList) {
	
						// Each ONV user's own form is loaded for the same year and region. Users
						// without a form are skipped and get no service_request element.
						F2tpDetails onvF2tp = getController().getForm2tp(f2tp.getYear(), f2tp.getRegion(), nu.getId());
	
						if(onvF2tp!=null) {
							Integer year = onvF2tp.getYear();
			        		Calendar c = Calendar.getInstance();

					    	// The XML prolog and the response wrapper are written once, before
					    	// this loop.

				    		String date = String.format("\"%04d-%02d-%02d %02d:%02d:%02d\" ",
				    				c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH), 
				    				c.get(Calendar.AM_PM)==Calendar.AM ? c.get(Calendar.HOUR) : c.get(Calendar.HOUR)+12, 
				    				c.get(Calendar.MINUTE), c.get(Calendar.SECOND)); 

			        		// ExpDate takes the timestamp built just above, which already includes
			        		// its quotes and a trailing space. The hour is rebuilt from AM_PM plus
			        		// the 12-hour field.
			        		out.write("<service_request type=\"object\" ref=\"Rpn.Services.Twotp.Models.TwotpRequestAir\" " +
			        				"state_service_id=\"32\" " +
			        				"Version=\"1.0\" " +
			        				"Program=\"RUS\" " +
			        				"ExpDate=" + date + ">\n");
		
			        		out.write("<territory_org type=\"object\" ref=\"Rpn.Services.Nsi.Models.TerritoryOrg\" readonly=\"true\">\n");
			        		// The territory code and the region's OKTMO come from the main form,
			        		// not from the object's form, so they are the same in every request.
			        		out.write("<code>" + f2tp.getRpn().getCode() + "</code> \n");
			        		out.write("</territory_org> \n");
			        		
			        		out.write("<region type=\"object\" ref=\"Rpn.Services.Nsi.Models.Region\" readonly=\"true\"> \n");
			        		out.write("<oktmo>" + f2tp.getOktmo().getCode() + "</oktmo> \n");    						
			        		out.write("</region> \n");
		
			        		out.write("<report_year type=\"integer\">" + f2tp.getYear() + "</report_year> \n");
							
			        		out.write("<applicant_information type=\"object\" ref=\"App.Models.ApplicantInformation\"> \n");
			                out.write("<full_name_organization>" + mainNu.getFullName() +"</full_name_organization> \n");
			                out.write("<short_name_organization>" + mainNu.getName() +"</short_name_organization>  \n");
			                // Address index 0 fills the legal address and index 1 the postal
			                // address.
			                out.write("<legal_address_street>" + mainNu.getAddress(0).getAddress() + "</legal_address_street>  \n");
			                out.write("<legal_address_post>" + mainNu.getAddress(0).getPostCode()  + "</legal_address_post>  \n");
			        		out.write("<legal_address_municipality type=\"object\" ref=\"Rpn.Services.Nsi.Models.Municipality\" readonly=\"true\"> \n");
			        		out.write("<oktmo>" + mainNu.getAddress(0).getOktmo() + "</oktmo> \n");    						
			        		out.write("</legal_address_municipality> \n");
			        		
			                out.write("<post_address_street>" + mainNu.getAddress(1).getAddress() + "</post_address_street>  \n");
			                out.write("<post_address_post>" + mainNu.getAddress(1).getPostCode()  + "</post_address_post>  \n");
			        		out.write("<post_address_municipality type=\"object\" ref=\"Rpn.Services.Nsi.Models.Municipality\" readonly=\"true\"> \n");
			        		out.write("<oktmo>" + mainNu.getAddress(1).getOktmo() + "</oktmo> \n");    						
			        		out.write("</post_address_municipality> \n");
			
			                out.write("<inn>" + mainNu.getInn() + "</inn>  \n");
			                out.write("<ogrn>" + mainNu.getOgrn() + "</ogrn>  \n");
			                out.write("<kpp>" + mainNu.getKpp() + "</kpp>  \n");
			                
			                out.write("<code_okpo>" + mainNu.getOkpo() + "</code_okpo> \n");
			                out.write("<okved>" + mainNu.getOk29() + "</okved>  \n");
			
			                out.write("<ceo_full_name>" +  mainNu.getOfficial(Official.OfficialCode.Boss).getName() +"</ceo_full_name> \n");
			                out.write("<ceo_position>" + mainNu.getOfficial(Official.OfficialCode.Boss).getOffice() + "</ceo_position>  \n");
			                
			                // The responsible person's full name is split by FIO into given name,
			                // family name and patronymic.
			                FIO responder = new FIO();
			                responder.setFIO(f2tp.getResponsible_FIO());
			                
			                out.write("<name>" + responder.getName() + "</name>  \n");
			                out.write("<surname>" +  responder.getFamily() + "</surname>  \n");
			                out.write("<patronymic>" + responder.getParent_name() + "</patronymic> \n");
			                out.write("<work_position>" + f2tp.getResponsible_post() + "</work_position> \n");
			                out.write("<is_ceo type=\"boolean\">false</is_ceo>  \n");
			                out.write("<phone>" + f2tp.getPhone() + "</phone>  \n");
			                out.write("<email>" + f2tp.getEMail() + "</email>  \n");
			                
			                out.write("<is_non_resident type=\"boolean\">false</is_non_resident> \n");
			
			        		out.write("</applicant_information> \n");
			            	
			        		out.write("<applicant_onv type=\"object\" ref=\"Rpn.Services.Twotp.Models.TwotpOnvos\">\n");
			                out.write("<onvos_code>" + nu.getNumberReg553() + "</onvos_code> \n");
			                out.write("<onvos_name>" + nu.getName() + "</onvos_name> \n");
			        		out.write("<onvos_municipality type=\"object\" ref=\"Rpn.Services.Nsi.Models.Municipality\" readonly=\"true\">\n");
			        		out.write("<oktmo>" + nu.getOktmo() + "</oktmo> \n");    						
			        		out.write("</onvos_municipality>\n");
			        		out.write("<okved>" + nu.getOk29() + "</okved> \n");
			        		out.write("<declared_object_category>" + nu.getONV_Kat() + "</declared_object_category>\n");
			        		out.write("</applicant_onv>\n");

							// Sections 1 to 5 come from the object's own form through the 01_21
							// generators and are written in order.
							for (String str: xmlf.getF2tpXMLSec1_01_21(onvF2tp)) {
								out.write(str);
							}
	
							for (String str: xmlf.getF2tpXMLSec2_01_21(onvF2tp)) {
								out.write(str);
							}
	
							for (String str: xmlf.getF2tpXMLSec3_01_21(onvF2tp)) {
								out.write(str);
							}
	
							for (String str: xmlf.getF2tpXMLSec4_01_21(onvF2tp)) {
								out.write(str);
							}
						
							for (String str: xmlf.getF2tpXMLSec5_01_21(onvF2tp)) {
								out.write(str);
							}
							
							out.write("</service_request>");
						}
					}
					out.write("</data>");
					out.write("</response>");
        		} 
        		catch (IOException | WeldalinException e){
        			// A write or lookup error marks the export as failed. After the stream is
        			// closed, a failed file is deleted and the export is reported as interrupted.
        			isError = true;
					JOptionPane.showMessageDialog(null, e.getMessage());
				} finally {
			        try {
			            out.close();
			        } catch (IOException e) {
			        	getTaskView().getTaskShell().showError(e);
			        }  
        		    if(isError) {
        		    	JOptionPane.showMessageDialog(null, "Выгрузка прервана");
        		    	file.delete();
        		    }
        		    else {
        		    	JOptionPane.showMessageDialog(null, "Выгрузка завершена");
        		    }
				}
        	}
        } catch (FileNotFoundException e) {
            // A file that cannot be opened is only printed to standard error, and the user sees no
            // message.
            e.printStackTrace();
        }  
	}

	/**
	 * Older hand-written RPN packet layout, reached through writeRPNXML mode 3 and named with
	 * getFileName mode 3.
	 */
	public void writeRPNXML_old(int mode) {

		RPNF2tpXML xmlf = new RPNF2tpXML();
		String fName = getFileName(3);
		if (fName == null) return;
		File file = new File(fName);
        // isError starts true and is cleared only after the closing tags are written. Any early
        // return therefore leaves it set, and finally deletes the partial file and reports an
        // interrupted export.
        boolean isError = true;
        OutputStreamWriter out;
		try {
            out = new OutputStreamWriter(new FileOutputStream(file), Charset.forName("UTF-8"));
        if (out!=null) {
        		
        		waitCursor();
        		try {
	        		Integer year = f2tp.getYear();
	        		Calendar c = Calendar.getInstance();
	        		NatureUser mainNu = getController().getNatureUserController().findNatureUser(f2tp.getNuCode());

	        		// Writes the byte-order-mark character first, encoded as UTF-8 by the writer.
	        		out.write(0x0000FEFF);
	        		
		    		// ISO-style timestamp with T and Z separators, inserted as the ExpDate
		    		// attribute in the root element.
		    		String date = String.format("ExpDate=\"%04d-%02d-%02dT%02d:%02d:%02dZ\" ",
		    				c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH), 
		    				c.get(Calendar.AM_PM)==Calendar.AM ? c.get(Calendar.HOUR) : c.get(Calendar.HOUR)+12, 
		    				c.get(Calendar.MINUTE), c.get(Calendar.SECOND)); 
			    	out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
	        		// INN, KPP and OGRN come from the main nature user and are left empty when it
	        		// is not found.
	        		out.write("<DATA_PACKET_NI Version=\"1.8\" Program=\"ПК РУСЬ\" " +
	        				date + 
	        				"DocType=\"26\" " +
	        				"RPN_TO=\"501\" " +
	        				"YEAR=\"" + f2tp.getYear() + "\" " +
	        				"RPT_PERIOD=\"0\" " +
	        				"CALC_TYPE=\"0\" " +
	        				"NUMB_COR_RPT=\"\" " +
	        				"INN=\"" + (mainNu!=null ? mainNu.getInn() : "") + "\" " +
	        				"KPP=\"" + (mainNu!=null ? mainNu.getKpp() : "") + "\" " +
	        				"OGRN=\"" + (mainNu!=null ? mainNu.getOgrn() : "") + "\">\n");
	
	        		// The organisation block is written straight into the same writer by the main
	        		// user's getXML.
	        		out.write("<ORG_INFO>\n");
	    			
	        		((BaseNatureUser) mainNu).getXML(0, out);
			    	
					// An empty ONV list ends the export here. isError is still true, so the
					// partial file is deleted.
					List<NatureUser> onvList = getONVNuList(f2tp.getNatureUser());
					if(onvList.size()==0) {
						JOptionPane.showMessageDialog(null, "Отсутствуют объекты ОНВ (сдачи отчетности)");
						return;
					}

					// First pass: one EMISS_OBJECT per ONV user. Any generator error stops the
					// export and shows the error list.
					for (NatureUser nu: onvList) {
			    		out.write("<EMISS_OBJECT>\n");
	
						List<String> res = xmlf.getPromXML(nu);
						if(xmlf.error.size() == 0){
							for (String str: res) {
								out.write(str);
							}
						}
						else {
							JOptionPane.showMessageDialog(null, xmlf.error);
							return;
						}
						
			    		out.write("</EMISS_OBJECT>\n");
					}
		    		
		    		// Second pass: one RPT_2TP_EMISS per ONV user. Users without a form get an
		    		// empty wrapper.
		    		for (NatureUser nu: onvList) {
			    		out.write("<RPT_2TP_EMISS>\n");

						F2tpDetails onvF2tp = getController().getForm2tp(f2tp.getYear(), f2tp.getRegion(), nu.getId());

						// The form header, the object block and sections 1 to 5 are written only
						// when the generator reported no errors. Otherwise the export stops.
						if(onvF2tp!=null){
							List<String> res = xmlf.getF2tpXML(onvF2tp);
							if(xmlf.error.size() == 0){
								for (String str: res) {
									out.write(str);
								}

								out.write("<RPT_2TP_EMISS_OBJ>\n");

								for (String str: xmlf.getF2tpXMLObj(onvF2tp)) {
									out.write(str);
								}

								for (String str: xmlf.getF2tpXMLSec1(onvF2tp)) {
									out.write(str);
								}

								for (String str: xmlf.getF2tpXMLSec2(onvF2tp)) {
									out.write(str);
								}

								for (String str: xmlf.getF2tpXMLSec3(onvF2tp)) {
									out.write(str);
								}

								for (String str: xmlf.getF2tpXMLSec4(onvF2tp)) {
									out.write(str);
								}
							
								for (String str: xmlf.getF2tpXMLSec5(onvF2tp)) {
									out.write(str);
								}
								
					    		out.write("</RPT_2TP_EMISS_OBJ>\n");
							}
							else {
								JOptionPane.showMessageDialog(null, xmlf.error);
								return;
							}
						}
			    		
			    		out.write("</RPT_2TP_EMISS>\n");
					}

					out.write("</ORG_INFO>\n");
					out.write("</DATA_PACKET_NI>\n");
					
					// Reached only when both passes finished, so the file is kept and reported as
					// complete.
					isError = false;
					
				} catch (IOException | WeldalinException e){
					JOptionPane.showMessageDialog(null, e.getMessage());
				} finally {
			        try {
			            out.close();
			        } catch (IOException e) {
			        	getTaskView().getTaskShell().showError(e);
			        }  
					if(isError) {
			    		JOptionPane.showMessageDialog(null, "Выгрузка прервана");
			    		file.delete();
					}
					else {
			    		JOptionPane.showMessageDialog(null, "Выгрузка завершена");
					}
				}
        	}
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }  
	}
	
	/**
	 * Imports a form from an RPN XML file chosen by the user. The data is tied to the current
	 * nature user, and the form is not saved until the user saves.
	 */
	public void readRNPXML() {
		JFileChooser fc = new JFileChooser();
		// The chooser shows folders and files ending in .xml in any letter case.
		fc.setFileFilter(new FileFilter() {
			@Override
			public boolean accept(File f) {
				String fileName = f.getName().toLowerCase();
				if (f.isDirectory() || fileName.endsWith(".xml")) {
					return true;
				}
				return false;
			}

			@Override
			public String getDescription() {
				return "XML файл";
			}
		});
		
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			F2tpRpnXMLParse parser = new F2tpRpnXMLParse(getController());
			
			// Only the first parsed form is used. An empty result ends the import with no
			// change.
			List<F2tpDetails> n2tp = parser.getResponseData(file.getAbsolutePath(), natureUser);
			
			if (n2tp == null || n2tp.isEmpty()) return;
			F2tpDetails nf2tp = n2tp.get(0);
			
			try {
				// The OKTMO is looked up from the task's region code. A lookup error is only
				// printed, and the import goes on.
				nf2tp.setOktmo(getController().getOktmoController().findByReg(getTaskParams().getRegionCode()));
			} catch (WeldalinException e) {
				e.printStackTrace();
			}
			
			// Region and year are forced to this panel's task parameters, so the imported data
			// replaces the form for the panel's own key whatever the file says.
			nf2tp.setRegion(getTaskParams().getRegionCode());
			nf2tp.setYear(getTaskParams().getYear());

			if(nf2tp!=null){
				// setF2tp rebuilds the panel around the imported form, and the save action is
				// enabled so that the user can store it.
				setF2tp(nf2tp);
				getSaveAction().setEnabled(true);
					
				JOptionPane.showMessageDialog(null, "Загрузка завершена");
			}
		}
	}

	public boolean isLoad() {
		return isload;
	}
	
	/**
	 * Called from the loader thread. It is synchronized like resetLoad, which runs on the event
	 * thread.
	 */
	protected synchronized void setLoad() {
		isload = true;
	}
	
	protected synchronized void resetLoad() {
		isload = false;
	}
	
	
	/**
	 * Background import. It runs the importer off the event thread, then queues finishThread on
	 * the event thread. Because the queuing follows the catch, the load flag is cleared and the
	 * panel repainted even when the import fails.
	 */
	private class LoadThread extends Thread {
	
		@Override
		public void run() {
			try {
				setLoad();
				getImporter().loadData();
			} catch (Exception e) {
				showError(e);
			}
		
			Runnable awtTask = new Runnable() {
				public void run() {
					finishThread();
				}
			};
			EventQueue.invokeLater(awtTask);
		}
	}
	
	/**
	 * Creates the RPN importer once and reuses it for every later load.
	 */
	protected Importer getImporter() {
		if (importer == null) {
			importer = new RPN_F2tpAirImporterBean();
		}
		return importer;
	}

	/**
	 * Runs on the event thread after a load. It clears the load flag and then revalidates and
	 * repaints the panel.
	 */
	protected void finishThread() {
		resetLoad();
		revalidate();
		repaint();
	}
	
}
