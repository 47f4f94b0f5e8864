/*
 * JUnit tests for a JobBusImpl whose context is a list of the integers 1 to 100, using four small
 * commands with predictable results: a sum, a product, a digit concatenation and a timed sleep. A
 * job runs in one of three ways. getResult with a command returns the result directly. execute
 * returns a String handle, which is later passed to waitForExecution, getResult and lookupHandle.
 * execute can also report to a callback instead. Further cases cover wait timeouts, failing jobs
 * and asking for a result before a job has ended.
 */
package org.zalmerel.jobbus.impls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.zalmerel.command.NoResultAvailableRuntimeException;
import org.zalmerel.command.Undoable;
import org.zalmerel.command.impls.AbstractUndoable;
import org.zalmerel.component.HandleTimeoutRuntimeException;
import org.zalmerel.jobbus.JobBus;
import org.zalmerel.logger.RuntimeLogger;
import org.zalmerel.logger.impls.RuntimeLoggerFactorySingleton;

public class JobBusImplTest {

	/**
	 * Appends each element's decimal form in list order, so 1 to 100 yields APPEND_TEXT, which is
	 * 192 characters long: 9 one-digit numbers, 90 two-digit numbers and one three-digit number.
	 */
	private class AppendCommand extends AbstractUndoable<List<Integer>, String, Exception> {

		@Override
		public String execute( List<Integer> aContext ) {
			StringBuffer theResult = new StringBuffer();
			for ( Integer eInt : aContext ) {
				theResult.append( eInt );
			}
			return theResult.toString();
		}
	}

	/**
	 * Seeds the product with the first element, which is why the iterator skips it once; a null or
	 * empty list gives 0 rather than 1. The double type is needed because the product of 1 to 100
	 * overflows both int and long, and its double prints as 9.33262154439441E157.
	 */
	private class MulCommandImpl extends AbstractUndoable<List<Integer>, Double, Exception> {

		@Override
		public Double execute( List<Integer> aContext ) {
			if ( aContext != null && aContext.size() > 0 ) {
				double theResult = aContext.get( 0 );
				Iterator<Integer> e = aContext.iterator();
				e.next();
				while ( e.hasNext() ) {
					Integer eInt = e.next();
					theResult *= eInt;
				}
				return theResult;
			}
			return 0D;
		}
	}

	/**
	 * Sums in an int, and 1 to 100 gives 5050 (100 × 101 / 2). With a null context the for-each
	 * throws NullPointerException, and testFailingJob relies on that.
	 */
	private class SumCommandImpl extends AbstractUndoable<List<Integer>, Integer, Exception> {

		@Override
		public Integer execute( List<Integer> aContext ) {
			int theResult = 0;
			for ( Integer eInt : aContext ) {
				theResult += eInt;
			}
			return theResult;
		}
	}

	/**
	 * Sleeps for the given milliseconds and then returns DONE, giving the timeout tests a job of
	 * known length; an interrupt cuts the sleep short but still yields DONE.
	 */
	private class TimeoutCommand extends AbstractUndoable<List<Integer>, String, Exception> {

		private long _timeout;

		public TimeoutCommand( long aTimeout ) {
			_timeout = aTimeout;
		}

		@Override
		public String execute( List<Integer> aContext ) {
			synchronized ( this ) {
				try {
					Thread.sleep( _timeout );
				}
				catch ( InterruptedException ignore ) {}
			}
			return DONE;
		}
	}

	private static RuntimeLogger LOGGER = RuntimeLoggerFactorySingleton.createRuntimeLogger();

	private static final String APPEND_TEXT = "123456789101112131415161718192021222324252627282930313233343536373839404142434445464748495051525354555657585960616263646566676869707172737475767778798081828384858687888990919293949596979899100";
	private static final String DONE = "Done!";
	private List<Integer> _context = new ArrayList<>();
	private JobBus<List<Integer>, String> _jobBus;

	/**
	 * Set by the async callbacks and read by the waiting test thread; -1 means the callback has
	 * not run yet.
	 */
	private int _ret;

