// Stand-in for the agent's INameFormatter.
package com.wily.introscope.agent.trace;

/**
 * Formats a metric name pattern for one invocation.
 */
public interface INameFormatter
{
	String INameFormatter_format(String name, InvocationData data);
}
