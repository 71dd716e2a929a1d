// Stand-in for the agent's IGuaranteedCounter: only the members the extension calls.
package com.wily.util.adt;

/**
 * A counter shared across threads.
 */
public interface IGuaranteedCounter
{
	/**
	 * @return the count after adding one
	 */
	int next();

	/**
	 * Takes one back.
	 */
	void prev();
}
