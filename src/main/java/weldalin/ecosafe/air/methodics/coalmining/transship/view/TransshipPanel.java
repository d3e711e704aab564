/*
 * Provides the Swing input form for a methodics task that computes dust from unloading or
 * transshipping material, and feeds a `Transship` model obtained from the inherited methodics
 * object. Controls are built lazily by their getters, and `getTopPanel` places the grid built by
 * `getJPanel` at the top. Each control's listener writes its value into the model and calls the
 * inherited `calc()`, while `updateFields` copies model values back into the controls.
 * `updateFields` uses `maxLabel`, which exists only after `getJPanel` has run. `print`
 * recalculates and then opens a report built from the inherited data sets.
 */
package weldalin.ecosafe.air.methodics.coalmining.transship.view;

import weldalin.common.air.IPollutant;
import weldalin.ecosafe.air.methodics.coalmining.Consts;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.coalmining.Protection;
import weldalin.ecosafe.air.methodics.coalmining.transship.Transship;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;
import weldalin.ecosafe.air.methodics.view.MethodicsTaskPanel;

import and.dbcomp.dao.DaoException;
import and.swing.NumericFieldListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.Collection;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.ReportDataSet;

public class TransshipPanel extends MethodicsTaskPanel
{
	private static final long serialVersionUID = 1L;
	private JPanel topPanel;
	private JPanel jPanel;
	private JLabel jLabel;
	private JTextField wetnessField;
	private JLabel jLabel1;
	private JTextField windSpeedField;
	private JLabel jLabel2;
	private JTextField dustSupprField;
	private JLabel jLabel3;
	private JComboBox pollBox;
	private JComboBox timeBox;
	private JComboBox heightBox;
	private JComboBox protectionBox;
	private JTextField amountYField;
	private JTextField amountHField;
	private JLabel maxLabel;

	/**
	 * Builds the panel for a given task view; unlike the no-argument constructor it does not call
	 * `initialize()` here.
	 */
	public TransshipPanel(CalcTaskView taskView) throws DaoException 
	{
		super(taskView);
		setDividerLocation(300);		
	}
	/**
	 * This is the default constructor
	 */
	public TransshipPanel() 
	{
		super();
		initialize();
	}

	public Transship getTransship() 
	{
		// Casts the inherited methodics object, so every listener below throws
		// `ClassCastException` if the task carries some other methodics type.
		return (Transship) getMethodics();
	}
	
	@Override
	protected URL getHelpUrl()
	{
		// A relative name, so the help page is looked up in this class's own package on the
		// classpath.
		return getClass().getResource("transship.htm");
	}

