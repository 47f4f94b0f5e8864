package org.zalmerel.command;

/**
 * A job (command) that a job bus runs against the bus's context.
 *
 * @param <CTX> The type of the context the job works on.
 * @param <RET> The type of the job's result.
 * @param <E> The exception the job may throw.
 */
public interface Undoable<CTX, RET, E extends Exception> {

	/**
	 * Runs the job against the given context.
	 *
	 * @param aContext The context to work on.
	 * @return The job's result.
	 * @throws E When the job fails.
	 */
	RET execute( CTX aContext ) throws E;
}
