/*
 * Drives Rest against one shared echo server and asserts on the echoed text: the request line,
 * lower-cased headers and the body after the blank line. The server starts once before all tests
 * and stops after them, and each call gets its own Rest through rest(). The later tests feed a
 * Tote to setup, checking how its keyed entries and ${name} references become the request.
 */
package com.lanveria.rest;

import com.jayway.restassured.RestAssured;
import com.jayway.restassured.config.LogConfig;
import com.lanveria.Tote;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RestTest {
    private static EchoServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new EchoServer();
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    private Rest rest() {
        return Rest.build().server(server.url());
    }

    @Test
    public void callsReachTheEndPointWithParamsHeadersAndBody() {
        String get = rest().queryParam("q", "1").pathParam("id", "7").urlParam("u", "2").header("X-Test", "yes")
                .get("/items/{id}").asString();
        // Only the start is fixed here, since the order of q and u in the query string is not
        // asserted, only their presence.
        assertTrue(get, get.startsWith("GET /items/7?"));
        assertTrue(get, get.contains("q=1") && get.contains("u=2"));
        assertTrue(get, get.contains("\nx-test: yes\n"));

        String put = rest().body("h\u00e9llo").put("/items").asString();
        // The accented character checks that the body arrives as UTF-8 bytes, and endsWith after
        // the blank line shows nothing trails it.
        assertTrue(put, put.startsWith("PUT /items\n") && put.endsWith("\n\nh\u00e9llo"));
        assertTrue(rest().doNotEncodeBody().body("plain").patch("/items").asString().endsWith("\n\nplain"));
        assertTrue(rest().formParam("f", "3").post("/items").asString().endsWith("\n\nf=3"));
        assertTrue(rest().delete("/items/7").asString().startsWith("DELETE /items/7\n"));

        Rest rest = rest().method("POST").endPoint("/same").body("b");
        // A Rest given its method and end point and then run through execute() must send the same
        // request as the direct post call.
        assertEquals(rest().body("b").post("/same").asString(), rest.execute().asString());
        assertTrue(rest.getStartTime() > 0);
        // The response time is expected to be exactly the difference of the two timestamps, and
        // not negative.
        assertEquals(rest.getEndTime() - rest.getStartTime(), rest.getResponseTime());
        assertTrue(rest.getResponseTime() >= 0);

        // The test expects execute() to return null when the method is "trace".
        assertNull(rest().method("trace").endPoint("/items").execute());
    }

    @Test
    public void filePartsArriveInAMultiPartBody() throws Exception {
        File doc = File.createTempFile("doc", ".txt");
        File other = File.createTempFile("other", ".txt");
        doc.deleteOnExit();
        other.deleteOnExit();
        Files.writeString(doc.toPath(), "named part");
        Files.writeString(other.toPath(), "unnamed part");

        // The second part has an empty name; only its content is checked, while the named part
        // must carry name="doc".
        String echo = rest().multiPart("doc", doc).multiPart("", other).post("/upload").asString();
        assertTrue(echo, echo.contains("content-type: multipart/form-data"));
        assertTrue(echo, echo.contains("name=\"doc\""));
        assertTrue(echo, echo.contains("named part"));
        assertTrue(echo, echo.contains("unnamed part"));
    }

    @Test
    public void logAllPrintsTheRequestAndDoNotLogDoesNot() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Sends rest assured logging into a buffer; the reset in finally restores the global
        // config so later tests log as usual.
        RestAssured.config = RestAssured.config().logConfig(new LogConfig(new PrintStream(out, true), true));
        try {
            // doNotLog after logAll must win, so nothing naming /quiet reaches the buffer.
            rest().logAll().doNotLog().get("/quiet");
            assertFalse(out.toString().contains("/quiet"));
            rest().logAll().get("/loud");
            assertTrue(out.toString().contains("/loud"));
        } finally {
            RestAssured.reset();
        }
    }

    @Test
    public void basicAuthIsSentPreemptively() {
        String echo = new RestBasicAuth().user("user").password("pass").server(server.url()).get("/secure").asString();
        // The echo server never answers with a challenge, so the header showing up on this single
        // request proves it is sent up front.
        assertTrue(echo, echo.contains("\nauthorization: Basic dXNlcjpwYXNz\n"));
    }

    @Test
    public void basicAuthHeaderIsSent() {
        RestBasicAuthHeader rest = new RestBasicAuthHeader().user("user").password("pass");
        // getAuth must give the same encoded credentials that the header then carries.
        assertEquals("dXNlcjpwYXNz", rest.getAuth("user", "pass"));
        String echo = rest.server(server.url()).get("/secure").asString();
        assertTrue(echo, echo.contains("\nauthorization: Basic dXNlcjpwYXNz\n"));
    }

    @Test
    public void jobTypeFollowsTheMethod() {
        // Matching ignores case: PUT, post and Delete map to their jobs, while get and patch both
        // give "retrieve".
        assertEquals("build", Rest.jobType("PUT"));
        assertEquals("update", Rest.jobType("post"));
        assertEquals("clean", Rest.jobType("Delete"));
        assertEquals("retrieve", Rest.jobType("get"));
        assertEquals("retrieve", Rest.jobType("patch"));
    }

    private String call(Tote info) {
        return rest().setup(info).execute().asString();
    }

    @Test
    public void setupMergesTheDataIntoTheCall() {
        // Entries are numbered per kind, and the ${user}, ${name} and ${token} references are
        // expected to be filled from this same Tote's keys.
        Tote info = new Tote().add("method", "post").add("end point", "/users/{id}")
                .add("user", "42").add("token", "abc").add("name", "ann")
                .add("path param 1", "id::${user}")
                .add("query param 1", "q::${name}-x")
                .add("query param 2", "skipped")
                .add("header 1", "X-Token::tok-${token}")
                .add("body", "{\"id\":1}");

        String echo = call(info);
        assertTrue(echo, echo.startsWith("POST /users/42?q=ann-x\n"));
        assertTrue(echo, echo.contains("\nx-token: tok-abc\n"));
        assertTrue(echo, echo.endsWith("\n\n{\"id\":1}"));
        assertFalse(echo, echo.contains("skipped"));
    }

    @Test
    public void setupSendsFormsFilesAndPlainGets() throws Exception {
        String form = call(new Tote().add("method", "post").add("encode body", "false").add("end point", "/form")
                .add("form param 1", "a::1"));
        assertTrue(form, form.endsWith("\n\na=1"));

        File upload = File.createTempFile("upload", ".txt");
        upload.deleteOnExit();
        Files.writeString(upload.toPath(), "file body");
        String multi = call(new Tote().add("method", "post").add("end point", "/upload")
                .add("upload", upload).add("multi part 1", "::${upload}"));
        assertTrue(multi, multi.contains("content-type: multipart/form-data"));
        assertTrue(multi, multi.contains("file body"));

        // With only an end point given, the call is expected to be a GET with an empty body.
        String get = call(new Tote().add("end point", "/plain"));
        assertTrue(get, get.startsWith("GET /plain\n"));
        assertEquals(get, "", get.substring(get.indexOf("\n\n") + 2));
    }
}
