/*
 * Static helpers that call methods and read or write fields by name through reflection, turning
 * off access checks so private members can be reached. Each public entry point first resolves a
 * Class: from a name, from an object's runtime class, or from a class the caller passes. It then
 * looks the member up with a getDeclared method, which sees only members declared on that exact
 * class. The hierarchy variants instead walk up the superclasses through findFieldInHierarchy
 * until some class declares the field. Nothing is cached, so every call repeats the lookup.
 */
package com.belrovia.freeline.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 反射工具类
 */
public class ReflectionUtils {

    /**
     * 调用一个静态方法。
     */
    public static Object invokeStaticMethod(String classname, String methodName, Class[] arguements, Object[] paras)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        // Class.forName loads and initializes the class with this class's loader, so the class's
        // static initializers run before the method is looked up.
        Class cls = Class.forName(classname);

        // Method.invoke takes a null receiver when the method is static.
        return invokeDeclaredMethod(cls, null, methodName, arguements, paras);
    }

    /**
     * 调用一个方法。
     */
    public static Object invokeMethodWithArgs(Object object, String methodName, Class[] arguements, Object[] paras)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Uses the runtime class, so a method declared only in a superclass is not found and
        // NoSuchMethodException is thrown.
        Class cls = object.getClass();
        return invokeDeclaredMethod(cls, object, methodName, arguements, paras);
    }

    /**
     * 调用一个无参数的方法。
     */
    public static Object invokeMethod(Object object, String methodName)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class cls = object.getClass();
        return invokeDeclaredMethod(cls, object, methodName, null, null);
    }

    public static Object invokeDeclaredMethod(Class cls, Object object, String methodName, Class[]arguements, Object[] paras)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method;
        // A null type array looks up the zero-parameter overload, and an empty array finds the
        // same method.
        if (arguements == null)
        {
            method = cls.getDeclaredMethod(methodName);
        } else
        {
            method = cls.getDeclaredMethod(methodName, arguements);
        }
        // Without this, calling a private or package-private method throws IllegalAccessException.
        method.setAccessible(true);

        // Null paras means the method is called with no arguments; any exception the target method
        // throws arrives wrapped in InvocationTargetException.
        if (paras == null) {
            return method.invoke(object);
        }
        return method.invoke(object, paras);
    }

    /**
     * 取得一个变量。
     */
    public static Field findField(Object object, String fieldName) throws NoSuchFieldException {
        Class cls = object.getClass();
        // Finds only fields declared on the runtime class itself; inherited fields need the
        // InClass or InHierarchy variants.
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field;
    }

    /**
     * 取得一个变量。
     */
    public static Field findFieldInClass(Object object, Class<?> cls, String fieldName) throws NoSuchFieldException {
        // Searches the given class, so a superclass field can be reached when the caller names the
        // class that declares it.
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field;
    }

    /**
     * 设置一个变量的值。
     */
    public static void setFieldValue(Object object, String fieldName, Object value)
            throws IllegalAccessException, NoSuchFieldException {
        Class cls = object.getClass();
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        // For a primitive field the value is unboxed; a null or wrongly typed value throws
        // IllegalArgumentException.
        field.set(object, value);
    }

    /**
     * 设置一个变量的值。
     */
    public static void setFieldValueInClass(Object object, Class<?> cls, String fieldName, Object value)
            throws IllegalAccessException, NoSuchFieldException {
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(object, value);
    }

    /**
     * 取得一个变量的值。
     */
    public static Object getFieldValue(Object object, String fieldName)
            throws IllegalAccessException, NoSuchFieldException {
        Class cls = object.getClass();
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        // Primitive values come back boxed, so an int field is returned as an Integer.
        Object value = field.get(object);

        return value;
    }

    /**
     * 取得一个变量的值。
     */
    public static Object getFieldValueInClass(Object object, Class<?> cls, String fieldName)
            throws IllegalAccessException, NoSuchFieldException {
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        Object value = field.get(object);

        return value;
    }

    /**
     * 取得类的静态变量的值。
     */
    public static Object getStaticFieldValue(Class<?> cls, String fieldName)
            throws IllegalAccessException, NoSuchFieldException {
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        // Field.get ignores its argument when the field is static, so the name string only fills
        // that slot.
        Object value = field.get(fieldName);

        return value;
    }

    /**
     * 取得一个类变量的值。如果当前类取不到，则去父类取。会不停地向上查找。
     */
    public static Object getFieldValueInHierarchy(Object object, String fieldName)
            throws IllegalAccessException, NoSuchFieldException {
        Class cls = object.getClass();
        Field field = findFieldInHierarchy(cls, fieldName);
        Object value = field.get(object);

        return value;
    }

    /**
     * 设置一个类变量的值。可以向上查找父类，不限于当前类。
     */
    public static void setFieldValueInHierarchy(Object object, String fieldName, Object value)
            throws IllegalAccessException, NoSuchFieldException {
        Class cls = object.getClass();
        Field field = findFieldInHierarchy(cls, fieldName);
        field.set(object, value);
    }

    /**
     * 查找一个类变量。
     */
    private static Field findFieldInHierarchy(Class cls, String fieldName) throws NoSuchFieldException {
        // The loop ends once getSuperclass returns null, which happens after Object, or straight
        // away for an interface.
        while ( cls != null) {
            try {
                Field field = cls.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (Exception e) {
                cls = cls.getSuperclass();
            }
        }
        // Reached when no class in the chain declares the field; the exception has no message.
        throw new NoSuchFieldException();
    }

}
