package org.zalmerel.logger;

/**
 * Prints log lines at runtime.
 */
public interface RuntimeLogger {

	/**
	 * Prints an informational line.
	 *
	 * @param aMessage The line to print.
	 */
	void info( String aMessage );
}
