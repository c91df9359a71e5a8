/*
 * Reuses the inherited PUT build for the "rest assured hmac" source.
 */
package com.lanveria.rest.factory.builders;

import com.lanveria.factory.hr.ToteWorker;

@ToteWorker( job = "build", source = "rest assured hmac", toolset = "api,hmac" )
public class RAHmacBuilder extends RABuilder {
}
