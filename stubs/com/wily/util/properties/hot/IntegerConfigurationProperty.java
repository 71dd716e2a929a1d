// Stand-in for the agent's IntegerConfigurationProperty: only the members the extension and the
// stand-in ConfigurationManager call.
package com.wily.util.properties.hot;

import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.i18n.IStringLocalizer;

/**
 * An integer agent property whose value is handed over through {@link #set(Object)}.
 */
public class IntegerConfigurationProperty
{
	private final String fName;

	private final int fDefaultValue;

	public IntegerConfigurationProperty(String name, int defaultValue, String description, String units, boolean hot,
			boolean visible, IModuleFeedbackChannel feedback, String module, IStringLocalizer localizer)
	{
		fName = name;
		fDefaultValue = defaultValue;
	}

	public String getName()
	{
		return fName;
	}

	public int getDefaultValue()
	{
		return fDefaultValue;
	}

	/**
	 * Takes the property's value, an Integer; the property's owner overrides it.
	 *
	 * @param value
	 *            the new value
	 */
	public void set(Object value)
	{
	}
}
