/*
 * Builds the Swing input and report panel for the N2O emission calculation and keeps its widgets
 * in step with the N2O model returned by getMethodics. getCalcMetPanel rebuilds the form from the
 * model's process type. Type 1 uses measured gas flow and N2O concentration; type 2 uses
 * production volume and an emission factor. Under type 2 the layout also depends on which
 * emission-factor source is chosen. Key and popup listeners write each edit into the model, mark
 * it dirty, and then either rebuild the form or call calc, which refreshes the read-only
 * emission-factor and N2O-mass fields. updateFields copies the model back into the inputs, and
 * formCalcPage turns the same state into numbered report rows.
 */
package weldalin.ecosafe.air.methodics.png.N2O.view;

import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.png.N2O.N2O;
import weldalin.ecosafe.air.methodics.png.N2O.N2O.SelectEI;
import weldalin.ecosafe.air.methodics.png.N2O.N2O.SelectMode;
import weldalin.ecosafe.air.methodics.png.N2O.N2O.TechKoef;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;
import weldalin.ecosafe.air.methodics.png.view.PngTaskPanel;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;
import and.swing.JTableExt;
import and.swing.NumericField;
import and.swing.NumericFieldListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Widgets are created lazily by their getters and then kept, so each rebuild of the form re-adds
 * the same instances with their listeners and typed values intact.
 */
