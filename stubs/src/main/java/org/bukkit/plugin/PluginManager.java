// Stand-in for the Bukkit server API: calls the registered event handlers by priority.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public final class PluginManager {
    private final List<Handler> handlers = new ArrayList<Handler>();

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterTypes().length == 1) {
                // Listener classes need not be public.
                method.setAccessible(true);
                handlers.add(new Handler(listener, method, annotation));
            }
        }
        // A stable sort, so handlers of one priority keep the order they came in.
        Collections.sort(handlers, new Comparator<Handler>() {
            @Override public int compare(Handler first, Handler second) {
                return first.annotation.priority().compareTo(second.annotation.priority());
            }
        });
    }

    /** A handler asking ignoreCancelled is skipped once the event is cancelled. */
    public void callEvent(Event event) {
        for (Handler handler : handlers) {
            if (!handler.method.getParameterTypes()[0].isInstance(event)) continue;
            if (handler.annotation.ignoreCancelled() && event.isCancelled()) continue;
            try {
                handler.method.invoke(handler.listener, event);
            } catch (ReflectiveOperationException failure) {
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName() + " to " + handler.method, failure);
            }
        }
    }

    private static final class Handler {
        final Listener listener;
        final Method method;
        final EventHandler annotation;

        Handler(Listener listener, Method method, EventHandler annotation) {
            this.listener = listener;
            this.method = method;
            this.annotation = annotation;
        }
    }
}
