/*
 * Unchecked exception a job bus throws when it is asked for a result it cannot give; the
 * two-argument form carries the job's own exception as its cause.
 */
package org.zalmerel.command;

/**
 * Thrown when a job has no result: it has not ended yet, or it ended with an exception, which then
 * is the cause.
 */
public class NoResultAvailableRuntimeException extends RuntimeException {

	/**
	 * @param aMessage Why no result is available.
	 */
	public NoResultAvailableRuntimeException( String aMessage ) {
		super( aMessage );
	}

	/**
	 * @param aMessage Why no result is available.
	 * @param aCause The exception the job ended with.
	 */
	public NoResultAvailableRuntimeException( String aMessage, Throwable aCause ) {
		super( aMessage, aCause );
	}
}
