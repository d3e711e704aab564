// Stand-in for the and library's ProgressTimer: only declared as a field type by the project.
package and.util;

public class ProgressTimer {
}
