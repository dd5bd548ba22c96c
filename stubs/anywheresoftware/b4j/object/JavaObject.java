// Stand-in for the JavaObject library, written for this project from its callers: methods, constructors and
// fields are found by name and argument types; CreateEvent raises <prefix>_Event(MethodName, Args).
package anywheresoftware.b4j.object;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public class JavaObject extends AbsObjectWrapper<Object> {
    private static final Map<Class<?>, Class<?>> BOXES = Map.of(int.class, Integer.class, long.class, Long.class,
            double.class, Double.class, float.class, Float.class, short.class, Short.class, byte.class, Byte.class,
            boolean.class, Boolean.class, char.class, Character.class);

    public JavaObject InitializeStatic(String className) throws ClassNotFoundException {
        setObject(Class.forName(className));
        return this;
    }

    public JavaObject InitializeNewInstance(String className, Object[] args) throws Exception {
        args = args == null ? new Object[0] : args;
        for (Constructor<?> c : Class.forName(className).getConstructors()) {
            if (fits(c, args)) {
                setObject(c.newInstance(convert(c, args)));
                return this;
            }
        }
        throw new NoSuchMethodException(className + " constructor");
    }

    /** The activity now in front, else the BA's context. */
    public JavaObject InitializeContext(BA ba) {
        Object activity = ba.currentActivity();
        setObject(activity != null ? activity : ba.context);
        return this;
    }

    private Class<?> targetClass() {
        return getObject() instanceof Class ? (Class<?>) getObject() : getObject().getClass();
    }

    private Object target() {
        return getObject() instanceof Class ? null : getObject();
    }

    public Object RunMethod(String name, Object[] args) throws Exception {
        args = args == null ? new Object[0] : args;
        for (Method m : targetClass().getMethods()) {
            if (m.getName().equals(name) && fits(m, args)) {
                return m.invoke(target(), convert(m, args));
            }
        }
        throw new NoSuchMethodException(targetClass().getName() + "." + name);
    }

    public Object GetField(String name) throws Exception {
        return targetClass().getField(name).get(target());
    }

    public Object CreateEvent(BA ba, String interfaceName, String eventName, Object defaultValue)
            throws ClassNotFoundException {
        Class<?> iface = Class.forName(interfaceName);
        String event = eventName.toLowerCase(BA.cul) + "_event";
        return Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[]{iface}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : event;
            }
            Object r = ba.raiseEvent2(proxy, true, event, false, method.getName(), args);
            return r != null ? r : defaultValue;
        });
    }

    private static boolean fits(Executable e, Object[] args) {
        Class<?>[] types = e.getParameterTypes();
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i].isPrimitive() ? BOXES.get(types[i]) : types[i];
            boolean toEnum = t.isEnum() && args[i] instanceof String;
            if (args[i] == null ? types[i].isPrimitive() : !(t.isInstance(args[i]) || toEnum)) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object[] convert(Executable e, Object[] args) {
        Object[] out = args.clone();
        Class<?>[] types = e.getParameterTypes();
        for (int i = 0; i < out.length; i++) {
            if (types[i].isEnum() && out[i] instanceof String) {
                out[i] = Enum.valueOf((Class<? extends Enum>) types[i], (String) out[i]);
            }
        }
        return out;
    }
}
