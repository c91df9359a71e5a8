/*
 * Runs RABuilder and RAHmacBuilder against a fresh echo server and checks that each, given the
 * same data, sends a PUT with the path parameter filled in and the body, and puts the response
 * under "response".
 */
package com.lanveria.rest.factory.builders;

import com.jayway.restassured.response.Response;
import com.lanveria.Tote;
import com.lanveria.rest.EchoServer;
import com.lanveria.rest.factory.sources.RASource;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class RABuilderTest {
    @Test
    public void buildersPutTheDataAndReturnTheResponse() throws Exception {
        // try-with-resources stops the server when the test ends, even when an assertion fails.
        try (EchoServer server = new EchoServer()) {
            Tote info = new Tote().add("server", server.url()).add("end point", "/items/{id}")
                    .add("path param 1", "id::9").add("body", "item");
            for (RABuilder builder : new RABuilder[] {new RABuilder(), new RAHmacBuilder()}) {
                Tote results = builder.source(new RASource()).build(info);
                String echo = ((Response) results.get("response")).asString();
                assertTrue(echo, echo.startsWith("PUT /items/9\n"));
                assertTrue(echo, echo.endsWith("\n\nitem"));
            }
        }
    }
}
