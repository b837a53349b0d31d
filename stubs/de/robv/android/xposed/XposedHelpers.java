/* Stand-in for the Xposed framework (a host program no registry here serves): only what this project calls,
 * by plain reflection. */
package de.robv.android.xposed;

import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class XposedHelpers {
	/** Also takes a nested class written with dots, such as "android.content.pm.PackageParser.Package". */
	public static Class<?> findClass(String className, ClassLoader classLoader) {
		try {
			return Class.forName(className, false, classLoader);
		} catch (ClassNotFoundException e) {
			int dot = className.lastIndexOf('.');
			// A missing class throws NoClassDefFoundError; the real framework throws its own
			// ClassNotFoundError.
			if (dot < 0)
				throw new NoClassDefFoundError(className);
			return findClass(className.substring(0, dot) + '$' + className.substring(dot + 1), classLoader);
		}
	}

	public static void findAndHookMethod(String className, ClassLoader classLoader, String methodName, Object... parameterTypesAndCallback) {
		findAndHookMethod(findClass(className, classLoader), methodName, parameterTypesAndCallback);
	}

	/** The parameter types are classes or class names; the last argument is the callback. */
	public static void findAndHookMethod(Class<?> clazz, String methodName, Object... parameterTypesAndCallback) {
		Class<?>[] parameterTypes = new Class<?>[parameterTypesAndCallback.length - 1];
		for (int i = 0; i < parameterTypes.length; i++) {
			Object type = parameterTypesAndCallback[i];
			parameterTypes[i] = type instanceof Class ? (Class<?>) type : findClass((String) type, clazz.getClassLoader());
		}
		try {
			// A last argument that is not a hook throws ClassCastException; the real framework
			// throws IllegalArgumentException.
			XposedBridge.hookMethod(clazz.getDeclaredMethod(methodName, parameterTypes),
					(XC_MethodHook) parameterTypesAndCallback[parameterTypes.length]);
		} catch (NoSuchMethodException e) {
			throw new NoSuchMethodError(clazz.getName() + "#" + methodName);
		}
	}

	private static Field findField(Class<?> clazz, String fieldName) {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(fieldName);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldError(clazz.getName() + "#" + fieldName);
	}

	public static Object getObjectField(Object obj, String fieldName) {
		try {
			return findField(obj.getClass(), fieldName).get(obj);
		} catch (IllegalAccessException e) {
			throw new IllegalAccessError(e.getMessage());
		}
	}

	public static void setObjectField(Object obj, String fieldName, Object value) {
		try {
			findField(obj.getClass(), fieldName).set(obj, value);
		} catch (IllegalAccessException e) {
			throw new IllegalAccessError(e.getMessage());
		}
	}

	private static Object invoke(Class<?> clazz, Object obj, String methodName, Object[] args) {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			// The first fitting method wins, subclass first; the real framework picks the most
			// specific match.
			search: for (Method method : c.getDeclaredMethods()) {
				Class<?>[] types = method.getParameterTypes();
				if (!method.getName().equals(methodName) || types.length != args.length)
					continue;
				for (int i = 0; i < types.length; i++) {
					Class<?> type = MethodType.methodType(types[i]).wrap().returnType();
					if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i]))
						continue search;
				}
				try {
					method.setAccessible(true);
					return method.invoke(obj, args);
				} catch (Exception e) {
					// Every failure becomes RuntimeException; the real framework wraps exceptions
					// thrown by the method in InvocationTargetError.
					throw new RuntimeException(e);
				}
			}
		}
		throw new NoSuchMethodError(clazz.getName() + "#" + methodName);
	}

	public static Object callMethod(Object obj, String methodName, Object... args) {
		return invoke(obj.getClass(), obj, methodName, args);
	}

	public static Object callStaticMethod(Class<?> clazz, String methodName, Object... args) {
		return invoke(clazz, null, methodName, args);
	}
}
