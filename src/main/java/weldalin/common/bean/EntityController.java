/*
 * Gives data controllers a JPA EntityManager for the persistence unit that the subclass names, and
 * runs SQL scripts through it inside a transaction. getEntityManager first asks the service
 * locator for a manager bound under the unit name; if none is found it creates one and binds it
 * there, so later controllers for the same unit can get it from the lookup. The transaction
 * helpers share the canTransaction flag, and a failed begin turns all three into no-ops. A script
 * load runs startTransaction, then execScript, then commit, and calls rollback before rethrowing
 * when the script fails.
 */
package weldalin.common.bean;

import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;

import and.dbcomp.dao.DaoException;
import and.swing.DefaultErrorHandler;

import java.io.InputStreamReader;
import java.net.URL;
import java.security.Principal;

import javax.naming.NamingException;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.RollbackException;

/**
 *
 * Базовый абстрактный класс контроллера управления данными в юнита
 * 
 */
public abstract class EntityController
{
    /**
     * Флаг возможности транзакционной работы с базой данных
     */
    private boolean     canTransaction = true;
    /**
     * Holds the cached manager, filled lazily by getEntityManager; it is still null before that
     * method has run once, so code that reads the field directly should call getEntityManager
     * first.
     */
    protected EntityManager em;

    /**
     * Имя persistence jar модуля
     * 
     * @return
     */
    protected abstract String getUnitName();

