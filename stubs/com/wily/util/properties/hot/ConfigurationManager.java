// Stand-in for the agent's ConfigurationManager: the agent's properties are here the JVM's system properties.
package com.wily.util.properties.hot;

/**
 * Hands registered properties their values.
 */
public class ConfigurationManager
{
	/**
	 * Registers a property and hands it the agent's value of that name, else its default.
	 *
	 * @param property
	 *            the property
	 * @param setNow
	 *            whether the value is handed over now
	 */
	public void add(IntegerConfigurationProperty property, boolean setNow)
	{
		if (setNow)
		{
			property.set(Integer.getInteger(property.getName(), property.getDefaultValue()));
		}
	}
}
