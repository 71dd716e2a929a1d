// Stand-in for the agent's IAgent (the agent is not served by any registry): only the members the extension calls.
package com.wily.introscope.agent;

import com.wily.util.adt.IGuaranteedCounter;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.i18n.IStringLocalizer;
import com.wily.util.properties.hot.ConfigurationManager;

/**
 * The agent as the extension sees it.
 */
public interface IAgent
{
	IModuleFeedbackChannel IAgent_getModuleFeedback();

	IGuaranteedCounter IAgent_getGuaranteedCounter();

	ConfigurationManager IAgent_getConfigurationManager();

	IStringLocalizer IAgent_getStringLocalizer();
}
