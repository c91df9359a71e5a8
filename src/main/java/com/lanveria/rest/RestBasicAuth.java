/*
 * Sends the stored user and password as preemptive basic authentication, applied when the request
 * is assembled.
 */
package com.lanveria.rest;

import com.jayway.restassured.RestAssured;

public class RestBasicAuth extends Rest {
    protected String user = "";
    protected String password = "";

    public RestBasicAuth user( String user ) {
        this.user = user;
        return this;
    }

    public RestBasicAuth password( String password ) {
        this.password = password;
        return this;
    }

    /**
     * Runs inside execute(String), after execute() has reset auth with none(), so these
     * credentials reach the request.
     */
    @Override
    public Rest assemble() {
        if( spec == null ) {
            spec = RestAssured.given();
        }
        
        // Handle any required authentication preemtively.
        spec.auth().preemptive().basic( user, password );
        return super.assemble();
    }
}
