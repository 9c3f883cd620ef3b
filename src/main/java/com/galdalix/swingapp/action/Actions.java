/*
 * Builds every Action at construction from the controller properties: each key of the form
 * action.<id>.text yields a toolbar action stored under id and, when action.<id>.image.menu
 * exists, a context-menu twin under <id>_menu, both running the Runnable the controller returns
 * for id. Five recent-file actions, recent1 to recent5, are added last. The IActions methods look
 * actions up by id, reading the menu twin first and writing checked and enabled state to both so
 * the two stay in step.
 */
package com.galdalix.swingapp.action;

import com.galdalix.common.exception.DDException;
import com.galdalix.common.os.OSNative;
import com.galdalix.common.util.AppSettings;
import com.galdalix.common.util.StringUtils;
import com.galdalix.controller.Controller;
import com.galdalix.controller.IActions;
import com.galdalix.swingapp.resources.UiUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.ImageIcon;

public class Actions implements IActions
{
    /**
     * Package-private so RecentFileAction can reach the controller's recent-file list.
     */
    Controller controller;
    private Properties  properties;

    public Actions(Controller controller)
    {
        this.controller = controller;
        this.properties = AppSettings.getInstance()
                .getControllerProperties();
        loadActions();
    }

    /**
     * Returns null for an id no property defined; the IActions methods below then throw
     * NullPointerException, so callers must pass a loaded id.
     */
    public final Action getAction(String id)
    {
        return (Action) actions.get(id);
    }

    public final Action getActionOrMenu(String id)
    {
        Action menuAction = (Action) actions.get(id + "_menu");
        if (menuAction == null)
        {
            return getAction(id);
        }
        return menuAction;
    }

    @Override
    public final boolean isChecked(String id)
    {
        return getActionOrMenu(id).isChecked();
    }

    @Override
    public final void setChecked(String id, boolean checked)
    {
        // When there is no menu twin, both calls reach the same action, which is harmless.
        getAction(id).setChecked(checked);
        getActionOrMenu(id).setChecked(checked);
    }

    @Override
    public final void setEnabled(String id, boolean enabled)
    {
        getAction(id).setEnabled(enabled);
        getActionOrMenu(id).setEnabled(enabled);
    }

    @Override
    public final void run(String id)
    {
        getAction(id).run();
    }

    public void handleEvent(int msg, String parm1, String parm2)
    {
    }
    
    /**
     * Field initializers run before the constructor body, so this map exists when loadActions
     * fills it.
     */
    private Map         actions     = new HashMap();

    private void loadActions()
    {
        Set entries = properties.entrySet();
        for (Iterator it = entries.iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();

            if (key.startsWith("action.") && key.endsWith(".text"))
            {
                // Strips the fixed prefix and suffix: "action.open.text" gives id "open".
                String id = key.substring("action.".length(), key.length()
                    - ".text".length());

                Action action = createAction(id, false);
                actions.put(id, action);

                action = createAction(id, true);
                if (action != null)
                {
                    actions.put(id + "_menu", action);
                }
            }
        }

        // These puts come after the loop, so they replace any property-defined action that uses
        // the same ids.
        actions.put("recent1", createRecentAction(0));
        actions.put("recent2", createRecentAction(1));
        actions.put("recent3", createRecentAction(2));
        actions.put("recent4", createRecentAction(3));
        actions.put("recent5", createRecentAction(4));
    }

    private String getProperty(String id, String image)
    {
        String key = "action." + id + "." + image;
        return properties.getProperty(key);
    }

    private String requireProperty(String id, String name)
    {
        String value = getProperty(id, name);
        if (value == null)
        {
            // Error code 1; loadActions only asks for "text" on ids whose text key exists, so it
            // does not reach this.
            throw new DDException(1, "Missing required action property \""
                + name + "\"");
        }
        return value;
    }

    private ImageIcon[] loadIcons(String path)
    {
        return UiUtil.getIcons(path);
    }

    /**
     * forContextMenu chooses which image keys are read (image.menu and image.menu.disabled versus
     * image, image.hover and image.disabled); hover images exist only on the toolbar variant.
     */
    private Action createAction(String id, boolean forContextMenu)
    {
        Runnable runnable = controller.getAction(id);
        
        /*
         * If not defined for context menu, skip
         */
        if (forContextMenu)
        {
            if (getProperty(id, "image.menu") == null)
            {
                return null;
            }
        }

        Action action = null;
        String style = getProperty(id, "style");
        if (style != null)
        {
            // A style value that is not an integer makes parseInt throw NumberFormatException,
            // which aborts the whole Actions constructor.
            int iStyle = Integer.parseInt(style);
            action = new Action(runnable, iStyle);
        } else
        {
            action = new Action(runnable);
        }

        String text = requireProperty(id, "text");
        // macOS: use Command instead of Ctrl
        if (OSNative.getOS() == 2)
        {
            // Order matters: Ctrl is rewritten first, so "Close@Ctrl+F4" becomes
            // "Close@Command+F4" and then "Close@Command+W"; "Command+Shift+F4" does not contain
            // "Command+F4" and needs its own rule.
            text = StringUtils.replaceAll(text, "Ctrl", "Command");
            text = StringUtils.replaceAll(text, "Command+F4", "Command+W");
            text = StringUtils.replaceAll(text, "Command+Shift+F4",
                "Command+Shift+W");
        }
        action.setText(text);

        String shortDescription = getProperty(id, "tooltiptext");

        if (shortDescription != null)
        {
            action.setToolTipText(shortDescription);
        }

        String activeImage = getProperty(id, forContextMenu ? "image.menu" : "image");
        if (activeImage != null)
        {
            // Only the first icon of the loaded array is used.
            ImageIcon[] icon = loadIcons(activeImage);
            action.setImage(icon[0]);
        }

        if (!forContextMenu)
        {
            String hoverImage = getProperty(id, "image.hover");
            if (hoverImage != null)
            {
                ImageIcon[] icon = loadIcons(hoverImage);
                action.setHoverImage(icon[0]);
            }
        }
        String disabledImage = getProperty(id, forContextMenu ? "image.menu.disabled"
                    : "image.disabled");

        if (disabledImage != null)
        {
            ImageIcon[] icon = loadIcons(disabledImage);
            action.setDisabledImage(icon[0]);
        }

        action.setId(id);
        return action;
    }

    private RecentFileAction createRecentAction(int n)
    {
        // n is zero-based and the id one-based: n = 0 gives "recent1".
        String id = "recent" + (n + 1);
        Runnable runnable = controller.getAction(id);
        return new RecentFileAction(this, n, runnable);
    }

}