	@Before
	public void setUp() {
		// The list is still empty at this point and is filled just below, so the expected results
		// depend on the bus seeing the list as it stands when each job runs.
		_jobBus = new JobBusImpl( _context );
		for ( int i = 1; i <= 100; i++ ) {
			_context.add( i );
		}
	}

	@Test
	public void testGetResult() throws NoResultAvailableRuntimeException, Exception {
		SumCommandImpl theSumCommand = new SumCommandImpl();
		MulCommandImpl theMulCommand = new MulCommandImpl();
		AppendCommand theAppendCommand = new AppendCommand();
		int theSumResult = _jobBus.getResult( theSumCommand );
		LOGGER.info( theSumResult + "" );
		double theMulResult = _jobBus.getResult( theMulCommand );
		LOGGER.info( theMulResult + "" );
		String theAppendResult = _jobBus.getResult( theAppendCommand );
		LOGGER.info( theAppendResult );
		assertEquals( 5050l, theSumResult );
		assertEquals( "9.33262154439441E157", theMulResult + "" );
		assertEquals( APPEND_TEXT, theAppendResult );
	}

	@Test
	public void testExecute() throws NoResultAvailableRuntimeException, Exception {
		SumCommandImpl theSumCommand = new SumCommandImpl();
		MulCommandImpl theMulCommand = new MulCommandImpl();
		AppendCommand theAppendCommand = new AppendCommand();
		// All three jobs are submitted before any wait, so they may overlap. Each handle is waited
		// on before its result is read, because a handle's result is not available until the job
		// ends (see testGetResultBeforeEnd).
		String theSumHandle = _jobBus.execute( theSumCommand );
		String theMulHandle = _jobBus.execute( theMulCommand );
		String theAppendHandle = _jobBus.execute( theAppendCommand );
		_jobBus.waitForExecution( theSumHandle );
		int theSumResult = _jobBus.getResult( theSumHandle );
		_jobBus.waitForExecution( theMulHandle );
		double theMulResult = _jobBus.getResult( theMulHandle );
		_jobBus.waitForExecution( theAppendHandle );
		String theAppendResult = _jobBus.getResult( theAppendHandle );
		LOGGER.info( theSumResult + "" );
		LOGGER.info( theMulResult + "" );
		LOGGER.info( theAppendResult );
		assertEquals( 5050l, theSumResult );
		assertEquals( "9.33262154439441E157", theMulResult + "" );
		assertEquals( APPEND_TEXT, theAppendResult );
		// ---------------------------------------------------------------------
		// Kann ich den Command mit dem Handle auch wieder zurückholen? --------
		// ---------------------------------------------------------------------
		Undoable<?, ?, ?> theSumCommand2 = _jobBus.lookupHandle( theSumHandle );
		// Each handle must still map back to a command equal to the one submitted, even after its
		// result has been read.
		assertEquals( theSumCommand, theSumCommand2 );
		Undoable<?, ?, ?> theMulCommand2 = _jobBus.lookupHandle( theMulHandle );
		assertEquals( theMulCommand, theMulCommand2 );
		Undoable<?, ?, ?> theAppendCommand2 = _jobBus.lookupHandle( theAppendHandle );
		assertEquals( theAppendCommand, theAppendCommand2 );
	}

	@Test
	public void testExecuteConsumer() {
		_ret = -1;
		SumCommandImpl theSumCommand = new SumCommandImpl();
		// Inside the lambda, this is the test instance, so notifyAll wakes the wait below on the
		// same monitor.
		_jobBus.execute( theSumCommand, ret -> {
			assertTrue( ret == 5050 );
			_ret = ret;
			synchronized ( this ) {
				notifyAll();
			}
		} );
		// If the callback fires before this wait begins, its notify is lost and the wait simply
		// runs out after 3000 ms; _ret is already 5050 by then, so the check still passes.
		synchronized ( this ) {
			try {
				wait( 3000 );
			}
			catch ( InterruptedException ignore ) {}
		}
		assertTrue( _ret == 5050 );
	}

