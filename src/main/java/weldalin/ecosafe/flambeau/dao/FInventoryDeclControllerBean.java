/*
 * Handles flare inventories and their payments. It loads the year's flare emission sources with
 * hours adjusted to the requested period and attaches quarter and static flare parameters to each.
 * It saves changed sources and parameters, builds per-user summary yield and burn data, and
 * exports or imports inventories and payments as packages. Controllers and DAOs are created on
 * first use and cached in fields. Summary and list methods cache loaded inventories in NuData
 * objects kept by the select controller under each user code, and getNuData is the shared entry
 * point to that store.
 */
package weldalin.ecosafe.flambeau.dao;

import weldalin.common.WeldalinException;
import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.exchange.AbstractObjectParser;
import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ImportException;
import weldalin.common.exchange.ImportKind;
import weldalin.common.exchange.UnknowObjectException;
import weldalin.common.view.ProgressEvent;
import weldalin.common.view.ProgressListener;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionSourceKv;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryDetails;
import weldalin.ecosafe.air.inventory.NuSourceKey;
import weldalin.ecosafe.air.inventory.dao.NuInvListDAO;
import weldalin.ecosafe.air.payment.NormPollKey;
import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.air.payment.PaymentDeclController;
import weldalin.ecosafe.air.payment.PaymentNormPollutant;
import weldalin.ecosafe.air.permission.PermissionController;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.air.permission.dao.PermissionDAO;
import weldalin.ecosafe.air.permission.dao.PermissionUnionDAO;
import weldalin.ecosafe.flambeau.Flambeau7Payment;
import weldalin.ecosafe.flambeau.FlambeauDeclController;
import weldalin.ecosafe.flambeau.FlambeauInvPackage;
import weldalin.ecosafe.flambeau.FlambeauInventory;
import weldalin.ecosafe.flambeau.FlambeauKvParams;
import weldalin.ecosafe.flambeau.FlambeauPayment;
import weldalin.ecosafe.flambeau.NuData;
import weldalin.ecosafe.flambeau.NuSumData;
import weldalin.ecosafe.natureuser.SelectController;

import and.dbcomp.dao.DaoException;
import and.util.xml.XMLReaderHandler;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

