/*
 * Handles the "build" job by turning test data into a REST call: the source supplies a Rest
 * object, setup loads it from the data, and the response is returned under "response".
 */
package com.lanveria.rest.factory.builders;

import com.jayway.restassured.response.Response;
import com.lanveria.Tote;
import com.lanveria.factory.hr.ToteWorker;
import com.lanveria.factory.personnel.builders.BasicBuilder;
import com.lanveria.rest.Rest;
import com.lanveria.rest.factory.sources.RASource;

/**
 * Build a rest assured Response object and place it into the results bucket.
 *
 */
@ToteWorker( job = "build", source = "rest assured", toolset = "api")
public class RABuilder extends BasicBuilder {
    @Override
    public Tote build( Tote info ) {
        Rest spec = getSpec( info );
        Tote results = new Tote();
        spec.setup( info );
        // Always sends PUT, replacing the method that setup read; an absent "end point" gives an
        // empty path.
        Response response = spec.put( info.get( "end point", "", String.class ) );
        results.add( "response", response );
        return results;
    }

    @Override
    public Tote buildObject() {
        return new Tote();
    }
    
    protected Rest getSpec( Tote data ) {
        return ((RASource)source).spec(data);
    }
}
