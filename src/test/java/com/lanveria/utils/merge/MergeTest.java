/*
 * Checks Merge on one target that covers each case: partial text references, a whole-value
 * reference, unknown names and a non-String value.
 */
package com.lanveria.utils.merge;

import com.lanveria.Tote;

import java.io.File;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class MergeTest {
    @Test
    public void fillsReferencesFromTheSource() {
        File file = new File("upload.txt");
        Tote source = new Tote().add("user", 42).add("file", file).add("name", "ann");
        Tote target = new Tote().add("text", "id-${user}/${name}").add("whole", "${file}")
                .add("missing", "a-${nobody}").add("lone missing", "${nobody}").add("number", 7);

        Tote merged = new Merge().merge(target, source);
        assertEquals("id-42/ann", merged.get("text"));
        // assertSame shows the File object itself comes back under "whole", not its text.
        assertSame(file, merged.get("whole"));
        assertEquals("a-${nobody}", merged.get("missing"));
        // A lone unknown reference fails the exact-match branch and falls through to text
        // replacement, which keeps it as written.
        assertEquals("${nobody}", merged.get("lone missing"));
        assertEquals(7, merged.get("number"));
        assertEquals(target.keys(), merged.keys());
    }
}
