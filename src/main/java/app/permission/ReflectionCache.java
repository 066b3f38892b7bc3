package app.permission;

import java.lang.reflect.Method;

/**
 * Methods looked up by reflection once, kept for later calls.
 */
public final class ReflectionCache {
    public static Method threeArgMethod;
    public static Method twoArgMethod;
}
