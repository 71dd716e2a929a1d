package com.ca.apm.agent.extension.couchbase.util;

/**
 * Constants shared by the Couchbase extension.
 */
public final class CouchbaseConstants
{
	/** The module name under which the extension logs through the agent's feedback channel. */
	public static final String MODULE = "Couchbase";

	private CouchbaseConstants()
	{
	}
}
