/*
 * Parses the arguments into one list of integers and runs three jobs against it through a proxied
 * job bus: the sum in the calling thread, the product in the background fetched by handle, and the
 * count in the background through a callback. For arguments 2 3 4 it logs sum 9, product 24 and
 * count 3; with no arguments it logs 0, 1 and 0.
 */
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.zalmerel.command.Undoable;
import org.zalmerel.jobbus.JobBus;
import org.zalmerel.jobbus.impls.JobBusImpl;
import org.zalmerel.jobbus.impls.JobBusProxyImpl;
import org.zalmerel.logger.RuntimeLogger;
import org.zalmerel.logger.impls.RuntimeLoggerFactorySingleton;

/**
 * Sums, multiplies and counts the integers given on the command line, each as a job on a job bus.
 */
public class JobBusExample {

	/**
	 * @param args The integers to work on.
	 */
	public static void main( String[] args ) throws InterruptedException {
		RuntimeLogger theLogger = RuntimeLoggerFactorySingleton.createRuntimeLogger();
		List<Integer> theContext = new ArrayList<>();
		for ( String eArg : args ) {
			// A non-integer argument throws NumberFormatException here, before any job runs.
			theContext.add( Integer.valueOf( eArg ) );
		}
		JobBus<List<Integer>, String> theJobBus = new JobBusProxyImpl<>( new JobBusImpl<>( theContext ) );
		Undoable<List<Integer>, Integer, RuntimeException> theSumJob = aContext -> aContext.stream().mapToInt( Integer::intValue ).sum();
		Undoable<List<Integer>, Long, RuntimeException> theProductJob = aContext -> aContext.stream().mapToLong( Integer::longValue ).reduce( 1, ( a, b ) -> a * b );
		Undoable<List<Integer>, Integer, RuntimeException> theCountJob = aContext -> aContext.size();

		// In the caller's thread:
		theLogger.info( "Sum: " + theJobBus.getResult( theSumJob ) );
		// In the background, by handle:
		String theHandle = theJobBus.execute( theProductJob );
		// Waiting first matters, because getResult by handle throws at once while the job is still
		// running.
		theJobBus.waitForExecution( theHandle, 1000 );
		long theProduct = theJobBus.getResult( theHandle );
		theLogger.info( "Product: " + theProduct );
		// In the background, with a callback:
		CountDownLatch theDone = new CountDownLatch( 1 );
		theJobBus.execute( theCountJob, aCount -> {
			theLogger.info( "Count: " + aCount );
			theDone.countDown();
		} );
		// The bus runs its jobs on daemon threads, so without this wait main could return before
		// the count line is logged.
		theDone.await();
	}
}
