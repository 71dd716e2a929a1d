// Stand-in for the agent's IModuleFeedbackChannel (its log): only the members the extension calls.
package com.wily.util.feedback;

/**
 * The agent's log, by module.
 */
public interface IModuleFeedbackChannel
{
	boolean isDebugEnabled(String module);

	boolean isTraceEnabled(String module);

	void debug(String module, String message);

	void trace(String module, String message);

	void warn(String message);

	void error(String module, String message, Throwable throwable);
}
