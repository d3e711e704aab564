package weldalin.ecosafe.flambeau.view;

import weldalin.common.EcoResources;
import weldalin.common.view.NumEiField;
import weldalin.common.view.TaskPanelListener;
import weldalin.ecosafe.flambeau.FlambeauDeclPayment;
import weldalin.ecosafe.natureuser.client.view.NatureUserListener;
import and.swing.NumericField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FlambeauDeclPaymentPanel extends FlambeauPaymentPanel implements TaskPanelListener, NatureUserListener {

	private NumericField zIndexField;

	private NumericField iIndexField;

	private JComboBox<String> methodBox;

	private NumEiField yieldField;
	
	private JPanel volumePanel;

	private JLabel unionYieldLabel;

	private JLabel unionBurnLabel;

	private NumField kPrField;

	private NumField kNmmField;

	private JCheckBox kNmmBox;

	private JButton kfButton;
	
	@Override
	protected JPanel getKoefficientPanel() {
		JPanel mainPanel = new JPanel(new BorderLayout());
		
		GridBagLayout layout = new GridBagLayout();
		// The eight widths cover columns 0 to 7. The filler label at column 8 gets no fixed width
		// and takes up the spare horizontal space through its weightx.
		layout.columnWidths = new int[] { 140, 70, 20, 140, 70, 110, 20, 70 };
		JPanel coefPanel = new JPanel(layout);
		coefPanel.setBorder(BorderFactory.createEtchedBorder());
		GridBagConstraints constr = new GridBagConstraints();
		constr.insets = new Insets(2, 4, 2, 4);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridy = 0;

		JLabel label = new JLabel("Коэффициент K");
		label.setToolTipText(
				"<html>2. При превышении предельно допустимого значения показателя сжигания на факельных установках <br>"
						+ "и (или) рассеивания попутного нефтяного газа осуществляется с применением к ставкам платы за негативное <br>"
						+ "воздействие на окружающую среду дополнительного коэффициента К, имеющего значение на 2013 год - 12, с 2014 года - 25.<html>");
		coefPanel.add(label, constr);
		
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 1;
		coefPanel.add(getK1Field(), constr);
		// The constraints object is reused across cells, so insets, anchor and fill carry over to
		// later cells unless they are reset. Here the narrow insets keep the 20-pixel button close
		// to the K field.
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridx = 2;
		coefPanel.add(getKfButton(), constr);
		constr.insets = new Insets(2, 14, 2, 4);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridx = 3;
		label = new JLabel("<html>Коэффициент K<sub>пр</sub></html>");
		coefPanel.add(label, constr);
		
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 4;
		coefPanel.add(getKprField(), constr);

		constr.insets = new Insets(2, 14, 2, 4);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridx = 5;
		label = new JLabel("<html>Коэффициент K<sub>нмм</sub></html>");
		label.setToolTipText(
				"<html>Для новых морских месторождений углеводородного сырья, расположенных полностью в пределах Баренцева, <br>"
						+ "Карского, Печорского, Чукотского, Восточно-Сибирского, Белого морей и моря Лаптевых, к ставкам платы за выбросы <br>"
						+ "применяется дополнительный коэффициент Кнмм, значение которого в период с 1 января 2018 г. по 31 декабря 2019 г. <br>"
						+ "и с 1 января 2031 г. равно 1, а с 1 января 2020 г. по 31 декабря 2030 г. - 0,25.</html>");
		coefPanel.add(label, constr);

		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridx = 6;
		coefPanel.add(getKNmmCheckBox(), constr);
		
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 7;
		coefPanel.add(getKNmmField(), constr);

		// This empty label carries weightx so that extra width goes here and the coefficient cells
		// stay packed to the left.
		constr.gridx = 8;
		constr.weightx = 0.1;
		coefPanel.add(new JLabel(), constr);
		
		mainPanel.add(coefPanel, BorderLayout.CENTER);
		
		mainPanel.add(createKfPanel(), BorderLayout.EAST);
		
		return mainPanel;
	}

	private JButton getKfButton() {
		if (kfButton == null) {
			kfButton = new JButton(EcoResources.getReferenceIcon());
			kfButton.setBorderPainted(false);
			kfButton.setPreferredSize(new Dimension(20, 20));
			// The "k5m" action command is handled by this panel's own actionPerformed, since the
			// panel is registered as the listener.
			kfButton.setActionCommand("k5m");
			kfButton.addActionListener(this);
			kfButton.setToolTipText("Выбор коэффициента");
		}
		return kfButton;
	}

	private NumField getKNmmField() {
		if (kNmmField == null) {
			kNmmField = new NumField();
		}
		return kNmmField;
	}

	private JCheckBox getKNmmCheckBox() {
		if (kNmmBox == null) {
			kNmmBox = new JCheckBox();
			kNmmBox.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					((FlambeauDeclPayment) getCurrentPayment()).setKNmmUse(kNmmBox.isSelected());
					getKNmmField().setText(((FlambeauDeclPayment) getCurrentPayment()).getKNmm());
				}
			});
		}
		return kNmmBox;
	}

	protected NumField getKprField() {
		if (kPrField == null) {
			kPrField = new NumField();
		}
		return kPrField;
	}

	@Override
	protected void setKFields() {
		super.setKFields();
		// The Kпр field shows the payment's KF1 value after the base class has filled in its own
		// coefficient fields.
		double k1 = currentPayment.getKF1();
		getKprField().setText(k1);
	}

	private NumericField getZIndexField() {
		if (zIndexField == null) {
			zIndexField = new NumericField();
			zIndexField.setColumns(2);
			zIndexField.setToolTipText("Интегральное значение показателя сжигания (Zпр)");
			zIndexField.addFocusListener(getFocusListener());
			zIndexField.addKeyListener(getKeyFiledListener());
		}
		return zIndexField;
	}

	private NumericField getIIndexField() {
		if (iIndexField == null) {
			iIndexField = new NumericField();
			iIndexField.setColumns(2);
			iIndexField.setToolTipText("Показатель покрытия затрат");
			iIndexField.addFocusListener(getFocusListener());
			iIndexField.addKeyListener(getKeyFiledListener());
		}
		return iIndexField;
	}

	private JComboBox<String> getMethodBox() {
		if (methodBox == null) {
			methodBox = new JComboBox<String>();
			methodBox.addItem("дифференцирования");
			methodBox.addItem("агрегирования");
			// The initial selection is set before the action listener is attached, so syncing the
			// box with the payment does not fire the listener or mark the payment dirty.
			if (currentPayment != null)
				methodBox.setSelectedIndex(currentPayment.isByUnion() ? 1 : 0);
			methodBox.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// The guard skips the update when the selection already matches the payment,
					// so re-selecting the same method neither marks the payment dirty nor triggers
					// a refresh; a null selection is ignored as well.
					if (methodBox.getSelectedItem() != null && 
						currentPayment.isByUnion() != (methodBox.getSelectedIndex() == 1)) {
						currentPayment.setByUnion(methodBox.getSelectedIndex() == 1);
						currentPayment.setDirty();
						updateFields();
					}
				}

			});
		}
		return methodBox;
	}

	@Override
	protected JPanel getVolumePanel() {
		if (volumePanel == null) {
			GridBagLayout layout = new GridBagLayout();
			layout.columnWidths = new int[] { 200, 120, 180, 120 };
			volumePanel = new JPanel(layout);
			volumePanel.setBorder(BorderFactory.createEtchedBorder());
	
			int gridy = 0;
			GridBagConstraints constr = new GridBagConstraints();
			constr.insets = new Insets(2, 4, 2, 4);
			constr.anchor = GridBagConstraints.WEST;
			constr.gridy = gridy;
			volumePanel.add(new JLabel("<html>Общий объем добытого ПНГ, тыс.м<sup>3</sup></html>"), constr);
			
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 1;
			volumePanel.add(getYieldEIField(), constr);
	
			// A fresh constraints object is created for each label so that fill, gridwidth and
			// weight settings from the previous cell do not leak into the next one.
			constr = new GridBagConstraints();
			constr.insets = new Insets(2, 4, 2, 4);
			constr.anchor = GridBagConstraints.WEST;
			constr.gridy = gridy; 
			constr.gridx = 2;
			volumePanel.add(new JLabel("<html>Общий объем сожженного ПНГ, тыс.м<sup>3</sup></html>"), constr);
			
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 3;
			volumePanel.add(getBurnEIField(), constr);
	
			constr = new GridBagConstraints();
			constr.insets = new Insets(2, 4, 2, 4);
			constr.anchor = GridBagConstraints.WEST;
			constr.gridy = ++gridy; 
			volumePanel.add(new JLabel("<html>Фактический показатель сжигания ПНГ"), constr);
			
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 1;
			// The formula label spans columns 1 to 3 of the second row.
			constr.gridwidth = 3;
			volumePanel.add(getZformulLabel(), constr);
	
			constr = new GridBagConstraints();
			constr.insets = new Insets(2, 4, 2, 4);
			constr.anchor = GridBagConstraints.WEST;
			constr.gridy = ++gridy;
			unionYieldLabel = new JLabel("<html>Объем добытого ПНГ по объединению, тыс.м<sup>3</sup></html>");
			volumePanel.add(unionYieldLabel, constr);
			
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 1;
			volumePanel.add(getUnionYieldField(), constr);
	
			constr = new GridBagConstraints();
			constr.insets = new Insets(2, 4, 2, 4);
			constr.anchor = GridBagConstraints.WEST;
			constr.gridy = gridy;
			constr.gridx = 2;
			unionBurnLabel = new JLabel("<html>Объем сожженного ПНГ по объединению, тыс.м<sup>3</sup></html>");
			volumePanel.add(unionBurnLabel, constr);
			
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 3;
			volumePanel.add(getUnionBurnField(), constr);
	
			constr = new GridBagConstraints();
			constr.insets = new Insets(2, 4, 2, 4);
			constr.anchor = GridBagConstraints.WEST;
			constr.gridy = ++gridy; 
			volumePanel.add(new JLabel("<html>Объем использования ПНГ, тыс.м<sup>3</sup></html>"), constr);
			
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 1;
			volumePanel.add(getUsedVolumeField(), constr);
	
			constr = new GridBagConstraints();
			constr.insets = new Insets(2, 4, 2, 4);
			constr.anchor = GridBagConstraints.WEST;
			constr.gridy = gridy; 
			constr.gridx = 2;
			volumePanel.add(new JLabel("<html>Технологические потери, тыс.м<sup>3</sup></html>"), constr);
			
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 3;
			volumePanel.add(getLossesField(), constr);
	
			// The last row keeps the previous cell's insets and gridx of 3. Its weights push the
			// grid to the top-left corner when the panel is larger than it needs to be.
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = ++gridy;
			constr.weightx = 0.1;
			constr.weighty = 0.1;
			constr.gridwidth = 5;
			volumePanel.add(new JLabel(), constr);
		}
		return volumePanel;
	}

	/**
	 * This only toggles visibility. It does nothing until the volume panel has been built, because
	 * the union labels exist only after getVolumePanel has run.
	 */
	private void updateVolumePanel() {
		if (volumePanel != null) {
			// The union rows stay in the layout in either mode; they are simply hidden when the
			// payment is not by union.
			unionYieldLabel.setVisible(currentPayment.isByUnion());
			unionBurnLabel.setVisible(currentPayment.isByUnion());
			getUnionYieldField().setVisible(currentPayment.isByUnion());
			getUnionBurnField().setVisible(currentPayment.isByUnion());
		}
	}

	private NumEiField getYieldEIField() {
		if (yieldField == null) {
			yieldField = new NumEiField(224, 10, 3) {
				// Negative volumes give -1, values below 1E-7 give 0 and anything larger gives 1,
				// so tiny rounding residue counts as zero rather than as a positive volume.
				protected int checkValue(double value) {
					if (value < 0)
						return -1;
					else if (value < 1E-7)
						return 0;
					else 
						return 1;
				}
			};
			// The produced-volume field is read-only, so its value only ever arrives from code and
			// is never typed in by the user.
			yieldField.setEditable(false);
			yieldField.setToolTipText("Объем ПНГ, добытого по юридическому лицу на всех участках недр, тыс.м3");
			yieldField.addFocusListener(getFocusListener());
			yieldField.addKeyListener(getKeyFiledListener());
		}
		return yieldField;
	}
}
