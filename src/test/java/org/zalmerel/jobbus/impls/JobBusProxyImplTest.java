/*
 * Runs the same cases as the plain bus tests, but through a JobBusProxyImpl wrapped around a
 * JobBusImpl, so every result, handle, callback and timeout has to pass through the proxy and
 * match the plain bus. The commands, expected values and shared list of 1 to 100 are the same, so
 * any difference in outcome points at the proxy layer. The failing-job and early-result cases are
 * not repeated here.
 */
package org.zalmerel.jobbus.impls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.zalmerel.command.NoResultAvailableRuntimeException;
import org.zalmerel.command.Undoable;
import org.zalmerel.command.impls.AbstractUndoable;
import org.zalmerel.component.HandleTimeoutRuntimeException;
import org.zalmerel.jobbus.JobBus;
import org.zalmerel.logger.RuntimeLogger;
import org.zalmerel.logger.impls.RuntimeLoggerFactorySingleton;

public class JobBusProxyImplTest {

	/**
	 * Joins the numbers into one string without separators; for 1 to 100 that is APPEND_TEXT.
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
	 * Multiplies from the first element onward, returning 0 for a null or empty list; for 1 to 100
	 * the double result is about 9.33 × 10^157, far beyond long range.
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
	 * Adds the elements in an int, giving 5050 for 1 to 100.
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
	 * A job whose run time is set in milliseconds; it returns DONE whether or not its sleep was
	 * interrupted.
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

	private int _ret;

	@Before
	public void setUp() {
		// Only the outer proxy is kept, so every call in the tests goes through it. The list is
		// filled after the buses are built, so the expected values rely on the same list object
		// being seen when jobs run.
		_jobBus = new JobBusProxyImpl( new JobBusImpl( _context ) );
		for ( int i = 1; i <= 100; i++ ) {
			_context.add( i );
		}
	}

	@Test
	public void testGetResult() throws NoResultAvailableRuntimeException, Exception {
		SumCommandImpl theSumCommand = new SumCommandImpl();
		MulCommandImpl theMulCommand = new MulCommandImpl();
		AppendCommand theAppendCommand = new AppendCommand();
		// Each direct call blocks until that command's result is back, so the three jobs run in
		// turn.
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
		// Handles issued by the proxy must be accepted back by its waitForExecution, getResult and
		// lookupHandle.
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
		// The command found through the proxy's handle must equal the instance handed in.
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
		// The callback's this is the test object, whose monitor the main thread waits on below.
		_jobBus.execute( theSumCommand, ret -> {
			assertTrue( ret == 5050 );
			_ret = ret;
			synchronized ( this ) {
				notifyAll();
			}
		} );
		// Waits at most 3000 ms; if notifyAll ran before the wait started, the test still passes
		// once the time runs out, because _ret was already set.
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
		// For a successful job the second callback argument is expected to be null.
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
		// The job sleeps 50 times longer than the 100 ms wait, so the proxy must pass on the
		// timeout exception.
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
		// With 100 ms jobs and a 5000 ms limit, both the wait and the timed getResult must
		// complete without an exception.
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
			// Through the direct path, the timed getResult must hand back the command's DONE.
			String theResult = _jobBus.getResult( theTimeoutCommand, 5000 );
			assertEquals( DONE, theResult );
		}
		catch ( HandleTimeoutRuntimeException ignore ) {
			fail( "Expecting to termintate in time as the job takes shorter for execution than the wait timeout takes for waiting." );
		}
	}
}
