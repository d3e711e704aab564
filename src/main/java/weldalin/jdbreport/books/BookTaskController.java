/*
 * Marker type for the book task controller; it adds nothing to TaskController.
 */
package weldalin.jdbreport.books;

import weldalin.common.TaskController;

public interface BookTaskController extends TaskController
{
}
