/*
 * Unchecked exception thrown when a bounded wait on a job's handle runs out.
 */
package org.zalmerel.component;

/**
 * Thrown when waiting on a handle runs past the time limit.
 */
public class HandleTimeoutRuntimeException extends RuntimeException {

	/**
	 * @param aMessage What was waited for and how long.
	 */
	public HandleTimeoutRuntimeException( String aMessage ) {
		super( aMessage );
	}
}
