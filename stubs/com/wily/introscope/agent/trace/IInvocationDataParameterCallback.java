// Stand-in for the agent's IInvocationDataParameterCallback.
package com.wily.introscope.agent.trace;

import java.util.Map;

/**
 * Asked for the parameters of an invocation when its trace completes.
 */
public interface IInvocationDataParameterCallback
{
	void IInvocationDataParameterCallback_addParameters(InvocationData data, Map parameterMap);
}
