package weldalin.common;

public interface CalcProgress {
	/*
	 * used for start new empty progress object
	 */
	public void addProgress(Object progress, String description, int max);	
	
	/*
	 * used for inc curent object progress value on start value
	 */
	public boolean incValue(Object progress);	
	
	/*
	 * used for change description of current progress value
	 */
	public void setDescription(Object progress, String description);

	/*
	 * remove object
	 */
	public void finish(Object progress, String message);
}
