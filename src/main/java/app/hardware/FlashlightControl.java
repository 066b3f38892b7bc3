/*
 * Looks up the old hidden hardware service by reflection once, when the class is first used. It
 * keeps that service and its setFlashlightEnabled method so invoke() can call them.
 */
package app.hardware;

import android.os.IBinder;

import java.lang.reflect.Method;

/**
 * The old hidden flashlight service, found by reflection; service stays null where the system has none.
 */
public final class FlashlightControl {
    public static Object service;
    public static Method setFlashMethod;

    static {
        try {
            // Any step failing, such as a system without this service or class, is caught below
            // and leaves both fields null.
            Object binder = Class.forName("android.os.ServiceManager")
                    .getMethod("getService", String.class).invoke(null, "hardware");
            Object found = Class.forName("android.os.IHardwareService$Stub")
                    .getMethod("asInterface", IBinder.class).invoke(null, binder);
            setFlashMethod = found.getClass().getMethod("setFlashlightEnabled", boolean.class);
            // Assigned only after the method lookup succeeds, so service and setFlashMethod are
            // either both set or both null.
            service = found;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
    }

    /**
     * Errors from the call, including an InvocationTargetException from the method itself, are
     * swallowed, so the caller never learns whether it worked.
     */
    public static void invoke(Method method, Object target, Object[] args) {
        try {
            method.invoke(target, args);
        } catch (ReflectiveOperationException | IllegalArgumentException ignored) {
        }
    }
}
