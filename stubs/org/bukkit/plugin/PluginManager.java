/* Stand-in for the Paper API (not Paper): the loaded plug-ins and their event handlers. */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Dispatches events to annotated methods in registration order; the plugin argument is ignored,
 * and Bukkit's handler priorities have no effect here.
 */
public class PluginManager {
    private record Handler(Listener listener, Method method) { }

    public final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    public Plugin getPlugin(String name) { return plugins.get(name); }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method m : listener.getClass().getMethods())
            if (m.isAnnotationPresent(EventHandler.class)) handlers.add(new Handler(listener, m));
    }

    /** Calls every handler whose parameter takes this event, on the calling thread. */
    public void callEvent(Object event) {
        for (Handler h : handlers) {
            if (!h.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                System.out.println("Could not pass " + event.getClass().getSimpleName() + ": " + e.getCause());
            }
        }
    }
}
