package weldalin.firesafety.steamveil.view;

import weldalin.common.INatureUser;
import weldalin.common.TaskShell;
import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.firesafety.steamveil.SteamVeilCalc;
import weldalin.firesafety.steamveil.SteamVeilCalcController;

import and.swing.NumericField;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SteamVeilCalcPanel extends CalcPanel implements ActionListener {
	private static final long serialVersionUID = 1L;

    private TaskShell taskShell;
    
	private JPanel dataPanel;
	private JPanel resultPanel;
	private JPanel kolPanel;
	private JPanel atmPanel;

	private NumericField h0Field;
	private NumericField PField;
	private NumericField HField;
	private NumericField hField;
	private NumericField V1Field;
	private NumericField p1Field;

	public SteamVeilCalcPanel(SteamVeilCalc calc, INatureUser nu, boolean edit, SteamVeilCalcController controller, TaskShell shell) {
		super(calc, edit);
		setNatureUser(nu);
		taskShell = shell;
		initialize();
	}

	@Override
	public SteamVeilCalc getCalc() {
		return (SteamVeilCalc) super.getCalc();
	}

	private void initialize() {
		// Initial size only; BorderLayout puts the input panels on top and the results in the
		// remaining space.
		setSize(1000, 800);
		setLayout(new BorderLayout());
		add(getDataPanel(), BorderLayout.NORTH);
		add(getResultPanel(), BorderLayout.CENTER);
		updateFields();
	}

	private JPanel getDataPanel() {
		if (dataPanel == null) {
			dataPanel = new JPanel(new GridBagLayout());
			GridBagConstraints constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.VERTICAL;
			// The collector panel goes in column 0 and takes no extra weight.
			dataPanel.add(createKolPanel(), constr);
			
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.VERTICAL;
			constr.gridx = 1;
			// The weights give the atmosphere panel any spare space, so the collector panel keeps
			// its preferred size.
			constr.weightx = 0.1;
			constr.weighty = 0.1;
			dataPanel.add(createAtmPanel(), constr);
		}
		return dataPanel;
	}

	private JPanel createAtmPanel() {
		final GridBagLayout layout = new GridBagLayout();
		// Six fixed 80-pixel columns keep labels and fields aligned.
		layout.columnWidths  = new int[] { 80, 80, 80, 80, 80,80};
		final JPanel areaPanel = new JPanel(layout);
		areaPanel.setBorder(BorderFactory.createTitledBorder("Атмосферные условия"));
		atmPanel = areaPanel;
		return atmPanel;
	}

	private JPanel createKolPanel() {
		final GridBagLayout layout = new GridBagLayout();
		layout.columnWidths  = new int[] { 80, 80, 80, 80, 80,80};
		final JPanel areaPanel = new JPanel(layout);
		areaPanel.setBorder(BorderFactory.createTitledBorder("Параметры коллектора паровой завесы"));
		GridBagConstraints constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.WEST;
		// Layout: labels in columns 0 and 2, fields in columns 1 and 3, rows 0 to 2. Every field
		// sits in the same row as its label.
		areaPanel.add(new JLabel("<html>Давление пара, Па (p<sup>1</sup>)</html>"), constr);
		constr.gridy = 1;
		constr.anchor = GridBagConstraints.WEST;
		areaPanel.add(new JLabel("<html>Удельный объем пара, м<sub>3</sub>/кг (V<sup>1</sup>)</html>"), constr);
		constr.gridy = 2;
		constr.anchor = GridBagConstraints.WEST;
		areaPanel.add(new JLabel("<html>Высота верхней кромки ограждения над коллектором, м (h)</html>"), constr);
		// gridy is reset to 0 here, because constr is reused from the label rows.
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridy = 0;
		constr.gridx = 1;
		areaPanel.add(getp1Field(), constr);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridy = 1;
		areaPanel.add(getV1Field(), constr);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridy = 2;
		areaPanel.add(gethField(), constr);
		constr.gridy = 0;
		constr.gridx = 2;
		constr.anchor = GridBagConstraints.WEST;
		areaPanel.add(new JLabel("<html>Высота защищаемой зоны коллектора, м (H)</html>"), constr);
		constr.gridy = 1;
		constr.anchor = GridBagConstraints.WEST;
		areaPanel.add(new JLabel("<html>Периметр защищаемой зоны коллектора, м (P)</html>"), constr);
		constr.gridy = 2;
		constr.anchor = GridBagConstraints.WEST;
		areaPanel.add(new JLabel("<html>Высота опоры коллектора, м (h<sub>0</sub>)</html>"), constr);
		// From here gridx stays 3 for all three right-hand fields.
		constr.gridx = 3;
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridy = 0;
		areaPanel.add(getHField(), constr);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridy = 1;
		areaPanel.add(getPField(), constr);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridy = 2;
		areaPanel.add(geth0Field(), constr);
		kolPanel = areaPanel;
		return kolPanel;
	}
	private NumericField geth0Field() {
		if(h0Field == null){
			// Fields are created lazily, once, so repeated calls return the same instance.
			h0Field = createNumericField(6,3);
		}
		return h0Field;
	}

	private NumericField getPField() {
		if(PField == null){
			PField = createNumericField(6,3);
		}
		return PField;
	}
	private NumericField getHField() {
		if(HField == null){
			HField = createNumericField(6,3);
		}
		return HField;
	}
	private NumericField gethField() {
		if(hField == null){
			hField = createNumericField(6,3);
		}
		return hField;
	}
	private NumericField getV1Field() {
		if(V1Field == null){
			V1Field = createNumericField(6,3);
		}
		return V1Field;
	}

	private NumericField getp1Field() {
		if(p1Field == null){
			p1Field = createNumericField(6,3);
		}
		return p1Field;
	}

	private JPanel getResultPanel() {
		if (resultPanel == null) {
			resultPanel = new JPanel();
		}
		return resultPanel;
	}

	private void updateFields(){

	}

	public void actionPerformed(ActionEvent e) {
		
	}
}
