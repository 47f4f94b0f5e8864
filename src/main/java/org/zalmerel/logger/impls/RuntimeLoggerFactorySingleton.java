/*
 * Static factory that returns a new RuntimeLoggerImpl on every call; the private constructor keeps
 * the class from being instantiated.
 */
package org.zalmerel.logger.impls;

import org.zalmerel.logger.RuntimeLogger;

/**
 * Creates {@link RuntimeLogger} instances.
 */
public final class RuntimeLoggerFactorySingleton {

	private RuntimeLoggerFactorySingleton() {}

	/**
	 * @return A new logger that prints through java.util.logging.
	 */
	public static RuntimeLogger createRuntimeLogger() {
		return new RuntimeLoggerImpl();
	}
}
