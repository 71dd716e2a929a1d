// Stand-in for the agent's part: creates the formatter and the tracers and drives one traced call per argument.
package standin;

import com.ca.apm.agent.extension.couchbase.nameformatter.CouchbaseNameFormatter;
import com.ca.apm.agent.extension.couchbase.tracer.CouchbaseBackendTracer;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.util.properties.AttributeListing;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs calls given as {@code host:port/bucket/method} and prints their metric names and trace parameters.
 */
public final class Start
{
	/** The agent's node metric pattern. */
	public static final String NODE_PATTERN = "Couchbase on {hostname}:{port}";

	/** The agent's bucket metric pattern. */
	public static final String BUCKET_PATTERN = NODE_PATTERN + "|{bucketname}|{methodname}";

	private final IAgent fAgent;

	private final CouchbaseNameFormatter fFormatter;

	/** One tracer per traced method. */
	private final Map<String, CouchbaseBackendTracer> fTracers = new HashMap<String, CouchbaseBackendTracer>();

	public Start(IAgent agent)
	{
		fAgent = agent;
		fFormatter = new CouchbaseNameFormatter(agent);
	}

	public static void main(String[] args)
	{
		Start start = new Start(new StandInAgent(System.err));
		for (String arg : args)
		{
			String[] result = start.call(arg);
			System.out.println(arg + "\n  node:   " + result[0] + "\n  bucket: " + result[1] + "\n  trace:  " + result[2]);
		}
	}

	/**
	 * Traces one call.
	 *
	 * @param call
	 *            {@code host:port/bucket/method}; an empty host is a node that is not connected
	 * @return the node metric name, the bucket metric name and the trace's parameters
	 */
	public String[] call(String call)
	{
		String[] parts = call.split("/");
		int colon = parts[0].lastIndexOf(':');
		CouchbaseBucket bucket = new CouchbaseBucket(parts[1], parts[0].substring(0, colon), parts[0].substring(colon + 1));
		ProbeIdentification probe = new ProbeIdentification(parts[2]);
		InvocationData data = new InvocationData(bucket, probe);
		CouchbaseBackendTracer tracer = fTracers.get(parts[2]);
		if (tracer == null)
		{
			tracer = new CouchbaseBackendTracer(fAgent, new AttributeListing(), probe, bucket);
			fTracers.put(parts[2], tracer);
		}
		tracer.ITracer_startTrace(0, data);
		String nodeName = fFormatter.INameFormatter_format(NODE_PATTERN, data);
		String bucketName = fFormatter.INameFormatter_format(BUCKET_PATTERN, data);
		tracer.ITracer_finishTrace(0, data);
		return new String[] { nodeName, bucketName, tracer.getComponentTracer().getParameters().toString() };
	}
}
