package com.LANNELIN.datousaiche;

import java.lang.reflect.Method;

/**
 * Calls a method by name, searching the instance's class and its superclasses; gives null when
 * no such method can be called.
 */
public class ReflectUtils {

    /** Picks the first method with the name and as many parameters as there are arguments. */
    public static Object invokeMethod(Object instance, String methodName, Object... args) {
        try {
            for (Class<?> type = instance.getClass(); type != null; type = type.getSuperclass()) {
                for (Method method : type.getDeclaredMethods()) {
                    if (method.getName().equals(methodName) && method.getParameterTypes().length == args.length) {
                        method.setAccessible(true);
                        return method.invoke(instance, args);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Object invokeMethodWithTypes(Object instance, String methodName,
                                               Class<?>[] parameterTypes, Object[] args) {
        for (Class<?> type = instance.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Method method = type.getDeclaredMethod(methodName, parameterTypes);
                method.setAccessible(true);
                return method.invoke(instance, args);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }
}
