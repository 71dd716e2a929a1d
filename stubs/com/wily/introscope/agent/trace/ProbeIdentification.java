// Stand-in for the agent's ProbeIdentification: only the members the extension calls.
package com.wily.introscope.agent.trace;

/**
 * Names the probed method.
 */
public class ProbeIdentification
{
	private final String fProbeMethodName;

	public ProbeIdentification(String probeMethodName)
	{
		fProbeMethodName = probeMethodName;
	}

	public String getProbeMethodName()
	{
		return fProbeMethodName;
	}
}
