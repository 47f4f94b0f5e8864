/*
 * Forwards every JobBus call unchanged to the wrapped bus, so handles, results and exceptions are
 * exactly those the wrapped bus gives.
 */
package org.zalmerel.jobbus.impls;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.zalmerel.command.Undoable;
import org.zalmerel.jobbus.JobBus;

/**
 * A {@link JobBus} passing every call on, unchanged, to the bus it wraps.
 *
 * @param <CTX> The type of the context the jobs work on.
 * @param <H> The type of the handles identifying submitted jobs.
 */
public class JobBusProxyImpl<CTX, H> implements JobBus<CTX, H> {

	/**
	 * Set once in the constructor; a null bus makes every later call fail with a
	 * NullPointerException.
	 */
	private final JobBus<CTX, H> _jobBus;

	/**
	 * @param aJobBus The bus every call is passed on to.
	 */
	public JobBusProxyImpl( JobBus<CTX, H> aJobBus ) {
		_jobBus = aJobBus;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public <RET, E extends Exception> H execute( Undoable<CTX, RET, E> aJob ) {
		return _jobBus.execute( aJob );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public <RET, E extends Exception> void execute( Undoable<CTX, RET, E> aJob, Consumer<RET> aConsumer ) {
		_jobBus.execute( aJob, aConsumer );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public <RET, E extends Exception> void execute( Undoable<CTX, RET, E> aJob, BiConsumer<RET, E> aConsumer ) {
		_jobBus.execute( aJob, aConsumer );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void waitForExecution( H aHandle ) {
		_jobBus.waitForExecution( aHandle );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void waitForExecution( H aHandle, long aTimeoutMillis ) {
		_jobBus.waitForExecution( aHandle, aTimeoutMillis );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public <RET> RET getResult( H aHandle ) {
		// The result type comes from the caller's assignment, and a mismatch shows up as a
		// ClassCastException at the caller.
		return _jobBus.getResult( aHandle );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public <RET, E extends Exception> RET getResult( Undoable<CTX, RET, E> aJob ) throws E {
		// The job's checked exception E passes through unchanged.
		return _jobBus.getResult( aJob );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public <RET, E extends Exception> RET getResult( Undoable<CTX, RET, E> aJob, long aTimeoutMillis ) {
		// Forwarded whole, so the wrapped bus calls its own execute and waitForExecution rather
		// than this proxy's, and an override of execute here does not see jobs submitted this way.
		return _jobBus.getResult( aJob, aTimeoutMillis );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Undoable<CTX, ?, ?> lookupHandle( H aHandle ) {
		return _jobBus.lookupHandle( aHandle );
	}
}
