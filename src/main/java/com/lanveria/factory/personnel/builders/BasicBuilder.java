package com.lanveria.factory.personnel.builders;

import com.lanveria.Tote;

/**
 * A worker that builds results from a Tote of data through its source.
 */
public abstract class BasicBuilder {
    /**
     * Null until source is called; source returns this so a call can chain straight into build.
     */
    protected Object source;

    /**
     * Hand the builder its source.
     *
     * @param source the source to build through.
     * @return the current class.
     */
    public BasicBuilder source(Object source) {
        this.source = source;
        return this;
    }

    /**
     * Build from the data.
     *
     * @param info the data to build from.
     * @return the results.
     */
    public abstract Tote build(Tote info);

    /**
     * Build an empty result object.
     *
     * @return the result object.
     */
    public abstract Tote buildObject();
}
