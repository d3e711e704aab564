/*
 * Stateful remote importer that loads nature-user records from EGR register files and hands them
 * to the nature-user controller. loadFile opens the source as plain, zip or zlib data and parses
 * it with NatureUserEGRParser, which uses this bean as its record factory. It then fills in
 * missing addresses from the region directory and marks each record as an insert or an update in
 * the inherited package map keyed by id. importData may overwrite region codes on enabled packages
 * before passing the whole importer to the controller. Both controllers are looked up lazily and
 * cached in fields, so they survive between calls to this stateful bean.
 */
package weldalin.ecosafe.natureuser.bean;

import weldalin.common.WeldalinException;
import weldalin.common.BaseNatureUser;
import weldalin.common.NatureUser;
import weldalin.common.Region;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.exchange.ImportException;
import weldalin.common.exchange.ImportKind;
import weldalin.common.exchange.ImportPackage;
import weldalin.common.exchange.Importer;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.common.view.ProgressListener;
import weldalin.ecosafe.imports.ImportFromEGRController;
import weldalin.ecosafe.imports.ImporterBean;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.natureuser.NatureUserControllerLocal;
import weldalin.ecosafe.natureuser.NatureUserPackage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.ejb.Remote;
import javax.ejb.Stateful;

import org.xml.sax.helpers.DefaultHandler;

@Remote(ImportFromEGRController.class)
@Stateful
public class ImportFromEGRControllerBean extends ImporterBean implements ImportFromEGRController
{
    /**
     * Region prefix that a parsed record's region code must start with. It must be set to at least
     * two characters before loadFile, or creating the parser throws ImportException.
     */
    private String regionCode;
    private NatureUserControllerLocal nuController;
    private RegionController regController;
    
    /**
     * When non-empty, this replaces the region codes of enabled packages in importData. It is also
     * passed to the parsers for the codes they assign during parsing.
     */
    private String targetRegionCode;
    
    public ImportFromEGRControllerBean()
    {
    }
    
    /**
     * Passes this bean as the ObjectFactory, so every record the sub-parsers build comes from
     * create below.
     */
    protected DefaultHandler createParser(List list) throws ImportException
    {
        return new NatureUserEGRParser(list, this, regionCode, targetRegionCode);
    }

    protected String getKind()
    {
        return "NatureUser";
    }

    @Override
    public BaseNatureUser create(Map<Object, Object> params)
    {
        // Expects an "id" entry, which the IP parser fills with the INN; without one, toString
        // fails with NullPointerException.
        return new BaseNatureUser(params.get("id").toString());
    }

    public void importData(ProgressListener listener) throws ImportException
    {
        try
        {
            // Only enabled packages are changed, and their whole region-code list is replaced by
            // the single target: codes [77, 50] with target "78" become [78].
            if (targetRegionCode != null && targetRegionCode.length() > 0)
            {
                for (ImportPackage<?> pkg : list.values())
                    if (pkg.isEnabled())
                    {
                        // The cast holds because createImportPackage builds every package as a
                        // NatureUserPackage.
                        NatureUser nu = ((NatureUserPackage) pkg).get();
                        nu.getRegionCodes().clear();
                        nu.getRegionCodes().add(targetRegionCode);
                    }
            }
            // The controller receives this importer itself and reads the packages from it.
            getNatureUserController().importData(this, listener);
        }
        catch (WeldalinException e)
        {
            throw new ImportException(e);
        }
    }
    
    protected Object findOldObject(Object nu) throws ImportException
    {
        try
        {
            // Looks up the stored record with the same id, for comparison with the imported one.
            return getNatureUserController().findNatureUser(((NatureUser) nu).getId());
        }
        catch (WeldalinException e) 
        {
            throw new ImportException(e);
        }
    }

    protected NatureUserController getNatureUserController() throws WeldalinException
    {
        if (nuController == null)
            try {
                nuController = (NatureUserControllerLocal) ServiceLocatorFactory.getLocator().getService(NatureUserControllerLocal.class.getName());
            } catch (ServiceLocatorException e) {
                throw new WeldalinException(e);
            }
        return nuController;
    }

    public String getRegionCode()
    {
        return regionCode;
    }

    public void setRegionCode(String regionCode)
    {
        this.regionCode = regionCode;
    }

