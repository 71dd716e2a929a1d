// Stand-in for the agent's ReflectionUtils: only the members the extension calls.
package com.wily.introscope.agent.util;

import com.wily.util.feedback.IModuleFeedbackChannel;

import java.lang.reflect.Field;

/**
 * Reads objects of classes that the extension does not compile against.
 */
public final class ReflectionUtils
{
	private static final String MODULE = "ReflectionUtils";

	private ReflectionUtils()
	{
	}

	/**
	 * Calls a public method without arguments, inherited ones included.
	 *
	 * @return what the method returns, or null when the call fails
	 */
	public static Object invokeMethodOnObject(Object object, String methodName, boolean logFailure, IModuleFeedbackChannel feedback)
	{
		try
		{
			return object.getClass().getMethod(methodName).invoke(object);
		}
		catch (Exception e)
		{
			if (logFailure)
			{
				feedback.error(MODULE, "Cannot call " + methodName + " on " + object, e);
			}
			return null;
		}
	}

	/**
	 * Reads a field declared in the given class, private ones included.
	 *
	 * @return the field's value, or null when it cannot be read
	 */
	public static Object getFieldValueOfObject(Class<?> declaringClass, Object object, String fieldName)
	{
		try
		{
			Field field = declaringClass.getDeclaredField(fieldName);
			field.setAccessible(true);
			return field.get(object);
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
