/*
 * Builds a modal dialog that shows the equivalent-fire-duration nomograms (Л.4–Л.9) as images with
 * HTML captions. The boolean passed to either constructor picks one of two fixed sets: local fire
 * (Л.4–Л.6) or volumetric fire (Л.7–Л.9). Each image is loaded from the classpath next to this
 * class and scaled to 300×400. Images and captions are laid out in a two-column GridBagLayout,
 * image above its caption, and the panel is wrapped in a scroll pane.
 */
package weldalin.firesafety.prill.view;

import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

/**
 * Диалог номограмм по определению эквивалентной продолжительности пожара
 */
public class TimeeDlg extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Both constructors pass true to the superclass, so the dialog is modal toward its owner. They
	 * differ only in the owner type and delegate all setup to initialize.
	 */
	public TimeeDlg(Dialog owner, boolean isLocalFire) {
		super(owner, true);
		initialize(isLocalFire);
	}

	public TimeeDlg(Frame owner, boolean isLocalFire) {
		super(owner, true);
		initialize(isLocalFire);
	}

	/**
	 * Builds the content once, at construction time. The flag cannot be changed later, so showing
	 * the other set of nomograms means creating a new dialog.
	 */
	private void initialize(boolean isLocalFire) {
		setTitle("Номограммы для определения эквивалентной продолжительности пожара");
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// The fixed 800×600 size is smaller than the content. Two image rows of 400 px, plus the
		// captions and 4 px insets, already exceed 600 px in height, which is why the panel sits
		// in a scroll pane.
		setSize(800, 600);
		JPanel panel;
		if (isLocalFire) {
			panel = createLocalFirePanel();
		} else {
			panel = createFirePanel();
		}
		JScrollPane sp = new JScrollPane(panel);
		add(sp, BorderLayout.CENTER);
		// Utils.screenCenter is called only after the size is set and the content is added, so it
		// receives the dialog in its final form.
		Utils.screenCenter(this, getOwner());
	}

	/**
	 * getResource resolves the name relative to this class's package, so the png files must be
	 * packaged beside TimeeDlg.
	 */
	private ImageIcon loadIcon(String name) {
		ImageIcon i = new ImageIcon(getClass().getResource(name));
		// Every image is forced to exactly 300×400 regardless of its own proportions, so images
		// with a different aspect ratio are stretched. SCALE_SMOOTH favours quality over speed.
		Image img = i.getImage().getScaledInstance(300, 400, Image.SCALE_SMOOTH);
		return new ImageIcon(img);
	}

	/**
	 * Номограммы по определению эквивалентной продолжительности локального пожара
	 * @return панель с нарисованными нумограммами
	 */
	private JPanel createLocalFirePanel() {
		// Column 0 holds Л.4 at row 0 with its caption at row 1, then Л.6 at rows 2–3. Column 1
		// holds Л.5 at rows 0–1, so cells (1,2) and (1,3) stay empty.
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints constr;
		
		// рисунок Л.4
		constr = new GridBagConstraints();
		// NORTHWEST keeps each component pinned to the top-left of its cell when a neighbouring
		// cell in the same row is taller. Insets of 4 px on every side give 8 px between
		// neighbours.
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.insets = new Insets(4,4,4,4);
		// gridx and gridy are left at their RELATIVE defaults here. Because this is the first
		// component added, it lands in column 0, row 0. Every later component sets explicit
		// coordinates.
		panel.add(new JLabel(loadIcon("l4.png")), constr);
		
		// A fresh GridBagConstraints is created for each component so that no gridx, gridy or
		// other field carries over from the previous one.
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.insets = new Insets(4,4,4,4);
		constr.gridx = 0;
		constr.gridy = 1;
		// JLabel renders text starting with <html> as HTML. <br> breaks the caption into lines,
		// and <sub>/<sup> with <small> draw the subscripts and exponents. The legend maps each
		// curve number on the image to an H/√F value.
		panel.add(new JLabel("<html>1 - H/√F = 1,2; 2 - H/√F= 1,5; 3 - H/√F = " +
				"1,8;<br>4 - H/√F = 2,2; 5 - H/√F = 2,4; 6 - H/√F = 3,6<br>Рисунок " +
				"Л.4 - Зависимость эквивалентной<br>продолжительности пожара " +
				"t<sub><small>э</small></sub><br>от продолжительности пожара t<sub><small>л</small></sub><br>для " +
				"железобетонных и огнезащитных металических<br>конструкций " +
				"перекрытия при горении ЛВЖ и ГЖ</html>"), constr);

		// рисунок Л.5
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.insets = new Insets(4,4,4,4);
		constr.gridx = 1;
		constr.gridy = 0;
		panel.add(new JLabel(loadIcon("l5.png")), constr);
		
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.insets = new Insets(4,4,4,4);
		constr.gridx = 1;
		constr.gridy = 1;
		panel.add(new JLabel("<html>1-H/√F = 1,2; 2 - H/√F = 2,0; 3 - H/√F =" +
				"2,4;<br>4 - H/√F = 2,85; 5 - H/√F = 3,2; 6 - H/√F = 4,0;<br>7 - " +
				"H/√F = 4,4; 8 -  H/√F = 5,2; 9 - H/√F = 5,6;<br>10 - H/√F = " +
				"6,0<br>Рисунок Л.5 - Зависимость эквивалентной<br>продолжительности " +
				"пожара t<sub><small>э</small></sub><br>от продолжительности " +
				"пожара t<sub><small>л</small></sub><br>для горизонтальных " +
				"незащищенных<br>металлических конструкций</html>"), constr);
		
		// рисунок Л.6
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.insets = new Insets(4,4,4,4);
		constr.gridx = 0;
		constr.gridy = 2;
		panel.add(new JLabel(loadIcon("l6.png")), constr);
		
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.insets = new Insets(4,4,4,4);
		constr.gridx = 0;
		constr.gridy = 3;
		panel.add(new JLabel("<html>1 - H/√F = 0,5; 2 - H/√F = 0,6; 3 - H/√F = " +
				"0,7;<br>4 - H/√F = 0,8; 5 - H/√F = 1,0; 6 - H/√F = 1,5;<br>7" +
				" - H/√F = 2,0;<br>Рисунок Л.6 - Зависимость эквивалентной<br>" +
				"продолжительности пожара t<sub><small>э</small></sub><br>от " +
				"продолжительности пожара t<sub><small>л</small></sub> для<br>" +
				"вертикальных незащищенных металлических конструкций</html>"), constr);
		
		
		// The caller only wraps the returned panel in the scroll pane. No reference to it is kept.
		return panel;
	}

	/**
	 * Нарисовать нумограммы для определения эквивалентной продолжительности пожара
	 * @return возвращает панель с нарисованными нумограммами для определения
	 *  эквивалентной продолжительности пожара
	 */
	private JPanel createFirePanel() {
		// Same grid scheme as the local-fire panel: Л.7 and Л.8 occupy the top two rows, and Л.9
		// occupies column 0, rows 2–3.
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints constr; 
		
		// Рисунок Л.7
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.insets = new Insets(4,4,4,4);
		constr.gridx = 0;
		constr.gridy = 0;
		panel.add(new JLabel(loadIcon("l7.png")), constr);
		
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.insets = new Insets(4,4,4,4);
		constr.gridx = 0;
		constr.gridy = 1;
		// The legend text for curves 1–7 (П values in m^0.5) is repeated word for word in all
		// three captions of this panel. Only the closing figure title differs, so an edit to the
		// legend must be made in each copy.
		panel.add(new JLabel("<html>1 - П = 0,25 м<sup><small>0,5</small></sup>; " +
				"2 - П = 0,20м<sup><small>0,5</small></sup>; 3 - П = 0,18 " +
				"м<sup><small>0,5</small></sup>;<br>4 - П = 0,15 м<sup><small>0,5" +
				"</small></sup>; 5 - П = 0,12 м<sup><small>0,5</small></sup>; 6  - " +
				"П = 0,08 м<sup><small>0,5</small></sup>;<br>7 - П = 0,04 " +
				"м<sup><small>0,5</small></sup>;<br>Рисунок Л.7 - Зависимость " +
				"эквивалентной<br>продолжительности пожара t<sub><small>э" +
				"</small></sub> от<br>характерной продолжительности пожара t<sub>" +
				"<small>п</small></sub> для<br>огнезащищенных металлических и " +
				"железобетонных<br>конструкций перекрытия</html>"), constr);
		
		// рисунок Л.8
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.insets = new Insets(4,4,4,4);
		constr.gridx = 1;
		constr.gridy = 0;
		panel.add(new JLabel(loadIcon("l8.png")), constr);
		
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.insets = new Insets(4,4,4,4);
		constr.gridx = 1;
		constr.gridy = 1;
		panel.add(new JLabel("<html>1 - П = 0,25 м<sup><small>0,5</small></sup>; " +
				"2 - П = 0,20м<sup><small>0,5</small></sup>; 3 - П = 0,18 " +
				"м<sup><small>0,5</small></sup>;<br>4 - П = 0,15 м<sup><small>0,5" +
				"</small></sup>; 5 - П = 0,12 м<sup><small>0,5</small></sup>; 6  - " +
				"П = 0,08 м<sup><small>0,5</small></sup>;<br>7 - П = 0,04 " +
				"м<sup><small>0,5</small></sup>;<br>Рисунок Л.8 - Зависимость " +
				"эквивалентной<br>продолжительности пожара t<sub><small>э" +
				"</small></sub> от<br>характерной продолжительности объемного " +
				"пожара t<sub><small>п</small></sub><br>для железобетонных несущих " +
				"стен</html>"), constr);

		// рисунок Л.9
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.insets = new Insets(4,4,4,4);
		constr.gridx = 0;
		constr.gridy = 2;
		panel.add(new JLabel(loadIcon("l9.png")), constr);

		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.insets = new Insets(4,4,4,4);
		constr.gridx = 0;
		constr.gridy = 3;
		panel.add(new JLabel("<html>1 - П = 0,25 м<sup><small>0,5</small></sup>; " +
				"2 - П = 0,20м<sup><small>0,5</small></sup>; 3 - П = 0,18 " +
				"м<sup><small>0,5</small></sup>;<br>4 - П = 0,15 м<sup><small>0,5" +
				"</small></sup>; 5 - П = 0,12 м<sup><small>0,5</small></sup>; 6  - " +
				"П = 0,08 м<sup><small>0,5</small></sup>;<br>7 - П = 0,04 " +
				"м<sup><small>0,5</small></sup>;<br>Рисунок Л.9 - Зависимость " +
				"эквивалентной<br>продолжительности пожара t<sub><small>э" +
				"</small></sub> от<br>характерного времени объемного пожара t<sub>" +
				"<small>п</small></sub><br>для центрально сжатых железобетонных " +
				"колонн</html>"), constr);
		
		// The returned panel holds six components: three images and their three captions.
		return panel;
	}
}