    @Override
    public void loadFile() throws ImportException
    {
        // Each load starts a fresh map, so packages from an earlier load are discarded.
        list = new HashMap<String, ImportPackage<?>>();
        
        List<NatureUser> nuList = new ArrayList<NatureUser> ();
        
        try
        {
            try {
                parseFile(createStream(), createParser(nuList));
            } catch (WeldalinException e) {
                e.printStackTrace();
                throw new ImportException(e);
            }
            
            for (NatureUser nu : nuList)
            {
                // The address is completed before the comparison below, so a derived address
                // counts toward the difference check.
                updateAddress(nu);
                // Each record costs one existence query, and updates cost a second lookup to load
                // the stored version.
                ImportKind impKind = getNatureUserController().existsNatureUser(nu.getId()) ? ImportKind.UPDATE: ImportKind.INSERT;
                
                ImportPackage<?> pkg = createImportPackage(nu, impKind);
                list.put(pkg.getId(), pkg);
                
                if (impKind == ImportKind.UPDATE)
                {
                    NatureUser newNu = getNatureUserController().findNatureUser(pkg.getId());
                    // A package is flagged as different when getDifferFields reports at least one
                    // field.
                    boolean dif = nu.getDifferFields(newNu).size() > 0;
                    ((NatureUserPackage) pkg).setDifferent(dif);
                }
            }
        }
        catch (IOException e)
        {
            throw new ImportException(e);
        } 
        catch (WeldalinException e) 
        {
            e.printStackTrace();
            // The rethrown exception carries only the original message text.
            throw new ImportException(e.getMessage());
        }
    }
    
    /**
     * Builds an address only when the record has none, has a region code and that code resolves to
     * a region. The parts are joined with ", " as postcode, region full name, street and house.
     * Postcode 101000, region "R", street "S" and house "5" give "101000, R, S, 5", and with no
     * postcode the result is "R, S, 5". The postal address is filled from it only if empty.
     */
    private void updateAddress(NatureUser nu) throws WeldalinException
    {
        if (nu.getAddress() == null)
        {
            if (nu.getRegionCode() != null) 
            {
                Region region = getRegionController().getRegion(nu.getRegionCode());
                if (region != null)
                {
                    String adr = "";
                    if (nu.getPostCode() != null)
                        adr += nu.getPostCode() + ", ";
                    
                    adr += region.getFullName();
                    if (nu.getStreet() != null)
                        adr += ", " + nu.getStreet();
                    
                    if (nu.getHouseNumber() != null)
                        adr += ", " + nu.getHouseNumber();
                    nu.setAddress(adr);
                    if (nu.getPostAddress() == null)
                        nu.setPostAddress(adr);
                }
            }
        }
    }

    /**
     * An in-memory buffer takes precedence: it counts as zip when the format is "zip", or when no
     * format is set and its first two bytes are 80 and 75. Otherwise the file name decides,
     * case-insensitively, so "DATA.ZIP" is true.
     */
    private boolean isZip()
    {
        if (buf != null)
            return "zip".equals(getFormat()) || (getFormat() == null && buf[0] == 80 && buf[1] == 75);

        if (fileName != null)
            return fileName.toLowerCase().endsWith(".zip");
        
        return false;
    }
    
    @Override
    protected InputStream createStream() throws IOException
    {
        // A zip source is positioned at its first entry, and the parser then reads only that
        // entry's data; an archive with no entries fails with IOException. Zlib inflation applies
        // only to buffer input marked "zlb".
        InputStream inStream = super.createStream();
        if (isZip())
        {
            ZipInputStream stream = new ZipInputStream(inStream);
            ZipEntry entry = stream.getNextEntry();
            if (entry == null)
                throw new IOException("Zip файл пустой");
            
            return stream;
        }
        
        if (buf != null && "zlb".equals(getFormat()))
            return new InflaterInputStream(inStream);
        
        return  inStream;
    }

    /**
     * Looked up on first use and cached; a locator failure is wrapped in WeldalinException.
     */
    public RegionController getRegionController() throws WeldalinException
    {
        if (regController == null)
            try 
            {
                regController = (RegionController) ServiceLocatorFactory.getLocator().getService(RegionController.class.getName());
            } 
            catch (ServiceLocatorException e) 
            {
                throw new WeldalinException(e);
            }
        return regController;
    }

    protected ImportPackage<NatureUser> createImportPackage(Object item, ImportKind impKind)
    {
        NatureUser nu = (NatureUser) item;
        // The package id is the record id, and its label is the id followed by the name, e.g. "123
        // Name".
        return (ImportPackage) new NatureUserPackage(nu.getId(), nu, nu.getId() + " " + nu.getName(), impKind, null);
    }
    
    /**
     * Intentionally empty: no self reference is kept.
     */
    public void setThis(Importer self) {}

    public void setTargetRegionCode(String targetCode)
    {
        this.targetRegionCode = targetCode;
    }
    
}