	/**
	 * This method initializes topPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	@Override
	protected JPanel getTopPanel() 
	{
		// Created once and reused; later calls return the same panel with the same child controls.
		if (topPanel == null)
		{
			topPanel = new JPanel();
			topPanel.setLayout(new BorderLayout());
			topPanel.setSize(new Dimension(371, 233));
			topPanel.add(getJPanel(), BorderLayout.NORTH);
		}
		return topPanel;
	}

	@Override
	protected void print()
	{
		try 
		{
			// Recalculates first so the report reflects what is currently typed, even if a field's
			// last edit has not yet been applied elsewhere.
			calc();
			// With no pollutants after calculation the method returns without showing anything or
			// reporting an error.
			if (getMethodics().getPollutants().size() == 0)
				return;
			// An absolute classpath path, unlike the help URL, so it does not depend on this
			// class's package.
			URL url = getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/transship/coalm_transship.jdbr");
			Collection<ReportDataSet> dataSetList = createDataSetList();
			showReport(url, dataSetList, vars, true);
		} 
		catch (LoadReportException e) 
		{
			// Only report-loading failures are caught and shown; other exceptions from `calc()` or
			// data-set creation propagate.
			showError(e);
		}
	}

	@Override
	protected void updateFields() 
	{
		getWetnessField().setText(String.valueOf(getTransship().getWetness()));
		getWindSpeedField().setText(String.valueOf(getTransship().getWindSpeed()));
		getDustSupprField().setText(String.valueOf(getTransship().getDustSuppr()));
		
		// Index 1 is the second item added in `getTimeBox`, the "less than 20 min" entry, so
		// `true` maps to 1 and `false` to the first, "more than 20 min", entry.
		getTimeBox().setSelectedIndex(getTransship().isLess20Min() ? 1 : 0);
		// `setSelectedItem` on a non-editable combo leaves the selection unchanged when the height
		// does not equal one of the items taken from `Consts.height_k3`.
		getHeightBox().setSelectedItem(getTransship().getHeight());
		
		getProtectionBox().setSelectedItem(getTransship().getProtection());
		// This fires the pollutant box's item listener, but that listener's equality check stops
		// it from writing the same pollutant back and recalculating.
		getPollBox().setSelectedItem(getTransship().getPollutant());
		
		getAmountYField().setText(String.valueOf(getTransship().getAmountY()));
		getAmountHField().setText(String.valueOf(getTransship().getAmountH()));
		
		// The label and the tooltip share one text, which depends on the time mode, so both must
		// be refreshed whenever the mode changes.
		maxLabel.setText(getAmountHToolTip());
		getAmountHField().setToolTipText(getAmountHToolTip());
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() 
	{
		if (jPanel == null)
		{		
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 2;
			gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints4.anchor = GridBagConstraints.WEST;
			gridBagConstraints4.weightx = 0.1D;
			gridBagConstraints4.gridy = 0;
			// A blank label in column 2, row 0, whose horizontal weight takes up spare width so
			// the columns to its left keep their preferred widths.
			jLabel3 = new JLabel();
			jLabel3.setText("            ");

			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.anchor = GridBagConstraints.WEST;
			gridBagConstraints3.insets = new Insets(8, 8, 2, 4);

			GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
			gridBagConstraints21.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints21.gridy = 2;
			gridBagConstraints21.insets = new Insets(2, 4, 2, 8);
			gridBagConstraints21.anchor = GridBagConstraints.WEST;
			gridBagConstraints21.gridx = 1;

			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.insets = new Insets(2, 8, 2, 4);
			gridBagConstraints11.anchor = GridBagConstraints.WEST;
			gridBagConstraints11.gridy = 2;
			jLabel2 = new JLabel();
			jLabel2.setText("Эффективность пылеподавления");

			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints2.gridy = 1;
			gridBagConstraints2.insets = new Insets(2, 4, 2, 8);
			gridBagConstraints2.anchor = GridBagConstraints.WEST;
			gridBagConstraints2.gridx = 1;

			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.insets = new Insets(2, 8, 2, 4);
			gridBagConstraints1.anchor = GridBagConstraints.WEST;
			gridBagConstraints1.gridy = 1;
			jLabel1 = new JLabel();
			jLabel1.setText("Скорость ветра, м/с");

			// Together with `gridBagConstraints3`, these constraints leave `gridx` and `gridy` at
			// `RELATIVE`, so the wetness row lands in row 0 only because its label and field are
			// added first.
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.insets = new Insets(8, 4, 2, 8);
			// `ipadx` widens the wetness field by 16 pixels; the other text fields in column 1
			// have horizontal fill.
			gridBagConstraints.ipadx = 16;

			JLabel jLabel6 = new JLabel();
			jLabel6.setText("Время разгрузки (пересыпки) материала");

			GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
			gridBagConstraints16.anchor = GridBagConstraints.WEST;
			gridBagConstraints16.gridx = 0;
			gridBagConstraints16.gridy = 3;
			gridBagConstraints16.insets = new Insets(2, 8, 2, 4);
			GridBagConstraints gridBagConstraints26 = new GridBagConstraints();
			gridBagConstraints26.anchor = GridBagConstraints.WEST;
			gridBagConstraints26.gridx = 1;
			gridBagConstraints26.gridy = 3;
			// Spans columns 1 and 2 without fill, so the combo keeps its preferred width; the
			// height and protection rows use the same pattern.
			gridBagConstraints26.gridwidth = 2;
			gridBagConstraints26.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints26.weightx = 0.1;
				
			JLabel jLabel4 = new JLabel();
			jLabel4.setText("Высота разгрузки материала, м");
			GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
			gridBagConstraints14.anchor = GridBagConstraints.WEST;
			gridBagConstraints14.gridx = 0;
			gridBagConstraints14.gridy = 4;
			gridBagConstraints14.insets = new Insets(2, 8, 2, 4);
			GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
			gridBagConstraints24.anchor = GridBagConstraints.WEST;
			gridBagConstraints24.gridx = 1;
			gridBagConstraints24.gridy = 4;
			gridBagConstraints24.gridwidth = 2;
			gridBagConstraints24.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints24.weightx = 0.1;
				
			JLabel jLabel7 = new JLabel();
			jLabel7.setText("Степень защищенности узла");
			GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
			gridBagConstraints17.anchor = GridBagConstraints.WEST;
			gridBagConstraints17.gridx = 0;
			gridBagConstraints17.gridy = 5;
			gridBagConstraints17.insets = new Insets(2, 8, 2, 4);
			GridBagConstraints gridBagConstraints27 = new GridBagConstraints();
			gridBagConstraints27.anchor = GridBagConstraints.WEST;
			gridBagConstraints27.gridx = 1;
			gridBagConstraints27.gridy = 5;
			gridBagConstraints27.gridwidth = 2;
			gridBagConstraints27.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints27.weightx = 0.1;

			JLabel jLabel8 = new JLabel();
			jLabel8.setText("Количество разгружаемого материала, т/год");
			GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
			gridBagConstraints18.anchor = GridBagConstraints.WEST;
			gridBagConstraints18.gridx = 0;
			gridBagConstraints18.gridy = 6;
			gridBagConstraints18.insets = new Insets(2, 8, 2, 4);
			GridBagConstraints gridBagConstraints28 = new GridBagConstraints();
			gridBagConstraints28.anchor = GridBagConstraints.WEST;
			gridBagConstraints28.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints28.gridx = 1;
			gridBagConstraints28.gridy = 6;
			gridBagConstraints28.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints28.weightx = 0.1;

			// text is set in updateFields, depending on the unloading time
			maxLabel = new JLabel();
			GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
			gridBagConstraints19.anchor = GridBagConstraints.WEST;
			gridBagConstraints19.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints19.gridx = 0;
			gridBagConstraints19.gridy = 7;
			gridBagConstraints19.insets = new Insets(2, 8, 2, 4);
			GridBagConstraints gridBagConstraints29 = new GridBagConstraints();
			gridBagConstraints29.anchor = GridBagConstraints.WEST;
			gridBagConstraints29.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints29.gridx = 1;
			gridBagConstraints29.gridy = 7;
			gridBagConstraints29.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints29.weightx = 0.1;

			JLabel jLabel5 = new JLabel();
			jLabel5.setText("Вид пыли");
			GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
			gridBagConstraints15.anchor = GridBagConstraints.WEST;
			gridBagConstraints15.gridx = 0;
			gridBagConstraints15.gridy = 8;
			gridBagConstraints15.insets = new Insets(2, 8, 4, 4);
			GridBagConstraints gridBagConstraints25 = new GridBagConstraints();
			gridBagConstraints25.anchor = GridBagConstraints.WEST;
			gridBagConstraints25.gridx = 1;
			gridBagConstraints25.gridy = 8;
			gridBagConstraints25.gridwidth = 2;
			gridBagConstraints25.insets = new Insets(2, 4, 4, 4);
			gridBagConstraints25.weightx = 0.1;
			// Only the last row has vertical weight, so any extra height that reaches this grid
			// goes below the pollutant row.
			gridBagConstraints25.weighty = 0.1;

			jLabel = new JLabel();
			jLabel.setText("Влажность материала, %");

			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(jLabel, gridBagConstraints3);
			jPanel.add(getWetnessField(), gridBagConstraints);
			jPanel.add(jLabel1, gridBagConstraints1);
			jPanel.add(getWindSpeedField(), gridBagConstraints2);
			jPanel.add(jLabel2, gridBagConstraints11);
			jPanel.add(getDustSupprField(), gridBagConstraints21);
			jPanel.add(jLabel3, gridBagConstraints4);

			jPanel.add(jLabel6, gridBagConstraints16);
			jPanel.add(getTimeBox(), gridBagConstraints26);
			jPanel.add(jLabel4, gridBagConstraints14);
			jPanel.add(getHeightBox(), gridBagConstraints24);
			jPanel.add(jLabel7, gridBagConstraints17);
			jPanel.add(getProtectionBox(), gridBagConstraints27);
			jPanel.add(jLabel8, gridBagConstraints18);
			jPanel.add(getAmountYField(), gridBagConstraints28);
			jPanel.add(maxLabel, gridBagConstraints19);
			jPanel.add(getAmountHField(), gridBagConstraints29);
			jPanel.add(jLabel5, gridBagConstraints15);
			jPanel.add(getPollBox(), gridBagConstraints25);
		}
		return jPanel;
	}


	/**
	 * This method initializes AmountYField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getAmountYField() 
	{
		if (amountYField == null) 
		{
			amountYField = new JTextField();
			amountYField.setHorizontalAlignment(SwingConstants.RIGHT);
			amountYField.addFocusListener(getTextFocusListener());
			amountYField.setToolTipText("Количество разгружаемого (перегружаемого) материала, т/год");
			amountYField.addKeyListener(new NumericFieldListener(){
				@Override
				public void keyReleased(KeyEvent e) 
				{
					// Recalculates on every key release, so partial input such as "1" while typing
					// "12" is applied and computed before the final value.
					getTransship().setAmountY(getDouble(e, 0.0));
					calc();
				}});
		}
		return amountYField;
	}
	/**
	 * This method initializes AmountHField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getAmountHField() 
	{
		if (amountHField == null) 
		{
			amountHField = new JTextField();
			amountHField.setHorizontalAlignment(SwingConstants.RIGHT);
			amountHField.addFocusListener(getTextFocusListener());
			// No tooltip is set at creation; `updateFields` and the time box's listener set it
			// through `getAmountHToolTip`.
			amountHField.addKeyListener(new NumericFieldListener(){
				@Override
				public void keyReleased(KeyEvent e) 
				{
					// A value typed here means the maximum per hour or per under-20-minute period,
					// depending on the current time mode.
					getTransship().setAmountH(getDouble(e, 0.0));
					calc();
				}});
		}
		return amountHField;
	}

	/**
	 * Returns HTML so the same string can serve as the text of the wrapping `JLabel` and as the
	 * field's tooltip; its wording follows the model's `isLess20Min` flag.
	 */
	private String getAmountHToolTip()
	{
		if (getTransship().isLess20Min())
			return "<html>Максимальное количество разгружаемого (перегружаемого) материала за время менее 20 мин, т</html>";
		else
			return "<html>Максимальное количество разгружаемого (перегружаемого) материала за час, т</html>";
	}

