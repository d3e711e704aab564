/*
 * Plugs the animal-farm emission method into the methodics task view. It supplies the icon, loaded
 * from a classpath resource. It supplies the calculation panel, with panel construction failures
 * rethrown as WeldalinException. It also builds a qualifiers popup with a single item that opens a
 * fresh AnimalPollPane over the task's controller.
 */
package weldalin.ecosafe.air.methodics.animals.view;

import weldalin.common.WeldalinException;
import weldalin.ecosafe.air.methodics.animals.AnimalController;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;
import weldalin.ecosafe.air.methodics.view.MethodicsTaskView;

import and.dbcomp.dao.DaoException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class AnimalTaskView extends MethodicsTaskView {
		
	private JMenuItem pollutantItem;

	protected Icon createIcon() {
		return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/methodics/animals/animal.png"));
	}

	/**
	 * DaoException from building the panel is wrapped so callers deal only with WeldalinException.
	 */
	protected Object createCalcPanel(CalcTaskView taskView) throws WeldalinException {
		try {
			return new AnimalPanel(taskView);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}

	protected JPopupMenu createQualifiersMenu() {
		// A new popup is built on each call, but it reuses the same cached item; a Swing component
		// has one parent, so adding it here takes it out of any earlier popup.
		final JPopupMenu qualifiersMenu = new JPopupMenu();
	    qualifiersMenu.add(getAnimalPollMenuItem());
	    return qualifiersMenu;
	}
			
	private JMenuItem getAnimalPollMenuItem() {
		if (pollutantItem == null) {
			// Labelled with the pane's own title constant, so the menu entry and the opened pane
			// show the same text.
			pollutantItem = new JMenuItem(AnimalPollPane.УДЕЛЬНЫЕ_ВЫДЕЛЕНИЯ_ЗАГРЯЗНЯЮЩИХ_ВЕЩЕСТВ);
			pollutantItem.setIcon(getReferenceIcon());
			pollutantItem.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						// Each click builds a new pane, which loads its sources at once; the
						// controller must be an AnimalController, or the cast fails.
						showClassifier(new AnimalPollPane((AnimalController)getController()));
					} catch (DaoException ex) {
						// A load failure is reported through the task shell instead of leaving the
						// listener.
						getTaskShell().showError(ex);
					}
				}
			});
		}
		return pollutantItem;
	}

	@Override
	public String getAuthor() {
		return super.getAuthor();
	}

	@Override
	public String getAuthorAddress() {
		return super.getAuthorAddress();
	}
	
	/**
	 * Returns two method titles as one string, split by a newline.
	 */
	public String getFullName() {
		return "Методика расчета выделений (выбросов) загрязняющих веществ в атмосферу от животноводческих комплексов и звероферм (по величинам удельных показателей), Санкт-Петербург,1999г \nМетодическое пособие по расчету , нормированию и контролю выбросов загрязняющих веществ атмосферный воздух,Санкт-Петербург,2005г";
	}
	
	@Override
	public Date getStartDate() {
		return super.getStartDate();
	}

	@Override
	public String getWarrant() {
		return super.getWarrant();
	}
}
