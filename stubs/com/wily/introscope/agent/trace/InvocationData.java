// Stand-in for the agent's InvocationData: only the members the extension and the stand-in tracer call.
package com.wily.introscope.agent.trace;

import java.util.HashMap;
import java.util.Map;

/**
 * One traced call: the traced object, the probe, values kept for the call and its parameter callback.
 */
public class InvocationData
{
	private final Object fInvocationObject;

	private final ProbeInformation fProbeInformation;

	private final Map<String, Object> fValues = new HashMap<String, Object>();

	private IInvocationDataParameterCallback fParameterCallback;

	public InvocationData(Object invocationObject, ProbeIdentification probeIdentification)
	{
		fInvocationObject = invocationObject;
		fProbeInformation = new ProbeInformation(probeIdentification);
	}

	public Object getInvocationObject()
	{
		return fInvocationObject;
	}

	public ProbeInformation getProbeInformation()
	{
		return fProbeInformation;
	}

	public void put(String key, Object value)
	{
		fValues.put(key, value);
	}

	public Object get(String key)
	{
		return fValues.get(key);
	}

	public IInvocationDataParameterCallback getParameterCallback()
	{
		return fParameterCallback;
	}

	public void setParameterCallback(IInvocationDataParameterCallback parameterCallback)
	{
		fParameterCallback = parameterCallback;
	}
}