	/**
	 * This method initializes protectionBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getProtectionBox() 
	{
		if (protectionBox == null) 
		{
			protectionBox = new JComboBox();
			// Items are all `Protection` values in declaration order, so any protection the model
			// holds can be matched in `updateFields`.
			for (Protection p : Protection.values())
				protectionBox.addItem(p);
			protectionBox.addPopupMenuListener(new PopupMenuListener()
			{
				public void popupMenuCanceled(PopupMenuEvent e) 
				{
				}

				// Swing fires this whenever the popup closes, including a cancel, so the model is
				// rewritten and recalculated even when the selection did not change.
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) 
				{
					Protection p = (Protection) ((JComboBox)e.getSource()).getSelectedItem();
					getTransship().setProtection(p);
					calc();
				}

				public void popupMenuWillBecomeVisible(PopupMenuEvent e) 
				{
				}
			});
		}
		return protectionBox;
	}

	/**
	 * This method initializes timeBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getTimeBox() 
	{
		if (timeBox == null) 
		{
			// The item order is significant: index 1 means "less than 20 min", and both
			// `updateFields` and the listener below rely on it.
			timeBox = new JComboBox();
			timeBox.addItem("более 20 мин");
			timeBox.addItem("менее 20 мин");
			timeBox.setSelectedIndex(0);
			timeBox.addPopupMenuListener(new PopupMenuListener()
			{
				public void popupMenuCanceled(PopupMenuEvent e) {}
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) 
				{					
					// The model flag is set before the label and tooltip are refreshed, because
					// `getAmountHToolTip` reads that flag.
					getTransship().setLess20Min(((JComboBox)e.getSource()).getSelectedIndex() == 1);
					maxLabel.setText(getAmountHToolTip());
					getAmountHField().setToolTipText(getAmountHToolTip());
					calc();
				}

				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}
			});
		}
		return timeBox;
	}

	/**
	 * This method initializes heightBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getHeightBox() 
	{
		if (heightBox == null) 
		{
			heightBox = new JComboBox();
			// Column 0 of each `Consts.height_k3` row supplies the choices, so the combo holds
			// exactly as many heights as that table has rows.
			for (int i = 0; i < Consts.height_k3.length; i++)
				heightBox.addItem(Consts.height_k3[i][0]);
			heightBox.setSelectedIndex(0);
			heightBox.addPopupMenuListener(new PopupMenuListener()
			{
				public void popupMenuCanceled(PopupMenuEvent e) {}
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) 
				{
					// The items were added from `Consts.height_k3` as numbers, so the selected
					// item casts to `Double`.
					getTransship().setHeight((Double)((JComboBox)e.getSource()).getSelectedItem());
					calc();
				}

				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}
			});
		}
		return heightBox;
	}

	private JComboBox getPollBox() 
	{
		if (pollBox == null) 
		{
			pollBox = new JComboBox();
			for (IPollutant poll : DustPollutants.getPollutants())
				pollBox.addItem(poll);
			
			// The pollutant is applied on each item change too, so a change made with the keyboard
			// without opening the popup is picked up.
			pollBox.addItemListener(new ItemListener()
			{
				// Picking a new item with the mouse fires both this listener and the popup
				// listener, so the same pollutant can be set and calculated twice; the second time
				// the equality check here does not apply.
				public void itemStateChanged(ItemEvent e)
				{
					// Reacts only to selection, not deselection, and skips items equal to the
					// model's pollutant, so programmatic selection in `updateFields` does not
					// cause a redundant recalculation.
					if (e.getStateChange() == ItemEvent.SELECTED
							&& !e.getItem().equals(getTransship().getPollutant()))
					{
						getTransship().setPollutant((IPollutant) e.getItem());
						calc();
					}
				}
			});
			pollBox.addPopupMenuListener(new PopupMenuListener()
			{
				public void popupMenuCanceled(PopupMenuEvent e) 
				{
				}

				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) 
				{
					IPollutant poll = (IPollutant) ((JComboBox)e.getSource()).getSelectedItem();
					getTransship().setPollutant(poll);
					calc();
				}

				public void popupMenuWillBecomeVisible(PopupMenuEvent e) 
				{
				}
			});
		}
		return pollBox;
	}

	/**
	 * This method initializes wetnessField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getWetnessField() 
	{
		if (wetnessField == null) 
		{
			wetnessField = new JTextField();
			wetnessField.setHorizontalAlignment(SwingConstants.RIGHT);
			wetnessField.addFocusListener(getTextFocusListener());
			wetnessField.setToolTipText("<html>Влажность материала.<br>При влажности более 20 % выбросы пыли отсутствуют</html>");
			wetnessField.addKeyListener(new NumericFieldListener(){
				@Override
				public void keyReleased(KeyEvent e) 
				{
					// The bounds passed are 0 and 100, matching the percent unit in the wetness
					// label.
					getTransship().setWetness(getDouble(e, 0.0, 100.0));
					calc();
				}});
		}
		return wetnessField;
	}

	/**
	 * This method initializes windSpeedField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getWindSpeedField() {
		if (windSpeedField == null) {
			windSpeedField = new JTextField();
			windSpeedField.setHorizontalAlignment(SwingConstants.RIGHT);
			windSpeedField.addFocusListener(getTextFocusListener());
			windSpeedField.addKeyListener(new NumericFieldListener(){
				@Override
				public void keyReleased(KeyEvent e) 
				{
					// The bounds passed are 0 and 16, given in the m/s unit shown in the label.
					getTransship().setWindSpeed(getDouble(e, 0.0, 16.0));
					calc();
				}});
		}
		return windSpeedField;
	}

	/**
	 * This method initializes dustSupprField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getDustSupprField() {
		if (dustSupprField == null) {
			dustSupprField = new JTextField();
			dustSupprField.setHorizontalAlignment(SwingConstants.RIGHT);
			dustSupprField.addFocusListener(getTextFocusListener());
			dustSupprField.setToolTipText("<html>Эффективность пылеподавления.<br>При увлажнении горной массы эффективность пылеподавления 0.8-0.85</html>");
			dustSupprField.addKeyListener(new NumericFieldListener(){
				@Override
				public void keyReleased(KeyEvent e) 
				{
					// The bounds passed are 0 and 0.9, so the suppression efficiency is entered as
					// a fraction rather than a percent, as the tooltip's 0.8–0.85 example shows.
					getTransship().setDustSuppr(getDouble(e, 0.0, 0.9));
					calc();
				}});
		}
		return dustSupprField;
	}

}
