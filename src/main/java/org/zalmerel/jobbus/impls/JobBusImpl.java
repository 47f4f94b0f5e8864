/*
 * Runs jobs against one context held by reference, either directly in the caller's thread or on a
 * cached pool of daemon threads. A job submitted for a handle gets a random UUID string and is
 * recorded in two concurrent maps, one to the job and one to its Future. waitForExecution and
 * getResult by handle read that Future, so a handle must come from execute on this same instance.
 * Callback submissions skip the maps and get no handle, and entries stay in the maps after their
 * job ends.
 */
package org.zalmerel.jobbus.impls;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.zalmerel.command.NoResultAvailableRuntimeException;
import org.zalmerel.command.Undoable;
import org.zalmerel.component.HandleTimeoutRuntimeException;
import org.zalmerel.jobbus.JobBus;

/**
 * A {@link JobBus} running its background jobs side by side on daemon threads, with UUID strings
 * as handles.
 *
 * @param <CTX> The type of the context the jobs work on.
 */
public class JobBusImpl<CTX> implements JobBus<CTX, String> {

	private final CTX _context;
	/**
	 * Daemon threads do not keep the JVM alive, so a caller that needs a background job to finish
	 * has to wait for it.
	 */
	private final ExecutorService _executor = Executors.newCachedThreadPool( aRunnable -> {
		Thread theThread = new Thread( aRunnable );
		theThread.setDaemon( true );
		return theThread;
	} );
	private final Map<String, Undoable<CTX, ?, ?>> _handleToJob = new ConcurrentHashMap<>();
	private final Map<String, Future<?>> _handleToFuture = new ConcurrentHashMap<>();

	/**
	 * @param aContext The context every job runs against; kept by reference.
	 */
	public JobBusImpl( CTX aContext ) {
		_context = aContext;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public <RET, E extends Exception> String execute( Undoable<CTX, RET, E> aJob ) {
		String theHandle = UUID.randomUUID().toString();
		_handleToJob.put( theHandle, aJob );
		// The context is shared, not copied, so jobs running at the same time see each other's
		// changes to it.
		_handleToFuture.put( theHandle, _executor.submit( () -> aJob.execute( _context ) ) );
		return theHandle;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public <RET, E extends Exception> void execute( Undoable<CTX, RET, E> aJob, Consumer<RET> aConsumer ) {
		// The consumer is called only when the job returns normally.
		_executor.submit( () -> {
			aConsumer.accept( aJob.execute( _context ) );
			return null;
		} );
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings( "unchecked" )
	@Override
	public <RET, E extends Exception> void execute( Undoable<CTX, RET, E> aJob, BiConsumer<RET, E> aConsumer ) {
		_executor.submit( () -> {
			RET theResult;
			try {
				theResult = aJob.execute( _context );
			}
			catch ( Exception e ) {
				aConsumer.accept( null, (E) e );
				return null;
			}
			aConsumer.accept( theResult, null );
			return null;
		} );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void waitForExecution( String aHandle ) {
		// Long.MAX_VALUE milliseconds serves as an unbounded wait.
		waitForExecution( aHandle, Long.MAX_VALUE );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void waitForExecution( String aHandle, long aTimeoutMillis ) {
		try {
			// An unknown handle finds no Future here and ends in a NullPointerException.
			_handleToFuture.get( aHandle ).get( aTimeoutMillis, TimeUnit.MILLISECONDS );
		}
		catch ( ExecutionException ignore ) {
			// The job has ended, with an exception that getResult hands on.
		}
		catch ( TimeoutException e ) {
			throw new HandleTimeoutRuntimeException( "The job with handle <" + aHandle + "> has not ended within <" + aTimeoutMillis + "> ms." );
		}
		catch ( InterruptedException e ) {
			// Restores the interrupt flag that the blocking get cleared, so callers further up can
			// still see it.
			Thread.currentThread().interrupt();
			throw new HandleTimeoutRuntimeException( "Interrupted while waiting for the job with handle <" + aHandle + ">." );
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings( "unchecked" )
	@Override
	public <RET> RET getResult( String aHandle ) {
		Future<?> theFuture = _handleToFuture.get( aHandle );
		// Checking isDone first keeps this call from blocking, so a running job yields the
		// not-ended exception instead.
		if ( theFuture.isDone() ) {
			try {
				return (RET) theFuture.get();
			}
			catch ( ExecutionException e ) {
				// Unwraps the ExecutionException, so the cause is the job's own exception.
				throw new NoResultAvailableRuntimeException( "The job with handle <" + aHandle + "> ended with an exception.", e.getCause() );
			}
			catch ( InterruptedException ignore ) {
				// Not thrown: get() returns at once on a job that has ended.
			}
		}
		throw new NoResultAvailableRuntimeException( "The job with handle <" + aHandle + "> has not ended yet." );
	}

	/**
	 * Runs the job in the caller's thread.
	 */
	@Override
	public <RET, E extends Exception> RET getResult( Undoable<CTX, RET, E> aJob ) throws E {
		return aJob.execute( _context );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public <RET, E extends Exception> RET getResult( Undoable<CTX, RET, E> aJob, long aTimeoutMillis ) {
		// Built from the handle calls, so the job stays registered under its handle after the
		// result is returned.
		String theHandle = execute( aJob );
		waitForExecution( theHandle, aTimeoutMillis );
		return getResult( theHandle );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Undoable<CTX, ?, ?> lookupHandle( String aHandle ) {
		return _handleToJob.get( aHandle );
	}
}
