// Stand-in for a Couchbase client bucket, which has a CONNECTED node only against a live cluster: only
// what the name formatter reaches by name (name(), core(), the fields requestHandler, nodes and
// environment, a node's state() and hostname(), and the hostname's address()).
package standin;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A bucket on one node.
 */
public class CouchbaseBucket
{
	private final String fName;

	private final Core fCore;

	/**
	 * @param name
	 *            the bucket's name
	 * @param host
	 *            the node's host; empty for a node that is not connected
	 * @param port
	 *            the node's HTTP port
	 */
	public CouchbaseBucket(String name, String host, String port)
	{
		fName = name;
		fCore = new Core(new Node(host, port));
	}

	public String name()
	{
		return fName;
	}

	public Core core()
	{
		return fCore;
	}

	/** The bucket's core, which holds the request handler. */
	public static class Core
	{
		private final RequestHandler requestHandler = new RequestHandler();

		Core(Node node)
		{
			requestHandler.nodes.add(node);
		}
	}

	/** Holds the nodes of the cluster. */
	public static class RequestHandler
	{
		private final CopyOnWriteArrayList<Node> nodes = new CopyOnWriteArrayList<Node>();
	}

	/** A node's state. */
	public enum State
	{
		CONNECTED, DISCONNECTED
	}

	/** A node of the cluster. */
	public static class Node
	{
		private final Hostname fHostname;

		private final String environment;

		Node(String host, String port)
		{
			fHostname = new Hostname(host);
			environment = "sslEnabled=false, bootstrapHttpDirectPort=" + port + ", kvEndpoints=1";
		}

		public State state()
		{
			return fHostname.address().isEmpty() ? State.DISCONNECTED : State.CONNECTED;
		}

		public Hostname hostname()
		{
			return fHostname;
		}
	}

	/** A node's host. */
	public static class Hostname
	{
		private final String fAddress;

		Hostname(String address)
		{
			fAddress = address;
		}

		public String address()
		{
			return fAddress;
		}
	}
}
