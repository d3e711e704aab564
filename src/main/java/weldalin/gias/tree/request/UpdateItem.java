/*
 * Serializable pair of an update number and its date. toString prints the number, a space, a tab
 * and the date as day.month.year, or only the number when the date is null.
 */
package weldalin.gias.tree.request;

import java.io.Serializable;
import java.util.Date;

public class UpdateItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    private int num;
    private Date date;

    public UpdateItem(int num, Date date)
    {
        this.num = num;
        this.date = date;
    }

    public int getNum()
    {
        return num;
    }

    public Date getDate()
    {
        return date;
    }

    @Override
    public String toString()
    {
        if (date != null)
        {
            return num + " \t" + String.format("%1$td.%1$tm.%1$tY", date);
        } else return "" + num;
    }
}
