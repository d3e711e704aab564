package weldalin.common.qualifiers.region;

/**
 * Локальный интерфейс контроллера регионов.
 */
public interface RegionControllerLocal extends RegionController {
}