    /**
     * Возвращает EntityManager persistence unit - а
     * 
     * @return
     */
    protected EntityManager getEntityManager()
    {
        // The lookup and creation run only while em is null, and every later call returns the
        // cached manager.
        if (em == null)
        {
            try
            {
                Object o = ServiceLocatorFactory.getLocator()
                        .getService(getUnitName());
                // The locator result is used only if it is an EntityManager; null or any other
                // object leaves em null, so a new manager is built below.
                if (o instanceof EntityManager)
                {
                    em = (EntityManager) o;
                }
            }
            catch (ServiceLocatorException e)
            {
                // A lookup failure is printed, not thrown, and control falls through to creating
                // the manager.
                e.printStackTrace();
            }
            if (em == null)
            {
                // A new factory and manager are built from the unit name, and the manager is then
                // bound under that same name so the next lookup finds it.
                EntityManagerFactory emf = Persistence
                        .createEntityManagerFactory(getUnitName());
                em = emf.createEntityManager();
                try
                {
                    // If binding fails, the error is printed and the new manager is still
                    // returned, but it is not registered for other controllers.
                    ServiceLocatorFactory.getLocator().bind(getUnitName(), em);
                }
                catch (NamingException e)
                {
                    e.printStackTrace();
                }
                catch (ServiceLocatorException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return em;
    }

    /**
     * Завершение транзакции. откат транзакции
     */
    protected void rollback()
    {
        try
        {
            // Does nothing once canTransaction is false or when no transaction is active, so it
            // can be called after a commit without error.
            if (canTransaction && getEntityManager().getTransaction().isActive())
            {
                getEntityManager().getTransaction().rollback();
            }
        }
        catch (RollbackException e1)
        {
            // Failures are only printed, so the caller continues as if the rollback succeeded.
            System.out.println(e1.getMessage());
        }
        catch (IllegalStateException e1)
        {
            System.out.println(e1.getMessage());
        }
    }

    /**
     * Завершение транзакции. Транзакция успешно выполнена
     */
    protected void commit()
    {
        try
        {
            // Only IllegalStateException is caught here; a RollbackException thrown by a failing
            // commit reaches the caller.
            if (canTransaction && getEntityManager().getTransaction().isActive())
            {
                getEntityManager().getTransaction().commit();
            }
        }
        catch (IllegalStateException e)
        {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Начало транзакции. Начало транзакции
     */
    protected void startTransaction()
    {
        // Once a begin has failed, this stays a no-op for the life of the controller, and commit
        // and rollback skip their work too.
        if (!canTransaction)
        {
            return;
        }
        try
        {
            // An already active transaction is reused rather than nested, so the next commit also
            // commits work begun by an earlier caller.
            if (!getEntityManager().getTransaction().isActive())
            {
                getEntityManager().getTransaction().begin();
            }
        }
        catch (IllegalStateException e)
        {
            // In JPA, getTransaction throws IllegalStateException on a JTA-managed manager, so
            // this disables resource-local transaction handling permanently for this controller.
            canTransaction = false;
            System.out.println(e.getMessage());
        }
    }

    /**
     * Returns null by default, which makes getPrincipalName return an empty string unless a
     * subclass overrides this.
     */
    protected Principal getPrincipal()
    {
        return null;
    }

    protected String getPrincipalName()
    {
        Principal p = getPrincipal();
        if (p != null)
        {
            return p.getName();
        }
        return "";
    }

    /**
     * 
     * Класс, реализующий асинхронное выполнение загрузки скрипта
     * 
     */
    protected class LoadScriptTask implements Runnable
    {
        private URL url;

        /**
         * Lets loadScript run on another thread; any exception is passed to DefaultErrorHandler
         * instead of being thrown from run.
         */
        public LoadScriptTask(URL url)
        {
            this.url = url;
        }

        @Override
        public void run()
        {
            try
            {
                loadScript(url);
            }
            catch (Exception e)
            {
                DefaultErrorHandler.getInstance().showError(e);
            }
        }
    }

    /**
     * execScript wraps every failure in a DaoException, so this catch covers all errors; rollback
     * runs before the exception is rethrown, and commit runs only on success.
     */
    public void loadScript(URL url) throws DaoException
    {
        startTransaction();
        try
        {
            execScript(url);
        }
        catch (DaoException e)
        {
            rollback();
            throw e;
        }
        commit();
    }

    /**
     * Выполняет скрипт из файла url. Кодировка UTF-8
     * 
     * @param url
     * @throws DaoException
     */
    public void execScript(URL url) throws DaoException
    {
        execScript(url, null);
    }

    /**
     * Выполняет скрипт из файла url с заданной кодировкой
     * 
     * @param url
     * @param charSet
     * @throws DaoException
     */
    public void execScript(URL url, String charSet) throws DaoException
    {
        try
        {
            // A null character set falls back to UTF-8, so the single-argument overload reads
            // UTF-8.
            if (charSet == null)
            {
                charSet = "UTF-8";
            }
            InputStreamReader reader = new InputStreamReader(url.openStream(),
                    charSet);
            try
            {
                // Reads the whole stream into one string in chunks of 4096 chars; the loop ends
                // when read returns -1 at end of stream.
                String s = new String();
                int l = 0;
                int bufSize = 4096;
                char[] buf = new char[bufSize];
                do
                {
                    l = reader.read(buf);
                    if (l > 0)
                    {
                        s += new String(buf, 0, l);
                    }
                }
                while (l > 0);

                // Команды скрипта разделены символом '^'
                int b = 0;
                // b marks the start of the current command and i marks the next '^'; for "A^B^"
                // the loop runs "A" with b=2, then "B" with b=4, then finds no separator and takes
                // the empty rest, which is skipped.
                int i = 0;
                String sql = null;
                do
                {
                    i = s.indexOf('^', b);
                    if (i > 0)
                    {
                        sql = s.substring(b, i).trim();
                    }
                    else
                    {
                        sql = s.substring(b).trim();
                    }
                    // Empty pieces, from consecutive separators or trailing whitespace, are
                    // skipped rather than sent to the database.
                    if (sql != null && sql.length() > 0)
                    {
                        // Goes through getEntityManager, so the manager is created on first use.
                        getEntityManager().createNativeQuery(sql).executeUpdate();
                    }
                    b = i + 1;
                }
                while (i > 0);
            }
            finally
            {
                // The reader is closed in finally, so the stream is released even when a statement
                // fails.
                reader.close();
            }
        }
        catch (Exception e)
        {
            // IO errors, an unknown character set and database errors all leave as DaoException,
            // which triggers the rollback in loadScript.
            throw new DaoException(e);
        }
    }

    /**
     * Инициализация таблиц из текстовых файлов
     * 
     * @param url
     */
    public boolean loadFromScript(URL url)
    {
        // A null url returns false without touching the database; a failed load is printed and
        // also returns false.
        boolean result = false;
        if (url != null)
        {
            try
            {
                loadScript(url);
                result = true;
            }
            catch (DaoException e)
            {
                e.printStackTrace();
            }
        }

        return result;
    }


}
