/*
 * Forwards info lines to the java.util.logging logger named after RuntimeLogger; getLogger gives
 * one logger per name, so all instances share it.
 */
package org.zalmerel.logger.impls;

import java.util.logging.Logger;

import org.zalmerel.logger.RuntimeLogger;

/**
 * A {@link RuntimeLogger} handing its lines on to java.util.logging.
 */
public class RuntimeLoggerImpl implements RuntimeLogger {

	private final Logger _logger = Logger.getLogger( RuntimeLogger.class.getName() );

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void info( String aMessage ) {
		_logger.info( aMessage );
	}
}
