/*
 * All state is one list of Subscription records (target object, reflected method, tag), which
 * register, unregister and post share under the bus's own lock. post copies the matching records
 * while it holds the lock and calls them after releasing it. Because of that, a subscriber that
 * registers or unregisters during delivery changes only the next post, not the round in progress.
 */
package com.selrifen.v5.libs.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A small event bus by tag. register(object) collects the object's @Subscriber methods (private
 * ones and those of its superclasses too); post(event, tag) calls every registered method of
 * that tag whose one parameter accepts the event (a boxed Integer or Boolean fits int/boolean).
 * Delivery is on the main thread: at once when posted on it, else posted to the main looper.
 * An exception in one subscriber is logged and the others still run. Registered objects are held
 * until unregister.
 */
public class EventBus {

    private static final String TAG = "EventBus";
    /**
     * This is the shared instance that getDefault returns.
     */
    private static final EventBus DEFAULT = new EventBus();
    /**
     * Class.isInstance is false for a primitive class, so int and boolean parameters are checked
     * against their wrappers instead; other primitive parameters such as long match no event.
     */
    private static final Map<Class<?>, Class<?>> BOXES = new HashMap<>();

    static {
        BOXES.put(int.class, Integer.class);
        BOXES.put(boolean.class, Boolean.class);
    }

    private static final class Subscription {
        final Object target;
        final Method method;
        final String tag;

        Subscription(Object target, Method method, String tag) {
            this.target = target;
            this.method = method;
            this.tag = tag;
        }

        boolean accepts(Object event) {
            // register keeps only one-parameter methods, so index 0 always exists.
            Class<?> type = method.getParameterTypes()[0];
            if (event == null) {
                // A null event reaches only object parameters, because a primitive cannot receive
                // null.
                return !type.isPrimitive();
            }
            Class<?> boxed = BOXES.get(type);
            return (boxed != null ? boxed : type).isInstance(event);
        }
    }

    private final List<Subscription> subscriptions = new ArrayList<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public synchronized void register(Object subscriber) {
        // Registration is checked by identity (==), so registering the same object twice does not
        // add its methods again, which would make each post call them twice.
        if (subscriber == null || isRegistered(subscriber)) {
            return;
        }
        // The loop walks from the subscriber's class up through its superclasses, stopping before
        // Object; getDeclaredMethods also returns private methods.
        for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Subscriber annotation = method.getAnnotation(Subscriber.class);
                if (annotation == null || method.getParameterTypes().length != 1) {
                    continue;
                }
                // setAccessible lets invoke later call private and package-level methods.
                method.setAccessible(true);
                subscriptions.add(new Subscription(subscriber, method, annotation.tag()));
            }
        }
    }

    private boolean isRegistered(Object subscriber) {
        for (Subscription s : subscriptions) {
            if (s.target == subscriber) {
                return true;
            }
        }
        return false;
    }

    public synchronized void unregister(Object subscriber) {
        // Removing from the end backwards keeps the indices still to be visited from shifting.
        for (int i = subscriptions.size() - 1; i >= 0; i--) {
            if (subscriptions.get(i).target == subscriber) {
                subscriptions.remove(i);
            }
        }
    }

    public void post(final Object event, final String tag) {
        final List<Subscription> matching = new ArrayList<>();
        synchronized (this) {
            for (Subscription s : subscriptions) {
                // For example, post(5, "x") reaches @Subscriber(tag = "x") methods taking int or
                // Object, but not one taking String; a null tag matches nothing.
                if (s.tag.equals(tag) && s.accepts(event)) {
                    matching.add(s);
                }
            }
        }
        if (matching.isEmpty()) {
            return;
        }
        // On the main thread, the subscribers run before post returns; from another thread, they
        // run later on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(matching, event);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(matching, event);
                }
            });
        }
    }

    private static void deliver(List<Subscription> matching, Object event) {
        for (Subscription s : matching) {
            try {
                s.method.invoke(s.target, event);
            } catch (InvocationTargetException e) {
                // InvocationTargetException wraps the subscriber's own exception, so the cause is
                // logged; the other exceptions mean the call could not be made at all.
                Log.e(TAG, "subscriber " + s.method + " of tag " + s.tag + " failed", e.getCause());
            } catch (Exception e) {
                Log.e(TAG, "subscriber " + s.method + " of tag " + s.tag + " not called", e);
            }
        }
    }
}
