// Stand-in for utilcodex's BusUtils (whose real dispatch needs the utilcode Gradle plugin): an event bus
// by tag. register() finds the object's methods (its class's and superclasses') annotated
// @BusUtils.Bus(tag = ...); post(tag[, arg]) calls every registered method of that tag, with the arg
// when the method takes one parameter, on the thread its threadMode asks for (MAIN: the main thread;
// POSTING: the poster's; the others: a background pool), higher priority first. Sticky posts are kept
// and handed to sticky subscribers when they register.
package com.blankj.utilcode.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BusUtils {
    private static final String TAG = "BusUtils";
    private static final Object NO_ARG = new Object();

    private static final Map<String, List<Subscriber>> SUBSCRIBERS = new ConcurrentHashMap<>();
    private static final Map<String, Object> STICKY = new ConcurrentHashMap<>();
    private static final ExecutorService IO = Executors.newCachedThreadPool();
    private static final ExecutorService CPU = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
    private static final ExecutorService SINGLE = Executors.newSingleThreadExecutor();
    private static Handler mainHandler;

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Bus {
        String tag();

        boolean sticky() default false;

        ThreadMode threadMode() default ThreadMode.POSTING;

        int priority() default 0;
    }

    public enum ThreadMode {
        MAIN, IO, CPU, CACHED, SINGLE, POSTING
    }

    private static final class Subscriber {
        final Object target;
        final Method method;
        final Bus bus;

        Subscriber(Object target, Method method, Bus bus) {
            this.target = target;
            this.method = method;
            this.bus = bus;
        }
    }

    private BusUtils() {
    }

    public static void register(Object bus) {
        if (bus == null) {
            return;
        }
        List<Subscriber> added = new ArrayList<>();
        // A method overridden in a subclass is taken once, the most derived annotated one; calling it
        // reaches the override either way.
        Set<String> seen = new HashSet<>();
        synchronized (SUBSCRIBERS) {
            for (Class<?> c = bus.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    Bus annotation = m.getAnnotation(Bus.class);
                    if (annotation == null || m.getParameterTypes().length > 1
                            || !seen.add(m.getName() + Arrays.toString(m.getParameterTypes()))) {
                        continue;
                    }
                    List<Subscriber> list = SUBSCRIBERS.get(annotation.tag());
                    if (list == null) {
                        list = new CopyOnWriteArrayList<>();
                        SUBSCRIBERS.put(annotation.tag(), list);
                    }
                    if (find(list, bus, m) != null) {
                        continue;
                    }
                    m.setAccessible(true);
                    Subscriber s = new Subscriber(bus, m, annotation);
                    int i = 0;
                    while (i < list.size() && list.get(i).bus.priority() >= annotation.priority()) {
                        i++;
                    }
                    list.add(i, s);
                    added.add(s);
                }
            }
        }
        for (Subscriber s : added) {
            if (s.bus.sticky() && STICKY.containsKey(s.bus.tag())) {
                deliver(s, STICKY.get(s.bus.tag()));
            }
        }
    }

    private static Subscriber find(List<Subscriber> list, Object target, Method m) {
        for (Subscriber s : list) {
            if (s.target == target && s.method.equals(m)) {
                return s;
            }
        }
        return null;
    }

    public static void unregister(Object bus) {
        if (bus == null) {
            return;
        }
        synchronized (SUBSCRIBERS) {
            for (List<Subscriber> list : SUBSCRIBERS.values()) {
                for (Subscriber s : list) {
                    if (s.target == bus) {
                        list.remove(s);
                    }
                }
            }
        }
    }

    public static void post(String tag) {
        post(tag, NO_ARG);
    }

    public static void post(String tag, Object arg) {
        List<Subscriber> list = SUBSCRIBERS.get(tag);
        if (list == null || list.isEmpty()) {
            return;
        }
        for (Subscriber s : list) {
            deliver(s, arg);
        }
    }

    public static void postSticky(String tag) {
        postSticky(tag, NO_ARG);
    }

    public static void postSticky(String tag, Object arg) {
        STICKY.put(tag, arg);
        post(tag, arg);
    }

    public static void removeSticky(String tag) {
        STICKY.remove(tag);
    }

    private static void deliver(final Subscriber s, final Object arg) {
        Class<?>[] params = s.method.getParameterTypes();
        if (params.length == 1 && arg != NO_ARG && arg != null && !wrap(params[0]).isInstance(arg)) {
            Log.e(TAG, "Bus tag " + s.bus.tag() + ": " + s.method + " does not take " + arg.getClass().getName());
            return;
        }
        if (params.length == 1 && arg == NO_ARG && params[0].isPrimitive()) {
            Log.e(TAG, "Bus tag " + s.bus.tag() + ": " + s.method + " needs an argument");
            return;
        }
        Runnable call = () -> invoke(s, arg);
        switch (s.bus.threadMode()) {
            case MAIN:
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    call.run();
                } else {
                    main().post(call);
                }
                break;
            // IO and CACHED run on one shared cached pool in this stub, unlike utilcode, which
            // sends them to the separate IO and cached pools of its ThreadUtils.
            case IO:
            case CACHED:
                IO.execute(call);
                break;
            case CPU:
                CPU.execute(call);
                break;
            case SINGLE:
                SINGLE.execute(call);
                break;
            default:
                call.run();
        }
    }

    private static void invoke(Subscriber s, Object arg) {
        try {
            if (s.method.getParameterTypes().length == 0) {
                s.method.invoke(s.target);
            } else {
                s.method.invoke(s.target, arg == NO_ARG ? null : arg);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        }
    }

    private static Class<?> wrap(Class<?> c) {
        if (!c.isPrimitive()) {
            return c;
        }
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == boolean.class) return Boolean.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        if (c == short.class) return Short.class;
        if (c == byte.class) return Byte.class;
        if (c == char.class) return Character.class;
        return Void.class;
    }

    private static synchronized Handler main() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
