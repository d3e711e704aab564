/*
 * Swing form for the wastewater nitrous oxide calculation. It lays out labeled input and output
 * rows on a grid, copies stored inputs into the fields and computed outputs back after a
 * calculation, and builds the rows of the printed report. Rows are keyed by strings (p, protein,
 * f_npr, f_non_con, f_ind_com, n_otsoi, ef_stok for inputs; n_stok and e_n2o for outputs) that are
 * passed to the N2OStok object from getMethodics(), so a key renamed in the layout must also be
 * renamed in the report.
 */
package weldalin.ecosafe.air.methodics.png.N2Ostok.view;

import weldalin.ecosafe.air.methodics.png.N2Ostok.N2OStok;
import weldalin.ecosafe.air.methodics.png.view.PngTaskPanel;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class N2OStokPanel extends PngTaskPanel {
	private static final long serialVersionUID = 1L;
	

	private JPanel calcPanel;

	private VarField fProtField, fNprField, fNonConField, fIndConField, PField;
	private OutField nStokField, mN2OField;

	private VarField nOtstField, efN2OField; 
	
	/**
	 * Passes the task view to the base panel, then fixes the divider at 300 pixels.
	 */
	public N2OStokPanel(CalcTaskView taskView) throws DaoException {
		super(taskView);
		setDividerLocation(300);
	}
	
	/**
	 * Runs initialize() directly after the base class's no-argument constructor, with no task view
	 * attached.
	 */
	protected N2OStokPanel () {
		initialize();
	}

	public N2OStok getN2OStok() {
		return (N2OStok)getMethodics();
	}
	
	/**
	 * Rebuilds the grid on every call: the panel is created once and emptied afterwards, so
	 * repeated calls replace the rows instead of duplicating them. The four columns are fixed at
	 * 200, 200, 100 and 50 pixels, and only the first two share spare width.
	 */
	protected JPanel getCalcMetPanel() {
		
		if(calcPanel != null) {
			for (Component comp : calcPanel.getComponents()) calcPanel.remove(comp);
		} else {
			GridBagLayout layout = new GridBagLayout();
			calcPanel = new JPanel(layout);
		}
		
		GridBagLayout glayout = (GridBagLayout)(calcPanel.getLayout());
		
		glayout.columnWidths = new int[]{200,200,100,50};
		glayout.columnWeights = new double[]{0.1,0.1,0,0};
		
		GridBagConstraints c = getNewBag(0,0);
		c.weightx = 0;
		c.weighty = 0;
		
		c.gridy=0;

		
		// gridy is advanced before each row, so the first row lands at gridy 1.
		c.gridy++;
		addStr(calcPanel,"Численность населения","P",getVarField("p"),"человек",c);
		c.gridy++;
		addStr(calcPanel,"Годовое потребление протеина на душу населения","Протеин",getVarField("protein"),"кг/человек/год",c);
		c.gridy++;
		addStr(calcPanel,"Доля азота в протеине","F_{NPR}",getVarField("f_npr"),"",c);
		c.gridy++;
		addStr(calcPanel,"Коэффициент для непотребленного протеина, сброшенного в сточные воды","F_{NON\\text{_}CON}",getVarField("f_non_con"),"",c);
		c.gridy++;
		addStr(calcPanel,"Коэффициент для промышленного и коммерческого количества протеина,<br>"
				+" попутно сброшенного в канализационную систему","F_{IND\\text{_}COM}",getVarField("f_ind_com"),"",c);
		c.gridy++;
		addStr(calcPanel,"Азот, удаленный с отстоем сточных вод","N_{ОТСТОЙ}",getVarField("n_otsoi"),"кг N/год",c);	
		c.gridy++;
		// By the displayed formula, P=1000, Protein=30, F_NPR=0.16, F_NON_CON=1.1, F_IND_COM=1.25
		// and N_ОТСТОЙ=0 give 1000·30·0.16·1.1·1.25 = 6600 kg N/year.
		addStr(calcPanel,"Общее годовое количество азота в отводе сточных вод","N_{СТОК}=\\bigg(P·Протеин·F_{NPR}·F_{NON\\text{_}CON}·F_{IND\\text{_}COM}\\bigg)-N_{ОТСТОЙ}",getOutField("n_stok"),"кг N/год",c);
		c.gridy++;
		addStr(calcPanel,"Коэффициент выбросов N<sub>2</sub>O при сбросе сточных вод","EF_{сток}",getVarField("ef_stok"),"кг/т",c);
		c.gridy++;
		// 44/28 is the ratio of the molar mass of N2O to that of its two nitrogen atoms, turning
		// nitrogen mass into N2O mass. For example, 6600 kg N with EF 0.005 gives 33 · 44/28 ≈
		// 51.86 kg N2O/year.
		addStr(calcPanel,"Выбросы N<sub>2</sub>O","Выбросы\\text{ }N_2O=N_{сток}·EF_{сток}·44/28",getOutField("e_n2o"),"кг N<sub>2</sub>O/год",c);
		c.gridy++;
		// An empty label with vertical weight takes the leftover height, keeping the rows packed
		// at the top.
		c.weighty = 0.3;
		calcPanel.add(new JLabel(""),c);
		// Rows change after the panel may already be shown, so layout and painting must be redone.
		calcPanel.revalidate();
		calcPanel.repaint();
		
		return calcPanel;
	}
	
	private Component getPField() {
		if(PField == null) PField = new VarField("p",1);
		return PField;
	}
	
	private Component getProtField() {
		if(fProtField == null) fProtField = new VarField("fprot",1);
		return fProtField;
	}
	
	private Component getFnprField() {
		if(fNprField == null) fNprField = new VarField("fnpr",1);
		return fNprField;
	}
	
	private Component getFnonconField() {
		if(fNonConField == null) fNonConField = new VarField("fnoncon",1);
		return fNonConField;
	}
	
	private Component getFindconField() {
		if(fIndConField == null) fIndConField = new VarField("findcon",1);
		return fIndConField;
	}
	
	private Component getMassNStokField() {
		if(nStokField == null) nStokField = new OutField();
		return nStokField;
	}
	
	private Component getNotst() {
		if(nOtstField == null) nOtstField = new VarField("notst",1);
		return nOtstField;
	}

	private Component getEFN2OField() {
		if(efN2OField == null) efN2OField = new VarField("efn2o",1);
		return efN2OField;
	}
	
	
	private Component getMassN2OField() {
		if(mN2OField == null) mN2OField = new OutField();
		return mN2OField;
	}
	

	/**
	 * Output fields are refreshed only after the base calculation has run, so they show its
	 * results.
	 */
	protected void calc() {
		super.calc();
		updateOutFields();
	}
	
	protected void updateFields() {
		updateInFields();
	}
	
	/**
	 * Does nothing without a methodics object; otherwise each registered input field is
	 * overwritten with the stored value for its key, replacing any text typed into it.
	 */
	private void updateInFields() {
		if(getN2OStok() != null) {
			for(String fieldKey : getVarFieldMap().keySet()) {
				getVarField(fieldKey).setText(getN2OStok().getVarS(fieldKey));
			}
		}
	}
	
	/**
	 * Each output's value comes from calcOutValue for its key and is shown through toString().
	 */
	private void updateOutFields() {
		if(getN2OStok() != null) {
			for(String fieldKey : getOutFieldMap().keySet()) {
				getOutField(fieldKey).setText(getN2OStok().calcOutValue(fieldKey).toString());
			}
		}
	}
	/**
	 * Left empty, so this panel ignores the calculation mode.
	 */
	@Override
	public void setCalcMode(int aCalcMode) {
	}


	/**
	 * Report rows are numbered from 1 in display order. Besides building them, this method sets
	 * reportTitle. The output rows call calcOutValue again rather than reading the output fields.
	 */
	@Override
	protected List<PrintStr> formCalcPage() {
		List<PrintStr> result = new ArrayList<>();
		int nStr=1;
		 reportTitle="Расчет выбросов закиси азота из сточных вод";
		result.add(new PrintStr(nStr++,"Численность населения","P","человек", ""+getN2OStok().getVarS("p")));
		result.add(new PrintStr(nStr++,"Годовое потребление протеина на душу населения","Протеин","кг/человек<br>/год", getN2OStok().getVarS("protein")));
		result.add(new PrintStr(nStr++,"Доля азота в протеине","F<sub>NPR</sub>","доля", getN2OStok().getVarS("f_npr")));
		result.add(new PrintStr(nStr++,"Коэффициент для непотребленного протеина, сброшенного в сточные воды","F<sub>NON_CON</sub>","", getN2OStok().getVarS("f_non_con")));
		result.add(new PrintStr(nStr++,"Коэффициент для промышленного и коммерческого количества протеина, попутно сброшенного в канализационную систему","F<sub>IND_COM</sub>","", getN2OStok().getVarS("f_ind_com")));
		result.add(new PrintStr(nStr++,"Азот, удаленный с отстоем сточных вод","N<sub>ОТСТОЙ</sub>","кг N/год", getN2OStok().getVarS("n_otsoi")));
		result.add(new PrintStr(nStr++,"Общее годовое количество азота в отводе сточных вод","N<sub>СТОК</sub>","кг N/год", getN2OStok().calcOutValue("n_stok").toString()));
		result.add(new PrintStr(nStr++,"Коэффициент выбросов N<sub>2</sub>O при сбросе сточных вод","EF<sub>сток</sub>","вод кг N<sub>2</sub>O - N/кг N", getN2OStok().getVarS("ef_stok")));
		result.add(new PrintStr(nStr++,"Выбросы N<sub>2</sub>O","Выбросы N<sub>2</sub>O","кг N<sub>2</sub>O/год", getN2OStok().calcOutValue("e_n2o").toString()));
		
		return result;
	}


}
