package weldalin.firesafety.techblock.view;

/**
 * Вид с задачами для категории технологических блоков редакции 2.
 * 
 *
 */
public class TechBlockTaskView2 extends TechBlockTaskView {
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Object createPanel() {
		// Only the panel is swapped; the icon and the user check come from edition 1.
		return new TechBlockTaskPanel2(this);
	}
}
