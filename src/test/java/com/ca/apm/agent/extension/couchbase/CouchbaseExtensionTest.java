/*
 * Drives the Couchbase name formatter, the node and bucket clamps and the backend tracer through
 * Start, which turns "host:port/bucket/method" into one traced call and returns the node metric
 * name, the bucket metric name and the trace parameters. Clamp limits come from the two system
 * properties named below and are read when a Start is built. Log assertions search for the level
 * tags that the agent writes. The clamp keeps its counts in static state, so each test first
 * resets it by reflection and clears the properties afterwards; this keeps one test's nodes,
 * buckets and limits out of the next.
 */
package com.ca.apm.agent.extension.couchbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ca.apm.agent.extension.couchbase.clamp.CouchbaseBucketAndNodeClamp;
import com.ca.apm.agent.extension.couchbase.nameformatter.CouchbaseNameFormatter;
import com.ca.apm.agent.extension.couchbase.tracer.CouchbaseBackendTracer;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.CouchbaseBucket;
import standin.Start;
import standin.StandInAgent;

/**
 * The metric names, the clamps and the backend trace, driven as the start drives them.
 */
public class CouchbaseExtensionTest
{
	private static final String NODE_CLAMP = "introscope.agent.couchbase.node.clamp";

	private static final String BUCKET_CLAMP = "introscope.agent.couchbase.bucket.clamp";

	private final ByteArrayOutputStream log = new ByteArrayOutputStream();

	/**
	 * The agent's feedback channel prints into log, so tests check warnings, errors and debug
	 * lines by searching its text.
	 */
	private final StandInAgent agent = new StandInAgent(new PrintStream(log, true));

	/** The clamp's state is static: each test starts as a new agent would. */
	@Before
	public void resetClamp() throws Exception
	{
		// Clearing initialized lets the next Start read the clamp properties again, as the second
		// half of takesClampSettingsFromTheAgent relies on.
		Field initialized = CouchbaseBucketAndNodeClamp.class.getDeclaredField("initialized");
		initialized.setAccessible(true);
		initialized.set(null, false);
		for (String names : new String[] { "nodeNames", "bucketNames" })
		{
			Field field = CouchbaseBucketAndNodeClamp.class.getDeclaredField(names);
			field.setAccessible(true);
			((Map<?, ?>) field.get(null)).clear();
		}
	}

	@After
	public void clearProperties()
	{
		// The ConfigurationManager reads these as JVM system properties, which outlive the test
		// unless cleared here.
		System.clearProperty(NODE_CLAMP);
		System.clearProperty(BUCKET_CLAMP);
	}

	@Test
	public void namesNodeAndBucketMetrics()
	{
		String[] result = new Start(agent).call("h:8091/beer/get");
		assertEquals("Couchbase on h:8091", result[0]);
		assertEquals("Couchbase on h:8091|beer|get", result[1]);
	}

	@Test
	public void leavesUnknownWhatCannotBeRead()
	{
		Start start = new Start(agent);
		// An empty host gives a node that is not connected. Its host becomes Unknown, but port
		// 8091 is still found, and this is not logged as an error.
		assertEquals("Couchbase on Unknown:8091|beer|get", start.call(":8091/beer/get")[1]);
		assertFalse(log.toString().contains("[ERROR]"));

		CouchbaseNameFormatter formatter = new CouchbaseNameFormatter(agent);
		InvocationData none = new InvocationData(null, new ProbeIdentification("get"));
		// With no traced object every placeholder becomes Unknown, the method name included, and
		// the node pattern loses its port.
		assertEquals("Couchbase on Unknown", formatter.INameFormatter_format(Start.NODE_PATTERN, none));
		assertEquals("Couchbase on Unknown|Unknown|Unknown", formatter.INameFormatter_format(Start.BUCKET_PATTERN, none));

		InvocationData notABucket = new InvocationData("text", new ProbeIdentification("get"));
		// An object that is not a bucket yields Unknown host, port and bucket but keeps the
		// probe's method name, and the failed lookup is logged as an error.
		assertEquals("Couchbase on Unknown:Unknown|Unknown|get", formatter.INameFormatter_format(Start.BUCKET_PATTERN, notABucket));
		assertTrue(log.toString().contains("[ERROR]"));
	}

