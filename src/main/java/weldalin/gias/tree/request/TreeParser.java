/*
 * SAX handler that builds a task tree from an XML document whose root element must be TaskTree.
 * Each folder element becomes a FolderTaskController pushed onto a stack, and each item element
 * becomes an ItemTaskController. An item is kept only if the SecurityController allows it, and its
 * read-only flag also comes from that controller. New nodes go into the sub-tasks of the innermost
 * open folder, or into the caller's taskList at top level. Missing year and task attributes are
 * inherited from the enclosing folder, and an InitData element sets the kind reported by getKind.
 */
package weldalin.gias.tree.request;

import weldalin.common.WeldalinException;
import weldalin.common.ItemTaskController;
import weldalin.common.SecurityController;
import weldalin.common.TaskController;
import weldalin.gias.tree.FolderTaskController;

import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TreeParser extends XMLReaderHandler implements XMLParser
{
    private static final String ROOT_NAME = "TaskTree";
    private List<TaskController> taskList;
    /**
     * Open folders, innermost last; currentFolder always equals the last entry, or null when the
     * stack is empty.
     */
    private List<FolderTaskController> stack = new ArrayList<FolderTaskController>();
    private FolderTaskController currentFolder;
    /**
     * Stays 0 unless an InitData element is parsed.
     */
    private int kind;
    private SecurityController securityController;

    private static final Logger log = LoggerFactory.getLogger(TreeParser.class);

    public TreeParser(SecurityController securityController, List<TaskController> taskList)
    {
        this.securityController = securityController;
        this.taskList = taskList;
    }

    public int getKind()
    {
        return kind;
    }

    /**
     * The first element fixes rootName and must be TaskTree, which routes every later element to
     * the two-argument startElement below; any other root aborts the parse.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);
        String name = qName;
        // Without namespace processing qName can be empty, so the local name is used instead.
        if ("".equals(name)) name = localName;

        if (rootName == null)
        {
            rootName = name;
            if (rootName.equals(ROOT_NAME))
            {
                handler = this;
            } else
            {
                throw new SAXException("Неизвестный формат - " + rootName);
            }
        } else
        {
            if (handler != null)
            {
                // Records whether the element was handled, which is true only for folder and item.
                isParse = handler.startElement(name, attributes);
            } else throw new SAXException("Invalid data");
        }
    }

    public void characters(StringBuffer ch) throws SAXException
    {
    }

    @Override
    public boolean startElement(String name, Attributes attributes) throws SAXException
    {
        if (name.equals("folder"))
        {
            boolean byYear = false;
            String taskName = null;
            // Inherited when absent: a folder marked year="true" gives a nested folder without the
            // attribute byYear true, while a top-level folder without it gets false.
            if (attributes.getValue("year") == null)
            {
                byYear = (currentFolder != null) ? currentFolder.byYear() : false;
            } else byYear = Boolean.parseBoolean(attributes.getValue("year"));
            if (attributes.getValue("task") == null)
            {
                taskName = (currentFolder != null) ? currentFolder.getBlock() : null;
            } else taskName = attributes.getValue("task");
            FolderTaskController folder = new FolderTaskController(
                    null,
                    attributes.getValue("name"),
                    attributes.getValue("dll"),
                    taskName,
                    attributes.getValue("descr"),
                    byYear
                );
            // currentFolder is still the parent during addItem, so the new folder is attached to
            // its parent before it becomes current.
            stack.add(folder);
            addItem(folder);
            currentFolder = folder;
            return true;
        }
        if (name.equals("item"))
        {
            boolean byYear = false;
            String taskName = null;
            if (attributes.getValue("year") == null)
                byYear = (currentFolder != null) ? currentFolder.byYear() : false;
            else byYear = Boolean.parseBoolean(attributes.getValue("year"));

            if (attributes.getValue("task") == null)
                taskName = (currentFolder != null) ? currentFolder.getBlock() : null;
            else taskName = attributes.getValue("task");

            // The id attribute is required; a missing or non-numeric value throws
            // NumberFormatException.
            int id = Integer.parseInt(attributes.getValue("id"));
            String dll = attributes.getValue("dll");
            boolean readonly = securityController.isReadOnly(dll, id);
            ItemTaskController item = new ItemTaskController(
                    null,
                    attributes.getValue("name"),
                    attributes.getValue("dll"),
                    Integer.parseInt(attributes.getValue("id")),
                    taskName,
                    attributes.getValue("descr"),
                    readonly,
                    byYear
                );
            // Items the controller rejects are dropped, but folders are always added, so a folder
            // can end up empty.
            if (securityController.allowed(item))
            {
                log.debug("Add task " + item);
                addItem(item);
            } else
            {
                log.debug("not add task " + item);
            }
            return true;
        }

        if (name.equals("InitData"))
            kind = Integer.parseInt(attributes.getValue("type")) + 1;

        return false;
    }

    /**
     * Sets order to the item's position among its siblings, so the third child of a folder gets
     * order 2. A WeldalinException from getSubTasks is rethrown as a SAXException.
     */
    private void addItem(TaskController item) throws SAXException
    {
        if (currentFolder != null)
        {
            try
            {
                item.setOrder(currentFolder.getSubTasks().size());
                currentFolder.getSubTasks().add(item);
            } catch (WeldalinException e)
            {
                throw new SAXException(e);
            }
        } else
        {
            item.setOrder(taskList.size());
            taskList.add(item);
        }
    }

    public void endElement(String name, StringBuffer value) throws SAXException
    {
        // Pops the closing folder and makes its parent current; once the stack is empty, later
        // items go to the top-level list. The size check keeps a stray closing tag from
        // underflowing the stack.
        if (name.equals("folder"))
        {
            if (stack.size() > 0)
                stack.remove(stack.size() - 1);
            if (stack.size() > 0)
                currentFolder = stack.get(stack.size() - 1);
            else currentFolder = null;
        }
    }
}
