/*
 * Captures messages with a handler on the root logger and checks that one info call arrives there
 * as exactly one message.
 */
package org.zalmerel.logger.impls;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

/**
 * Checks that a logger from RuntimeLoggerFactorySingleton reaches the root handlers that print.
 */
public class RuntimeLoggerImplTest {

	@Test
	public void testInfo() {
		List<String> theLines = new ArrayList<>();
		Handler theHandler = new Handler() {

			@Override
			public void publish( LogRecord aRecord ) {
				theLines.add( aRecord.getMessage() );
			}

			@Override
			public void flush() {}

			@Override
			public void close() {}
		};
		Logger theRootLogger = Logger.getLogger( "" );
		// The root logger is reached because the named logger passes its records on to its
		// parents' handlers.
		theRootLogger.addHandler( theHandler );
		try {
			RuntimeLoggerFactorySingleton.createRuntimeLogger().info( "Hello" );
		}
		finally {
			// Removing the handler in finally keeps it from collecting messages in later tests,
			// even when the call throws.
			theRootLogger.removeHandler( theHandler );
		}
		assertEquals( List.of( "Hello" ), theLines );
	}
}
