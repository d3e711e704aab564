/*
 * Builds a calculation panel on FailureCalcPanel, passing the calc head and editable flag up, then
 * sizing itself to 1000 by 700 with a BorderLayout. Its center panel is created lazily as a plain
 * JPanel and reused on later requests. The remaining fields hold starting values, such as the
 * current tab and an empty set of background concentration posts.
 */
package weldalin.failure.pr387app5;

import weldalin.common.view.ToolBar;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.ecosafe.failure.view.FailureCalcPanel;
import weldalin.ecosafe.meteochar.BackConcPost;
import weldalin.map.CalcVariant;
import weldalin.map.view.VariantPanel;

import java.awt.BorderLayout;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Pr387App5Panel extends FailureCalcPanel {

	private static final long serialVersionUID = 1L;

	protected static final Logger log = LoggerFactory.getLogger(Pr387App5Panel.class);

	private static final String BACKGROUND_CONC_POSTS_PROPERTY = "backgroundConcPosts";
	/**
	 * Tab positions run from 0 to 5, and currentTab starts at PARAMS_TAB, which is 1.
	 */
	private int INVENTORY_TAB = 0;
	private int PARAMS_TAB = 1;
	private int CALC_TAB = 2;
	private int RESULT_TAB = 3;
	private int CALC_TAB2 = 4;
	private int RESULT_TAB2 = 5;

	private PropertyChangeListener propertyListener;

	private JPanel topPanel;
	private JPanel centerPanel;
	
	private JMenuBar menuBar;
	private ToolBar toolBar;
	private JButton printButton;
	private VariantPanel variantPanel;
	private Action calcVariantAction;
	protected List<JButton> inventoryButtons;
	private float e3 = 0.01f;
	private float cityArea = 10000f;
	private int currentTab = PARAMS_TAB;

	private float givenTemperature;
	private int countBagSource = 3;
	private ChangeListener changeListener;
	private ListSelectionListener sourcesListener;
	private JMenuItem normDocItem;
	private JComboBox periodBox;
	private JLabel infoLabel;
	private boolean holdVariant;
	private CalcVariant variant;
	private Collection<BackConcPost> backConcPosts = new HashSet<BackConcPost>();

	/**
	 * Field initializers such as backConcPosts and currentTab run after the FailureCalcPanel
	 * constructor returns, so they already hold their values when loadCalc and initialize run.
	 */
	public Pr387App5Panel(CalcHead calc, boolean editable) {
		super(calc, editable);
		loadCalc();
		initialize();
	}
	private void loadCalc() {
	}
	private void initialize() {
		setSize(1000, 700);
		this.setLayout(new BorderLayout());
	}
	/**
	 * Later calls return the same instance.
	 */
	protected JPanel getCenterPanel() {
		if (centerPanel == null) {
			centerPanel = new JPanel();
		}
		return centerPanel;
	}
	public void formToolbar(){
	}
	public void formMenu() {		
	}
}
