/*
 * Builds the Swing input and result form for the primary aluminium emission methodics and the
 * matching printable report. All values are read and written through the Allum object held as the
 * current methodics. getCalcPanel clears and refills one grid panel whose rows depend on the
 * technology code and gas-cleaning type that Allum reports, then copies the stored inputs into the
 * fields and recalculates. The technology and gas-cleaning combo boxes store the user's choice
 * into Allum and trigger that rebuild, so the form follows the model's current codes. formCalcPage
 * walks the same branches to produce numbered PrintStr rows, taking inputs from getVarS and
 * results from calcOutValue.
 */
package weldalin.ecosafe.air.methodics.png.allum.view;

import weldalin.common.data.PG_ZV;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.png.allum.Allum;
import weldalin.ecosafe.air.methodics.png.allum.Allum.TypeProd;
import weldalin.ecosafe.air.methodics.png.view.PngTaskPanel;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Панель методики расчета при производстве первичного алюминия
 *
 */
public class AllumPanel extends PngTaskPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Вспомогательные панели
	 */
	private JPanel topPanel, calcPanel;
	/**
	 * Для выбора используемой технологии
	 */
	private JComboBox<Allum.TypeProd> technBox; 
	/**
	 * Для выбора используемого типа газоочистки
	 */
	private JComboBox<String> cleanBox; 
	/**
	 * Поле потенциал глобального потепления на первом уровне
	 */
	private OutField pgpCF4Field;
	/**
	 * Поле потенциал глобального потепления на втором уровне
	 */
	private OutField pgpC2F6Field;
	
	/**
	 * 
	 * @param calcTaskView - панель задания методики
	 */
	public AllumPanel (CalcTaskView calcTaskView) throws DaoException {
		// The parent receives the task view; nothing in this constructor builds the form, which
		// getTopPanel creates on its first call.
		super(calcTaskView);
		setDividerLocation(300);
	}

	/**
	 * Constructor without a task view: the implicit no-argument parent constructor runs, then
	 * initialize() is called directly.
	 */
	protected AllumPanel() {
		initialize();
	}
	
	
	/**
	 * 
	 * @return Возвращает объект типа Allum
	 */
	public Allum getAllum() {
		// Casts the parent's current methodics. A null methodics casts to null, which getCalcPanel
		// and both combo listeners check for, while a methodics of another type fails here with
		// ClassCastException.
		return (Allum) getMethodics();
	}
	
	@Override
	protected JPanel getTopPanel() {
		// Built only once. Later rebuilds refill the same calcPanel object in place, so the scroll
		// pane created here keeps showing it without being replaced.
		if (topPanel == null) {
			topPanel = new JPanel(new BorderLayout());
			// This first call to getCalcPanel performs a full build, including copying inputs into
			// fields and running calc.
			topPanel.add(new JScrollPane(getCalcPanel()), BorderLayout.CENTER);
		} 
		return topPanel;
	}
	
	@Override
	protected JPanel getCalcPanel() {
		// Reuses the existing panel: removing the children in place keeps the object that the
		// scroll pane from getTopPanel already holds. getComponents returns an array, so removing
		// children during the loop does not disturb the iteration.
		if(calcPanel != null){
			for( Component comp : calcPanel.getComponents()){
				calcPanel.remove(comp);
			}
		}else{
			GridBagLayout gridBagLayout = new GridBagLayout();
			calcPanel = new JPanel(gridBagLayout);
		}
		
		// Read back from the panel so the same column setup applies whether the panel was just
		// created or reused.
		GridBagLayout gridBagLayout = (GridBagLayout) calcPanel.getLayout();
		// Four columns with minimum widths 100, 100, 100 and 50. Only the first two have weight,
		// so extra width is split equally between them and the last two get none of it.
		gridBagLayout.columnWidths = new int[] {100, 100, 100, 50};
		gridBagLayout.columnWeights = new double[] {0.1, 0.1, 0.0, 0.0};
		
		// weighty 0 keeps each row at its natural height until the filler row at the end takes the
		// spare vertical space. Every row below first increments gridy, so with a methodics set
		// the technology selector lands in row 1.
		GridBagConstraints c = getNewBag(0,0);
		c.weighty=0.0;
		c.gridy=0;

		// Without a methodics only the filler row is added, leaving an empty form; the input and
		// calculation steps at the end still run.
		if (getAllum() != null) {
			c.gridy++;
			addStr(calcPanel, "Используемая технология",
					null, getTechnBox(), null, c);
			
			// в зависимости от типа выбранной технологии...
			if(getAllum().getTechn() == 4){
				c.gridy++;
				addStr(calcPanel, "Объем производства зеленых анодов",
						"GA", getVarField("ga", 1), "т/год", c);
				c.gridy++;
				addStr(calcPanel, "Выбросы СО<sub>2</sub> углерода от обжига зеленых анодов ",
						"M_{CO_2}^{обж}=GA*0.066*\\frac{44}{12}", getOutField("m_co2_obj"), "т CO2/год", c);
			}else if(getAllum().getTechn() == 3){
				// Code 3 shows only the coke calcination rows: raw coke use, burn-off and carbon
				// content as percentages, and the resulting CO2 as an output.
				c.gridy++;
				addStr(calcPanel, "Расход сырого кокса",
						"P_к", getVarField("p_к", 1), "т/год", c);
				c.gridy++;
				addStr(calcPanel, "Угар кокса",
						"У_к", getVarField("у_к", 1), "%", c);
				c.gridy++;
				addStr(calcPanel, "Содержание углерода в коксе",
						"W_к^с", getVarField("w_к_с", 1), "%", c);
				c.gridy++;
				addStr(calcPanel, "Выбросы СО<sub>2</sub> от угара при прокалке кокса",
						"E_{CO_2}^{кп}=\\frac{P_к*У_к}{100}*\\frac{W_к_c}{100}*\\frac{44}{12}", getOutField("e_co2_кп"), "т CO2/год", c);
			}else{
				// Every other code starts with the electrolysis block. Aluminium output and
				// anode-effect data feed the CF4 and C2F6 masses, which are weighted by
				// global-warming potentials into the PFC total.
				c.gridy++;
				addStr(calcPanel, "Выпуск алюминия (электролитического)",
						"M_{Al}", getVarField("m_al", 1), "т/год", c);
	
				c.gridy++;
				addStr(calcPanel, "Средняя частота анодных эффектов за период",
						"AEF", getVarField("aef", 1), "шт./ванно-сутки", c);
	
				c.gridy++;
				addStr(calcPanel, "Средняя продолжительность анодных эффектов за период",
						"AED", getVarField("aed", 1), "минут/шт", c);
	
				c.gridy++;
				// An output row: the formula text is only shown, and the value is written later by
				// updateOutFields under the key aem. For example, AEF 0.2 per cell-day and AED 2
				// minutes give 0.2*2 = 0.4 by the shown formula.
				addStr(calcPanel, "Минуты анодного эффекта на ванно-сутки",
						"AEM=AEF*AED", getOutField("aem"), "<u>минуты анодного эффекта</u><br>ванно-сутки", c);
	
				c.gridy++;
				addStr(calcPanel, "Угловой коэффициент для CF<sub>4</sub>",
						"S_{CF_4}", getVarField("s_cf4", 1), "<u>кг CF4/т Ал</u><br>минуты анодного эффекта/ванно-сутки", c);
	
				c.gridy++;
				// By the shown formula, slope 0.143 and AEM 0.4 give 0.143*0.4/1000 = 0.0000572 t
				// CF4.
				addStr(calcPanel, "Массовый выброс CF<sub>4</sub> от производства алюминия",
						"E_{CF_4}=S_{CF_4}*AEM/1000", getOutField("e_cf4"), "т CF<sub>4</sub>", c);
	
				c.gridy++;
				addStr(calcPanel, "Весовая доля C<sub>2</sub>F<sub>6</sub>/CF<sub>4</sub>",
						"F_{C_2F_6/CF_4}", getVarField("f_c2f6_cf4", 1), "кг C<sub>2</sub>F<sub>6</sub>/кг CF<sub>4</sub>", c);
	
				c.gridy++;
				addStr(calcPanel, "Массовый выброс C<sub>2</sub>F<sub>6</sub> от производства алюминия",
						"E_{C_2F_6}=E_{CF4}*F_{C_2F_6/CF_4}", getOutField("e_c2f6"), "т C<sub>2</sub>F<sub>6</sub>", c);
	
				c.gridy++;
				// Both potentials use dedicated fields filled from PG_ZV coefficients rather than
				// keyed output fields, so no key is passed here.
				addStr(calcPanel, "Потенциал глобального потепления для CF<sub>4</sub>",
						"ПГП_{CF_4}", getPGPCF4Field(), "", c);
	
				c.gridy++;
				addStr(calcPanel, "Потенциал глобального потепления для C<sub>2</sub>F<sub>6</sub>",
						"ПГП_{C_2F_6}", getPGPC2F6Field(), "", c);
				
				c.gridy++;
				// The shown PFC formula multiplies the potential-weighted sum of both gases by the
				// aluminium output M_Al.
				addStr(calcPanel, "<b>Выбросы ПФУ</b>",
						"E_{CO_{2экв}}^{пфу}=(E_{CF_4}*ПГП_{CF_4}+E_{C_2F_6}*ПГП_{C_2F_6})*M_{Al}",
						getOutField("e_co2ekv_пфу"), "т CO<sub>2экв</sub>", c);

				c.gridy++;
				// для больше 0 типа алюминия производится расчет выбросов следующих веществ
				if(getAllum().getTechn()>0){
					c.gridy++;
					addStr(calcPanel, "Расход анодной массы",
							"P_{ам}", getVarField("p_am", 1), "т/т Ал", c);
	
					c.gridy++;
					addStr(calcPanel, "Содержание водорода в анодной массе",
							"Н_П", getVarField("н_п", 1), "%", c);
	
					c.gridy++;
					// Hydrogen loss is paste use times the hydrogen percent over 100. For example,
					// 0.5 t/t and 4 % give 0.5*4/100 = 0.02 t/t.
					addStr(calcPanel, "Потери анодной массы с водородом",
							"М_{ам}^н=Р_{ам}*\\frac{Н_П}{100}", getOutField("m_ам_н"), "т/т Ал", c);
	
					c.gridy++;
					addStr(calcPanel, "Содержание серы в анодной массе",
							"S_{ам}", getVarField("s_ам", 1), "%", c);
	
					c.gridy++;
					addStr(calcPanel, "Содержание золы в анодной массе",
							"Z_{ам}", getVarField("z_ам", 1), "%", c);	
	
					c.gridy++;				
					addStr(calcPanel, "Потери анодной массы с серой и золой",
							"M_{ам}^{sz}=P_{ам}*\\frac{S_{ам}+Z_{ам}}{100}", getOutField("m_ам_sz"), "т/т Ал", c);
	
					c.gridy++;				
					// The gas-cleaning selector appears only in the Soderberg block. Its index is
					// the gas-cleaning type, 0 for dry and 1 for wet, and the branches below
					// choose rows by that value.
					addStr(calcPanel, "Тип газоочистки", null, getCleanBox(), null, c);
					
					// Dry cleaning asks for the measured tar escape through the roof lantern. Wet
					// cleaning instead derives the tar from stud resetting, using the hole
					// geometry and pitch data below.
					if(getAllum().getGasCleanType()==0){
						c.gridy++;				
						addStr(calcPanel, "Выброс смолистых веществ через фонарь",
								"E_{см}^ф", getVarField("e_см_ф", 1), "кг/т Ал", c);
					}else{
						// Мокрая газоочистка
						c.gridy++;				
						addStr(calcPanel, "Диаметр лунки (принят равным среднему диаметру<br> участка штыря, запечённого в теле анода)",
								"d_л", getVarField("d_л", 1), "дм", c);
						
						c.gridy++;				
						addStr(calcPanel, "Средняя по электролизеру высота лунки<br> (высота штыря в запечной части анода)",
								"h", getVarField("h", 1), "дм", c);

						c.gridy++;				
						addStr(calcPanel, "Степень заполнения лунки",
								"q", getVarField("q", 1), "доли ед", c);
						
						c.gridy++;				
						addStr(calcPanel, "Содержание пека в анодной массе,<br> загружаемой перед перестановкой штырей",
								"c", getVarField("c", 1), "доли ед", c);

						c.gridy++;				
						addStr(calcPanel, "Плотность жидкой анодной массы",
								"\\rho_{жам}", getVarField("rho_жам", 1),"кг/дм<sup>3</sup>", c);

						c.gridy++;				
						addStr(calcPanel, "Выход кокса при быстром коксовании пека",
								"k", getVarField("k", 1),"доли ед", c);

						c.gridy++;				
						addStr(calcPanel, "Количество переставляемых штырей в расчете на 1 т Ал",
								"n_ш", getVarField("n_ш", 1),"1/т Ал", c);
						
						// By the shown formula, d 1 dm, h 2 dm, q 1, c 0.3, rho 1.5, k 0.5 and n 1
						// give 0.785*1*2*1*0.3*1.5*0.5*1 ≈ 0.353 kg/t.
						c.gridy++;				
						addStr(calcPanel, "Количество смолистых веществ,<br>" +
								" выделяющихся в атмосферу при перестановке<br> штырей для электролизеров с верхним токоподводом",
								"P_{см}^{пш}=0.785*d_л^2*h*q*c*\\rho_{жам}*(1-k)*n_ш",
								getOutField("p_см_пш"), "кг/т Ал", c);
					}
					c.gridy++;				
					addStr(calcPanel, "Удельное поступление смолистых веществ в ГОУ", "Р_{см}^г",
							getVarField("p_см_г", 1), "кг/т Ал.", c);

					c.gridy++;
					addStr(calcPanel, "Содержание углерода в смолистых веществах", "W_{см}^c",
							getVarField("w_см_с", 1), "%", c);
					
					// The dry/wet test recurs so that, in each variant, the inputs appear before
					// the losses computed from them.
					if(getAllum().getGasCleanType()==0){
						c.gridy++;
						addStr(calcPanel, "Потери углерода со смолистыми веществами",
								"M_{см}^с=\\frac{Р_{см}^ф}{1000}*\\frac{W_{см}^с}{100}",
								getOutField("m_см_c"), "т/т Ал", c);
					}else{
						c.gridy++;
						// Wet cleaning adds the cell cover efficiency, which turns the tar and
						// dust sent to the cleaning unit into actual losses via the factor
						// (1-eta).
						addStr(calcPanel, "Эффективность укрытия электролизера",
								"\\eta_к", getVarField("eta_k", 1), "доли ед", c);
						
						c.gridy++;
						addStr(calcPanel, "Фактические потери смолистых веществ",
								"P_{см}^ф=(1-\\eta_к)*P_{см}^г+P_{см}^{пш}",
								getOutField("p_см_ф"), "кг/т Ал", c);

						c.gridy++;
						addStr(calcPanel, "Потери углерода со смолистыми веществами",
								"M_{см}^с=\\frac{E_{см}^ф}{1000}*\\frac{W_{см}^с}{100}+\\frac{Р_{см}^г}{1000}*\\frac{W_{см}^с}{100}",
								getOutField("m_см_c"), "т/т Ал", c);
					}
					
					if(getAllum().getGasCleanType()==0){
						c.gridy++;
						addStr(calcPanel, "Удельный выброс пыли через фонарь", "E_{пыль}^ф",
								getVarField("e_пыль_ф", 1), "кг/т Ал", c);
					}
					
					c.gridy++;
					addStr(calcPanel, "Удельное поступление пыли в ГОУ", "Р_{пыль}^г",
							getVarField("p_пыль_г", 1), "кг/т Ал.", c);
					
					c.gridy++;
					addStr(calcPanel, "Содержание углерода в пыли", "W_{пыль}^c",
							getVarField("w_пыль_с", 1), "%", c);
					
					if(getAllum().getGasCleanType()==0){
						c.gridy++;
						addStr(calcPanel, "Потери углерода с пылью",
								"M_{пыль}^с=\\frac{E_{пыль}^ф}{1000}*\\frac{W_{пыль}^с}{100}+\\frac{Р_{пыль}^г}{1000}*\\frac{W_{пыль}^с}{100}",
								getOutField("m_пыль_с"), "т/т Ал", c);
					}else{
						c.gridy++;
						addStr(calcPanel, "Фактическое потери с пылью",
								"P_{пыль}^ф=(1-\\eta_к)*P_{пыль}^г",
								getOutField("p_пыль_ф"), "кг/т Ал", c);
						c.gridy++;
						addStr(calcPanel, "Потери углерода с пылью",
								"M_{пыль}^с=\\frac{Р_{пыль}^ф}{1000}*\\frac{W_{пыль}^с}{100}",
								getOutField("m_пыль_с"), "т/т Ал", c);
					}
		
					c.gridy++;				
					addStr(calcPanel, "Выход угольной пены",	"Р_{пена}^{вых}",
							getVarField("p_пена_вфх", 1), "кг/т Ал.", c);

					c.gridy++;				
					addStr(calcPanel, "Содержание углерода в пене", "W_{пена}^c",
							getVarField("W_пена_с", 1), "%", c);
					
					c.gridy++;				
					addStr(calcPanel, "Потери углерода с угольной пеной", "M_{пена}^с=\\frac{Р_{пена}^{вых}}{1000}*\\frac{W_{пена}^с}{100}",
							getOutField("p_пена_c"), "т/т Ал", c);
					
					// Only wet cleaning adds the sulphur dioxide inputs and the CO2 released
					// during soda cleaning. By the shown formula, 10 kg/t with eta 0.9 gives
					// 10/1000*0.9*44/64 ≈ 0.0062 t/t.
					if(getAllum().getGasCleanType()==1){  // мокрая газоочистка
						c.gridy++;
						addStr(calcPanel, "Удельное поступление диоксида серы в ГОУ",
								"P_{SO_2}", getVarField("p_so2", 1), "кг/т Ал.", c);

						c.gridy++;
						addStr(calcPanel, "Эффективность улавливания диоксида серы в ГОУ",
								"\\eta", getVarField("eta", 1), "доли ед.", c);
						
						c.gridy++;
						addStr(calcPanel, "Удельный выброс диоксида углерода при мокрой<br> очистке отходящих газов содовым раствором",
								"E_{CO_2}^{мо}=\\frac{P_{SO_2}}{1000}*\\eta*\\frac{44}{64}",
								getOutField("e_co2_mo"), "т/т Ал", c);
					}

					c.gridy++;				
					// The shown Soderberg total subtracts every carbon loss from the paste use and
					// multiplies the rest by 44/12. For example, 0.5 minus losses of 0.1 in all
					// leaves 0.4, giving about 1.47 t CO2 per tonne of aluminium before the
					// wet-cleaning term is added.
					addStr(calcPanel, "<b>Выброс CO<sub>2</sub> от электролизеров Содерберга</b>",
							"E_{CO2}^{содб}=\\big(P_{ам}-M_{ам}^н-M_{ам}^{sz}-M_{см}^с-M_{пыль}^с-M_{пена}^с\\big)*\\frac{44}{12}+E_{CO_2}^{мо}",
							getOutField("e_co2_sodb"), "т/т Ал", c);
					
					c.gridy++;
					// The annual total adds the PFC result to the per-tonne CO2 times the output
					// M_Al. Both the Soderberg and baked-anode variants end with an output under
					// the key e_co2.
					addStr(calcPanel, "<b>Выброс CO<sub>2экв</sub> от электролизного производства</b>",
							"E_{CO_{2экв}}^{эл}=E_{CO_{2экв}}^{пфу}+E_{CO_{2экв}}^{содб}*M_{Al}",
							getOutField("e_co2"), "т/год", c);
				}else{
					// The baked-anode rows reuse the keys s_ам, z_ам, p_пыль_г, eta_k, w_пыль_с
					// and the foam keys from the Soderberg block, so both variants show the values
					// stored under the same names. The net anode use has its own key, e_p_a.
					c.gridy++;
					addStr(calcPanel, "Расход обожженных анодов нетто",
							"Р_a", getVarField("e_p_a", 1), "т/т Ал.", c);

					c.gridy++;
					addStr(calcPanel, "Содержание серы в обожженном аноде",
							"S_а", getVarField("s_ам", 1), "%", c);
					
					c.gridy++;
					addStr(calcPanel, "Содержание золы в обожженном аноде",
							"Z_а", getVarField("z_ам", 1), "%", c);	
	
					c.gridy++;				
					addStr(calcPanel, "Удельное поступление пыли в ГОУ", "Р_{пыль}^г",
							getVarField("p_пыль_г", 1), "кг/т Ал.", c);
	
					c.gridy++;
					addStr(calcPanel, "Эффективность укрытия электролизера",
							"\\eta_к", getVarField("eta_k", 1), "доли ед", c);
					
					c.gridy++;
					addStr(calcPanel, "Фактическое потери пыли",
							"P_{пыль}^ф=(1-\\eta_к)*P_{пыль}^г",
							getOutField("p_пыль_ф"), "кг/т Ал", c);
					
					c.gridy++;
					addStr(calcPanel, "Содержание углерода в пене", "Д_{пыль}^c",
							getVarField("w_пыль_с", 1), "%", c);
					
					c.gridy++;
					addStr(calcPanel, "Потери углерода с пылью",
							"M_{пыль}^с=\\frac{Р_{пыль}^ф}{1000}*\\frac{Д_{пыль}^с}{100}", 
							getOutField("m_пыль_с"), "т/т Ал", c);
	
					c.gridy++;				
					addStr(calcPanel, "Выход угольной пены",	
							"Р_{пена}^{вых}", getVarField("p_пена_вфх", 1),
							"кг/т Ал.", c);
	
					c.gridy++;				
					addStr(calcPanel, "Содержание углерода в пене",
							"Д_{пена}^c", getVarField("W_пена_с", 1), "%",
							c);
					
					c.gridy++;				
					addStr(calcPanel, "Потери углерода с угольной пеной",
							"M_{пена}^с=\\frac{Р_{пена}^{вых}}{1000}*\\frac{Д_{пена}^с}{100}", 
							getOutField("p_пена_c"), "т/т Ал", c);
	
					c.gridy++;				
					// By the shown formula only the share without sulphur and ash counts as
					// carbon. For example, Р_a 0.4 with 2 % sulphur and 1 % ash gives 0.4*97/100 =
					// 0.388; the dust and foam losses are then subtracted and the result is
					// multiplied by 44/12.
					addStr(calcPanel, "<b>Выброс CO<sub>2</sub> на электролизерах с обожженными анодами</b>",
							"E_{CO2}^{оа}=\\big(Р_a*\\frac{100-S_a-Z_a}{100}-M_{пыль}^с-M_{пена}^с\\big)*\\frac{44}{12}",
							getOutField("e_co2_oa"), "т/т Ал", c);
					
					c.gridy++;				
					addStr(calcPanel, "<b>Выброс диоксида углерода от электролизного производства</b>",
							"E_{CO2экв}^{эл}=E_{CO2экв}^{пфу}+E_{CO2}^{оа}*M_{Al}",
							getOutField("e_co2"), "т CO<sub>2</sub>/год", c);
				}
			}
		}
		
		
		// The filler label gets weighty 1.0 in the last row, so all spare height goes below the
		// form and the rows stay packed at the top.
		c.gridy++;
		c.weighty=1.0;
		calcPanel.add(new JLabel(" "), c);
		
		// The panel may already be on screen when it is refilled, so it is revalidated and
		// repainted for the changed rows to lay out and appear.
		calcPanel.validate();
		calcPanel.repaint();
		
		// Stored inputs are copied into the freshly added fields first; calc then runs, and this
		// class's override fills the output fields from Allum.
		updateInFields();
		calc();
		
		// Returns the same panel instance on every call. The listeners call this method for its
		// rebuilding side effect and ignore the result.
		return calcPanel;
	}
	
	/**
	 * Возвращает поле Потенциал глобального потепления на первом уровне
	 */
	private OutField getPGPCF4Field() {
		// Created once and filled once from the PG_ZV coefficient, which string concatenation
		// turns into text. It is not obtained through getOutField, so it has no key.
		if (pgpCF4Field == null) {
			pgpCF4Field = new OutField();

			// задает коэффициент по списку ...
			pgpCF4Field.setText(""+PG_ZV.PG_PFU_1.getKoef());
		}
		return pgpCF4Field;
	}
	
	/**
	 * Возвращает поле Потенциал глобального потепления на втором уровне
	 */
	private OutField getPGPC2F6Field() {
		// Same pattern as the CF4 field, using the second PG_ZV coefficient.
		if (pgpC2F6Field == null) {
			pgpC2F6Field = new OutField();
			// задает коэффициент по списку ...
			pgpC2F6Field.setText(""+PG_ZV.PG_PFU_2.getKoef());
		}
		return pgpC2F6Field;
	}
	
	@Override
	protected void setMethodics(IMethodics methodics) {
		// After the parent stores the methodics, a missing production type is replaced with the
		// first TypeProd constant and the fields are refreshed. This way the technology box and
		// the report header have a type to show for methodics set through this method.
		super.setMethodics(methodics);
		if (((Allum) methodics).getTypeProd() == null) {
			((Allum) methodics).setTypeProd(TypeProd.values()[0]);
			updateFields();
		}
	}
	
	/**
	 * Возвращает выпадающий список с наименованиями возможных технологий производства
	 */
	private JComboBox<TypeProd> getTechnBox() {
		// Built once with every TypeProd constant as an item. The listener reacts only to SELECTED
		// events and ignores the DESELECTED event that a selection change also fires.
		if (technBox == null) {
			technBox = new JComboBox<TypeProd>(TypeProd.values());
			technBox.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						// The check skips a rebuild when Allum already holds the item, as when
						// updateInFields selects the stored type during a rebuild. Enum constants
						// are singletons, so comparing with != is enough.
						if (getAllum() != null && getAllum().getTypeProd() != e.getItem()) {
							getAllum().setTypeProd((TypeProd) e.getItem());
							// Rebuilds the grid in place for the new technology; the returned
							// panel is not needed.
							getCalcPanel();

						}
					}
				}
			});
		}

		return technBox;
	}

	/**
	 * Возвращает список выбора типа очистки
	 */
	private JComboBox<String> getCleanBox() {
		// The item order defines the gas-cleaning codes: index 0 is dry and index 1 is wet,
		// matching the ==0 and ==1 checks in getCalcPanel and formCalcPage.
		if (cleanBox == null) {
			cleanBox = new JComboBox<String>();
			cleanBox.addItem("Сухая газоочистка");
			cleanBox.addItem("Мокрая газоочистка");
			// при выборе типа газоочистки панель расчета перестраивается
			cleanBox.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						if (getAllum() != null ) {
							// Stores the selected index as the gas-cleaning type before the
							// rebuild, so getCalcPanel reads the new value when choosing rows.
							getAllum().setGasCleanType(cleanBox.getSelectedIndex());
							getCalcPanel();
							// Copies the inputs into the rebuilt fields once more after the
							// rebuild.
							updateFields();
						}
					}
				}
			});
		}

		return cleanBox;
	}
	
	protected URL getHelpUrl() {
		// Class.getResource resolves allum.htm next to this class in its package and returns null
		// when the file is absent.
		return getClass().getResource("allum.htm");
	}

	@Override
	protected void calc() {
		// The parent calculation runs first; then every keyed output field receives the text of
		// calcOutValue for its key.
		super.calc();
		updateOutFields();
	}

	@Override
	protected void updateFields() {
		// Only the inputs are refreshed here; the outputs are refreshed by calc.
		updateInFields();
	}

	protected void updateInFields() {
		Allum met = getAllum();
		if (met != null) {
			// Setting both boxes from the stored values keeps them in step after the methodics
			// changes. Because the cleaning box has two items, setSelectedIndex throws
			// IllegalArgumentException if the stored type is outside -1 to 1.
			getTechnBox().setSelectedItem(met.getTypeProd());
			getCleanBox().setSelectedIndex(met.getGasCleanType());
			// Each key in the variable-field map receives the text that Allum stores under it.
			for (String fieldKey : getVarFieldMap().keySet()) {
				getVarField(fieldKey).setText(met.getVarS(fieldKey));
			}
		}
	}

	
	protected void updateOutFields() {
		Allum met = getAllum();
		if (met != null) {
			for (String fieldKey : getOutFieldMap().keySet()) {
				// calcOutValue must return a non-null value for each key in the output-field map,
				// since toString is called on it directly.
				getOutField(fieldKey).setText(met.calcOutValue(fieldKey).toString());
			}
		}
	}

	
	@Override
	public void setCalcMode(int calcMode) {
		
	}

	@Override
	protected List<PrintStr> formCalcPage() {
		// Rows are numbered from 1 in the order they are added. For example, technology 4 yields
		// three rows, technology 3 five rows, the Soderberg variant with dry cleaning 32 rows and
		// the baked-anode variant 25 rows.
		List<PrintStr> result = new ArrayList<PrintStr>();
		// Sets the inherited report title as a side effect of forming the page.
		reportTitle = "Расчет выбросов при производство первичного алюминия ";
		
		int nStr=1;
		
		
		// Nothing here checks for a missing Allum or production type, so a methodics with a type
		// must be set before a report is formed. Header rows such as this one put the same marker
		// in the symbol, unit and value cells.
		result.add(
				new PrintStr(
						""+(nStr++),
						"Используемая технология : "+
						getAllum().getTypeProd().getName(),
						"\\~",
						"\\~",
						"\\~")
						);
		
		// в зависимости от типа выбранной технологии...
		if(getAllum().getTechn() == 4){
			// Each PrintStr takes the row number, label, symbol, unit and value, in that order.
			// addStr instead puts the formula before the field and the unit after it.
			result.add(
					new PrintStr(
							""+(nStr++),
							"Объем производства зеленых анодов",
							"GA",
							"т/год",
							getAllum().getVarS("ga")
							));	
			result.add(
					new PrintStr(
							""+(nStr++),
							"Объем производства зеленых анодов",
		   			  		 "M<sub>CO2</sub><sup>обж</sup>",
		   			  		 "т CO<sub>2</sub>/год",   			  		
		   			  		 getAllum().calcOutValue("m_co2_obj").toString()
		   			  		 ));
			
		}else if(getAllum().getTechn() == 3){
			// Prints the three coke inputs as stored text, followed by the calculated CO2 under
			// the key e_co2_кп.
			result.add(
					new PrintStr(
							""+(nStr++),
							"Расход сырого кокса",
							"P<sub>к</sub>",
							"т/год",
							getAllum().getVarS("p_к")
							));	
			
			result.add(
					new PrintStr(
							""+(nStr++),
							"Угар кокса",
							"У<sub>к</sub>",
							"%",
							getAllum().getVarS("у_к")
							));	
			
			result.add(
					new PrintStr(
							""+(nStr++),
							"Содержание углерода в коксе",
							"W<sub>к</sub><sup>с</sup>",
							"%",
							getAllum().getVarS("w_к_с")
							));
	
			result.add(
					new PrintStr(
							""+(nStr++),
							"Выбросы СО<sub>2</sub> от угара при прокалке кокса",
							"E<sub>CO2</sub><sup>кп</sup>",
							"т CO<sub>2</sub>/год",   			  		
	   			  		    getAllum().calcOutValue("e_co2_кп").toString()
							));			
					
		}else{
			// The electrolysis section mirrors the form: inputs print the stored text from
			// getVarS, and results print calcOutValue under the same keys the output fields use.
			result.add(
					new PrintStr(
							""+(nStr++),
							"Выпуск алюминия (электролитического)",
							"M<sub>Al<>",
							"т/год",
							getAllum().getVarS("m_al")
							));			
			
			result.add(
					new PrintStr(
							""+(nStr++),
							"Средняя частота анодных эффектов за период",
							"AEF",
							"шт./ванно-сутки",
							getAllum().getVarS("aef")
							));
			
			result.add(
					new PrintStr(
							""+(nStr++),
							"Средняя продолжительность анодных эффектов за период",
							"AED",
							"минут/шт",
							getAllum().getVarS("aed")
							));		
					
			
			result.add(
					new PrintStr(
							""+(nStr++),
							"Минуты анодного эффекта на ванно-сутки",
							"AEM",
							"<u>минуты анодного эффекта</u><br>ванно-сутки",
							getAllum().calcOutValue("aem").toString()
							));
			
			result.add(
					new PrintStr(
							""+(nStr++),
							"Угловой коэффициент для CF<sub>4</sub>",
							"S<sub>CF4</sub>",
							"<u>кг CF4/т Ал</u><br>минуты анодного эффекта/ванно-сутки",
							getAllum().getVarS("s_cf4")
							));
	
			result.add(
					new PrintStr(
							""+(nStr++),
							"Массовый выброс CF<sub>4</sub> от производства алюминия",
		   			  		"E<sub>CF4</sub>",
		   			  		"т CF<sub>4</sub>",   			  		
		   			  		getAllum().calcOutValue("e_cf4").toString()
		   			  		 ));
			
			result.add(
					new PrintStr(
							""+(nStr++),
							"Весовая доля C<sub>2</sub>F<sub>6</sub>/CF<sub>4</sub>",
		   			  		"F<sub>C2F6/CF4</sub>",
		   			  		"кг C<sub>2</sub>F<sub>6</sub>/кг CF<sub>4</sub>",   			  		
		   			  		getAllum().getVarS("f_c2f6_cf4")
		   			  		 ));	
			
			result.add(
					new PrintStr(
							""+(nStr++),
							"Массовый выброс C<sub>2</sub>F<sub>6</sub> от производства алюминия",
         					"E<sub>C2F6</sub>",
         					"т C<sub>2</sub>F<sub>6</sub>",
         					getAllum().calcOutValue("e_c2f6").toString()
         					));
	
			result.add(
					new PrintStr(
							""+(nStr++),
							"Потенциал глобального потепления для CF<sub>4</sub>",
         					"ПГП<sub>CF4</sub>",
         					"",
         					""+"7390"
         					));
	
			result.add(
					new PrintStr(
							""+(nStr++),
							"Потенциал глобального потепления для C<sub>2</sub>F<sub>6</sub>",
							"ПГП<sub>C2F6</sub>",
							"",
         					""+"12200"
							));
	
	
			result.add(
					new PrintStr(
							""+(nStr++),
							"<b>Выбросы ПФУ</b>",
         					"E<sup>пфу</sup><sub>CO2экв</sub>",
         					"т CO<sub>2экв</sub>",
         					getAllum().calcOutValue("e_co2ekv_пфу").toString()
         					));
	
			// для больше 0 типа алюминия производится расчет выбросов следующих веществ
			
			if(getAllum().getTechn()>0){
				// As in getCalcPanel, codes above zero print the Soderberg rows and the rest print
				// the baked-anode rows.
				result.add(
						new PrintStr(
								""+(nStr++),
								"Расход анодной массы",
		   			  		 	"P<sub>ам</sub>",
		   			  		 	"т/т Ал",
		   			  		 	getAllum().getVarS("p_am")
		   			  		 ));
				
				result.add(
						new PrintStr(
								""+(nStr++),
								"Содержание водорода в анодной массе",
		   			  		 	 "Н<sub>П</sub>",
		   			  		 	 "%",
							 	 getAllum().getVarS("н_п")
		   			  		 ));
		   
				result.add(
						new PrintStr(
								""+(nStr++),
								"Потери анодной массы с водородом",
			   			  		 "М<sup>н</sup><sub>ам</sub>",
			   			  		 "т/т Ал",
			   			  		 getAllum().calcOutValue("m_ам_н").toString()
			   			  		 ));
		
				result.add(
						new PrintStr(
								""+(nStr++),
								"Содержание серы в анодной массе",
				   			  	"S<sub>ам</sub>",
				   			  	"%",
							  	getAllum().getVarS("s_ам")
				   			  	 ));	
	
				result.add(
						new PrintStr(
								""+(nStr++),
								"Содержание золы в анодной массе",
				   			  	"Z<sub>ам</sub>",
				   			  	"%",
				   			  	getAllum().getVarS("z_ам")
				   			  	 ));
				
				result.add(
						new PrintStr(
								(nStr++)+"",
     			  		 		"Потери анодной массы с серой и золо",
        			  		 	"M<sub>ам</sub><sup>sz</sup>",
        			  		 	"т/т Ал",
								getAllum().calcOutValue("m_ам_sz").toString()
        			  		 ));	
				
				// The cleaning type prints as a header row; any value other than 0 is written as
				// wet.
				result.add(
						new PrintStr(
								""+(nStr++),
								"Тип газоочистки : "+(getAllum().getGasCleanType()==0?"Сухая газоочистка":"Мокрая газоочистка"),
								"\\~",
								"\\~",
								"\\~"
								));
				
				
				// Dry cleaning prints the roof-lantern tar input; wet cleaning prints the
				// stud-resetting inputs and the tar amount derived from them.
				if(getAllum().getGasCleanType()==0){ 
					
					result.add(
							new PrintStr(
								""+(nStr++),
								"Выброс смолистых веществ через фонарь",
     			  		 		"E<sup>ф</sup><sub>см</sub>",
     			  		 		"кг/т Ал",
     			  		 		getAllum().getVarS("e_см_ф")
     			  		 	));
					
				}
				else{ // Мокрая газоочистка
					

					result.add(
							new PrintStr(
								""+(nStr++),
								"Диаметр лунки (принят равным среднему диаметру<br> участка штыря, запечённого в теле анода)",
     			  		 		"d<sub>л</sub>",
     			  		 		"дм",
     			  		 		getAllum().getVarS("d_л") 
     			  		 	));
					
					result.add(
							new PrintStr(
								""+(nStr++),
								"Средняя по электролизеру высота лунки<br> (высота штыря в запечной части анода)",
     			  		 		"h",
     			  		 		"дм",
     			  		 		getAllum().getVarS("h")
     			  		 	));

					result.add(
							new PrintStr(
								""+(nStr++),
								"Степень заполнения лунки",
								"q",
								"доли ед",
     			  		 		getAllum().getVarS("q")
     			  		 	));
					
					result.add(
							new PrintStr(
								""+(nStr++),
								"Содержание пека в анодной массе,<br> загружаемой перед перестановкой штырей",
     			  		 		"c",
     			  		 		"доли ед",
     			  		 		getAllum().getVarS("c")
     			  		 	));
					
					result.add(
							new PrintStr(
								""+(nStr++),
								"Плотность жидкой анодной массы",
     			  		 		"&rho;<sub>жам</sub>",
     			  		 		"кг/дм<sup>3</sup>",
     			  		 		getAllum().getVarS("rho_жам")
     			  		 	));

					result.add(
							new PrintStr(
								""+(nStr++),
								"Выход кокса при быстром коксовании пека",
     			  		 		"k",
     			  		 		"доли ед",
     			  		 		getAllum().getVarS("k")
     			  		 	));
					
					result.add(
							new PrintStr(
								""+(nStr++),
								"Количество переставляемых штырей в расчете на 1 т Ал",
     			  		 		"n<sub>ш</sub>",
     			  		 		"1/т Ал",
     			  		 		getAllum().getVarS("n_ш")
     			  		 	));
					
					result.add(
							new PrintStr(
								""+(nStr++),
								"Количество смолистых веществ,<br> выделяющихся в атмосферу при перестановке<br> штырей для электролизеров с верхним токоподводом",
     			  		 		"P<sub>см</sub><sup>пш</sup>",
     			  		 		"кг/т Ал",
     			  		 		getAllum().calcOutValue("p_см_пш").toString()
     			  		 	));
					
				}
	
				result.add(
						new PrintStr(
								""+(nStr++),
								"Удельное поступление смолистых веществ в ГОУ",
								"Р<sup>г</sup><sup>см</sup>",
		   						"кг/т Ал",
								getAllum().getVarS("p_см_г")
								));
							
				result.add(
						new PrintStr(
								""+(nStr++),
								"Содержание углерода в смолистых веществах",
								"W<sup>c</sup><sub>см</sub>",
		   						"%",
								getAllum().getVarS("w_см_с")
								));
				
				// The same dry/wet split as the form decides whether the tar carbon loss is
				// printed directly or after the cover efficiency and actual tar loss.
				if(getAllum().getGasCleanType()==0){ 
					result.add(
							new PrintStr(
								""+(nStr++),
								"Потери углерода со смолистыми веществами",
			  			  		"M<sup>с</sup><sub>см</sub>",
			  			  		"т/т Ал",
			  			  		getAllum().calcOutValue("m_см_c").toString()
			  			  		));
				}else{
					result.add(
							new PrintStr(
								""+(nStr++),
								"Эффективность укрытия электролизера",
								"&eta;<sub>к</sub>",
			   					"доли ед",
								getAllum().getVarS("eta_k")
								));
		    
					result.add(
							new PrintStr(
								""+(nStr++),
								"Фактические потери смолистых веществ",
								"P<sup>ф</sup><sub>см</sub>",
			   					"кг/т Ал",
			   					getAllum().calcOutValue("p_см_ф").toString()
			   					));

					result.add(
							new PrintStr(
								""+(nStr++),
								"Потери углерода со смолистыми веществами",
								"M<sup>с</sup><sub>см</sub>",
							  	"т/т Ал",
							  	getAllum().calcOutValue("m_см_c").toString()
							  	));
				}
				
				
				if(getAllum().getGasCleanType()==0){

					result.add(
							new PrintStr(
								""+(nStr++),
								"Удельный выброс пыли через фонарь",
	   							"E<sup>ф</sup><sub>пыль</sub>",
	   							"кг/т Ал",
								getAllum().getVarS("e_пыль_ф")
								));
				}
				
				result.add(
						new PrintStr(
							""+(nStr++),
							"Удельное поступление пыли в ГОУ",
    						"Р<sup>г</sup><sub>пыль</sub>",
    						"кг/т Ал.",
							getAllum().getVarS("p_пыль_г")
							));
				
				result.add(
						new PrintStr(
							""+(nStr++),
							"Содержание углерода в пыли",
							"W<sub>c</sub><sup>пыль</sup>",
    						"%",
							getAllum().getVarS("w_пыль_с")
							));
				
				if(getAllum().getGasCleanType()==0){ 
					result.add(
							new PrintStr(
								""+(nStr++),
								"Потери углерода с пылью",
			  			  		"M<sub>с</sub><sup>пыль</sup>",
			  			  		"т/т Ал",
			  			  		getAllum().calcOutValue("m_пыль_с").toString()
			  			  		));
		    	}else{
		    		result.add(
							new PrintStr(
								""+(nStr++),
								"Фактическое потери с пылью",
				 				"P<sup>ф</sup><sub>пыль</sub>",
				 				"кг/т Ал",
								getAllum().calcOutValue("p_пыль_ф").toString()
								));
		    		
		    		result.add(
							new PrintStr(
								""+(nStr++),
								"Потери углерода с пылью",
				  				"M<sup>с</sup><sub>пыль</sub>",
				  				"т/т Ал",
				  				getAllum().calcOutValue("m_пыль_с").toString()
				  				));	
		    	}
	
				result.add(
						new PrintStr(
							""+(nStr++),
							"Выход угольной пены",
	 						"Р<sup>вых</sup><sub>пена<sub>",
	 						"кг/т Ал.",
							getAllum().getVarS("p_пена_вфх") 
							));
				
				result.add(
						new PrintStr(
							""+(nStr++),
							"Содержание углерода в пене",
							"W<sup>c</sup><sub>пена</sub>",
	 						"%",
							getAllum().getVarS("W_пена_с") 
							));
				
				
				result.add(
						new PrintStr(
							""+(nStr++),
							"Потери углерода с угольной пеной",
        					"M<sup>с</sup><sub>пена</sub>",
        					"т/т Ал",
        					getAllum().calcOutValue("p_пена_c").toString()
        					));	
				
				// The SO2 rows and the soda-cleaning CO2 print only for type 1, matching the form.
				if(getAllum().getGasCleanType()==1){  // мокрая газоочистка
		 
					result.add(
							new PrintStr(
									""+(nStr++),
									"Удельное поступление диоксида серы в ГОУ", 
									"P<sub>SO2</sub>",
									"кг/т Ал.",
									getAllum().getVarS("p_so2") 
							));
					
					result.add(
							new PrintStr(
									""+(nStr++),
									"Эффективность улавливания диоксида серы в ГОУ", 
									"&eta;",
									"доли ед.",
									getAllum().getVarS("eta") 
							));
							
					result.add(
							new PrintStr(
									""+(nStr++),
									"Удельный выброс диоксида углерода при мокрой<br> очистке отходящих газов содовым раствором", 
									"E<sup>мо</sup><sub>CO2</sub>",
									"т/т Ал",
									getAllum().calcOutValue("e_co2_mo").toString() 
							));
				}
				
				// The two totals close the Soderberg section: CO2 per tonne of aluminium, then the
				// annual CO2-equivalent.
				result.add(
						new PrintStr(
								""+(nStr++),
								"<b>Выброс CO<sub>2</sub> от электролизеров Содерберга</b>",
		   			  		 	"E<sup>содб</sup><sub>CO2</sub>",
		   			  		 	"т/т Ал", 
		   			  		 	getAllum().calcOutValue("e_co2_sodb").toString()
		   			  		 ));
				
				result.add(
						new PrintStr(
								""+(nStr++),
								"<b>Выброс CO<sub>2экв</sub> от электролизного производства</b>",
		   			  		 	"E<sup>эл</sup><sub>CO2экв</sub>",
		   			  		 	"т/год", 
		   			  		 	getAllum().calcOutValue("e_co2").toString()
		   			  		 ));
			}else{
				// The baked-anode section prints the same keys the form uses in that branch,
				// ending with the per-tonne total e_co2_oa and the annual e_co2.
				result.add(
						new PrintStr(
							""+(nStr++),
							"Расход обожженных анодов нетто",
							"Р<sub>a</sub>",
							"т/т Ал.",
							getAllum().getVarS("e_p_a")
				));							
			
				result.add(
						new PrintStr(
							""+(nStr++),
							"Содержание серы в обожженном аноде",
							"S<sub>а</sub>",
							"%",
							getAllum().getVarS("s_ам") 
						));			
				
				result.add(
						new PrintStr(
							""+(nStr++),
							"Содержание золы в обожженном аноде",
							"Z<sub>а</sub>",
							"%",
							getAllum().getVarS("z_ам") 
						));
				result.add(
						new PrintStr(
							""+(nStr++),
							"Удельное поступление пыли в ГОУ",
    						"Р<sup>г</sup><sub>пыль</sub>",
    						"кг/т Ал.",
							getAllum().getVarS("p_пыль_г")
							));
				
				
				result.add(
						new PrintStr(
							""+(nStr++),
							"Эффективность укрытия электролизера",
    						"&eta;<sub>к</sub>",
							"доли ед",
							getAllum().getVarS("eta_k")
							));	
				
				result.add(
						new PrintStr(
							""+(nStr++),
							"Фактическое потери пыли",
	 						"P<sup>ф</sup><sub>пыль</sub>",
	 						"кг/т Ал",
							getAllum().calcOutValue("p_пыль_ф").toString()
							));
				
		    	result.add(
		    			new PrintStr(
		    				""+(nStr++),
		    				"Содержание углерода в пене",
    						"Д<sup>c</sup><sub>пыль</sub>",
    						"%",
		    				getAllum().getVarS("w_пыль_с")
		    				));			
		    	
		    	result.add(
		    			new PrintStr(
		    				""+(nStr++),
		    				"Потери углерода с пылью",
        					"M<sup>с</sup><sub>пыль<sub>",
        					"т/т Ал",
        					getAllum().calcOutValue("m_пыль_с").toString()
        					));	
				
				result.add(
						new PrintStr(
							""+(nStr++),
							"Выход угольной пены",
	 						"Р<sup>вых</sup><sub>пена</sub>",
	 						"кг/т Ал.",
							getAllum().getVarS("p_пена_вфх") 
							));
				
				result.add(
						new PrintStr(
							""+(nStr++),
							"Содержание углерода в пене",
							"Д<sup>c</sup><sub>пена</sub>",
	 						"%",
							getAllum().getVarS("W_пена_с") 
							));
				
				
				result.add(
						new PrintStr(
							""+(nStr++),
							"Потери углерода с угольной пеной",
							"M<sup>с</sup><sub>пена</sub>",
        					"т/т Ал",
        					getAllum().calcOutValue("p_пена_c").toString()
        					));	
		
				
				result.add(
						new PrintStr(
							""+(nStr++),
        					"<b>Выброс CO<sub>2</sub> на электролизерах с обожженными анодами</b>",
        					"E<sup>оа</sup><sub>CO2</sub>",
        					"т/т Ал",
        					getAllum().calcOutValue("e_co2_oa").toString()
        					));
				
				result.add(
						new PrintStr(
							""+(nStr++),
        					"<b>Выброс диоксида углерода от электролизного производства</b>",
        					"E<sup>эл</sup><sub>CO2экв</sub>",
        					"т CO<sub>2</sub>/год", 
        					getAllum().calcOutValue("e_co2").toString()
        					));
				
			}
			
		}

		// Returns a new list on every call; nothing here caches it.
		return result;
	}


	@Override
	protected JPanel getCalcMetPanel() {
		return null;
	}
	
	
}
