package com.lanveria.utils.merge;

import com.lanveria.Tote;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills the ${name} references in a Tote's values from another Tote.
 */
public class Merge {
    /**
     * The name is everything up to the first closing brace and may be empty.
     */
    private static final Pattern REFERENCE = Pattern.compile("\\$\\{([^}]*)\\}");

    /**
     * Merge the source into the target's values.
     * <p>
     * Every ${name} in a String value is replaced by the text of the source's
     * value under name; a value that is exactly one ${name} takes the source's
     * object itself. A name that the source lacks stays as written, and a
     * value that is not a String passes unchanged.
     *
     * @param target the entries to fill.
     * @param source the entries that the references name.
     * @return a new Tote with the target's keys and the filled values.
     */
    public Tote merge(Tote target, Tote source) {
        Tote result = new Tote();
        for (String key : target.keys()) {
            // A "_null:" entry comes back as null here and is stored as null.
            Object value = target.get(key);
            if (value instanceof String) {
                Matcher matcher = REFERENCE.matcher((String) value);
                // Only a whole-value reference to a known name keeps the source's object, such as
                // a File; any other value takes the text path below.
                if (matcher.matches() && source.keys().contains(matcher.group(1))) {
                    value = source.get(matcher.group(1));
                } else {
                    StringBuffer text = new StringBuffer();
                    // matches() has already moved the matcher, so find must start again from the
                    // beginning.
                    matcher.reset();
                    while (matcher.find()) {
                        String name = matcher.group(1);
                        // A null source value becomes the text "null"; an unknown name puts the
                        // whole ${name} back.
                        String replacement = source.keys().contains(name) ? "" + source.get(name) : matcher.group();
                        // Quoting keeps any $ or \ in the value as literal text.
                        matcher.appendReplacement(text, Matcher.quoteReplacement(replacement));
                    }
                    value = matcher.appendTail(text).toString();
                }
            }
            result.add(key, value);
        }
        return result;
    }
}
