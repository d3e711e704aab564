/*
 * Swing panel for the E"_1 combustion energy of a tech block: a table of adjacent blocks that feed
 * liquid phase (ЖФ) sits on the left, and a formula sheet on the right shows the selected block
 * and the block-wide values. Selecting a table row calls blocksTableChange, which loads the
 * AdjBlock and its GasPhase into the input fields. It then calls updateCalcFields, which shows the
 * derived values read back from the block and the TechBlockCalc. Edits return through changeField,
 * which writes the parsed number into the calc, its component, the block or the block's GasPhase,
 * and calls recalc only when the value changed. The popup menus either run a catalogue calculation
 * task or read a substance reference value; actionPerformed stores both kinds of result on the
 * selected block's GasPhase.
 */
package weldalin.firesafety.techblock.view;

import weldalin.common.EcoResources;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.SprEI;
import weldalin.common.ToxicAction;
import weldalin.common.ToxicTask;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.ecosafe.qualifiers.SubstanceSPR;
import weldalin.firesafety.FireBaseAction;
import weldalin.firesafety.FireResources;
import weldalin.firesafety.techblock.AdjBlock;
import weldalin.firesafety.techblock.GasPhase;
import weldalin.firesafety.techblock.TechBlockCalc;

import and.actions.BaseAction;
import and.swing.AbstractSortedModel;
import and.swing.JFormulaPanel;
import and.swing.JMenuButton;
import and.swing.JSortedTable;
import and.swing.NumericField;
import and.util.Utilities;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

/**
 * Панель расчета E"_1 - энергии сгорания ПГФ от перегретой ЖФ блока и смежных блоков
 * 
 */
public class Ej1Panel extends FormulPanel implements ActionListener {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Sends "select_value2" to the parent listener; it is the first entry of the add-button popup.
	 */
	private BaseAction selectComponentAction;
	private BaseAction delBlockAction;
	private BaseAction addBlockAction;
	private JSortedTable blocksTable;
	private NumericField roField; // Плотность Жф
	private NumericField sField;  // площадь сечения
	private NumericField tauField; // время до отключения
	private JTextField deltaPField; // избыточное давление
	private JTextField wField; // скорость истечения
	private JTextField gjiField; // масса ЖФ
	private NumericField qjiField; // удельная теплота сгорания ЖФ
	private NumericField cjiField; // удельная теплоемкость ЖФ
	private NumericField riField; // удельная теплота парообразования 
	private JTextField thetaiField; // разность температур ЖФ при регламентированном режиме
	private NumericField tempBoiliField; // температура кипения ЖФ
	private NumericField muField; // коэффициент расхода
	private NumericField massJfField; // масса ЖФ в блоке
	private NumericField qPgfField; // удельная теплота сгорания ПГФ
	private NumericField cjField; // удельная теплоемкость ЖФ
	private NumericField rField; // удельная теплота парообразования 
	private JTextField thetaField; // разность температур ЖФ при регламентированном режиме
	private NumericField tempBoilField; // температура кипения ЖФ
	private NumericField tempField; // Температура в блоке
	private JTextField ej1Field; // Энергия сгорания ПГФ, образующейся за счет энергии перегретой ЖФ
	private NumericField pField; // Давление

	/**
	 * Right-hand formula sheet, built once in getBlocksPane and wrapped in a scroll pane by the
	 * constructor.
	 */
	private JPanel blocksPane;
	/**
	 * Popup button for r_i: catalogue task 1025 plus a substance reference lookup; it is enabled
	 * only while the selected block has a GasPhase.
	 */
	private JMenuButton riButton;
	/**
	 * Popup button for q"_i: catalogue tasks 1129, 1130 and 1132 plus a substance reference
	 * lookup.
	 */
	private JMenuButton gasFireButton;
	private JMenuButton selectComponentButton;
	private FireBaseAction manualComponentAction;
	/**
	 * Receives the substance-selection and norm-link actions; the add, delete, task and reference
	 * actions are handled by this panel instead.
	 */
	private ActionListener parentListener;
	private JMenuButton addComponentButton;
	private FireBaseAction gasFireSprAction;
	private FireBaseAction warmthSprAction;
	private BaseAction selectFilterComponentAction;
	private JButton normLinkButton;
	private FireBaseAction normLinkAction;
	
	public Ej1Panel(CalcHead calc, boolean editable, ActionListener parent) {
		
		super(calc, editable);

		this.parentListener = parent;
		
		// Layout: vertical toolbar on the west and a split pane in the center, with the block
		// table on the left and the formula sheet on the right.
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder("Смежные блоки с поступающей ЖФ"));
		
		JToolBar toolBar = new JToolBar(JToolBar.VERTICAL);
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		
		toolBar.add(getAddBlockButon());
		toolBar.add(getDelBlockAction());
		add(toolBar, BorderLayout.WEST);
		
		JSplitPane splitPanel = new JSplitPane();
		splitPanel.setDividerSize(4);
		// getBlocksTable creates the blocksTable field here; the row count check below reads that
		// field directly, so this call has to come first.
		splitPanel.setLeftComponent(new JScrollPane(getBlocksTable()));
		JScrollPane scroll = new JScrollPane(getBlocksPane());
		// Removes the horizontal scroll bar, so the formula sheet only scrolls vertically.
		scroll.setHorizontalScrollBar(null);
		splitPanel.setRightComponent(scroll);
		splitPanel.setDividerLocation(290);
		add(splitPanel, BorderLayout.CENTER);
		
