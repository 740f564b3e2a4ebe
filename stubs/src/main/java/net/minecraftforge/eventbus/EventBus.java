// Stand-in for Forge's event bus implementation: listeners found by reflection, called by priority.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private static final Pattern CAST = Pattern.compile("cannot be cast to class (\\S+)");
    private final Class<?> marker;
    @SuppressWarnings("unchecked")
    private final List<Listener>[] byPriority = new List[EventPriority.values().length];

    private static final class Listener {
        final boolean receiveCanceled; Class<?> type; final Type filter; final Object owner; final Consumer<Object> call;
        Listener(boolean receiveCanceled, Class<?> type, Type filter, Object owner, Consumer<Object> call) {
            this.receiveCanceled = receiveCanceled; this.type = type; this.filter = filter; this.owner = owner; this.call = call;
        }
    }

    public EventBus() { this(null); }

    /** A bus whose listeners must take events of the marker type (the mod bus takes IModBusEvent only). */
    public EventBus(Class<?> marker) {
        this.marker = marker;
        for (int i = 0; i < byPriority.length; i++) byPriority[i] = new CopyOnWriteArrayList<>();
    }

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> c = isClass ? (Class<?>) target : target.getClass();
        for (Method m : c.getMethods()) {
            SubscribeEvent s = m.getAnnotation(SubscribeEvent.class);
            if (s == null || Modifier.isStatic(m.getModifiers()) != isClass) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent annotation but takes " + m.getParameterCount()
                        + " arguments; event handler methods must take a single argument of an Event subtype");
            Class<?> type = m.getParameterTypes()[0];
            check(type, m);
            Type filter = null;
            if (GenericEvent.class.isAssignableFrom(type) && m.getGenericParameterTypes()[0] instanceof ParameterizedType pt) {
                Type a = pt.getActualTypeArguments()[0];
                if (a instanceof ParameterizedType q) filter = q.getRawType();
                else if (a instanceof Class<?>) filter = a;
            }
            m.setAccessible(true);
            Object receiver = isClass ? null : target;
            add(s.priority(), new Listener(s.receiveCanceled(), type, filter, target, e -> invoke(m, receiver, e)));
        }
    }

    @Override
    public void unregister(Object target) {
        for (List<Listener> list : byPriority) list.removeIf(l -> l.owner == target);
    }

    /**
     * No marker check runs here because the event type is not yet known; Forge resolves a
     * consumer's event type when it is added and checks it against the bus's base type at once.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        // the event type is learned on the first mismatching post (the erased lambda says nothing of it)
        add(EventPriority.NORMAL, new Listener(false, null, null, consumer, (Consumer<Object>) (Consumer<?>) consumer));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type, Consumer<T> consumer) {
        check(type, consumer);
        add(priority, new Listener(receiveCanceled, type, null, consumer, (Consumer<Object>) (Consumer<?>) consumer));
    }

    @Override
    public boolean post(Event event) {
        for (List<Listener> list : byPriority) {
            for (Listener l : list) {
                if (l.type != null && !l.type.isInstance(event)) continue;
                if (l.filter != null && !(event instanceof GenericEvent<?> g && l.filter.equals(g.getGenericType()))) continue;
                if (event.isCanceled() && !l.receiveCanceled) continue;
                if (l.type != null) { l.call.accept(event); continue; }
                // Until its type is learned, a consumer added without a type is handed every
                // posted event. A ClassCastException from the lambda's own cast sets the type, and
                // one from the listener's code is rethrown. Forge instead resolves the type from
                // the lambda when it is added, and throws if it cannot.
                try {
                    l.call.accept(event);
                } catch (ClassCastException x) {
                    StackTraceElement[] st = x.getStackTrace();
                    String top = st.length == 0 ? "" : st[0].getClassName();
                    if (st.length > 0 && !top.equals(EventBus.class.getName()) && !top.contains("$$Lambda")) throw x; // the listener's own
                    l.type = learn(x.getMessage(), l.owner.getClass().getClassLoader()); // null: tried again next time
                }
            }
        }
        return event.isCanceled();
    }

    private void add(EventPriority priority, Listener l) { byPriority[priority.ordinal()].add(l); }

    private void check(Class<?> type, Object where) {
        if (marker != null && !marker.isAssignableFrom(type))
            throw new IllegalArgumentException("This bus only accepts events of type " + marker.getName() + ", not " + type.getName() + " (" + where + ")");
    }

    private static Class<?> learn(String message, ClassLoader loader) {
        Matcher m = message == null ? null : CAST.matcher(message);
        if (m == null || !m.find()) return null;
        try { return Class.forName(m.group(1), false, loader); } catch (ClassNotFoundException e) { return null; }
    }

    private static void invoke(Method m, Object receiver, Object event) {
        try {
            m.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            throw EventBus.<RuntimeException>sneaky(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <X extends Throwable> X sneaky(Throwable t) throws X { throw (X) t; }
}
