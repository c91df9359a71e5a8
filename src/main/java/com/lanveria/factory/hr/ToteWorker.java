package com.lanveria.factory.hr;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a worker that a factory hires by its job, source and toolset.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ToteWorker {
    /**
     * @return the job the worker does, such as "build".
     */
    String job();

    /**
     * @return the source the worker works with.
     */
    String source();

    /**
     * @return the tools the worker needs, separated by commas.
     */
    String toolset();
}
