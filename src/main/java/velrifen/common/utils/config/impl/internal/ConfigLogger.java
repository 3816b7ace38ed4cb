package velrifen.common.utils.config.impl.internal;

import org.apache.logging.log4j.Logger;

/**
 * The log the config library writes to, with its own prefix.
 */
public class ConfigLogger
{
	/**
	 * Every message gets the same prefix, so library lines can be told apart in a shared log.
	 */
	final Logger logger;
	
	public ConfigLogger(Logger logger)
	{
		this.logger = logger;
	}
	
	public void info(String message)
	{
		logger.info("[Config] " + message);
	}
	
	/**
	 * The throwable goes to the logger as is, so its stack trace is logged too.
	 */
	public void error(String message, Throwable error)
	{
		logger.error("[Config] " + message, error);
	}
}
