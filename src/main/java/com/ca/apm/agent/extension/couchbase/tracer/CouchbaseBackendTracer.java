package com.ca.apm.agent.extension.couchbase.tracer;

import com.ca.apm.agent.extension.couchbase.util.CouchbaseConstants;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.IInvocationDataParameterCallback;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.introscope.agent.trace.hc2.BackendTracer;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.properties.AttributeListing;

import java.util.Map;

/**
 * Creates an instance of CouchbaseBackendTracer and parameter callback for Couchbase Operation.
 */
public class CouchbaseBackendTracer extends BackendTracer implements IInvocationDataParameterCallback
	{
		private IModuleFeedbackChannel log;
		/**
		 * Overrides BackendTracer constructor.
		 * @param agent the IAgent instance
		 * @param tracerArgs the attribute list of parameters for this tracer
		 * @param sampleTracerProbeIdentification the identification for this tracer
		 * @param sampleTracedObject the traced object
		 */
		public CouchbaseBackendTracer(IAgent agent, AttributeListing tracerArgs, ProbeIdentification sampleTracerProbeIdentification, Object sampleTracedObject)
			{
				// The base BackendTracer is built before the feedback channel is taken from the
				// agent.
				super(agent, tracerArgs, sampleTracerProbeIdentification, sampleTracedObject);
				log = agent.IAgent_getModuleFeedback();
			}

		/**
		 * Starts the trace, registers this object as parameter callback and adds the application type root parameter.
		 * @param tracerIndex the index of the tracer
		 * @param data the invocation data
		 */
		public void ITracer_startTrace(int tracerIndex, InvocationData data)
			{
				if (log.isTraceEnabled(CouchbaseConstants.MODULE))
					log.trace(CouchbaseConstants.MODULE, "ITracer_startTrace " + data);
				super.ITracer_startTrace(tracerIndex, data);
				// Registers this tracer so IInvocationDataParameterCallback_addParameters is
				// called for this invocation.
				data.setParameterCallback(this);
				// Marks the component as Couchbase in the trace.
				getComponentTracer().addRootParameter("Application Type", "Couchbase");
			}

		/**
		 * Finishes the trace.
		 * @param tracerIndex the index of the tracer
		 * @param data the invocation data
		 */
		public void ITracer_finishTrace(int tracerIndex, InvocationData data)
			{
			if (log.isTraceEnabled(CouchbaseConstants.MODULE))
				log.trace(CouchbaseConstants.MODULE, "ITracer_finishTrace " + data);				
				super.ITracer_finishTrace(tracerIndex, data);
			}

		/**
		 * Override to allows parameters to be added to the tracer component when the trace is completed.
		 * @param data the data that triggered this tracer
		 * @param parameterMap Parameters to be added to the tracer
		 */
		public void IInvocationDataParameterCallback_addParameters(InvocationData data, Map parameterMap)
			{
				// Set only when a clamp redirected the metric. The key must match the one used by
				// CouchbaseBucketAndNodeClamp.
				String actualPath = (String) data.get("Actual Path");
				if (actualPath != null)
				{
					// Adds the original metric path to the trace, since the reported path may name
					// the default node or bucket.
					parameterMap.put("Actual Path", actualPath);
				}
			}
	}
