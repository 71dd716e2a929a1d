// Stand-in for the agent's AttributeListing: a type only, nothing is called on it.
package com.wily.util.properties;

/**
 * The attributes that the agent hands a tracer.
 */
public class AttributeListing
{
}
