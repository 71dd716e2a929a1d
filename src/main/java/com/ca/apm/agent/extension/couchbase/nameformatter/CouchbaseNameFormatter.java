package com.ca.apm.agent.extension.couchbase.nameformatter;

import com.ca.apm.agent.extension.couchbase.clamp.CouchbaseBucketAndNodeClamp;
import com.ca.apm.agent.extension.couchbase.util.CouchbaseConstants;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.INameFormatter;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.util.ReflectionUtils;
import com.wily.util.feedback.IModuleFeedbackChannel;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class formats the metric names for Couchbase by replacing the host name, port, bucket name and
 * method name placeholders and applying the node and bucket clamps.
 */

public class CouchbaseNameFormatter implements INameFormatter
	{

		private IModuleFeedbackChannel log;

		public CouchbaseNameFormatter(IAgent agent)
			{
				this.log = agent.IAgent_getModuleFeedback();
				CouchbaseBucketAndNodeClamp.init(agent);
			}

		/**
		 * Method used to format the names of nodes for Couchbase. It will look into the given metric name and format it accordingly
		 * @param name : Metric name containing the placeholders to replace.
		 */
		public String INameFormatter_format(String name, InvocationData data)
			{
				// Used when the bucket name cannot be read through reflection.
				String strBucketName = "Unknown";
				Object bucket = data.getInvocationObject();
				// Without an invocation object, the same one-part or three-part shape is returned
				// and no clamp is applied.
				if (bucket == null)
				{
					String[] metricDetails = name.split("\\|");
					return metricDetails.length > 1 ? "Couchbase on Unknown|Unknown|Unknown" : "Couchbase on Unknown";
				}
				name = replaceHostAndPortPlaceHolder(name, bucket);

				//Replace the Method Name
				if (name.contains("{methodname}"))
					{
						String methodName = data.getProbeInformation().getProbeIdentification().getProbeMethodName();
						name = name.replace("{methodname}", methodName);
					}
				//Replace the Bucket Name
				if (name.contains("{bucketname}"))
					{
						try
							{
								// Any reflection failure is logged, and the bucket part stays
								// "Unknown".
								Object bucketName = ReflectionUtils.invokeMethodOnObject(bucket, "name", true, log);
								isObjectNull(bucketName, "Bucket");
								strBucketName = bucketName.toString();
							}
						catch (Exception e)
							{
								log.error(CouchbaseConstants.MODULE, e.getMessage(), e);
							}
						name = name.replace("{bucketname}", strBucketName);
					}
				// The node clamp runs first, so buckets of a clamped node are counted under
				// "Couchbase on default".
				name = CouchbaseBucketAndNodeClamp.buildNodeMetricClampValidation(name, data, log);
				String[] metricDetails = name.split("\\|");
				// Only multi-part names carry a bucket, so single-part node names skip the bucket
				// clamp.
				if (metricDetails.length > 1)
				{
					name = CouchbaseBucketAndNodeClamp.buildBucketMetricClampValidation(name, data, log);
				}
				return name;
			}

		/**
		 * Method used to format the hostname and port for Couchbase. It will look into the given metric name and format it accordingly
		 * @param name : Metric name containing the {hostname} and {port} placeholders.
		 */
		private String replaceHostAndPortPlaceHolder(String name, Object bucket)
			{
				String address = "Unknown";
				String portNumber = "Unknown";


				// {port} is replaced only when {hostname} is present.
				if (!name.contains("{hostname}"))
				{
					return name;
				}
				try
					{
						// Follows core, then requestHandler, then nodes. A null anywhere throws
						// and leaves both host and port as "Unknown".
						Object bucketClusterFacade = ReflectionUtils.invokeMethodOnObject(bucket, "core", true, log);
						isObjectNull(bucketClusterFacade, "BucketClusterFacade");
						Object requestHandler = ReflectionUtils.getFieldValueOfObject(bucketClusterFacade.getClass(), bucketClusterFacade,
								"requestHandler");
						isObjectNull(requestHandler, "RequestHandler");
						CopyOnWriteArrayList<Object> nodes = (CopyOnWriteArrayList<Object>) ReflectionUtils.getFieldValueOfObject(
								requestHandler.getClass(), requestHandler, "nodes");
						isObjectNull(nodes, "Nodes");
						for (Object node : nodes)
						{
							Object currentState = ReflectionUtils.invokeMethodOnObject(node, "state", true, log);
							isObjectNull(currentState, "CurrentState");
							String stateName = (String) ReflectionUtils.invokeMethodOnObject(currentState, "name", true, log);
							Object nodeEnv = ReflectionUtils.getFieldValueOfObject(node.getClass(), node, "environment");
							isObjectNull(nodeEnv, "Core Environment in node");
							// Reads the port from the environment's text as comma-separated
							// key=value entries. For example, " bootstrapHttpDirectPort=8091"
							// gives "8091".
							String envEntries[] = nodeEnv.toString().split(",");
							for (String strDetails : envEntries)
							{
								if (strDetails.contains("bootstrapHttpDirectPort"))
								{
									portNumber = strDetails.split("=")[1];
									break;
								}
							}
							// The port comes from the last node examined, and the loop stops at
							// the first CONNECTED node.
							if ("CONNECTED".equalsIgnoreCase(stateName))
							{
								Object hostname = ReflectionUtils.invokeMethodOnObject(node, "hostname", true, log);
								isObjectNull(hostname, "Hostname");
								// The hostname is either a String or an object whose address()
								// gives the text.
								if (hostname instanceof String)
								{
									address = (String) hostname;
								}
								else
								{
									address = (String) ReflectionUtils.invokeMethodOnObject(hostname, "address", true, log);
									isObjectNull(address, "Address");
								}
								break;
							}
						}
					}
				catch (Exception e)
					{
						log.error(CouchbaseConstants.MODULE, e.getMessage(), e);
					}
				name = name.replace("{hostname}", address);
				name = name.replace("{port}", portNumber);
				return name;
			}

		/**
		 * Checks for null
		 * @param obj : Object 
		 * @param objectType : Object type for which null check is done.
		 * @throws Exception
		 */
		private void isObjectNull(Object obj, String objectType) throws Exception
			{
				if (obj == null)
				{
					throw new Exception("Reflection Object:" + objectType + " is Null");
				}
			}
	}
