/*
 * Wraps the commons-beanutils PropertyUtils so that callers see only unchecked exceptions. A
 * missing accessor or property becomes UnsupportedBeanOperationException, and any other failure is
 * wrapped in IllegalStateException. isEnum is built on getType and shares its error handling.
 */
package org.quavodor.util;

/***
 * Bean property access by name, through commons-beanutils.
 * A property the bean lacks raises UnsupportedBeanOperationException.
 */
public final class PropertyUtils
{
    public static Object getProperty(Object bean, String name)
    {
        try {
            return org.apache.commons.beanutils.PropertyUtils.getProperty(bean, name);
        } catch (NoSuchMethodException e) {
            throw new UnsupportedBeanOperationException(e.getMessage(), e);
        } catch (Exception e) {
            // Other checked reflection failures, such as IllegalAccessException or
            // InvocationTargetException from inside the getter, are wrapped here.
            throw new IllegalStateException(e);
        }
    }


    public static void setProperty(Object bean, String name, Object value)
    {
        try {
            org.apache.commons.beanutils.PropertyUtils.setProperty(bean, name, value);
        } catch (NoSuchMethodException e) {
            throw new UnsupportedBeanOperationException(e.getMessage(), e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }


    public static boolean isEnum(Object bean, String name)
    {
        return getType(bean, name).isEnum();
    }


    @SuppressWarnings("rawtypes")
    public static Class getType(Object bean, String name)
    {
        final Class<?> type;
        try {
            type = org.apache.commons.beanutils.PropertyUtils.getPropertyType(bean, name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // getPropertyType returns null instead of throwing when the bean has no such property, so
        // this check turns that case into the same exception type getProperty raises.
        if (type == null) {
            throw new UnsupportedBeanOperationException(
                    "Unknown property '" + name + "' on " + bean.getClass().getName());
        }
        return type;
    }


    private PropertyUtils()
    {
        //インスタンス化させない。
    }
}
