// Stand-in for the agent's BackendTracer: only the members the extension and the stand-in start call.
package com.wily.introscope.agent.trace.hc2;

import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.IInvocationDataParameterCallback;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.util.properties.AttributeListing;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Traces a call to a backend: start opens a trace, finish adds the parameters of the invocation's
 * parameter callback to it.
 */
public class BackendTracer
{
	private ComponentTracer fComponentTracer;

	public BackendTracer(IAgent agent, AttributeListing tracerArgs, ProbeIdentification probeIdentification, Object tracedObject)
	{
	}

	public void ITracer_startTrace(int tracerIndex, InvocationData data)
	{
		fComponentTracer = new ComponentTracer();
	}

	public void ITracer_finishTrace(int tracerIndex, InvocationData data)
	{
		IInvocationDataParameterCallback callback = data.getParameterCallback();
		if (callback != null)
		{
			callback.IInvocationDataParameterCallback_addParameters(data, fComponentTracer.fParameters);
		}
	}

	/**
	 * @return the trace that the last start opened
	 */
	public ComponentTracer getComponentTracer()
	{
		return fComponentTracer;
	}

	/**
	 * One trace and its parameters.
	 */
	public static class ComponentTracer
	{
		private final Map<String, Object> fParameters = new LinkedHashMap<String, Object>();

		public void addRootParameter(String name, Object value)
		{
			fParameters.put(name, value);
		}

		public Map<String, Object> getParameters()
		{
			return fParameters;
		}
	}
}
