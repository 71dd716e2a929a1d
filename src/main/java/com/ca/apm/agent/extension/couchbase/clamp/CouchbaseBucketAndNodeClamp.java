package com.ca.apm.agent.extension.couchbase.clamp;

import com.ca.apm.agent.extension.couchbase.util.CouchbaseConstants;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.util.adt.IGuaranteedCounter;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.properties.hot.ConfigurationManager;
import com.wily.util.properties.hot.IntegerConfigurationProperty;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * This class is used to set and get the bucket metric and node metric clamp value and checks for whether the threshold of bucket and node metric is reached.
 */

public class CouchbaseBucketAndNodeClamp
{
	/** The Agent. */
	private static IAgent fAgent;
	
	/**
	 * Guards initialize() so the clamp properties and the node counter are set up only by the
	 * first init call.
	 */
	private static boolean initialized = false;

	/** The Bucket Clamp value. */
	private static int bucketClampValue;

	/** The Node Clamp value. */
	private static int nodeClampValue;
	
	/** concurrent map to hold the bucket names for operation. */
	private static final ConcurrentMap<String, String> bucketNames = new ConcurrentHashMap<String, String>();

	/** concurrent map to hold the node names for operation. */
	private static final ConcurrentMap<String, String> nodeNames = new ConcurrentHashMap<String, String>();

	/** The Guaranteed counter used for clamping the cumulative node metrics. */
	private static IGuaranteedCounter fNodeCounter;

	private CouchbaseBucketAndNodeClamp()
	{
	}

	/**
	 * Gets the Bucket Clamp value.
	 *
	 * @return the Bucket Clamp value
	 */
	public static int getBucketClampValue()
	{
		return bucketClampValue;
	}

	/**
	 * Sets the Bucket Clamp value.
	 *
	 * @param bucketClampValue
	 *            the new Bucket Clamp value
	 */
	public static void setBucketClampValue(int bucketClampValue)
	{
		// fAgent is read here, so init must have run before either setter is called.
		CouchbaseBucketAndNodeClamp.bucketClampValue = bucketClampValue;
		if (fAgent.IAgent_getModuleFeedback().isDebugEnabled(CouchbaseConstants.MODULE))
		{
			fAgent.IAgent_getModuleFeedback().debug(CouchbaseConstants.MODULE,
					"Couchbase bucket metric clamp value set at: " + bucketClampValue);
		}
	}

	/**
	 * Gets the node Clamp value.
	 *
	 * @return the node Clamp value
	 */
	public static int getNodeClampValue()
	{
		return nodeClampValue;
	}

	/**
	 * Sets the node Clamp value.
	 *
	 * @param nodeClampValue
	 *            the new node Clamp value
	 */
	public static void setNodeClampValue(int nodeClampValue)
	{
		CouchbaseBucketAndNodeClamp.nodeClampValue = nodeClampValue;
		if (fAgent.IAgent_getModuleFeedback().isDebugEnabled(CouchbaseConstants.MODULE))
		{
			fAgent.IAgent_getModuleFeedback().debug(CouchbaseConstants.MODULE,
					"Couchbase node metric clamp value set at: " + nodeClampValue);
		}
	}

	/**
	 * Sets Agent and initializes the guaranteed counter and the clamp properties.
	 *
	 * @param agent
	 *            the new Agent
	 */
	public static void init(IAgent agent)
	{
		// fAgent is replaced on every call, but the counter and the registered properties stay
		// those of the first call.
		fAgent = agent;
		if (!initialized)
		{
			fNodeCounter = agent.IAgent_getGuaranteedCounter();
			// The property setters log through fAgent, so fAgent is assigned before the properties
			// are created.
			initialize();
			initialized = true;
		}
	}
	
	/**
	 * Creates the integer configuration properties from hot properties for the clamp and adds to the configuration manager.
	 * 
	 */
	private static void initialize()
	{
		ConfigurationManager configManager = fAgent.IAgent_getConfigurationManager();
		// Default clamp is 10; set receives the new value as an Integer and stores it in the
		// static field.
		IntegerConfigurationProperty couchBaseBucketClampProperty = new IntegerConfigurationProperty(
				"introscope.agent.couchbase.bucket.clamp", 10, "Metric clamp for number of buckets for Couchbase", "", true,
				true, fAgent.IAgent_getModuleFeedback(), CouchbaseConstants.MODULE, fAgent.IAgent_getStringLocalizer())
		{
			public void set(Object newBucketClampValue)
			{
				CouchbaseBucketAndNodeClamp.setBucketClampValue((Integer) newBucketClampValue);
			}
		};

		IntegerConfigurationProperty couchBaseNodeClampProperty = new IntegerConfigurationProperty(
				"introscope.agent.couchbase.node.clamp", 10, "Metric clamp for number of nodes for Couchbase", "", true,
				true, fAgent.IAgent_getModuleFeedback(), CouchbaseConstants.MODULE, fAgent.IAgent_getStringLocalizer())
		{
			public void set(Object newNodeClampValue)
			{
				CouchbaseBucketAndNodeClamp.setNodeClampValue((Integer) newNodeClampValue);
			}
		};

		configManager.add(couchBaseBucketClampProperty, true);
		configManager.add(couchBaseNodeClampProperty, true);
	}

