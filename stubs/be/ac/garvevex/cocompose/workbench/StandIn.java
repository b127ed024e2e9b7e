/*
 * Stand-in for the objects the Eclipse workbench and OSGi framework hand to a plug-in (sites,
 * pages, windows, bundles, services). A StandIn is a java.lang.reflect.Proxy for an interface:
 * a call goes to the public method of the same name and parameter types on its delegate, if the
 * delegate has one; otherwise it does nothing and answers false, zero, an empty array, null, or,
 * for an interface type, a further StandIn without delegate.
 */
package be.ac.garvevex.cocompose.workbench;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class StandIn implements InvocationHandler {

	private final Object delegate;

	private StandIn(Object delegate) {
		this.delegate = delegate;
	}

	/**
	 * @return a proxy for type whose calls go to delegate where it has the method
	 */
	public static Object of(Class type, Object delegate) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, new StandIn(delegate));
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (method.getDeclaringClass() == Object.class) {
			if (method.getName().equals("equals"))
				return Boolean.valueOf(proxy == args[0]);
			if (method.getName().equals("hashCode"))
				return new Integer(System.identityHashCode(proxy));
			return "StandIn(" + proxy.getClass().getInterfaces()[0].getName() + ")";
		}
		if (delegate != null) {
			try {
				Method target = delegate.getClass().getMethod(method.getName(), method.getParameterTypes());
				target.setAccessible(true);
				return target.invoke(delegate, args);
			} catch (NoSuchMethodException e) {
				// not served by the delegate: answer as a null object
			} catch (InvocationTargetException e) {
				throw e.getTargetException();
			}
		}
		Class type = method.getReturnType();
		if (type == Void.TYPE)
			return null;
		if (type == Boolean.TYPE)
			return Boolean.FALSE;
		if (type == Character.TYPE)
			return new Character((char) 0);
		if (type == Long.TYPE)
			return new Long(0);
		if (type == Double.TYPE)
			return new Double(0);
		if (type == Float.TYPE)
			return new Float(0);
		if (type == Short.TYPE)
			return new Short((short) 0);
		if (type == Byte.TYPE)
			return new Byte((byte) 0);
		if (type == Integer.TYPE)
			return new Integer(0);
		if (type.isArray())
			return Array.newInstance(type.getComponentType(), 0);
		if (type.isInterface())
			return of(type, null);
		return null;
	}
}
