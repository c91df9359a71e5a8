/*
 * Checks Tote's insertion-ordered filtering, the "_null:" marker and typed conversion, all against
 * one bag built in a fixed order.
 */
package com.lanveria;

import java.util.Arrays;
import java.util.ArrayList;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ToteTest {
    @Test
    public void readsFiltersAndConvertsTheData() {
        Tote tote = new Tote().add("query param 2", "b::2").add("header 1", "h::v").add("query param 1", "a::1")
                .add("log", Boolean.TRUE).add("encode body", "false").add("empty", "_null:");

        Tote params = tote.filter("query param");
        // Keys keep insertion order rather than sorting: "query param 2" was added before "query
        // param 1", and "header 1" between them is dropped.
        assertEquals(Arrays.asList("query param 2", "query param 1"), new ArrayList<>(params.keys()));
        assertEquals(params.keys(), params.filter("query param").keys());
        assertEquals("a::1", params.get("query param 1"));

        // The marker reads as null both as the default of an absent key and as a stored value, so
        // the "x" default is never used.
        assertNull(tote.get("body", "_null:"));
        assertNull(tote.get("empty", "x"));
        assertEquals("get", tote.get("method", "get"));

        assertEquals(Boolean.FALSE, tote.get("encode body", true, Boolean.class));
        assertEquals("true", tote.get("log", "false", String.class));
        assertEquals("", tote.get("end point", "", String.class));
    }
}
