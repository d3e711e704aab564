/*
 * Marker interface with no members.
 */
package weldalin.jdbreport.books;

public interface BookController
{
}
