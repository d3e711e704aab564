package weldalin.ecosafe.air.methodics;

import weldalin.ecosafe.air.IEmissionSource;

import and.dbcomp.dao.DaoException;

import java.util.Collection;

/**
 * A pollution source that owns the normative inventory headers.
 */
public interface IMethodicsSurgeSource extends IEmissionSource {

  /**
   * Устаревший ID методики, созданный для данного "источника загрязнения".
   */
  public int getMetodic();

  /**
   * Возвращает заголовки нормативной инвентаризации.
   */
  public Collection<IMethodicsHeader> getMethodicsHeaders();

  /**
   * Replaces the whole header collection at once.
   */
  public void setMethodicsHeaders(Collection<IMethodicsHeader> methodicsHeaders);
  
  /**
   * Добавляет заголовок нормативной инвентаризации.
   */
  public boolean addMethodicsHeader(IMethodicsHeader methodicsHeader)
    throws DaoException;

  /**
   * Удаляет заголовок нормативной инвентаризации и все зависимые от него 
   * записи.
   */
  public boolean deleteMethodics(IMethodicsHeader methodicsHeader)
    throws DaoException;
}
