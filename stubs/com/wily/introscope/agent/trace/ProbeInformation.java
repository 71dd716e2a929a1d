// Stand-in for the agent's probe information: only the members the extension calls.
package com.wily.introscope.agent.trace;

/**
 * What the agent knows of the probe that fired.
 */
public class ProbeInformation
{
	private final ProbeIdentification fProbeIdentification;

	public ProbeInformation(ProbeIdentification probeIdentification)
	{
		fProbeIdentification = probeIdentification;
	}

	public ProbeIdentification getProbeIdentification()
	{
		return fProbeIdentification;
	}
}