	@Test
	public void clampsNodes()
	{
		System.setProperty(NODE_CLAMP, "2");
		Start start = new Start(agent);
		start.call("a:8091/beer/get");
		assertFalse(log.toString().contains("[WARN]"));
		// With a clamp of 2, node a takes the first slot and b the second, and reaching the limit
		// logs the warning.
		assertEquals("Couchbase on b:8091|beer|get", start.call("b:8091/beer/get")[1]);
		assertTrue(log.toString().contains("[WARN] Couchbase node metric clamp of 2 reached"));
		String[] clamped = start.call("c:8091/beer/get");
		// Node c is over the clamp, so its metrics go under default while the trace's Actual Path
		// keeps the real name.
		assertEquals("Couchbase on default", clamped[0]);
		assertEquals("Couchbase on default|beer|get", clamped[1]);
		assertEquals("{Application Type=Couchbase, Actual Path=Couchbase on c:8091|beer|get}", clamped[2]);
		// A node already counted keeps its own name after the clamp is reached.
		assertEquals("Couchbase on a:8091|beer|get", start.call("a:8091/beer/get")[1]);
	}

	@Test
	public void nodeClampOfZeroRefusesAllAndNegativeNone()
	{
		System.setProperty(NODE_CLAMP, "0");
		// A clamp of 0 sends even the first node to default.
		assertEquals("Couchbase on default", new Start(agent).call("a:8091/beer/get")[0]);

		// -1 lifts the limit: twelve nodes, more than the default clamp of 10, all keep their
		// names.
		CouchbaseBucketAndNodeClamp.setNodeClampValue(-1);
		Start start = new Start(agent);
		for (int node = 0; node < 12; node++)
		{
			assertEquals("Couchbase on n" + node + ":8091", start.call("n" + node + ":8091/beer/get")[0]);
		}
	}

	@Test
	public void clampsBucketsPerNode()
	{
		System.setProperty(BUCKET_CLAMP, "1");
		Start start = new Start(agent);
		start.call("a:8091/beer/get");
		// The clamp of 1 is reached by the first bucket on node a, so the warning is already
		// logged here.
		assertTrue(log.toString().contains("[WARN] Couchbase bucket metric clamp of 1 reached"));
		String[] clamped = start.call("a:8091/travel/set");
		assertEquals("Couchbase on a:8091|default|set", clamped[1]);
		assertEquals("{Application Type=Couchbase, Actual Path=Couchbase on a:8091|travel|set}", clamped[2]);
		// Buckets are counted per node, so b still has room for travel.
		assertEquals("Couchbase on b:8091|travel|set", start.call("b:8091/travel/set")[1]);

		CouchbaseBucketAndNodeClamp.setBucketClampValue(0);
		// A clamp of 0 puts c's first bucket under default; -1 below lets travel on a through
		// again.
		assertEquals("Couchbase on c:8091|default|get", start.call("c:8091/beer/get")[1]);
		CouchbaseBucketAndNodeClamp.setBucketClampValue(-1);
		assertEquals("Couchbase on a:8091|travel|set", start.call("a:8091/travel/set")[1]);
	}

	@Test
	public void takesClampSettingsFromTheAgent() throws Exception
	{
		new Start(agent);
		// Without the properties both clamps default to 10.
		assertEquals(10, CouchbaseBucketAndNodeClamp.getNodeClampValue());
		assertEquals(10, CouchbaseBucketAndNodeClamp.getBucketClampValue());

		resetClamp();
		System.setProperty(NODE_CLAMP, "3");
		System.setProperty(BUCKET_CLAMP, "4");
		new Start(agent);
		assertEquals(3, CouchbaseBucketAndNodeClamp.getNodeClampValue());
		assertEquals(4, CouchbaseBucketAndNodeClamp.getBucketClampValue());
		assertTrue(log.toString().contains("[DEBUG] [Couchbase] Couchbase node metric clamp value set at: 3"));
		assertTrue(log.toString().contains("[DEBUG] [Couchbase] Couchbase bucket metric clamp value set at: 4"));
	}

	@Test
	public void tracesCallAsBackend()
	{
		CouchbaseBucket bucket = new CouchbaseBucket("beer", "h", "8091");
		InvocationData data = new InvocationData(bucket, new ProbeIdentification("get"));
		CouchbaseBackendTracer tracer = new CouchbaseBackendTracer(agent, null, new ProbeIdentification("get"), bucket);
		tracer.ITracer_startTrace(0, data);
		// Starting the trace registers the tracer as the invocation's parameter callback.
		assertSame(tracer, data.getParameterCallback());
		data.put("Actual Path", "Couchbase on h:8091|beer|get");
		// Finishing asks that callback for parameters, which adds Application Type and the Actual
		// Path put on the data.
		tracer.ITracer_finishTrace(0, data);
		assertEquals("{Application Type=Couchbase, Actual Path=Couchbase on h:8091|beer|get}",
				tracer.getComponentTracer().getParameters().toString());
	}
}
