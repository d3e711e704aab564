package weldalin.common.qualifiers.region;

/**
 * Локальный интерфейс контроллера адресов.
 */
public interface AddressControllerLocal extends AddressController {
}
