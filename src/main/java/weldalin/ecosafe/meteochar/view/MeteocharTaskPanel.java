/*
 * Wraps a MeteocharPanel in a task panel. The constructor builds the inner panel from the task
 * view's shell, controller and parameters plus the preselected posts, then lays it out with an
 * info panel in its top area and a status bar below. The close action becomes a button in the
 * inner toolbar, saving properties goes to the inner panel first, and the selected posts are read
 * back from the inner panel's list.
 */
package weldalin.ecosafe.meteochar.view;

import weldalin.common.EcoResources;
import weldalin.common.TaskView;
import weldalin.common.view.TaskPanel;
import weldalin.ecosafe.meteochar.BackConcPost;
import weldalin.ecosafe.meteochar.MeteoCharController;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;

public class MeteocharTaskPanel extends TaskPanel
{
	private static final long serialVersionUID = 1L;

	private MeteocharPanel meteocharPanel;
	
	public MeteocharTaskPanel(TaskView pTaskView, List<BackConcPost> pSelectedPosts)
	{
		super(pTaskView);
		this.meteocharPanel = new MeteocharPanel(
			this.getTaskView().getTaskShell(),
			this.getController(),
			this.getTaskParams(),
			pSelectedPosts, true);
		
		// Must follow creation of the inner panel, because the layout adds to its top panel and
		// places it in this one.
		this.initialize();
	}
	
	private void initialize()
	{
		this.setLayout(new BorderLayout());
		this.getMeteocharPanel().getTopPanel().add(
			this.createInfoPanel(3), BorderLayout.CENTER);

		this.add(this.getMeteocharPanel(), BorderLayout.CENTER);
		this.add(this.createStatusPanel(), BorderLayout.SOUTH);
	}

	/**
	 * 
	 * @return Devuelve la lista de puntos meteorológicos
	 * seleccionados por el usuario en el caso de uso.
	 */
	public List<BackConcPost> getSelectedPosts()
	{
		return this.getMeteocharPanel().getSelectedList();
	}
	
	///////////////////////////////////////////
	// Getters

	private MeteocharPanel getMeteocharPanel()
	{
		return this.meteocharPanel;
	}

	@Override
	public void setCloseAction(Action closeAction)
	{
		// The inherited setter still runs; the button only places the action in the inner toolbar.
		super.setCloseAction(closeAction);
		JButton bClose = new JButton(closeAction);
		bClose.setIcon(EcoResources.getInstance().getIcon("back.png"));
		bClose.setHorizontalTextPosition(JButton.CENTER);
		bClose.setVerticalTextPosition(JButton.BOTTOM);
		this.getMeteocharPanel().getToolBar().add(bClose);
	}	

	@Override
	public void saveProperties()
	{
		this.getMeteocharPanel().saveProperties();
		super.saveProperties();
	}
	

	private MeteoCharController getController()
	{
		// The cast requires the task view's controller to be a MeteoCharController.
		return (MeteoCharController)this.getTaskView().getController();
	}

	
}
