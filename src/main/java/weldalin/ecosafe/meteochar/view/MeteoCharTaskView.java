package weldalin.ecosafe.meteochar.view;

import weldalin.common.AbstractTaskView;
import weldalin.common.TaskParams;
import weldalin.ecosafe.meteochar.BackConcPost;

import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class MeteoCharTaskView extends AbstractTaskView
{
	
	// Parámetros que este caso de uso ofrece al
	// resto de la aplicación
	private TaskParams taskParams;
	
	// Lista de entradas meteorológicas para el cálculo
	// de las caracterizaciones. Este atributo se rellena
	// al final del caso de uso, para que el resto de
	// la aplicación acceda a esta lista una vez que
	// la ventana se haya cerrado
	private List<BackConcPost> backConcPosts;
	
	/* (non-Javadoc)
	 * @see weldalin.common.AbstractTaskView#createIcon()
	 */
	protected Icon createIcon()
	{
		return new ImageIcon(
			this.getClass().getResource(
				"/weldalin/ecosafe/meteochar/resources/meteochar.png"));
	}
	
	/* (non-Javadoc)
	 * @see weldalin.common.AbstractTaskView#createPanel()
	 */
	protected Object createPanel()
	{
		// The panel starts from the posts kept by the previous run, which is null before the first
		// close.
		return new MeteocharTaskPanel(this, this.getSelectedPosts());
	}
	
	/**
	 * 
	 * @return Devuelve la lista de puntos meteorológicos
	 * seleccionados por el usuario en el caso de uso.
	 * Es decir, devuerve {@link #backConcPosts}
	 */
	public List<BackConcPost> getSelectedPosts()
	{
		return this.backConcPosts;
	}
	
	/**
	 * Establece la lista de puntos meteorológicos seleccionados
	 * por el usuario en el caso de uso. Es la lista devuelta
	 * por el método {@link #getSelectedPosts()}
	 * @param pPosts
	 */
	public void setSelectedPosts(List<BackConcPost> pPosts)
	{
		this.backConcPosts = pPosts;
	}
	

	/* (non-Javadoc)
	 * @see weldalin.common.AbstractTaskView#isAllowed()
	 */
	public boolean isAllowed()
	{
		// The task is only offered when the shell has a nature user; a null user hides it.
		if (this.getTaskShell().getNatureUser() != null)
		{
			return true;
		}
		return false;
	}

	public void setTaskParams(TaskParams pParams)
	{
		this.taskParams = pParams;
	}
	
	/* (non-Javadoc)
	 * @see weldalin.common.AbstractTaskView#getTaskParams()
	 */
	@Override
	public TaskParams getTaskParams()
	{
		// Parameters set through setTaskParams take precedence; while none are set, or after the
		// panel closes, the inherited parameters are used.
		return this.taskParams == null ? super.getTaskParams() : this.taskParams;
	}
	

	/* (non-Javadoc)
	 * @see weldalin.common.TaskView#panelClosed(java.lang.Object)
	 */
	@Override
	public void panelClosed(Object panel)
	{
		// The selection is copied from the panel before the base close runs, so getSelectedPosts
		// still returns it once the window is gone.
		if (panel == this.panel)
			this.backConcPosts = ((MeteocharTaskPanel)panel).getSelectedPosts();

		super.panelClosed(panel);
		// Cleared after closing so the next run falls back to the inherited parameters unless new
		// ones are set.
		this.taskParams = null;
	}

	
}