public class N2OPanel extends PngTaskPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Grid container for the form. It is created on the first getCalcMetPanel call, then emptied
	 * and refilled on every later call.
	 */
	private JPanel calcPanel;
	/**
	 * Index 0 or 1 stands for model process type 1 or 2, respectively.
	 */
	private JComboBox<String>proccessTypeBox;
	private MethodicsBaseAction del1Action;
	private MethodicsBaseAction add1Action;
	private JPanel table1Panel;

	private JScrollPane table1Scroll;
	private JTableExt table1;
	private TableModel1 tableModel1;

	private NumericField qField;
	private NumericField massCO2Field;
	private JPanel table2Panel;
	private JScrollPane table2Scroll;
	private JTableExt table2;
	private TableModel2 tableModel2;
	private MethodicsBaseAction calcAction;
	private NumericField massCO2EkvField;
	private NumericField massN2OField;
	private NumericField cField;
	private NumericField pField;
	private NumericField efField;
	private NumericField volField;
	private JComboBox<String> qDimComboBox;
	private JComboBox<String> prodComboBox;
	private JLabel cDimLabel;
	/**
	 * Index 0 is the table value and index 1 is the calculated value. The index is stored as the
	 * model's checkEF.
	 */
	private JComboBox<String> efSelectComboBox;
	/**
	 * Holds the coefficient entries of the currently selected product. It is refilled whenever the
	 * product changes.
	 */
	private JComboBox<TechKoef> techSelectComboBox;
	
	/**
	 * Builds the panel for a calculation view and then places the split divider at 300 pixels.
	 */
	public N2OPanel(CalcTaskView view) throws DaoException {
		super(view);
		setDividerLocation(300);
	}

	/**
	 * Uses the superclass's no-argument constructor and then runs initialize. No view is passed
	 * in.
	 */
	protected N2OPanel() {
		initialize();
	}
	
	/**
	 * Casts the superclass's methodics object to N2O. Code that can run before a model is set
	 * checks for null; the listeners and updateOutFields expect a model to be present.
	 */
	public N2O getN2O() {
		return ((N2O)getMethodics());
	}
	
	@Override
	protected JPanel getCalcMetPanel() {
		// On a rebuild, every child is removed first so that rows from the previous layout do not
		// linger. getComponents returns an array, so removing children inside the loop does not
		// skip any.
		if (calcPanel != null) {
			for (Component comp : calcPanel.getComponents())
				calcPanel.remove(comp);
		} else {
			GridBagLayout gridBagLayout = new GridBagLayout();
			calcPanel = new JPanel(gridBagLayout);
		}
		// The layout is read back and its column widths and weights are reapplied on every call,
		// for both a new panel and a reused one.
		GridBagLayout gridBagLayout = (GridBagLayout)calcPanel.getLayout();
		gridBagLayout.columnWidths = new int[] {150, 200, 100, 50 };
		gridBagLayout.columnWeights = new double[] { 0.1, 0.2, 0.0, 0.0 };

		GridBagConstraints c = getNewBag(0, 0);

		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridy = 0;
		// The process-type row is always added, even when there is no model, so the user can
		// always pick a type.
		addStr(calcPanel, "Расчет выбросов CO<sub>2</sub> на основе данных", "", getProccessTypeBox(), "", c);
		c.gridy++;

		// Every row after the first reads the model, so these rows are only added once a model
		// exists.
		if(getN2O()!=null) {
			addStr(calcPanel, "Производимая химическая продукция", "", getProductBox(),  "", c);
			c.gridy++;

			/*
			 * раздел первый
			 * Вычисление эмиссии N2O на основе измерений концентраций N2O и расхода отходящих газов
			 * */
			if(getN2O().getPrType()==1){
				// Type 1 shows flow, concentration and N2O mass. By the displayed formula, Q =
				// 1,000,000 m3 and C = 500 mg/m3 give 1,000,000 * 500 * 10^-9 = 0.5 t.
				addStr(calcPanel, "Расход отходящих газов от установки производства химической"
						+ "<br> продукции выбрасываемых в атмосферу за период ", "Q_{i,y}", getQField(), getQDim(), c);
				c.gridy++;
				addStr(calcPanel, "Cредняя концентрация N2O в отходящих газах, выбрасываемых в атмосферу"
						+ "<br> от установки производства химической продукции за период"
						, "C_{N2O,i,y}", getCField(), getCDimLabel(), c);
				c.gridy++;
				addStr(calcPanel, "Выбросы N<sub>2</sub>O", "E_{N2O,i,y}=Q_{i,y}*C_{N2O,i,y}*10^{-9}"
						, getMassN2OField(), "т N<sub>2</sub>O", c);
				c.gridy++;
			}
			
			/*
			 * Раздел второй
			 * Вычисление эмиссии N2O для присутствующих производственных процессов на основе данных о производстве
			 * химической продукции и коэффициентов выбросов.
			 * */
			if(getN2O().getPrType()==2){
				// Type 2 starts with the emission-factor source. The rows that follow depend on
				// the model's checkEF, which this combo sets.
				addStr(calcPanel, "Определение коэффициента выбросов", "", getEFSelect(),  "", c);
				c.gridy++;
				// checkEF 1 means the factor is calculated. By the displayed formula, Q = 10,000
				// m3/h, C = 300 mg/m3 and P' = 20 t/h give 10,000 * 300 * 10^-6 / 20 = 0.15 kg/t.
				if(getN2O().getCheckEF()==1){
					addStr(calcPanel, "Средний расход отходящих газов от установки производства химической"
							+ "<br> продукции выбрасываемых в атмосферу за период", "Q_{i,y}", getQField(), getQDim(), c);
					c.gridy++;
					addStr(calcPanel, "Cредняя концентрация N2O в отходящих газах, выбрасываемых в атмосферу"
							+ "<br> от установки производства химической продукции за период"
							, "C_{N2O,i,y}", getCField(), getCDimLabel(), c);
					c.gridy++;
					addStr(calcPanel, "Cреднее производство химической продукции за период"
							, "P'_{i,y}", getPField(), "т/час", c);
					c.gridy++;
					addStr(calcPanel, "Коэффициент выбросов N<sub>2</sub>O"
							, "EF_{N2O,i,y}=\\frac{Q_{i,y}*C_{N2O,i,y}*10^{-6}}{P'_{i,y}}"
							, getEFN2OField(), "кг/т", c);
					c.gridy++;
				}else{
					//Расчет осуществляется добавлением поля ввода данных:
					//o технологии производства (по выпадающему списку
					//отображаем значения коэффициентов из тех таблиц,
					//которые предусмотрены данным производством, как
					//например для капролактама и адипиновой кислоты и
					//т.д.);
					addStr(calcPanel, "Технологии", "", getTechSelect(), "", c);
					c.gridy++;
					// In table mode the factor field is still the read-only output field.
					// updateOutFields fills it from the model after a technology is chosen.
					addStr(calcPanel, "Коэффициент выбросов N<sub>2</sub>O"
							, "EF_{N2O,i,y} ", getEFN2OField(), "кг/т", c);
					c.gridy++;
				}
				c.gridy++;
				// The production volume row is shown in both emission-factor modes because the
				// final mass needs it in both.
				addStr(calcPanel, "Производство химической продукции за период", "P_{i,y}", getVolumeField(), "т", c);
				c.gridy++;
				// By the displayed formula, P = 5,000 t and EF = 0.15 kg/t give 5,000 * 0.15 *
				// 10^-3 = 0.75 t of N2O.
				addStr(calcPanel, "Выбросы N<sub>2</sub>O", "E_{N2O,i,y}=P_{i,y}*EF_{N2O,i,y}*10^{-3}"
						, getMassN2OField(), "т N<sub>2</sub>O", c);
				c.gridy++;
			}
		}
		
		// An empty label with vertical weight takes up the leftover height below the rows.
		c.weighty = 0.3;
		calcPanel.add(new JLabel(""), c);
		c.gridy++;

		// The panel's children have changed and the panel may already be on screen, so Swing must
		// lay it out and paint it again.
		calcPanel.revalidate();
		calcPanel.repaint();
		return calcPanel;
	}

	/**
	 * The listener runs when the popup closes, whether or not the selection changed. It stores the
	 * index, rebuilds the form and marks the model dirty.
	 */
	private JComboBox<String> getEFSelect() {
		if (efSelectComboBox == null) { 
			efSelectComboBox = new JComboBox<>();
			efSelectComboBox.addItem("Табличное значение");
			efSelectComboBox.addItem("Расчетное");
			efSelectComboBox.addPopupMenuListener(new PopupMenuListener() {
				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
				}
				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					// checkEF must be stored before the rebuild, because getCalcMetPanel reads it
					// to decide which rows to show.
					getN2O().setCheckEF(efSelectComboBox.getSelectedIndex());
					getCalcMetPanel();
					getN2O().setDirty();
				}
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}
			});
		}
		return efSelectComboBox;
	}
	private JComboBox<TechKoef> getTechSelect() {
		return getTechSelect(false);
	}
	/**
	 * Creates the combo on the first call. With init set to true it clears the existing combo and
	 * refills it from the model's current product, which is how a product change reaches this
	 * list.
	 */
	private JComboBox<TechKoef> getTechSelect(boolean init) {
		if (techSelectComboBox == null || init) { 
			if(techSelectComboBox== null)
				techSelectComboBox = new JComboBox<TechKoef>();
			else
				techSelectComboBox.removeAllItems();
			// Items follow the iteration order of the product's coefficient map. The selected
			// position is what gets stored through setProdTech.
			for (TechKoef item : getN2O().getProd().getKoef().values()) {
				techSelectComboBox.addItem(item);
			}
			techSelectComboBox.addPopupMenuListener(new PopupMenuListener() {
				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
				}
				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					// The technology is stored as a position in the list. The form is then rebuilt
					// and the output fields refreshed, so the factor and mass show the new
					// coefficient straight away.
					getN2O().setProdTech(techSelectComboBox.getSelectedIndex());
					getCalcMetPanel();
					updateOutFields();
					getN2O().setDirty();
				}
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}
			});
		}
		return techSelectComboBox;
	}
	private JLabel getCDimLabel() {
		if(cDimLabel == null) 
			cDimLabel = new JLabel(getCDim());
		return cDimLabel; 
	}
	/**
	 * Picks the concentration unit to match the flow unit. Index 0 (volume) gives mg/m3, and any
	 * other index gives mg/kg.
	 */
	private String getCDim(){
		if(getQDim().getSelectedIndex() == 0) return "<html>мг/м<sup>3</sup></html>" ;
		return "мг/кг";
	}
	
	/**
	 * The unit labels are chosen from the process type when the combo is first created. Type 1
	 * uses period totals, and other types use per-hour rates.
	 */
	private JComboBox<String> getQDim() {
		if (qDimComboBox == null) { 
			qDimComboBox = new JComboBox<String>();
			if (getN2O().getPrType() == 1) {
				qDimComboBox.addItem("<html>м3</html>");
				qDimComboBox.addItem("<html>кг</html>");
			} else {
				qDimComboBox.addItem("<html>м3/час</html>");
				qDimComboBox.addItem("<html>кг/час</html>");
			}
			qDimComboBox.addPopupMenuListener(new PopupMenuListener() {
				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
				}
				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					// Stores the unit index and relabels the concentration unit. This listener
					// does not call calc.
					getN2O().setQDim(qDimComboBox.getSelectedIndex());
					getCDimLabel().setText(getCDim());
					getN2O().setDirty();
				}
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}
			});
		}
		return qDimComboBox;
	}

	/**
	 * Items come from N2O.prodName in order, so the stored index also selects the product name
	 * that formCalcPage prints.
	 */
	private JComboBox getProductBox() {
		if (prodComboBox == null) { 
			prodComboBox = new JComboBox<>();
			for(int i=0; i<N2O.prodName.length;i++){
				prodComboBox.addItem(N2O.prodName[i]);
			}
			prodComboBox.addPopupMenuListener(new PopupMenuListener() {
				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
				}
				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					// The product index must be stored before getTechSelect(true), because that
					// refill reads the model's current product.
					getN2O().setProdIndex(prodComboBox.getSelectedIndex());
					getTechSelect(true);
					updateOutFields();
					getN2O().setDirty();
				}
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}
			});
		}
		return prodComboBox;
	}

	private NumericField getQField() {
		if (qField == null) {
			qField = new NumericField();
			qField.setHorizontalAlignment(SwingConstants.RIGHT);
			qField.addFocusListener(getTextFocusListener());
			qField.addKeyListener(new NumericFieldListener(qField.getBorder(), new LineBorder(Color.RED)) {
				@Override
				public void keyReleased(KeyEvent e) {
					// Every key release writes the parsed value to the model, marks it dirty and
					// recalculates, so the outputs follow the typing keystroke by keystroke.
					getN2O().setQ(getDouble(e));
					getN2O().setDirty();
					calc();
				}
			});
		}
		return qField;
	}
	private NumericField getCField() {
		if (cField == null) {
			cField = new NumericField();
			cField.setHorizontalAlignment(SwingConstants.RIGHT);
			cField.addFocusListener(getTextFocusListener());
			cField.addKeyListener(new NumericFieldListener(cField.getBorder(), new LineBorder(Color.RED)) {
				@Override
				public void keyReleased(KeyEvent e) {
					getN2O().setC(getDouble(e));
					getN2O().setDirty();
					calc();
				}
			});
		}
		return cField;
	}
	
	private NumericField getPField() {
		if (pField == null) {
			pField = new NumericField();
			pField.setHorizontalAlignment(SwingConstants.RIGHT);
			pField.addFocusListener(getTextFocusListener());
			pField.addKeyListener(new NumericFieldListener(pField.getBorder(), new LineBorder(Color.RED)) {
				@Override
				public void keyReleased(KeyEvent e) {
					getN2O().setP(getDouble(e));
					getN2O().setDirty();
					calc();
				}
			});
		}
		return pField;
	}
	/**
	 * Read-only output field. Its text is written only by updateOutFields.
	 */
	private NumericField getEFN2OField() {
		if (efField == null) {
			efField = new NumericField();
			efField.setHorizontalAlignment(SwingConstants.RIGHT);
			efField.addFocusListener(getTextFocusListener());
			efField.setEditable(false);
		}
		return efField;
	}
	/**
	 * Input for the production volume P used in the type 2 mass formula.
	 */
	private NumericField getVolumeField() {
		if (volField == null) {
			volField = new NumericField();
			volField.setHorizontalAlignment(SwingConstants.RIGHT);
			volField.addFocusListener(getTextFocusListener());
			volField.addKeyListener(new NumericFieldListener(volField.getBorder(), new LineBorder(Color.RED)) {
				@Override
				public void keyReleased(KeyEvent e) {
					getN2O().setVol(getDouble(e));
					getN2O().setDirty();
					calc();
				}
			});
		}
		return volField;
	}
	private void addMassN2O(GridBagConstraints c) {
		c.gridx = 0;
		c.gridwidth = 2;
		calcPanel.add(new JLabel("<html>Выбросы N<sub>2</sub>O, т N<sub>2</sub>O</html>"), c);

		c.gridx = 2;
		c.gridwidth = 1;
		calcPanel.add(getMassN2OField(), c);
	}

	/**
	 * Read-only output field that calc and updateOutFields fill with the N2O mass.
	 */
	private NumericField getMassN2OField() {
		if (massN2OField == null) {
			massN2OField = new NumericField();
			massN2OField.setEditable(false);
			massN2OField.setHorizontalAlignment(SwingConstants.RIGHT);
			massN2OField.setEditable(false);
		}
		return massN2OField;
	}
	private void addMassCO2Ekv(GridBagConstraints c) {
		c.gridx = 0;
		c.gridwidth = 2;
		calcPanel.add(new JLabel("<html>Потенциал глобального потепления N<sub>2</sub>O, т CO<sub>2</sub>-эквивалент/т</html>"), c);

		c.gridx = 2;
		c.gridwidth = 1;
		calcPanel.add(getMassCO2EkvField(), c);
	}
	private NumericField getMassCO2EkvField() {
		if (massCO2EkvField == null) {
			massCO2EkvField = new NumericField();
			massCO2EkvField.setText("298.0");
			massCO2EkvField.setEditable(false);
			massCO2EkvField.setHorizontalAlignment(SwingConstants.RIGHT);
			massCO2EkvField.setEditable(false);
		}
		return massCO2EkvField;
	}
	private void addMassCO2(GridBagConstraints c) {
		c.gridx = 0;
		c.gridwidth = 2;
		calcPanel.add(new JLabel("<html>Выбросы парниковых газов в CO<sub>2</sub>-эквиваленте, т CO<sub>2</sub>-эквивалент</html>"), c);

		c.gridx = 2;
		c.gridwidth = 1;
		calcPanel.add(getMassCO2Field(), c);
	}
	private NumericField getMassCO2Field() {
		if (massCO2Field == null) {
			massCO2Field = new NumericField();
			massCO2Field.setHorizontalAlignment(SwingConstants.RIGHT);
			massCO2Field.setEditable(false);
		}
		return massCO2Field;
	}
	private void addTable2(GridBagConstraints c) {
		if (table2Panel == null)
			table2Panel = createTablePanel("Данные о производстве химической продукции и коэффициентах выбросов", 400, null, getTable2Scroll());
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;
		calcPanel.add(table2Panel, c);
	}
	private Component getTable2Scroll() {
		if (table2Scroll == null) { 
			table2Scroll = new JScrollPane();
			table2Scroll.setViewportView(getTable2());
		}
		return table2Scroll;
	}
	/**
	 * Column 3 (the method column) gets a SelectMode drop-down, and column 1 (the unit column)
	 * gets a SelectEI drop-down.
	 */
	private JTableExt getTable2() {
		if (table2 == null) { 
			table2 = createTable(getTableModel2(), 40);
			JComboBox<SelectMode> combo = new JComboBox<>(SelectMode.values());
			DefaultCellEditor editor = new DefaultCellEditor(combo);
			table2.getColumnModel().getColumn(3).setCellEditor(editor);
			JComboBox<SelectEI> comboEI = new JComboBox<>(SelectEI.values());
			DefaultCellEditor editorEI = new DefaultCellEditor(comboEI);
			table2.getColumnModel().getColumn(1).setCellEditor(editorEI);
		}
		return table2;
	}
	private TableModel2 getTableModel2() {
		if (tableModel2 == null) {
			tableModel2 = new TableModel2();
		}
		return tableModel2;
	}
	private void addTable1(GridBagConstraints c) {
		if (table1Panel == null) {
			JToolBar table1ToolBar = new JToolBar();
			table1ToolBar.setFloatable(false);
			table1ToolBar.add(getToolButton(getAdd1Action(), "Ввод"));
			table1ToolBar.add(getToolButton(getDel1Action(), "Удаление"));
			table1Panel = createTablePanel("Вид производимой химической продукции", 400, table1ToolBar, getTable1Scroll());
		}
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;
		calcPanel.add(table1Panel, c);
	}
	private Action getCalcAction() {
		if (calcAction == null) { 
			calcAction = new MethodicsBaseAction("calc");
		}
		return calcAction;
	}

	/**
	 * Deletes the selected row of the first table after asking the user to confirm. Nothing
	 * happens when no row is selected.
	 */
	private Action getDel1Action() {
		if (del1Action == null) {
			del1Action = new MethodicsBaseAction("del_item") {

				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					// The selected row index is used directly as the list index, so the table's
					// row order must match the list order.
					int index = getTable1().getSelectedRow();
					if (index >= 0) {
						// The item is looked up before the dialog opens and then removed with
						// List.remove(Object), which removes the first element equal to it.
						DopInfo dopInfo = getN2O().getList1().get(index);
						if (JOptionPane.showConfirmDialog(N2OPanel.this, "Удалить запись ?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							getN2O().getList1().remove(dopInfo);
							calc();
							getTable1().revalidate();

							// если это была последняя строка в таблице
							if (index >= getN2O().getList1().size() && getN2O().getList1().size() > 0) {
								index--;
								getTable1().getSelectionModel().setSelectionInterval(index, index);
							} else {
								getTable1().clearSelection();
							}
							getTable1().revalidate();
						}
					}
				}
			};
		}
		return del1Action;
	}

	private Action getAdd1Action() {
		if (add1Action == null) {
			add1Action = new MethodicsBaseAction("add_item") {

				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					// Appends an empty DopInfo and repaints the table so the new row shows. No
					// recalculation is needed for a blank row.
					DopInfo dopInfo = new DopInfo();
					getN2O().getList1().add(dopInfo);
					getTable1().revalidate();
					getTable1().repaint();
				}

			};
		}
		return add1Action;
	}
	
	private Component getTable1Scroll() {
		if (table1Scroll == null) {
			table1Scroll = new JScrollPane();
			table1Scroll.setViewportView(getTable1());
		}
		return table1Scroll;
	}

	private JTableExt getTable1() {
		if (table1 == null) { 
			table1 = createTable(getTableModel1(), 40);
			JComboBox<SelectEI> combo = new JComboBox<>(SelectEI.values());
			DefaultCellEditor editor = new DefaultCellEditor(combo);
			table1.getColumnModel().getColumn(1).setCellEditor(editor);
		}
		return table1;
	}

	private TableModel1 getTableModel1() {
		if (tableModel1 == null) {
			tableModel1 = new TableModel1();
		}
		return tableModel1;
	}

	private JComboBox<String> getProccessTypeBox() {
		if (proccessTypeBox == null) { 
			proccessTypeBox = new JComboBox<String>();
			proccessTypeBox.addItem("измерений концентраций N2O и расхода отходящих газов");
			proccessTypeBox.addItem("о производстве химической продукции и коэффициентах выбросов");
			// The lambda gives back the combo index that matches the model's process type (type 1
			// gives 0 and type 2 gives 1).
			addChoiceListener(proccessTypeBox, new PopupMenuListener() {
				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
				}
				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					// The order matters. The type is stored first, then calc runs, then the form
					// is rebuilt for the new type, and then updateFields copies the model values
					// into the newly shown widgets.
					getN2O().setPrType(proccessTypeBox.getSelectedIndex() + 1);
					calc();
					getCalcMetPanel();
					updateFields();
					getN2O().setDirty();
				}
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}
			}, () -> getN2O().getPrType() - 1);
		}
		return proccessTypeBox;
	}

	@Override
	public void calc() {
		super.calc();
		// updateOutFields then overwrites this field's text with the string form of getEN2O, so
		// that text is what ends up displayed.
		getMassN2OField().setValue(getN2O().getEN2OD());
		updateOutFields();
	}

	/**
	 * The help page is looked up as a resource next to this class, in its package.
	 */
	protected URL getHelpUrl() {
		return getClass().getResource("n2o.htm");
	}
	@Override
	protected void updateFields(){
		updateInFields();
	}
	/**
	 * Copies model values into the widgets. Setting a selection from code does not open a popup,
	 * so the popup listeners do not write the values straight back to the model.
	 */
	private void updateInFields() {
		if(getN2O()!=null) {
			getProccessTypeBox().setSelectedIndex(getN2O().getPrType()-1);
			getProductBox().setSelectedIndex(getN2O().getProdIndex());
			// setSelectedItem matches the model's technology against the combo items using equals.
			// If nothing matches, the selection stays where it was.
			getTechSelect().setSelectedItem(getN2O().getTech());
			getEFSelect().setSelectedIndex(getN2O().getCheckEF());
			getQField().setValue(getN2O().getQD());
			getQDim().setSelectedIndex(getN2O().getQDim());

			getCField().setValue(getN2O().getCD());
			getPField().setValue(getN2O().getPD());
			getVolumeField().setValue(getN2O().getVolD());
		}
	}
	/**
	 * Needs a model, because it reads the factor and mass from getN2O without checking for null.
	 */
	private void updateOutFields() {
		getEFN2OField().setText(getN2O().getEF().toString());
		getMassN2OField().setText(getN2O().getEN2O().toString());
	}
	
	@Override
	protected List<PrintStr> formCalcPage() {
		List<PrintStr> result = new ArrayList<PrintStr>();
		int nStr = 1;
		// The model's product index must be a valid position in N2O.prodName.
		String prodName = N2O.prodName[getN2O().getProdIndex()];
		reportTitle = "Расчет выбросов парниковых газов от производства " + prodName;
		if(getN2O().getPrType() == 1) {
			reportTitle += " на основе измерений концентраций N<sub>2</sub>O и расхода отводящих газов";
			// For type 1, the printed unit for Q follows the unit combo: index 0 prints m3 and any
			// other index prints kg.
			result.add(new PrintStr(nStr++, "Расход отходящих газов от установки производства " + prodName 
					+ " выбрасываемых в атмосферу"
					, "Q<sub>i,y</sub>", getQDim().getSelectedIndex() == 0 ? "м<sup>3</sup>" : "кг", "" + getN2O().getQ()) );
			result.add(new PrintStr(nStr++, "Cредняя концентрация N2O в отходящих газах, выбрасываемых в атмосферу "
					+ "от установки производства " + prodName, "C<sub>N2O,i,y</sub>"
					, getCDim(), "" + getN2O().getC()) );
		}
		if(getN2O().getPrType() == 2) {
			reportTitle += " на основе данных о производстве и коэффициентах выбросов";
			// Only the calculated-factor mode prints the Q, C and P' inputs. In the table mode
			// only the factor itself is printed.
			if(getN2O().getCheckEF()==1){
				result.add(new PrintStr(nStr++, "Средний расход отходящих газов от установки производства "
						+ prodName + " выбрасываемых в атмосферу"
						, "Q<sub>i,y</sub>", "", "" + getN2O().getQ()) );
				result.add(new PrintStr(nStr++, "Cредняя концентрация N2O в отходящих газах, выбрасываемых в атмосферу "
						+ "от установки производства" + prodName, "С<sub>N2O,i,y</sub>"
						, getCDim(), "" + getN2O().getC()) );
				result.add(new PrintStr(nStr++, "Cреднее производство " + prodName
						, "P'<sub>i,y</sub>", "т/час", "" + getN2O().getP()) );
			}
			result.add(new PrintStr(nStr++, "Коэффициент выбросов N<sub>2</sub>O"
					, "EF<sub>N2O,i,y</sub>", "кг/т", "" + getN2O().getEF()) );
			result.add(new PrintStr(nStr++, "Производство " + prodName + " за период"
					, "P<sub>i,y</sub>", "т", "" + getN2O().getVol()) );
		}
		// The N2O mass row is added last for every process type.
		result.add(new PrintStr(nStr++, "Масса выбросов N<sub>2</sub>O"
				, "E<sub>N2O,y</sub>", "т N<sub>2</sub>O", "" + getN2O().getEN2O()) );
		return result;
	}

	/**
	 * Table model that shows and edits the model's first DopInfo list. A row exists only while a
	 * model is present.
	 */
	private class TableModel1 extends AbstractPGTableModel {
		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_EI = 1;
		private static final int COLUMN_W = 2;
		private static final int COLUMN_F = 3;
		private static final int COLUMNS_COUNT = 4;

		// ширина колонок таблицы
		private final int COLUMN_WIDTHS[] = { -1, 50, 150, 150 };

		// всплывающая подсказка для заголовков таблицы
		private final String COLUMN_TIPS[] = {
				"<html>Вид химической продукции</html>",
				"<html>Единицы измерения</html>",
				"<html>Расход отходящих газов от установки производства химической продукции выбрасываемых в атмосферу за период"
						+ " м3 (кг) </html>",
				"<html>средняя концентрация N2O в отходящих газах, выбрасываемых в атмосферу от установки производства "
						+ "химической продукции за период, мг/м3 (мг/кг) </html>"};

		public final String COLUMN_TITLES[] = { 
				"<html>Вид химической продукции</html>",
				"<html>Ед.изм.</html>",
				"<html>Расход газов,<br>м<sup>3</sup>(кг) (Q<sub>i,y</sub>)</html>",
				"<html>Ср. конц. N2O,<br>мг/м<sup>3</sup>(мг/кг) (C<sub>N2O,i,y</sub>) </html>" };

		private static final long serialVersionUID = 1L;

		@Override
		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		@Override
		public int[] getColumnWidths() {
			return COLUMN_WIDTHS;
		}

		@Override
		public String[] getColumnTips() {
			return COLUMN_TIPS;
		}

		public String[] getColumnTitles() {
			return COLUMN_TITLES;
		}
		@Override
		public int getRowCount() {
			// Reports zero rows when there is no model, so the table is empty instead of failing.
			if (getList() == null)
				return 0;
			return getList().size();
		}

		@Override
		public List<DopInfo> getList() {
			if (getN2O() != null)
				return getN2O().getList1();
			return null;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			List<DopInfo> list = getList();
			// Rows past the end of the list, or a missing list, show as empty cells.
			if (list == null || list.size() <= rowIndex)
				return null;

			DopInfo dopInfo = getList().get(rowIndex);
			if (dopInfo != null) {
				switch (columnIndex) {
				case COLUMN_NAME:
					return dopInfo.getName();
				case COLUMN_EI:
					// The unit is not stored on the row. The model works it out for the given
					// DopInfo.
					return getN2O().getSelectEI(dopInfo);
				case COLUMN_W:
					return dopInfo.getW();
				case COLUMN_F:
					return dopInfo.getF();
				}
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NAME:
				return String.class;
			case COLUMN_EI:
				return SelectEI.class;
			case COLUMN_W:
			case COLUMN_F:
				return Double.class;
			default:
				return Object.class;
			}
		}

		@Override
		public String getColumnName(int column) {
			return getColumnTitles()[column];
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			switch (columnIndex) {
			case COLUMN_W:
			case COLUMN_F:
				return true;
			default:
				return false;
			}
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex);
			if (dopInfo != null) {
				switch (columnIndex) {
				case COLUMN_NAME:
					dopInfo.setName((String) aValue);
					break;
				case COLUMN_EI:
					getN2O().setSelectEI(dopInfo, (SelectEI) aValue);
					break;
				case COLUMN_W:
					dopInfo.setW((Double) aValue);
					break;
				case COLUMN_F:
					dopInfo.setF((Double) aValue);
					break;
				default:
					break;
				}
			}
			getN2O().setDirty();
			calc();
		}
	}

	/**
	 * Table model over the model's second DopInfo list, with columns for production,
	 * emission-factor method, factor and the inputs used to calculate the factor.
	 */
	private class TableModel2 extends AbstractPGTableModel {
		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_EI = 1;
		private static final int COLUMN_M = 2;
		private static final int COLUMN_P = 3;
		private static final int COLUMN_EF = 4;
		private static final int COLUMN_W = 5;
		private static final int COLUMN_K = 6;
		private static final int COLUMN_F = 7;
		private static final int COLUMNS_COUNT = 8;

		// ширина колонок таблицы
		private final int COLUMN_WIDTHS[] = { -1, 50, 150, 150, 150, 150, 150, 150 };

		// всплывающая подсказка для заголовков таблицы
		private final String COLUMN_TIPS[] = {"<html>Вид производимой химической продукции</html>",
				"<html>Единицы измерения</html>",
				"<html>Объем производства химической продукции за период y, т</html>",
				"<html>Метод определения коэффициента выбросов EF<sub>N2O</sub> </html>",
				"<html>Коэффициент выбросов EF<sub>N2O</sub> </html>",
				"<html>Средний расход отходящих газов от установки производства химической продукции выбрасываемых в атмосферу за период, м3/час</html>",
				"<html>Средняя концентрация N2O в отходящих газах, выбрасываемых в атмосферу от установки производства химической продукции i за период y, мг/м3 (мг/кг)</html>",
				"<html>Средний объем производства химической продукции i за период y, т/час </html>" };

		public final String COLUMN_TITLES[] = { "<html>Продукция</html>", "<html>Еи.изм.</html>",
				"<html>Объем производства</html>", "<html>Метод</html>",
				"<html>Коэффициент выбросов </html>", "<html>ср.расход газов</html>",
				"<html>ср. конц.N2O </html>", "<html>ср.объем</html>" };

		private static final long serialVersionUID = 1L;

		@Override
		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		@Override
		public int[] getColumnWidths() {
			return COLUMN_WIDTHS;
		}

		@Override
		public String[] getColumnTips() {
			return COLUMN_TIPS;
		}

		public String[] getColumnTitles() {
			return COLUMN_TITLES;
		}

		@Override
		public int getRowCount() { 
			if (getList() == null)
				return 0;
			return getList().size();
		}

		@Override
		public List<DopInfo> getList() {
			if (getN2O() != null)
				return getN2O().getList2();
			return null;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			List<DopInfo> list = getList();
			if (list == null || list.size() <= rowIndex)
				return null;

			DopInfo dopInfo = getList().get(rowIndex);
			if (dopInfo != null) {
				switch (columnIndex) {
				case COLUMN_NAME:
					return dopInfo.getName();
				case COLUMN_EI:
					return getN2O().getSelectEI(dopInfo);
				case COLUMN_M:
					// The D-suffixed getters feed the cells here, while setValueAt writes through
					// the plain setters.
					return dopInfo.getMD();
				case COLUMN_P:
					return getN2O().getSelectMode(dopInfo);
				case COLUMN_EF:
					return dopInfo.getEFD();
				case COLUMN_W:
					return dopInfo.getW();
				case COLUMN_K:
					return dopInfo.getKD();
				case COLUMN_F:
					return dopInfo.getFD();
				}
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NAME:
				return String.class;
			case COLUMN_EI:
				return SelectEI.class;
			case COLUMN_M:
			case COLUMN_EF:
				return Double.class;
			case COLUMN_P:
				return SelectMode.class;
			case COLUMN_W:
			case COLUMN_K:
			case COLUMN_F:
				return Double.class;
			default:
				return Object.class;
			}
		}

		@Override
		public String getColumnName(int column) {
			return getColumnTitles()[column];
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NAME:
			case COLUMN_EI:
			case COLUMN_M:
			case COLUMN_P:
				return true;
			case COLUMN_EF:
				if(dopInfo.getP() == 0)
					return true;
				return false;
			case COLUMN_W:
			case COLUMN_K:
			case COLUMN_F:
				if(dopInfo.getP() == 1)
					return true;
				return false;
			default:
				return true;
			}
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex);
			if (dopInfo != null) {
				switch (columnIndex) {
				case COLUMN_NAME:
					dopInfo.setName((String) aValue);
					break;
				case COLUMN_EI:
					getN2O().setSelectEI(dopInfo, (SelectEI) aValue);
					break;
				case COLUMN_M:
					dopInfo.setM((Double) aValue);
					break;
				case COLUMN_P:
					getN2O().setSelectMode(dopInfo, (SelectMode) aValue);
					break;
				case COLUMN_EF:
					dopInfo.setEF((Double) aValue);
					break;
				case COLUMN_W:
					dopInfo.setW((Double) aValue);
					break;
				case COLUMN_K:
					dopInfo.setK((Double) aValue);
					break;
				case COLUMN_F:
					dopInfo.setF((Double) aValue);
					break;
				default:
					break;
				}
			}
			getN2O().setDirty();
			calc();
		}
	}
	@Override
	public void setCalcMode(int calcMode) {
	}
}
