// Stand-in for the agent that loads the extension: its log, its node counter and its configuration manager.
package standin;

import com.wily.introscope.agent.IAgent;
import com.wily.util.adt.IGuaranteedCounter;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.i18n.IStringLocalizer;
import com.wily.util.properties.hot.ConfigurationManager;

import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The agent, whose feedback channel writes each message with its level.
 */
public class StandInAgent implements IAgent, IModuleFeedbackChannel
{
	private final PrintStream fLog;

	private final AtomicInteger fCount = new AtomicInteger();

	private final IGuaranteedCounter fCounter = new IGuaranteedCounter()
	{
		public int next()
		{
			return fCount.incrementAndGet();
		}

		public void prev()
		{
			fCount.decrementAndGet();
		}
	};

	private final ConfigurationManager fConfigurationManager = new ConfigurationManager();

	/**
	 * @param log
	 *            where the feedback channel writes
	 */
	public StandInAgent(PrintStream log)
	{
		fLog = log;
	}

	public IModuleFeedbackChannel IAgent_getModuleFeedback()
	{
		return this;
	}

	public IGuaranteedCounter IAgent_getGuaranteedCounter()
	{
		return fCounter;
	}

	public ConfigurationManager IAgent_getConfigurationManager()
	{
		return fConfigurationManager;
	}

	public IStringLocalizer IAgent_getStringLocalizer()
	{
		return null;
	}

	public boolean isDebugEnabled(String module)
	{
		return true;
	}

	public boolean isTraceEnabled(String module)
	{
		return true;
	}

	public void debug(String module, String message)
	{
		fLog.println("[DEBUG] [" + module + "] " + message);
	}

	public void trace(String module, String message)
	{
		fLog.println("[TRACE] [" + module + "] " + message);
	}

	public void warn(String message)
	{
		fLog.println("[WARN] " + message);
	}

	public void error(String module, String message, Throwable throwable)
	{
		fLog.println("[ERROR] [" + module + "] " + message);
	}
}
