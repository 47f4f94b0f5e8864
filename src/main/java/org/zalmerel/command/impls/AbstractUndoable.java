package org.zalmerel.command.impls;

import org.zalmerel.command.Undoable;

/**
 * Base class for jobs: a subclass implements {@link #execute(Object)}.
 *
 * @param <CTX> The type of the context the job works on.
 * @param <RET> The type of the job's result.
 * @param <E> The exception the job may throw.
 */
public abstract class AbstractUndoable<CTX, RET, E extends Exception> implements Undoable<CTX, RET, E> {}
