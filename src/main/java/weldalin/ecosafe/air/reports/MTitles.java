/*
 * Pairs a report section number with its heading title, read through getters.
 */
package weldalin.ecosafe.air.reports;

public
class MTitles
{
	String number;
	String title;
	
	public MTitles(String n, String t)
	{
		number = n;
		title = t;
	}
	public String getNumber() { return number; }
	public String getTitle() { return title; }
}