public class FInventoryDeclControllerBean extends FInventoryControllerBean implements
      FlambeauDeclController {


   protected PaymentDeclController paymentController;
   protected PaymentDeclDAO paymentDAO;
   /**
    * Created on first use by getPermissionController(). permissionOldController separately caches
    * the PermissionDAO returned for permits that are not version 3, so the two getters hold
    * distinct instances.
    */
   private PermissionController permissionController;
   private PermissionDAO permissionOldController;
   private FlambeauAirNuListDAO nuListDAO;
   private PermissionController unionPermissionController;
   
   protected InventoryDetails createInventory(int beginOfYear, int kv, NatureUser natureUser,
         String numPermit) {
      return new FlambeauInventory(beginOfYear,kv,natureUser,numPermit);
   }

   protected InventoryDetails createInventory() {
      return new FlambeauInventory();
   }

   /**
    * regionsSelect is ignored, so the result is the same as getPayment(param).
    */
   public Payment getPayment(TaskParams param, String[] regionsSelect) throws DaoException {
      return getPayment(param);
   }
   /**
    * Loads the payment and recalculates it with the normative map for its year. A FlambeauPayment
    * first gets that year's coefficients from getKf, because recalc runs after them. A
    * DaoException inside the try is only printed, and the payment is then returned as loaded,
    * possibly not recalculated. The result is null when no payment exists.
    */
   public Payment getPaymentFull(TaskParams param) throws DaoException {
      Payment result=getPayment(param);
      if (result==null) return null;
      try {
         Map<NormPollKey, PaymentNormPollutant> pollNorms;
         pollNorms = getNormativMap(result.getYear());
         if (result instanceof FlambeauPayment)
         ((FlambeauPayment)result).setKf(getKf(result.getYear()));
         result.recalc(pollNorms);
      } catch (DaoException ee) {
         ee.printStackTrace();
      }
      return result;
   }
   public Payment getPayment(TaskParams param) throws DaoException {
      return getPaymentDAO().getPayment(param);
   }

   public PermissionController getPermissionController() {
      if (permissionController==null) permissionController = new PermissionDAO();
      return permissionController;
   }
   public PermissionController getUnionPermissionController() {
      if (unionPermissionController==null) unionPermissionController = new PermissionUnionDAO();
      return unionPermissionController;
   }

   /**
    * Version 3 permits use the union DAO of getUnionPermissionController().
    */
   public PermissionController getPermissionController(PermissionShort permShort) {
      if (permShort.getVersion()==3) {
      return getUnionPermissionController();
      } else {
         // Every other version shares one PermissionDAO, created on first use and separate from
         // the one in permissionController.
         if (permissionOldController==null) permissionOldController = new PermissionDAO();
         return permissionOldController;
      }
   }

   protected PaymentDeclDAO getPaymentDAO() {
      if (paymentDAO==null) paymentDAO=new PaymentDeclDAO();
      return paymentDAO;
   } 

   /**
    * Looked up once through the service locator by the interface name, then cached. A locator
    * failure propagates and leaves the field null, so the next call tries again.
    */
   public PaymentDeclController getPaymentController() throws ServiceLocatorException {
      if (paymentController==null) {
         paymentController = (PaymentDeclController) 
            ServiceLocatorFactory.getLocator().getService(PaymentDeclController.class.getName());
      }
      return paymentController;
   }
   /**
    * Clears previous flare parameters and keeps only the year's flare sources. Each one gets its
    * quarter parameters and its static flare parameters, and the source's height, second height
    * and diameter overwrite the static values. Hours are then adjusted for the inventory's period.
    */
   protected void loadEmissionSources(InventoryDetails inventory) throws DaoException {
      ((FlambeauInventory)inventory).setFparams(null);
      String nuCode=inventory.getNuCode();
      try {
         NatureUser nu=getNatureUserController().findNatureUser(nuCode);
         List<EmissionSource> sources=getEmissionSourcesDAO().getList(inventory.getYear(),nuCode); 
         List<FlambeauKvParams> params=new ArrayList<FlambeauKvParams>();
         for (EmissionSource es:sources) {
            // Sources that are not flares are never added to the inventory.
            if (!es.isFlare()) continue; 
            es.setNatureUser(nu);
            inventory.addSource(es);
            FlambeauKvParams param= 
               getFlambeauKvDAO().getParams(inventory.getYear(),inventory.getPeriod(),nuCode,es.getNumber()); 
            // With no stored quarter row, a fresh parameter object with id 0 is used, so every
            // flare source still carries extra data.
            if (param==null) {
               param=new FlambeauKvParams(es.getNumber(),0L);
               param.setNuCode(nuCode);
            }
            param.setFp(getFlambeauDAO().getParams(inventory.getNuCode(),param.getNumber()));
            param.getFp().setHeight(es.getHeight());
            param.getFp().setHeight2(es.getHeight());
            param.getFp().setDiameter(es.getDiameter());
            es.setExtData(param);
            params.add(param);
         }
         sources=inventory.getSources();
         if (sources==null) sources=new ArrayList<EmissionSource>(); 
         // Period 5 (full year) keeps the stored hours. Periods 0 to 4 read the quarter table for
         // that period. Negative periods sum all four quarters.
         if (inventory.getPeriod()>=0) {
            if (inventory.getPeriod()!=5) {//для полного года никаких преобразований
               Map <Integer, EmissionSourceKv> kvMap = getEmissionSourcesKvDAO().getList(inventory.getYear(),nuCode,inventory.getPeriod());
               for (int i=sources.size()-1; i>=0; i--) {
                  EmissionSource ss=sources.get(i);
                  EmissionSourceKv ssKv=kvMap.get(ss.getNumber());
                  if (ssKv!=null) {
                     ss.setHours(ssKv.getHours());
                  } else {
                     inventory.hideSource(ss);
                     // A source missing from the quarter table is hidden. For periods 1 to 4 its
                     // hours become a quarter of the yearly value by integer division (8760
                     // becomes 2190); period 0 keeps the yearly value.
                     int hours=inventory.getPeriod()>0?ss.getHours()/4:ss.getHours();
                     ss.setHours(hours);
                  }
                  // Clearing the dirty flag stops these loaded-hour changes from being written
                  // back by doUpdate as if they were edits.
                  ss.resetDirty(); 
               }
            }
         } else {
            //сумма часов по всем кварталам
            Map<Integer, Integer> hours=new TreeMap<Integer, Integer>(); 
            for (EmissionSource ss:sources) {
               hours.put(ss.getNumber(),ss.getHours());
               ss.setHours(0);
            }
            for (int kv=1;kv<=4;kv++) {
               Map <Integer, EmissionSourceKv> kvMap = getEmissionSourcesKvDAO().getList(inventory.getYear(),nuCode,kv);
               for (int i=sources.size()-1; i>=0; i--) {
                  EmissionSource ss=sources.get(i);
                  EmissionSourceKv ssKv=kvMap.get(ss.getNumber());
                  if (ssKv!=null) {
                     // сложить
                     ss.setHours(ss.getHours()+ssKv.getHours());
                  } else {
                     ss.setHours(ss.getHours()); 
                  }
                  ss.resetDirty(); 
               }
            }
            for (EmissionSource ss:sources) {
               // A source with no quarter hours falls back to its saved yearly hours. For example,
               // quarters 100, 0, 50 and 0 give 150, while no quarter rows at all restore the
               // yearly value.
               if (ss.getHours()==0) ss.setHours(hours.get(ss.getNumber())); 
            }

         }
      } catch (ServiceLocatorException ee) {
      // A locator failure is only printed, and the sources added so far stay in the inventory.
      ee.printStackTrace();}
      // Guarantees a non-null source list even after a failure or when no flare sources were
      // found.
      if (inventory.getSources()==null) inventory.setSources(new ArrayList<EmissionSource>());
   }
   
   /**
    * Up to 2013 the result is the pair {12,120}. For 2014 and 2015 it is read from the coefficient
    * DAO. Later years get three values: 25, 120, and 25 before 2020 or 100 from 2020 on.
    */
   public int[] getKf(int year) throws DaoException {
      if (year<=2013) return new int[] {12,120};
      else if (year<=2015) return getKfDao().getKf(year);
      else {
         int[] kf=new int[3];
         kf[0]=25;kf[1]=120;//Кр='1,20'
         if (year<2020) kf[2]=25;else kf[2]=100;//Кис
         return kf; 
      }
   }
   
   /**
    * Saves the header first: insert when new, otherwise the prepared update statement, created on
    * first use. Then it handles each modified source. Deleted sources lose their quarter flare
    * row. New sources are inserted, or updated if already stored, and get a new quarter flare row.
    * Other dirty sources are updated. Dirty parameters are written last and a log entry is sent.
    * SQL, application and locator errors are rethrown as DaoException.
    */
   protected void doUpdate(Inventory inv) throws DaoException {
      try {
         if (inv.isNew()) insert(inv);
         else {
            if (updateStatement==null) updateStatement=prepareStatement(getUpdateSql());
            setUpdateStatement(inv,updateStatement);
           executeUpdate(updateStatement); 
         }
         Iterator<EmissionSource> it=inv.modifiedSources(); 
         while (it.hasNext()) {
               EmissionSource ss=it.next();
               String ssNuCode=ss.getNatureUser().getId();
               if (ss.isDeleted()) {
                  getFlambeauKvDAO().delete(inv.getYear(),inv.getPeriod(),ssNuCode,ss.getNumber());
               } else if (ss.isNew()) {
                  //новый источник: вставка или обновление, затем запись параметров факела
               EmissionSource oldss=getEmissionSourcesDAO().getEmissionSource(inv.getYear(),ssNuCode,ss.getNumber());
               if (oldss==null) {
                  String reg=inv.getRegion();
                  // When the inventory has no region (null or empty), the region comes from
                  // findRegion.
                  if (reg==null||reg.length()==0) reg=findRegion(inv);
                  getEmissionSourcesDAO().insert(inv.getYear(),inv.getPeriod(),reg,ssNuCode,ss);
                  getEmissionSourcesKvDAO().insert(inv.getYear(),ssNuCode,inv.getPeriod(),ss);
               } else if (ss.isDirty()) {
                  String reg=getEmissionSourcesDAO().getEmissionSourceRegion(ssNuCode,inv.getYear(),ss.getNumber());
                  // The stored source's region is tried first, so an existing row keeps its
                  // region.
                  if (reg==null) reg=findRegion(inv);
                  getEmissionSourcesDAO().update(inv.getYear(),inv.getPeriod(),reg,ssNuCode,ss);
                  getEmissionSourcesKvDAO().update(inv.getYear(),ssNuCode,inv.getPeriod(),ss);
               }
               // A flare row is inserted for every new source, even one already stored. The
               // returned id is copied onto that source's parameters, if any, before they are
               // saved below.
               long id=getFlambeauKvDAO().insert(inv.getYear(),inv.getPeriod(),ssNuCode,ss.getNumber());
               FlambeauKvParams params=((FlambeauInventory)inv).getFParams(ss.getNumber());
               if (params!=null) params.setId(id);
            } else {
               if (ss.isDirty()) {
                  String reg=getEmissionSourcesDAO().getEmissionSourceRegion(ssNuCode,inv.getYear(),ss.getNumber());
                  if (reg==null) reg=findRegion(inv);
                  getEmissionSourcesDAO().update(inv.getYear(),inv.getPeriod(),reg,ssNuCode,ss);
                  getEmissionSourcesKvDAO().update(inv.getYear(),ssNuCode,inv.getPeriod(),ss);
               }
            }
         }
         List<FlambeauKvParams> fparams=((FlambeauInventory)inv).getFparams();
         // Runs after the source loop, so new sources' parameters already carry their ids. Static
         // flare parameters are saved under the inventory's own code.
         for (FlambeauKvParams fp:fparams) {
            if (fp.isDirty()) getFlambeauKvDAO().update(inv.getYear(),inv.getPeriod(),inv.getNuCode(),fp);
            if (fp.getFp()!=null && fp.getFp().isDirty()) getFlambeauDAO().update(inv.getNuCode(),fp.getFp());
         }
         sendLog(log(Level.INFO,"Изменение данных по факелам",inv,6));
      }catch (SQLException e1) {
         throw new DaoException(e1);
      } catch (WeldalinException e) {
         throw new DaoException(e);
      } catch (ServiceLocatorException ee) {
         throw new DaoException(ee);
      }
   }
   /**
    * Combines the quarter parameters of source sourceNumber owned by nuCodeIst with that source's
    * static flare parameters.
    */
   public FlambeauKvParams getFlambeauParams(int year,int kv,String nuCode,int sourceNumber,String nuCodeIst) throws DaoException {
      FlambeauKvParams flameParams=getFlambeauKvDAO().getParams(year,kv,nuCodeIst, sourceNumber);
      flameParams.setFp(getFlambeauDAO().getParams(nuCodeIst,sourceNumber));
      return flameParams;
   }
   /**
    * Unpacks the key into the source owner's code and the source number.
    */
   public FlambeauKvParams getFlambeauParams(int year,int kv,String nuCode,NuSourceKey key) throws DaoException {
      return getFlambeauParams(year, kv,nuCode,key.getSourceNumber(),key.getNuCode());
   }
   /**
    * Returns two sums of quarter flare volumes. When code has children, the sums cover each child
    * other than code itself; otherwise they cover code alone. A child whose lookup fails is
    * skipped after printing. Without a select controller the result is {0,0}.
    */
   public double[] getYieldBurn(int year, int period, String code){
      double[] result=new double[]{0,0};
      if (getSelectController()==null) return result;
      if (getSelectController().isExistChilds(code)) {
         List<String> childCodes=getSelectController().getNuSelectCodeList(code);
         for (String ch:childCodes) {
            if (ch.equals(code)) continue; 
            try {
               double[] vol=getFlambeauKvDAO().getVolume(year,period,ch);
               result[0]+=vol[0];
               result[1]+=vol[1];
            } catch (DaoException e) {
               e.printStackTrace();
            }
         }
      } else {
         try {
            double[] vol=getFlambeauKvDAO().getVolume(year,period,code);
            result[0]+=vol[0];
            result[1]+=vol[1];
         } catch (DaoException e) {
            e.printStackTrace();
         }
      }
      return result;
   }
   //сводные данные
   public List<NuSumData> getSumDataList(int year, int period, String nuCode, boolean byJur) throws DaoException {
      // For each base code, reuses or creates cached summary data and loads the inventory once
      // when it has not been checked. It then sums the extracted volume and burnt amount of the
      // quarter parameters whose number matches a source. The check-exist flag is forced on for
      // the loop and restored in finally.
      List<NuSumData> list=new ArrayList<NuSumData>();
      boolean vCheckDataExist=getSelectController().isCheckExistData();
      getSelectController().setCheckExistData(true);
      try {
      for (String childCode:getSelectController().getBaseCodeList()) {
         NuData nuData=(NuData)getSelectController().getData(childCode);
         NatureUser nu=getSelectController().getBaseNatureUser(childCode);
         NuSumData data=nuData.getNuSumData();
         if (data==null && !nuData.isSumDataCheck()) {
            data=new NuSumData(childCode, nu.getName());
            nuData.setNuSumData(data);
         }
         double v=0;
         double burn=0;
         double burnA=0;
         Inventory inv=nuData.getInventory();
         if (inv==null && !nuData.isInventoryCheck()) {
            if (nu.getRegionCodes()==null) {
               try {
                  nu.setRegionCodes(getNatureUserController().getRegionCodes(nu.getId()));
               } catch (WeldalinException e) {
                  e.printStackTrace();
               } catch (ServiceLocatorException e) {
                  e.printStackTrace();
               }
            }
            // Uses the user's first region code; loadNuData appends '*' to it.
            loadNuData(getSelectController(), childCode,year,period,nu.getRegionCodes().get(0));
            inv=nuData.getInventory();
         }
         if (inv!=null && inv.getSources()!=null) {
            List<FlambeauKvParams> params=getFlambeauKvDAO().getList(year, period, childCode);
            for (EmissionSource es:inv.getSources()) {
               for (FlambeauKvParams p:params) {
                  if (p.getNumber()==es.getNumber()) {
                     v+=p.getExtract();
                     double perc=p.getCPercent();
                     // Amounts with a percentage of 0 or above 50 also count into burnA. For
                     // example, 10 at 0%, 5 at 30% and 7 at 60% give burn 22 and burnA 17. Because
                     // burnA is above 0, yieldA then equals yield.
                     if (perc==0||perc>50) {
                        burnA+=p.getAmount();
                     }
                     burn+=p.getAmount();
                  }
               }
            }
           
            data.setYield(v);
            data.setBurn(burn);
            data.setBurnA(burnA);
            data.setYieldA(burnA>0?data.getYield():0);
         }
         // Codes with neither burn nor yield are left out of the list and skip the payment lookup.
         // The others get charges and total payment from the stored payment.
         if (data.getBurn()>0||data.getYield()>0) {
            list.add(data);
         } else continue;
         FlambeauPayment payment=(FlambeauPayment)getPaymentDAO().getPayment(year, period, childCode);
         if (payment!=null) {
            data.setCharges(payment.getCharges());
            data.setPayment(payment.getAllPayment());
         }
      }
      return list;
   } catch (ServiceLocatorException e) {
      e.printStackTrace();
   } finally {
   getSelectController().setCheckExistData(vCheckDataExist);
   }
      return list;
   }
   /**
    * Loads only when the code's inventory has not been checked. It fetches with region code plus
    * '*', ties each source to the inventory's nature user and clears dirty flags before caching.
    * Returns true in every case, including after a printed DaoException.
    */
   public boolean loadNuData(SelectController selectController,String selectNuCode, 
      int beginOfYear, int kv, String regionCode) {
      NuData nuData=getNuData(selectNuCode);
      if (!nuData.isInventoryCheck()) {
         try {
            Inventory nuInv = getInventory(beginOfYear, kv, selectNuCode, regionCode+"*");
            for (EmissionSource es:nuInv.getSources()) {
               es.setNatureUser(nuInv.getNatureUser());
            }
            nuInv.resetDirty();
            nuData.setInventory(nuInv);
            return true;
         } catch (DaoException e) {
            e.printStackTrace();
         }
      }
      return true;
   }
   
   /**
    * Adds the inventory package only when the inventory has sources, and the payment package only
    * when the payment has pollutants. A missing or empty object adds nothing.
    */
   public Collection<ChildPackage<?>> getExportPackages(TaskParams param) throws WeldalinException {
      try {
         ArrayList<ChildPackage<?>> result=new ArrayList<ChildPackage<?>>();
         List<Inventory> list=new ArrayList<Inventory>();
         Inventory invd=getInventory(param);
         if (invd!=null) list.add(invd);
         for (Inventory inv:list) {
            if (inv.getSources().size()>0) {
               FlambeauInvPackage pkg=new FlambeauInvPackage("",inv);
               result.add(pkg);
            }
         }
         new ArrayList<Payment>();
         Payment payment=getPayment(param);
         if (payment!=null && payment.getPollutants().size()>0) {
            result.add(getPaymentDAO().getPackage(payment));
         } 
         return result;
      } catch (DaoException e) {
         throw new WeldalinException(e);
      }
   }
   
   /**
    * DELETE removes the incoming inventory. Any other kind deletes the stored inventory with the
    * same year, period, user and region, then inserts the new one. Payments go to the payment DAO,
    * other types raise UnknowObjectException, and DAO failures become ImportException.
    */
   public void importObject(ImportKind importKind, Object obj, ProgressListener progress) throws ImportException {
      if (obj==null) return;
      try {
         if (obj instanceof FlambeauInventory) {
            Inventory inv=(Inventory)obj;
                 
            if (progress!=null) progress.changeProgress(new ProgressEvent(this,inv.toString(),0));
            if (importKind==ImportKind.DELETE) {
               doDelete(inv);
            getLogList().add(log(Level.INFO,"Импорт. Удаление инвентаризации",inv,1));
            }else{
               Inventory oldInv=getInventory(inv.getYear(),inv.getPeriod(),inv.getNuCode(),inv.getRegion());
               doDelete(oldInv);
               importInventory(inv);
               getLogList().add(log(Level.INFO,"Импорт. Загрузка инвентаризации",inv,6));
            }
         } else if (obj instanceof FlambeauPayment) {
            getPaymentDAO().importObject(importKind,obj,progress);
         } else throw new UnknowObjectException("Unknow object "+(obj!=null?obj.getClass().getName():"null"));
      } catch (DaoException e) {
         throw new ImportException(e);
      }
   }
   //вставка объекта инвентаризации
   public void importInventory(Inventory p) throws DaoException {
      // Calls insert, generatedNewId, checkWorkshop and doUpdate in that order, so doUpdate writes
      // the sources and flare parameters after the header exists.
      try { 
         insert(p);
         p.generatedNewId();
         //Если есть цеха, то вставка с цехами
         checkWorkshop(p);
         //вставка
         doUpdate(p);
      }catch (DaoException e) {
         throw e;
      }
   }
   public AbstractObjectParser createParser(XMLReaderHandler xmlReaderHandler, String objectName) throws ImportException {
      // The object name selects the parser. Inventories start from an empty FlambeauInventory and
      // payments from a Flambeau7Payment.
      if (objectName.equals("FlambeauInventory")) return new InventoryFlambeauParser(xmlReaderHandler,createInventory());     
      else if (objectName.equals("FlambeauPayment")) return new FlambeauPaymentParser(xmlReaderHandler,new Flambeau7Payment());
      else throw new UnknowObjectException();
   }

   public ChildPackage<?> getPackage(Object obj) throws ImportException {
      if (obj instanceof FlambeauInventory) {
         FlambeauInventory inv=(FlambeauInventory)obj;
         // The package id is the object's hash code as text.
         return new FlambeauInvPackage(obj.hashCode()+"",inv);
      } else if (obj instanceof Flambeau7Payment) {
         return getPaymentDAO().getPackage(obj);
      } else throw new UnknowObjectException();
   }
   public Object findOldObject(Object o) throws ImportException {
      if (o instanceof FlambeauInventory) {
         FlambeauInventory inv=(FlambeauInventory)o;
         try {
            NatureUser nu=getNatureUserController().findNatureUser(inv.getNuCode());
            if (nu==null) return null;
            // Returns null when the user is unknown or the stored inventory has no sources, so an
            // empty stored inventory counts as absent.
            Inventory oldInv = getInventory(inv.getYear(), inv.getPeriod(), nu, inv.getRegion(), true);
            if (oldInv.getSources().size()<=0) return null;
            return oldInv;
         } catch (DaoException e) {
            throw new ImportException(e);
         } catch (ServiceLocatorException ee) {
            throw new ImportException(ee);
         }
      } else if (o instanceof Flambeau7Payment) {
         return getPaymentDAO().findOldObject(o);
      }  else throw new UnknowObjectException();
   }



   /**
    * Returns at most one inventory. It comes from the NuData cache, or is loaded once with an
    * empty region when not yet checked. Any exception is wrapped in DaoException.
    */
   public List<FlambeauInventory> getInventoryList(int year, int period, String nuCode) throws DaoException {
      List<FlambeauInventory> list=new ArrayList<FlambeauInventory>();
      try { 
         NuData nuData=getNuData(nuCode);
         Inventory inv=nuData.getInventory();
         if (inv==null && !nuData.isInventoryCheck()) {
            inv=getInventory(year,period, nuCode, "", true);
            nuData.setInventory(inv);
         }
         if (inv!=null&&inv.getSources().size()>0) list.add((FlambeauInventory)inv);
         return list;
      }catch (Exception e) {
         throw new DaoException(e);
      }
   }

   /**
    * Creates and registers an empty NuData on first request, so callers always get a cache entry
    * for the code.
    */
   public NuData getNuData(String code) {
      NuData result=(NuData)getSelectController().getData(code);
      if (result==null) {
         result=new NuData();
         getSelectController().setData(code, result);
      }
      return result;
   }
   //-------------- tree update 
   public SelectController loadSelectController(int beginOfYear, int kv, String nuCodeMain, String region) {
      // When the year yields no base codes, retries with year 0 and period -1. Node checking is
      // then switched off on the result.
      SelectController result=getNuListDAO().getSelectController(nuCodeMain,region, beginOfYear, kv);
      if (result.getBaseSelectCodeList().size()==0&&beginOfYear!=0)result=getNuListDAO().getSelectController(nuCodeMain,region, 0, -1);
      result.setSelectNodeMode(SelectController.NO_NODE_CHECK);
      return result;
   }

   private NuInvListDAO getNuListDAO() {
      // The list DAO receives this bean as its inventory controller.
      if (nuListDAO==null) nuListDAO=new FlambeauAirNuListDAO(this);
      return nuListDAO;
   }

}