	@Test
	public void testExecuteBiConsumer() {
		_ret = -1;
		SumCommandImpl theSumCommand = new SumCommandImpl();
		_jobBus.execute( theSumCommand, ( ret, e ) -> {
			assertNull( e );
			assertTrue( ret == 5050 );
			_ret = ret;
			synchronized ( this ) {
				notifyAll();
			}
		} );
		synchronized ( this ) {
			try {
				wait( 3000 );
			}
			catch ( InterruptedException ignore ) {}
		}
		assertTrue( _ret == 5050 );
	}

	@Test
	public void testWaitForTimeout() throws NoResultAvailableRuntimeException {
		// A 5000 ms job waited on for only 100 ms must end the wait with
		// HandleTimeoutRuntimeException, and the timed getResult with a command must do the same.
		TimeoutCommand theTimeoutCommand = new TimeoutCommand( 5000 );
		String theTimeoutHandle = _jobBus.execute( theTimeoutCommand );
		try {
			_jobBus.waitForExecution( theTimeoutHandle, 100 );
			fail( "Expecting to termintate with an exception as the job takes longer for execution than the wait timeout takes for waiting." );
		}
		catch ( HandleTimeoutRuntimeException ignore ) {}
		theTimeoutCommand = new TimeoutCommand( 5000 );
		try {
			String theResult = _jobBus.getResult( theTimeoutCommand, 100 );
			assertEquals( DONE, theResult );
			fail( "Expecting to termintate with an exception as the job takes longer for execution than the wait timeout takes for waiting." );
		}
		catch ( HandleTimeoutRuntimeException ignore ) {}
		// The reverse case: a 100 ms job under a 5000 ms limit must finish in time through both
		// the handle path and the direct path.
		theTimeoutCommand = new TimeoutCommand( 100 );
		theTimeoutHandle = _jobBus.execute( theTimeoutCommand );
		try {
			_jobBus.waitForExecution( theTimeoutHandle, 5000 );
		}
		catch ( HandleTimeoutRuntimeException ignore ) {
			fail( "Expecting to termintate in time as the job takes shorter for execution than the wait timeout takes for waiting." );
		}
		theTimeoutCommand = new TimeoutCommand( 100 );
		try {
			String theResult = _jobBus.getResult( theTimeoutCommand, 5000 );
			assertEquals( DONE, theResult );
		}
		catch ( HandleTimeoutRuntimeException ignore ) {
			fail( "Expecting to termintate in time as the job takes shorter for execution than the wait timeout takes for waiting." );
		}
	}

	@Test
	public void testFailingJob() throws Exception {
		// SumCommandImpl throws on a null context.
		JobBus<List<Integer>, String> theJobBus = new JobBusImpl<>( null );
		// The callback completes the future with the exception only when no result arrived; get
		// waits up to three seconds.
		CompletableFuture<Exception> theException = new CompletableFuture<>();
		theJobBus.execute( new SumCommandImpl(), ( ret, e ) -> theException.complete( ret == null ? e : null ) );
		assertTrue( theException.get( 3, TimeUnit.SECONDS ) instanceof NullPointerException );
		try {
			// When run directly, the job's own NullPointerException reaches the caller as is.
			theJobBus.getResult( new SumCommandImpl() );
			fail( "Expecting the job's own exception." );
		}
		catch ( NullPointerException ignore ) {}
		String theHandle = theJobBus.execute( new SumCommandImpl() );
		theJobBus.waitForExecution( theHandle );
		try {
			// Through a handle, the same failure surfaces as NoResultAvailableRuntimeException,
			// with the NullPointerException as its cause.
			theJobBus.getResult( theHandle );
			fail( "Expecting no result from a job that ended with an exception." );
		}
		catch ( NoResultAvailableRuntimeException e ) {
			assertTrue( e.getCause() instanceof NullPointerException );
		}
	}

	@Test
	public void testGetResultBeforeEnd() {
		String theHandle = _jobBus.execute( new TimeoutCommand( 1000 ) );
		try {
			_jobBus.getResult( theHandle );
			fail( "Expecting no result from a job that has not ended." );
		}
		catch ( NoResultAvailableRuntimeException e ) {
			// A null cause distinguishes "not finished yet" from a failed job, whose exception is
			// given as the cause.
			assertNull( e.getCause() );
		}
	}
}
