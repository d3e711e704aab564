package weldalin.ecosafe.air.methodics.png.fakel;

import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

//-------------------------------------------------------------------------------
//  Расчет выбросов ПГ от сжигания на факелах    
//-------------------------------------------------------------------------------

public interface FakelController extends IMethodicsDAO{
  
}
