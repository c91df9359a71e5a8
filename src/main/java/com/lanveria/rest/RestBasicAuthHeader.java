package com.lanveria.rest;

import org.apache.commons.codec.binary.Base64;

/**
 * With this version of REST we handle any required authentication THIS class
 * uses a header instead of a proponent of Rest Assured: PREEMPTIVE. This is a
 * poor man's implementation of Rest Assured's preemtive authentication.
 */
public class RestBasicAuthHeader extends Rest {
    protected String user = "";
    protected String password = "";

    public RestBasicAuthHeader user( String user ) {
        this.user = user;
        return this;
    }

    public RestBasicAuthHeader password( String password ) {
        this.password = password;
        return this;
    }

    @Override
    public Rest assemble() {
        // header() keeps the first value, so credentials changed after the first assemble on this
        // instance are not sent.
        header( "Authorization", "Basic " + getAuth( user, password ) );
        return super.assemble();
    }

    public String getAuth( String user, String password ) {
        // getBytes() uses the platform's default charset.
        return Base64.encodeBase64String( ( user + ":" + password ).getBytes() );
    }
}
