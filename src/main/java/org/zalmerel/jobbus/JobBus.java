package org.zalmerel.jobbus;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.zalmerel.command.NoResultAvailableRuntimeException;
import org.zalmerel.command.Undoable;
import org.zalmerel.component.HandleTimeoutRuntimeException;

/**
 * Runs jobs against one shared context, in the caller's thread or in the background, and hands
 * back their results by handle or by callback.
 *
 * @param <CTX> The type of the context the jobs work on.
 * @param <H> The type of the handles identifying submitted jobs.
 */
public interface JobBus<CTX, H> {

	/**
	 * Runs the job in the background.
	 *
	 * @param aJob The job to run.
	 * @return A new, unique handle for the job.
	 */
	<RET, E extends Exception> H execute( Undoable<CTX, RET, E> aJob );

	/**
	 * Runs the job in the background and hands its result to the consumer.
	 *
	 * @param aJob The job to run.
	 * @param aConsumer Receives the job's result.
	 */
	<RET, E extends Exception> void execute( Undoable<CTX, RET, E> aJob, Consumer<RET> aConsumer );

	/**
	 * Runs the job in the background and hands the consumer (result, null) when the job succeeds,
	 * or (null, the job's exception) when it throws.
	 *
	 * @param aJob The job to run.
	 * @param aConsumer Receives the job's result or exception.
	 */
	<RET, E extends Exception> void execute( Undoable<CTX, RET, E> aJob, BiConsumer<RET, E> aConsumer );

	/**
	 * Blocks until the job of the handle has ended.
	 *
	 * @param aHandle The job's handle.
	 */
	void waitForExecution( H aHandle );

	/**
	 * Blocks until the job of the handle has ended, at most the given time.
	 *
	 * @param aHandle The job's handle.
	 * @param aTimeoutMillis The time limit in milliseconds.
	 * @throws HandleTimeoutRuntimeException When the job has not ended in time.
	 */
	void waitForExecution( H aHandle, long aTimeoutMillis );

	/**
	 * @param aHandle The job's handle.
	 * @return The result of the ended job.
	 * @throws NoResultAvailableRuntimeException When the job has not ended yet, or ended with an
	 *         exception (then its cause).
	 */
	<RET> RET getResult( H aHandle );

	/**
	 * Runs the job and returns its result.
	 *
	 * @param aJob The job to run.
	 * @return The job's result.
	 * @throws E The job's own exception.
	 */
	<RET, E extends Exception> RET getResult( Undoable<CTX, RET, E> aJob ) throws E;

	/**
	 * Submits the job, waits at most the given time and returns its result.
	 *
	 * @param aJob The job to run.
	 * @param aTimeoutMillis The time limit in milliseconds.
	 * @return The job's result.
	 * @throws HandleTimeoutRuntimeException When the job has not ended in time.
	 * @throws NoResultAvailableRuntimeException When the job ended with an exception.
	 */
	<RET, E extends Exception> RET getResult( Undoable<CTX, RET, E> aJob, long aTimeoutMillis );

	/**
	 * @param aHandle The job's handle.
	 * @return The job submitted under that handle.
	 */
	Undoable<CTX, ?, ?> lookupHandle( H aHandle );
}