		// Selecting row 0 fires the selection listener, so the first block's values are on screen
		// as soon as the panel opens; with an empty list the fields keep their constructor state.
		if (blocksTable.getRowCount() > 0) {
			blocksTable.changeSelection(0, 0, false, false);
		}
	}

	/**
	 * The popup holds three substance-selection entries that go to the parent listener and the
	 * manual "add_item" entry that this panel handles.
	 */
	private JButton getAddBlockButon() {
		if (addComponentButton == null) {
			addComponentButton = new JMenuButton();
			addComponentButton.setMenuZone(1.0f);
			addComponentButton.setIcon(EcoResources.getInstance().getIcon("add_item.gif"));
			
			JPopupMenu menu = new JPopupMenu();
			menu.add(getSelectComponentAction());
			menu.add(getSelectFilterComponentAction());
			menu.add(getManualComponentAction());
			menu.add(getAddBlockAction());
			
			addComponentButton.setMenu(menu);
		}
		return addComponentButton;
	}

	private Action getAddBlockAction() {
		if (addBlockAction == null) {
			// Command "add_item" comes back to actionPerformed, which appends a fresh AdjBlock.
			addBlockAction = new EcosafeBaseAction("add_item", this);
			addBlockAction.setCaption("Ручной ввод");
		}
		return addBlockAction;
	}

	private Action getDelBlockAction() {
		if (delBlockAction == null) {
			delBlockAction = new EcosafeBaseAction("del_item", this);
			// Starts disabled; blocksTableChange enables it only while a row is selected.
			delBlockAction.setEnabled(false);
		}
		return delBlockAction;
	}

	private Action getManualComponentAction() {
		if (manualComponentAction == null) {
			// Built with id "clone_value", but ACTION_COMMAND_KEY is replaced with "clone_value2",
			// and the parent listener receives that command.
			manualComponentAction = new FireBaseAction("clone_value", parentListener);
			manualComponentAction.putValue(BaseAction.ACTION_COMMAND_KEY, "clone_value2");
			manualComponentAction.setCaption("Исходное вещество");
			manualComponentAction.putValue(BaseAction.SHORT_DESCRIPTION, "Исходное вещество");
		}
		return manualComponentAction;
	}

	private Action getSelectComponentAction() {
		if (selectComponentAction == null) {
			// Both selection entries use the "select_value" id; only their command keys
			// ("select_value2" here, "select_filter_value2" below) tell them apart for the parent
			// listener.
			selectComponentAction = new EcosafeBaseAction("select_value", parentListener);
			selectComponentAction.putValue(BaseAction.ACTION_COMMAND_KEY, "select_value2");
			selectComponentAction.setCaption("Выбор из справочника");
			selectComponentAction.putValue(BaseAction.SHORT_DESCRIPTION, "Выбор вещества");
		}
		return selectComponentAction;
	}

	private Action getSelectFilterComponentAction() {
		if (selectFilterComponentAction == null) {
			selectFilterComponentAction = new EcosafeBaseAction("select_value", parentListener);
			selectFilterComponentAction.putValue(BaseAction.ACTION_COMMAND_KEY, "select_filter_value2");
			selectFilterComponentAction.setCaption("Выбор вещества из ограниченного списка для расчета взрывоопасности");
			selectFilterComponentAction.putValue(BaseAction.SHORT_DESCRIPTION, "Выбор вещества из ограниченного списка для расчета взрывоопасности");
		}
		return selectFilterComponentAction;
	}
	
	/**
	 * обработка действий
	 * 
	 */   
	public void actionPerformed(ActionEvent e) {
		// добавить блок
		if ("add_item".equals(e.getActionCommand())) {
			// addRecord is inherited; the new AdjBlock starts with its own defaults and no
			// GasPhase until one is chosen or typed into the component column.
			addRecord(getBlocksTable(), new AdjBlock());
		}
		// удалить блок
		else if ("del_item".equals(e.getActionCommand())) {
			// Disabled before the row goes away; blocksTableChange turns it back on when a row is
			// selected again.
			getDelBlockAction().setEnabled(false);
			delRecord(getBlocksTable());	
		}
		// выбор метода расчета
		else if (e.getActionCommand().contains("toxic")) {
			// The menu item that fired the event carries the ToxicAction; its task is only a
			// template from the catalogue, which a block copies with its own params.
			ToxicTask tm = ((ToxicAction)((JMenuItem)e.getSource()).getAction()).getTask();  // выбранная операция
			// Set from the selected phase's stored task when it matches the chosen method;
			// otherwise a fresh copy of the template.
			ToxicTask tt = null;  // активная задача для формы
			
			// Needs a selected block with a GasPhase; the buttons carrying these menus are enabled
			// only in that state by blocksTableChange and updateFields.
			GasPhase pgf = getSelectedBlock().getPgf(); 
			// получаем активную операцию для метода
			switch (tm.getCode()) {
				case 1025:
					tt = pgf.getRCalcTask();
					break;
				case 1129:
				case 1130:
				case 1132:
					tt = pgf.getQgCalcTask();
					break;
			}	
			// если нет активной задачи или не совпадают идентификаторы 
			if ((tt == null) || (tt.getMetId() != tm.getMetId())) {
				tt = tm.clone();
				// параметры
				tt.getParams().put("calcId", ""); 
				tt.getParams().put("nuCode", getCalc().getNuCode());
				tt.getParams().put("zv_code", pgf.getCode());
			}
			
			// выбор внутреннего расчета
			if (weldalin.common.ToxicTask.calcToxicFunction(tt, "".equals(tt.getInfoId()))) {
				switch (tt.getCode()) {
					case 1025: {
						// The task's "K5" result is read; a null or empty value leaves the phase
						// unchanged.
						String rstr = tt.getResult().get("K5"); // результат
						
						if ((rstr != null) && !"".equals(rstr)) {
							// перевод в кДж/кг
							double val = Double.parseDouble(rstr);
							// Divides by 1000 and rounds to three places, e.g. "845500" gives
							// 845.5 as R.
							val = Utilities.round(val/1000, 3); 
							pgf.setR(val);
							// ссылка на активный метод расчета 
							pgf.setRCalcTask(tt);
						
							getRiField().setText(pgf.getR() + "");
							// блок в целом
							updateCalcFields();
						}
						break;
					}
					case 1129:
					case 1130:
					case 1132: {
						// Each of the three codes overwrites this default with the task's "V"
						// result.
						String qg = "0.0";
						switch (tt.getCode()) {
							case 1129:  qg = tt.getResult().get("V");  break;
							case 1130:  qg = tt.getResult().get("V");  break;
							case 1132: qg = tt.getResult().get("V");  break;
						};
						
						if ((qg != null) && !"".equals(qg)) {
							double val = Double.parseDouble(qg);
							// заносим значение
							pgf.setQj(val);
							// ссылка на активный метод расчета 
							pgf.setQjCalcTask(tt);
							
							getQjiField().setText(pgf.getQj() + "");
							// блок в целом
							updateCalcFields();
						}
						break;
					}
				}
			}
		}
		// ввод удельной теплоты сгорания из справочника веществ
		else if ("QgSpr".equals(e.getActionCommand())) {
			// Asks the substance reference for parameter 541 in kJ/kg, using the phase code
			// prefixed by a space as the key.
			SubstanceSPR spr = new SubstanceSPR();
			GasPhase pgf = getSelectedBlock().getPgf();
			
			String s = spr.getSubstancePar(" " + pgf.getCode(), "", 541, SprEI.ei_kDj_kg);
			
			// удельная теплота сгорания жидкой фазы
			if ((s != null) && !"".equals(s)) {
				// The reply is split at the first space: the head is a status and the tail is the
				// value or a message. For example, "0 43000" stores 43000.0, while a head of "-1"
				// shows the tail in a dialog instead.
				String kod = s.substring(0, s.indexOf(' ')); 
				s = s.substring(s.indexOf(' ')+1);
				if (!"-1".equals(kod)) {
					double val = Double.parseDouble(s);	
					pgf.setQj(val);
					// Clearing the task link marks q"_i as taken from the reference rather than
					// computed by a method.
					pgf.setQjCalcTask(null);
					
					getQjiField().setText(pgf.getQj() + "");
				}
				else {
					JOptionPane.showMessageDialog(null, s, "Сообщение", JOptionPane.INFORMATION_MESSAGE);
				}
			}
		}
		else if ("RSpr".equals(e.getActionCommand())) {
			SubstanceSPR spr = new SubstanceSPR();
			GasPhase pgf = getSelectedBlock().getPgf();
			
			// Same lookup for parameter 334 (vaporisation heat, kJ/kg).
			String s = spr.getSubstancePar(" " + pgf.getCode(), "", 334, SprEI.ei_kDj_kg);
			
			// удельная теплота парообразования кДж/кг
			if ((s != null) && !"".equals(s)) {
				String kod = s.substring(0, s.indexOf(' ')); 
				s = s.substring(s.indexOf(' ')+1);
				if (!"-1".equals(kod)) {
					// This branch skips one more space-separated token before parsing, so "0 x
					// 2256" stores 2256.0.
					s = s.substring(s.indexOf(' ')+1);
					double val = Double.parseDouble(s);	
					pgf.setR(val);
					// Clearing the task link marks r_i as taken from the reference.
					pgf.setRCalcTask(null);
					
					getRiField().setText(pgf.getR() + "");
				}
				else {
					JOptionPane.showMessageDialog(null, s, "Сообщение", JOptionPane.INFORMATION_MESSAGE);
				}
			}
		}
	}

	/**
	 * Таблица блоков с поступающей ЖФ
	 *
	 */
	JTable getBlocksTable() {
		if (blocksTable == null) {
			// The model reads the calc's getJfBlock list live, so table rows are the same objects
			// that getSelectedBlock returns.
			blocksTable = new JSortedTable(new BlocksModel());

			int[] w = {150, 120};
			String tt[] = {"Наименование смежного блока", "Компонент поступающий в блок"};
			
			blocksTable.setPreferredColumnWidths(w);
			blocksTable.setColumnToolTips(tt);
			blocksTable.setColumnSelectionAllowed(true);
			// Attaches the add and delete actions to the table as well as to the toolbar.
			blocksTable.addAction(getAddBlockAction());
			blocksTable.addAction(getDelBlockAction());
			
			// Each selection change reloads every input field from the newly selected block.
			blocksTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
	            public void valueChanged(ListSelectionEvent e) {
	            	blocksTableChange();
	            }
			});
		}
		return blocksTable;
	}

	// обновление компонент после добавления или удаления
	public void blocksTableUpdate() {			
		// Revalidate and repaint make the table pick up the changed list size.
		getBlocksTable().revalidate();
		getBlocksTable().repaint();
		
		// Selects the last row, so after an add the new block becomes current and its fields load
		// through the selection listener.
		getBlocksTable().changeSelection(getBlocksTable().getRowCount()-1, 0, false, false);
		
		// Notifies listeners that the calc has unsaved changes.
		fireDirtyChanged();
	}
		
	/**
	 * Выбранный блок с поступающей ЖФ
	 * 
	 */
	private AdjBlock getSelectedBlock() {
		// Reads the blocksTable field directly, so the table must exist already; the constructor
		// builds it.
		int row = blocksTable.getSelectedRow();
		
		// No selection gives -1, and a stale index past the row count also yields null; the view
		// row is used directly as the list index.
		boolean selected = (row < blocksTable.getRowCount()) && (row >= 0); 
		return (selected) ? getCalc().getJfBlock().get(row) : null;
	}
	
	/**
	 * изменение записи
	 * 
	 */
	public void blocksTableChange() {
		AdjBlock block = getSelectedBlock();		
		
		if (block != null) {
			// An AdjBlock may have no GasPhase; the phase-bound fields then show empty text while
			// staying editable.
			GasPhase pgf = block.getPgf();  // поток ПГФ
			
			getRoField().setText((pgf != null) ? pgf.getRoj()+"" : "");
			// Editability follows the panel's isEditable, which overrides the read-only state each
			// field gets when it is created.
			getRoField().setEditable(isEditable());
			
			getSField().setText(block.getS()+"");
			getSField().setEditable(isEditable());
			
			getTauField().setText(block.getTime()+"");
			getTauField().setEditable(isEditable());
			
			getPField().setText(block.getP()+"");
			getPField().setEditable(isEditable());
			
			getQjiField().setText((pgf != null) ? pgf.getQj()+"" : "");
			getQjiField().setEditable(isEditable());
			// The q"_i and r_i menus act on the phase, so they are available only when there is
			// one.
			getQjiButton().setEnabled(pgf != null);
			
			getTempBoiliField().setText((pgf != null) ? pgf.getTempBoil()+"" : "");
			getTempBoiliField().setEditable(isEditable());
			
			getCjiField().setText((pgf != null) ? pgf.getCj()+"" : "");
			getCjiField().setEditable(isEditable());
			
			getRiField().setText((pgf != null) ? pgf.getR()+"" : "");
			getRiField().setEditable(isEditable());
			getRiButton().setEnabled(pgf != null);
			
			getMuField().setText(block.getMu()+"");
			getMuField().setEditable(isEditable());
		}
		else {
			// With no selection, every block field is cleared and locked so edits cannot reach a
			// block.
			getRoField().setText("");  
			getRoField().setEditable(false);
			
			getSField().setText("");
			getSField().setEditable(false);
			
			getTauField().setText("");
			getTauField().setEditable(false);
			
			getPField().setText("");
			getPField().setEditable(false);
			
			getQjiField().setText("");
			getQjiField().setEditable(false);
			getTempBoiliField().setText("");
			getTempBoiliField().setEditable(false);
			getCjiField().setText("");
			getCjiField().setEditable(false);
			getRiField().setText("");
			getRiField().setEditable(false);
			getMuField().setText("");
			getMuField().setEditable(false);
			
			getQjiButton().setEnabled(false);
			getRiButton().setEnabled(false);
		}
		
		// The delete action is tied to the selection.
		getDelBlockAction().setEnabled(block != null);
		
		// Derived values (w, G, ΔP, θ, E"_1) are refreshed after the inputs.
		updateCalcFields();
	}
	//========================== панель расчета взрывоопасности
	private JPanel getBlocksPane() {
		
		if (blocksPane == null) {
			// Four grid columns at 40, 200, 80 and 100 pixels; each y++ starts a new row of the
			// formula sheet.
			GridBagLayout layout = new GridBagLayout();
			
			layout.columnWidths = new int[] {40, 200, 80, 100};
			blocksPane = new JPanel(layout);
			int y = 0;
			
			GridBagConstraints c;
	        // The heading text spans all four columns.
	        blocksPane.add(new JFormulaPanel(new String[] {"~14-\\mathbf{E\"_1}", " - энергия сгорания ПГФ, образующейся за счет "
	        												+ "энергии перегретой ЖФ<br>рассматриваемого блока и поступившей от смежных объектов, кДж:"}), 
			                            getConstr(0, 0, y, 4, 1));
						
			y++;
			// Main E"_1 formula: the block's own term plus a sum over the adjacent blocks; the
			// norm-link button sits to its right.
			blocksPane.add(new JFormulaPanel(new String[] {"   ", "~14-\\mathbf{E\"_1=G\"_1[1-exp(-c\"_1\\theta_k/r)]q'+"
																+ "\\sum_{i=1}^n{G\"_i[1-exp(-c\"_i\\theta_{ki}/r_i)]q\"_i}}"}), 
		                            getConstr(0, 0, y, 2, 1));
			c = getConstr(2, 2, y, 1, 1);
			c.anchor = GridBagConstraints.WEST;
			blocksPane.add(getNormLinkButton(), c);
			
			y++;
			blocksPane.add(new JFormulaPanel(new String[] {"где, "}), 
		                            getConstr(0, 0, y, 1, 1));
			
			blocksPane.add(new JFormulaPanel(new String[] {"~14-\\mathbf{G\"_1}", " - масса ЖФ, кг"}), 
		                            getConstr(0, 1, y, 1, 1));

			blocksPane.add(getMassJfField(), getConstr(1, 2, y, 1, 1));

			y++;
			blocksPane.add(new JFormulaPanel(new String[] {"~14-\\mathbf{q'}", " - удельная теплота сгорания ПГФ, кДж/кг"}), 
		                            getConstr(0, 1, y, 1, 1));

			blocksPane.add(getQPgfField2(), getConstr(1, 2, y, 1, 1));

			y++;
			blocksPane.add(new JFormulaPanel(new String[] {"~14-\\mathbf{c\"_1}", " - удельная теплоемкость ЖФ, кДж/(кг * K)"}), 
		                            getConstr(0, 1, y, 1, 1));

			blocksPane.add(getCjField(), getConstr(1, 2, y, 1, 1));

			y++;
			blocksPane.add(new JFormulaPanel(new String[] {"~14-\\mathbf{r}", " - удельная теплота парообразования, кДж/кг"}), 
		                            getConstr(0, 1, y, 1, 1));

			blocksPane.add(getRField(), getConstr(1, 2, y, 1, 1));

			y++;
			blocksPane.add(new JFormulaPanel(new String[] {"~14-\\mathbf{\\theta_k}", " - разность температур ЖФ при регламетированном режиме "
			                                                                     + "и ее кипении"}), 
		                            getConstr(0, 1, y, 1, 1));

			blocksPane.add(getThetaField(), getConstr(1, 2, y, 1, 1));

			y++;
			blocksPane.add(new JFormulaPanel(new String[] {"~14-\\mathbf{T_k}", " - температура кипения ЖФ, °K"}), 
		                            getConstr(0, 1, y, 1, 1));

			blocksPane.add(getTempBoilField(), getConstr(1, 2, y, 1, 1));

			y++;
			blocksPane.add(new JFormulaPanel(new String[] {"~14-\\mathbf{T_1}", " - температура в блоке, °K"}), 
		                            getConstr(0, 1, y, 1, 1));

			blocksPane.add(getTempField(), getConstr(1, 2, y, 1, 1));
			
			y++;
			// Second part of the sheet: inputs for G"_i = ρ·w·S·τ of the selected adjacent block.
			blocksPane.add(new JFormulaPanel(new String[] {"Масса ЖФ от смежных блоков рассчитывается по формуле: ", 
					                                  "~14-\\mathbf{G\"_i=\\rho\"_iw\"_iS\"_i\\tau\"_i}"}), 
		                            getConstr(0, 0, y, 4, 1));

			y++;
			blocksPane.add(new JFormulaPanel(new String[] {"где, "}), 
		                            getConstr(0, 0, y, 1, 1));
			
			blocksPane.add(new JFormulaPanel(new String[] {"~14-\\mathbf{\\rho\"_i}", " - плотность, кг/м³"}), 
		                            getConstr(0, 1, y, 1, 1));
			
			blocksPane.add(getRoField(), getConstr(1, 2, y, 1, 1));

			y++;
			blocksPane.add(new JFormulaPanel(new String[] {"~14-\\mathbf{S\"_i}", " - площадь сечения, м²"}), 
		                            getConstr(0, 1, y, 1, 1));
				
			blocksPane.add(getSField(), getConstr(1, 2, y, 1, 1));
			
			y++;
			blocksPane.add(new JFormulaPanel(new String[] {"~14-\\mathbf{\\tau\"_i}", " - время до отключения, с"}), 
		                            getConstr(0, 1, y, 1, 1));
			
			blocksPane.add(getTauField(), getConstr(1, 2, y, 1, 1));

			y++;
			// w"_i is derived from μ and ΔP, so those inputs are listed next.
			blocksPane.add(new JFormulaPanel(new String[] {"Cкорость истечения рассчитывается по формуле:  ", 
					                                "~14-\\mathbf{w\"_i=\\mu\\sqrt{\\frac{2\\Delta P}{\\rho \" _i}}}"}), 
		                            getConstr(0, 0, y, 4, 1));
			
			y++;
			blocksPane.add(new JFormulaPanel(new String[] {"где, "}), 
		                            getConstr(0, 0, y, 1, 1));
			
			blocksPane.add(new JFormulaPanel(new String[] {"~14-\\mathbf{\\mu}", " - безразмерный коэффициент"}), 
		                            getConstr(0, 1, y, 1, 1));
			blocksPane.add(getMuField(), getConstr(1, 2, y, 1, 1));
			
			y++;
			blocksPane.add(new JFormulaPanel(new String[] {"~14-\\mathbf{P}", " - давление истечения ЖФ, МПа"}), 
		                            getConstr(0, 1, y, 1, 1));
			blocksPane.add(getPField(), getConstr(1, 2, y, 1, 1));
			
			y++;
			blocksPane.add(new JFormulaPanel(new String[] {"~14-\\mathbf{\\Delta P}", " - избыточное давление истечения ЖФ, МПа"}), 
		                            getConstr(0, 1, y, 1, 1));
			blocksPane.add(getDeltaPField(), getConstr(1, 2, y, 1, 1));
			
			y++;
			blocksPane.add(new JFormulaPanel(new String[] {"~14-\\mathbf{w\"_i}", ", кг/с"}), 
		                            getConstr(0, 1, y, 1, 1));
			blocksPane.add(getwField(), getConstr(1, 2, y, 1, 1));
			
			y++;
			blocksPane.add(new JFormulaPanel(new String[] {"~14-\\mathbf{G\"_i}", ", кг"}), 
		                            getConstr(0, 1, y, 1, 1));
			blocksPane.add(getGjiField(), getConstr(1, 2, y, 1, 1));
			
			y++;
			blocksPane.add(new JFormulaPanel(new String[] {"~14-\\mathbf{q\"_i}", " - удельная теплота сгорания ЖФ, кДж/кг"}), 
		                            getConstr(0, 1, y, 1, 1));		

			blocksPane.add(getQjiField(), getConstr(1, 2, y, 1, 1));
			// The popup button sits beside the q"_i field in the next column.
			blocksPane.add(getQjiButton(), getConstr(2, 3, y, 1, 1));
			
			y++;
			blocksPane.add(new JFormulaPanel(new String[] {"~14-\\mathbf{c\"_i}", " - удельная теплоемкость ЖФ в смежном блоке, кДж/(кг * K)"}), 
		                            getConstr(0, 1, y, 1, 1));		

			blocksPane.add(getCjiField(), getConstr(1, 2, y, 1, 1));
			
			y++;
			blocksPane.add(new JFormulaPanel(new String[] {"~14-\\mathbf{r_i}", " - удельная теплота парообразования, кДж/кг"}), 
		                            getConstr(0, 1, y, 1, 1));
			
			blocksPane.add(getRiField(), getConstr(1, 2, y, 1, 1));
			blocksPane.add(getRiButton(), getConstr(2, 3, y, 1, 1));
			
			y++;
			blocksPane.add(new JFormulaPanel(new String[] {"~14-\\mathbf{\\theta_{ki}}", " - разность температур ЖФ при регламентированном режиме "
			                                                              + "и ее кипении"}), 
		                            getConstr(0, 1, y, 1, 1));
			
			blocksPane.add(getThetaiField(), getConstr(1, 2, y, 1, 1));
			
			y++;
			blocksPane.add(new JFormulaPanel(new String[] {"~14-\\mathbf{T_{ki}}", " - температура кипения ЖФ, °K"}), 
		                            getConstr(0, 1, y, 1, 1));
			
			blocksPane.add(getTempBoiliField(), getConstr(1, 2, y, 1, 1));
			
			y++;
			blocksPane.add(new JFormulaPanel(new String[] {"~14-\\mathbf{E\"_1}", ", кДж"}), 
		                            getConstr(0, 1, y, 1, 1));

			blocksPane.add(getEj1Field(), getConstr(1, 2, y, 1, 1));
			
			y++;
	        // An empty label fills the last grid row.
	        JLabel stub = new JLabel();
			blocksPane.add(stub, getConstr(3, 2, y, 4, 1));
		}
		return blocksPane;
	}

	/* кнопка расчета удельной теплоты парообразования */
	private JButton getRiButton() {
		if (riButton == null) {
			riButton = new JMenuButton();
			riButton.setMenuZone(1.0f);
			riButton.setIcon(FireResources.getInstance().getIcon("calc.png"));

			JPopupMenu menu = new JPopupMenu();
			// getToxicAction returns null when the catalogue has no task with that code.
			menu.add(getToxicAction(1025)); // автоматический расчет
			menu.add(getWarmthSprData());  // данные из справочника веществ
		
			riButton.setMenu(menu);
		}
		return riButton;
	}
	
	/* кнопка расчета удельной теплоты сгорания парообразующей ЖФ */
	private JButton getQjiButton() {
		if (gasFireButton == null) {
			gasFireButton = new JMenuButton();
			gasFireButton.setMenuZone(1.0f);
			gasFireButton.setIcon(FireResources.getInstance().getIcon("calc.png"));

			JPopupMenu menu = new JPopupMenu();
			menu.add(getToxicAction(1129)); // автоматический расчет
			menu.add(getToxicAction(1130)); // автоматический расчет
			menu.add(getToxicAction(1132)); // автоматический расчет
			menu.add(getGasFireSprData());  // данные из справочника веществ
			
			gasFireButton.setMenu(menu);
		}
		return gasFireButton;
	}
	/**
	 * команда для расчета
	 * 
	 */
	private Action getToxicAction(int i) {
		// Builds a new ToxicAction on every call, each wrapping the catalogue template for code i.
		ToxicTask tt = ToxicTask.getToxicTask(i);
		if (tt != null) {
			ToxicAction action = new ToxicAction(tt);
			// Its events reach actionPerformed, whose "toxic" branch reads the task back from the
			// menu item's action.
			action.setActionListener(this);
			return action;
		}
		return null;
	}
	
	/**
	 * Вызов формы ввода из справочника веществ, удельная теплота парообразования
	 * 
	 */
	private Action getWarmthSprData() {
		if (warmthSprAction == null) {
			// Command "RSpr" is handled in actionPerformed and fills r_i of the selected phase.
			warmthSprAction = new FireBaseAction("RSpr");
			warmthSprAction.setCaption("Из справочника веществ");	
			warmthSprAction.setActionListener(this);
		}
		return warmthSprAction;
	}
	
	/**
	 * Вызов формы ввода из справочника веществ, удельная теплота сгорания парообразующих жидкостей
	 * 
	 */
	private Action getGasFireSprData() {
		if (gasFireSprAction == null) {
			// Command "QgSpr" is handled in actionPerformed and fills q"_i of the selected phase.
			gasFireSprAction = new FireBaseAction("QgSpr");
			gasFireSprAction.setCaption("Из справочника веществ");	
			gasFireSprAction.setActionListener(this);	
		}
		return gasFireSprAction;
	}
	//======================================= Нормативные ссылки
	/* получение кнопки для нормативной ссылки  */
	private JButton getNormLinkButton() {
		if (normLinkButton == null) {
			normLinkButton = new JButton(getNormLinkAction());
		}
		return normLinkButton;
	}

	/* получение и установка действия ссылки на НП  */
	private Action getNormLinkAction() {
		if (normLinkAction == null) {
			// The parent listener receives this action with the extra "norm_link_Ej1" argument.
			normLinkAction = new FireBaseAction("norm_link", parentListener, "norm_link_Ej1");
			normLinkAction.setCaption("");
		}
		return normLinkAction;
	}

	private NumericField getMassJfField() {
		if (massJfField == null) {
			// Not made read-only here, unlike most fields; changeField writes its value to
			// calc.setGj.
			massJfField = createNumericField(6, 1);
			massJfField.setToolTipText("Масса ЖФ в блоке, кг");
		}
		return massJfField;
	}

	private NumericField getQPgfField2() {
		if (qPgfField == null) {
			// Read-only; the value comes from the block-wide component in updateFields.
			qPgfField = createNumericField(6, 0);
			qPgfField.setEditable(false);
			qPgfField.setToolTipText("Удельная теплота сгорания газовой фазы, кДж/кг");
		}
		return qPgfField;
	}

	private NumericField getCjField() {
		if (cjField == null) {
			cjField = createNumericField(8, 0);
			cjField.setEditable(false);
			cjField.setToolTipText("Удельная теплоемкость жидкой фазы, кДж/(кг * K)");
		}
		return cjField;
	}

	private NumericField getRField() {
		if (rField == null) {
			rField = createNumericField(6, 0);
			rField.setEditable(false);
			rField.setToolTipText("Удельная теплота парообразования горючей жидкости, кДж/кг");
		}
		return rField;
	}

	private JTextField getThetaField() {
		if (thetaField == null) {
			thetaField = new JTextField();
			thetaField.setToolTipText("Разность температур ЖФ при регламентированном режиме и ее кипении при атмосферном давлении");
			thetaField.setEditable(false);
		}
		return thetaField;
	}

	private JTextField getEj1Field() {
		if (ej1Field == null) {
			ej1Field = new JTextField();
			ej1Field.setToolTipText("<html>Энергия сгорания ПГФ, образующейся за счет энергии перегретой ЖФ<br>рассматриваемого блока и поступившей от смежных блоков, кДж</html>");
			ej1Field.setEditable(false);
			setBoldFont(ej1Field);
		}
		return ej1Field;
	}

	private NumericField getTempBoilField() {
		if (tempBoilField == null) {
			tempBoilField = createNumericField(3, 0);
			tempBoilField.setEditable(false);
			tempBoilField.setToolTipText("Температура кипения ЖФ при атмосферном давлении, °K");
		}
		return tempBoilField;
	}

	private NumericField getTempField() {
		if (tempField == null) {
			tempField = createNumericField(3, 0);
			// Not made read-only here; changeField stores its value as an int through calc.setT1.
			tempField.setToolTipText("Регламентированная абсолютная температура в блоке, °K");
		}
		return tempField;
	}

	private NumericField getRoField() {
		if (roField == null) {
			roField = createNumericField(5, 3);
			roField.setToolTipText("Плотность поступающей ЖФ, кг/м³");
			roField.setEditable(false);
		}
		return roField;
	}

	private NumericField getSField() {
		if (sField == null) {
			sField = createNumericField(4, 2);
			sField.setToolTipText("Площадь сечения, через которое возможно истечение ЖФ при АРБ, м²");
			sField.setEditable(false);
		}
		return sField;
	}

	private NumericField getTauField() {
		if (tauField == null) {
			tauField = createNumericField(5, 0);
			tauField.setToolTipText("Время с момента АРБ до полного срабатывания отключающей аварийный блок арматуры, с");
			tauField.setEditable(false);
		}
		return tauField;
	}

	private NumericField getPField() {
		if (pField == null) {
			pField = createNumericField(5, 2);
			pField.setToolTipText("Давление в блоке, МПа");
			pField.setEditable(false);
		}
		return pField;
	}

	private JTextField getDeltaPField() {
		if (deltaPField == null) {
			deltaPField = new JTextField();
			deltaPField.setToolTipText("Избыточное давление истечения ЖФ, МПа");
			deltaPField.setEditable(false);
		}
		return deltaPField;
	}

	private JTextField getwField() {
		if (wField == null) {
			wField = new JTextField();
			wField.setToolTipText("Скорость истечения ЖФ в рассматриваемый блок из смежных блоков, кг/с");
			wField.setEditable(false);
			setBoldFont(wField);
		}
		return wField;
	}

	private JTextField getGjiField() {
		if (gjiField == null) {
			gjiField = new JTextField();
			gjiField.setToolTipText("Масса ЖФ в смежном блоке, кг");
			gjiField.setEditable(false);
			setBoldFont(gjiField);
		}
		return gjiField;
	}

	private NumericField getMuField() {
		if (muField == null) {
			muField = createNumericField(3, 1);
			// The tooltip gives the usual range 0.4–0.8, but changeField stores any parsed value.
			muField.setToolTipText("Безразмерный коэффициент учитывающий гидродинамику потока от 0.4 до 0.8");
			muField.setEditable(false);
		}
		return muField;
	}

	private NumericField getQjiField() {
		if (qjiField == null) {
			qjiField = createNumericField(6, 2);
			qjiField.setToolTipText("Удельная теплота сгорания ЖФ, кДж/кг");
			qjiField.setEditable(false);
		}
		return qjiField;
	}

	private NumericField getTempBoiliField() {
		if (tempBoiliField == null) {
			tempBoiliField = createNumericField(3, 0);
			tempBoiliField.setToolTipText("Температура кипения ЖФ при атмосферном давлении, °K");
			tempBoiliField.setEditable(false);
		}
		return tempBoiliField;
	}

	private NumericField getCjiField() {
		if (cjiField == null) {
			cjiField = createNumericField(8, 0);
			cjiField.setToolTipText("Удельная теплоемкость жидкой фазы, кДж/(кг * K)");
			cjiField.setEditable(false);
		}
		return cjiField;
	}

	private NumericField getRiField() {
		if (riField == null) {
			riField = createNumericField(6, 0);
			riField.setToolTipText("Удельная теплота парообразования горючей жидкости, кДж/кг");
			riField.setEditable(false);
		}
		return riField;
	}

	private JTextField getThetaiField() {
		if (thetaiField == null) {
			thetaiField = new JTextField();
			thetaiField.setToolTipText("Разность температур ЖФ при регламентированном режиме и ее кипении при атмосферном давлении");
			thetaiField.setEditable(false);
		}
		return thetaiField;
	}
	

	/**
	 * обновление значения на форме
	 * 
	 */
	public void updateFields() {		
		
		// The block-wide liquid component feeds the q', r, T_k and c" fields; the adjacent block's
		// own phase feeds the q"_i and r_i fields.
		GasPhase component = getCalc().getComponent();   // выбранная горючая ЖФ поступающая в блоки 
		// вещество
		if (component != null) {
			getQPgfField2().setText(component.getQg()+"");
			getRField().setText(component.getR()+"");
			getTempBoilField().setText(component.getTempBoil()+"");
			getCjField().setText(component.getCj()+"");
			
			// The reference-lookup entries are enabled only when the component code is 0; when
			// there is no component, they keep whatever state they had.
			getGasFireSprData().setEnabled(component.getCode() == 0);
			getWarmthSprData().setEnabled(component.getCode() == 0);
		}
		else {
			getQPgfField2().setText("");
			getRField().setText("");
			getTempBoilField().setText("");
			getCjField().setText("");
		}
		AdjBlock selBlock = getSelectedBlock();
		// The task buttons need both a component and a phase on the selected block.
		boolean hasPgf = (selBlock != null) && (selBlock.getPgf() != null);
		getQjiButton().setEnabled((component != null) && hasPgf);
		getRiButton().setEnabled((component != null) && hasPgf);
		// G"_1 and T_1 belong to the calc itself, not to a block, so they are shown even with no
		// selection.
		getMassJfField().setText(getCalc().getGj() + "");  // масса жидкости от смежных блоков
		getTempField().setText(getCalc().getT1() + ""); // температура в блоке
		
		// данные для расчета
		updateCalcFields();
		repaint();
	}
	
	/**
	 * обновление значений на форме для выбранного объекта
	 * 
	 */
	@Override
	protected void updateCalcFields() {
		
		AdjBlock block = getSelectedBlock();   // выбранный блок 
		
		if (block != null) {
			// These values are read straight from the block and are not computed here.
			getwField().setText(block.getW()+"");
			getGjiField().setText(block.getGg1()+"");
			getDeltaPField().setText(block.getDeltaP()+"");
			
			// θ for a block can be null; it is then shown as empty text.
			if (block.getTheta() != null) {
				getThetaiField().setText(block.getTheta()+"");
			}
			else {
				getThetaiField().setText("");
			}
		}
		else {
			getwField().setText("");
			getGjiField().setText("");
			getThetaiField().setText("");
			getDeltaPField().setText("");
		}
		
		// блок в целом
		getThetaField().setText(getCalc().getTheta() + "");
		// E"_1 is shown only when positive; 0 or a negative value leaves the field blank.
		getEj1Field().setText((getCalc().getEj1() > 0) ? getCalc().getEj1()+"" : "");
	}

	/**
	 * Изменение поля и пересчет
	 * 
	 */
	@Override
	protected void changeField(JTextComponent src) {
		// Every branch follows the same rule: parse the text, use 0 when parsing fails, and write
		// and recalc only if the value differs from the stored one.
		String s  = src.getText();  // значение
		TechBlockCalc calc = getCalc();
		AdjBlock block = getSelectedBlock();
		double val_old, val_new;
		int ival_old, ival_new;
		
		// масса жидкости от смежных блоков
		if (src == massJfField) {
			val_old = calc.getGj();	
			val_new = 0;
			
			try { 	
				val_new = Double.parseDouble(s);
			} 
			catch (Exception e) {}
			
			if (val_old != val_new) {
				calc.setGj(val_new);
				recalc();
			}
		}
		// Температура в блоке
		else if (src == tempField) {
			ival_old = calc.getT1();	
			ival_new = 0;
			
			try { 	
				ival_new = Utilities.parseInt(s);
			} 
			catch (Exception e) {}
			
			if (ival_old != ival_new) {
				calc.setT1(ival_new);
				recalc();
			}			
		}
		// температура кипения ЖФ
		else if (src == tempBoilField) {
			// Component-level fields are ignored while no component is chosen.
			if (calc.getComponent() != null) {
				ival_old = calc.getComponent().getTempBoil();	
				ival_new = 0;
				
				try { 	
					ival_new = Utilities.parseInt(s);
				} 
				catch (Exception e) {}
				
				if (ival_old != ival_new) {
					calc.getComponent().setTempBoil(ival_new);
					recalc();
				}
			}
		}
		// удельная теплота парообразования ЖФ
		else if (src == rField) {
			if (calc.getComponent() != null) {
				val_old = calc.getComponent().getR();	
				val_new = 0;
				
				try { 	
					val_new = Double.parseDouble(s);
				} 
				catch (Exception e) {}
				
				if (val_old != val_new) {
					calc.getComponent().setR(val_new);
					recalc();
				}
			}
		}
		else if (src == cjField) {
			if (calc.getComponent() != null) {
				val_old = calc.getComponent().getCj();	
				val_new = 0;
				
				try { 	
					val_new = Double.parseDouble(s);
				} 
				catch (Exception e) {}
				
				if (val_old != val_new) {
					calc.getComponent().setCj(val_new);
					recalc();
				}
			}
		}	
		
		// плотность ЖФ
		else if (src == roField) {
			// Phase-level fields need both a selected block and its GasPhase; otherwise the edit
			// is dropped.
			if ((block != null) && block.getPgf() != null) {
				val_old = block.getPgf().getRoj();	
				val_new = 0;
				
				try { 	
					val_new = Double.parseDouble(s);
				} 
				catch (Exception e) {}
				
				if (val_old != val_new) {
					block.getPgf().setRoj(val_new);
					recalc();
				}
			}
		}

		// коэффициент расхода
		else if (src == muField) {
			if (block != null) {
				val_old = block.getMu();	
				val_new = 0;
				
				try { 	
					val_new = Double.parseDouble(s);
				} 
				catch (Exception e) {}
				
				if (val_old != val_new) {
					block.setMu(val_new);
					// Writes back what the block holds after setMu, so the field shows the stored
					// value rather than the typed text.
					muField.setText(block.getMu() + "");
					recalc();
				}
			}
		}	
		else if (src == pField) {
			if (block != null) {
				val_old = block.getP();	
				val_new = 0;
				
				try { 	
					val_new = Double.parseDouble(s);
				} 
				catch (Exception e) {}
				
				if (val_old != val_new) {
					block.setP(val_new);
					recalc();
				}
			}
		}	
		// удельная теплоемкость ЖФ
		else if (src == cjiField) {
			if ((block != null) && block.getPgf() != null) {
				val_old = block.getPgf().getCj();	
				val_new = 0;
				
				try { 	
					val_new = Double.parseDouble(s);
				} 
				catch (Exception e) {}
				
				if (val_old != val_new) {
					block.getPgf().setCj(val_new);
					recalc();
				}
			}
		}	
		// площадь сечения
		else if (src == sField) {
			if (block != null) {
				val_old = block.getS();	
				val_new = 0;
				
				try { 	
					val_new = Double.parseDouble(s);
				} 
				catch (Exception e) {}
				
				if (val_old != val_new) {
					block.setS(val_new);
					recalc();
				}
			}
		}	
		// время до отключения
		else if (src == tauField) {
			if (block != null) {
				val_old = block.getTime();	
				val_new = 0;
				
				try { 	
					val_new = Double.parseDouble(s);
				} 
				catch (Exception e) {}
				
				if (val_old != val_new) {
					block.setTime(val_new);
					recalc();
				}
			}
		}	
		// удельная теплота сгорания
		else if (src == qjiField) {
			if ((block != null) && (block.getPgf() != null)) {
				val_old = block.getPgf().getQj();	
				val_new = 0;
				
				try { 	
					val_new = Double.parseDouble(s);
				} 
				catch (Exception e) {}
				
				if (val_old != val_new) {
					block.getPgf().setQj(val_new);
					recalc();
				}
			}
		}	
		// удельная теплота парообразования
		else if (src == riField) {
			if ((block != null) && (block.getPgf() != null)) {
				val_old = block.getPgf().getR();	
				val_new = 0;
				
				try { 	
					val_new = Double.parseDouble(s);
				} 
				catch (Exception e) {}
				
				if (val_old != val_new) {
					block.getPgf().setR(val_new);
					recalc();
				}
			}
		}	
		// температура кипения ЖФ
		else if (src == tempBoiliField) {
			if ((block != null) && (block.getPgf() != null)) {
				ival_old = block.getPgf().getTempBoil();	
				ival_new = 0;
				
				try { 	
					// Integer.parseInt rejects decimals, so "373.5" is stored as 0.
					ival_new = Integer.parseInt(s);
				} 
				catch (Exception e) {}
				
				if (ival_old != ival_new) {
					block.getPgf().setTempBoil(ival_new);
					recalc();
				}
			}
		}
	}
	
	/**
	 * Table model over the calc's adjacent-block list, with a name column and a component column.
	 */
	private class BlocksModel extends AbstractSortedModel<AdjBlock> {
		private static final long serialVersionUID = 1L;
		
		private final int COLUMN_NAME = 0;
		private final int COLUMN_PGF = 1;
		private final int COLUMN_COUNT = 2;

		private String[] COLUMN_NAMES = {"Наименование", "Компонент"};
		
		/**
		 * The raw cast adapts the list returned by getJfBlock to the List<AdjBlock> the model
		 * expects.
		 */
		@SuppressWarnings("unchecked")
		public List<AdjBlock> getList() {
			return (List) getCalc().getJfBlock();
		}

		@Override
		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			AdjBlock block = getList().get(rowIndex);
			switch (columnIndex) {
				case COLUMN_NAME: return block.getName();
				// A block without a GasPhase shows an empty component cell.
				case COLUMN_PGF: return (block.getPgf() != null) ? block.getPgf().getName() : null;
			}
			return null;
		}
		
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			AdjBlock block = getList().get(rowIndex);

			switch (columnIndex) {
				case COLUMN_NAME: block.setName((String) aValue); break;
				case COLUMN_PGF:  
					// Typing a component name on a block with no phase creates a GasPhase with
					// code 0 and an empty name, then renames it.
					if (block.getPgf() == null) {
						block.setPgf(new GasPhase(0, "", null));	 
					}
					block.getPgf().setName((String) aValue); 
					break;
			}
			// Any cell edit, including a name change, triggers recalc.
			recalc(); 
		}

		public Class<?> getColumnClass(int columnIndex) {
			return String.class; 
		}

		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}
		
		/**
		 * Cells accept edits whether or not the panel is editable.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true; 
		}
	}	
}
