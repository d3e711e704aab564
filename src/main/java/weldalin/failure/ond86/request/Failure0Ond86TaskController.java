package weldalin.failure.ond86.request;

/**
 * Расчет отказов
 */
public class Failure0Ond86TaskController extends FailureOnd86TaskController {
}