	/**
	 * Checks the Bucket metric clamp with the pre-defined clamp value and builds metric path. Once the clamp is reached, all the metrics of the
	 * bucket will be reported under the node name with the bucket name replaced with "default".
	 *
	 * @param bucketMetric
	 *            the bucket metric made of node name, bucket name, method name
	 * @param data
	 *            the InvocationData object
	 * @param feedback
	 *            the IModuleFeedbackChannel object
	 * @return metric path with bucket clamp validation for bucket
	 */
	public static synchronized String buildBucketMetricClampValidation(String bucketMetric, InvocationData data, IModuleFeedbackChannel feedback)
	{
		// bucketMetric needs at least three '|' parts. For example, "Couchbase on h:8091|beer|get"
		// gives the key "Couchbase on h:8091|beer" and the method "get".
		String nodeName = bucketMetric.split("\\|")[0];
		String bucketName = bucketMetric.split("\\|")[1];
		String methodName = bucketMetric.split("\\|")[2];
		String bucketNodeName = nodeName + "|" + bucketName;
		// Buckets already admitted skip the clamp count, so they keep their own path.
		if (bucketNames.containsKey(bucketNodeName))
		{
			return bucketMetric;
		}

		if (!checkBucketClamp(feedback, nodeName))
		{
			// Keeps the unclamped path so CouchbaseBackendTracer can report it as a trace
			// parameter.
			data.put("Actual Path", bucketMetric);
			return nodeName + "|" + "default" + "|" + methodName;
		}
		// Admits the bucket, so later calls for the same node and bucket return early.
		bucketNames.putIfAbsent(bucketNodeName, "");
		return bucketMetric;
	}

	/**
	 * Checks the node metric clamp with the pre-defined clamp value. Once the clamp is reached, all the node and bucket metrics will be reported
	 * under the default node.
	 *
	 * @param nodeMetric
	 *            the node metric made of node name, bucket name, method name
	 * @param data
	 *            the InvocationData object
	 * @param feedback
	 *            the IModuleFeedbackChannel object
	 * @return metric path with bucket clamp validation for node
	 */
	public static String buildNodeMetricClampValidation(String nodeMetric, InvocationData data, IModuleFeedbackChannel feedback)
	{
		String firstNamePartResult = "";

		String[] metricDetails = nodeMetric.split("\\|");
		int metricSize = metricDetails.length;
		String nodeName = metricDetails[0];
		String bucketName = "";
		String methodName = "";
		
		// Any name with more than one part must have at least three, or metricDetails[2] throws.
		if (metricSize > 1)
		{
			bucketName = metricDetails[1];
			methodName = metricDetails[2];
		}
		if (nodeNames.containsKey(nodeName))
		{
			// Parts beyond the third are dropped from the returned path.
			return metricSize > 1 ? nodeName + "|" + bucketName + "|" + methodName : nodeName;
		}

		if (!checkNodeClamp(feedback))
		{
			data.put("Actual Path", nodeMetric);
			// The node part is replaced by the shared default node, and the bucket and method
			// parts are kept.
			return metricSize > 1 ? "Couchbase on default" + "|" + bucketName + "|" + methodName : "Couchbase on default";
		}

		// putIfAbsent returns the earlier value when another thread admitted this node after the
		// containsKey check.
		firstNamePartResult = nodeNames.putIfAbsent(nodeName, "");

		// this is to avoid multiple IDs if multiple Threads at the same time try to add the same resource name.
		if (firstNamePartResult != null)
		{
			fNodeCounter.prev();
		}

		return nodeMetric;
	}

	/**
	 * Checks whether the node metric clamp is reached.
	 *
	 * @param feedback
	 *            the IModuleFeedbackChannel object
	 * @return false, if the number of node metrics exceeds the pre-defined clamp value
	 */
	private static boolean checkNodeClamp(IModuleFeedbackChannel feedback)
	{
		// A negative clamp turns node clamping off, and every node is admitted.
		if (nodeClampValue >= 0)
		{
			int nodeCount = fNodeCounter.next();
			if (nodeCount >= nodeClampValue)
			{
				// The node that brings the count to exactly the clamp is still admitted, and the
				// warning is logged at that point.
				if (nodeCount == nodeClampValue)
				{
					feedback.warn("Couchbase node metric clamp of " + nodeClampValue + " reached, metrics for new queues will not be created."
							+ " All new queues will be reported under default node. If you wish to increase the clamp value, change the property -"
							+ "introscope.agent.couchbase.node.clamp");
					return true;
				}
				else
				{
					// Over the clamp, the slot taken by next() is given back, so the counter never
					// goes past the clamp value.
					fNodeCounter.prev();
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks whether bucket metric clamp is reached.
	 *
	 * @param feedback
	 *		the IModuleFeedbackChannel object
	 * @param nodeName
	 *		node name for which bucket metric clamp needs to be validated
	 * @return false, if the number of bucket metrics exceeds the pre-defined clamp value
	 */
	private static boolean checkBucketClamp(IModuleFeedbackChannel feedback, String nodeName)
	{
		// A negative clamp turns bucket clamping off. A clamp of 0 refuses every new bucket,
		// because the count starts at 1.
		if (bucketClampValue >= 0)
		{
			// Starts at 1 to count the candidate bucket. With a clamp of 10, a node with 9
			// admitted buckets gives 10 and is admitted; with 10 admitted it gives 11 and is
			// refused.
			int bucketCount = 1;
			for(Map.Entry<String, String> entry : bucketNames.entrySet())
			{
				// Node names are matched ignoring case. Every admitted bucket of every node is
				// scanned on each check.
				if(entry.getKey().split("\\|")[0].equalsIgnoreCase(nodeName))
				{
					bucketCount++;
				}
			}
			if (bucketCount == bucketClampValue)
			{
				feedback.warn("Couchbase bucket metric clamp of " + bucketClampValue + " reached, metrics for new queues will not be created."
						+ " All new queues will be reported under default node. If you wish to increase the clamp value, change the property -"
						+ "introscope.agent.couchbase.bucket.clamp");
				return true;
			}
			else if (bucketCount > bucketClampValue)
				return false;
		}
		return true;
	}
}
