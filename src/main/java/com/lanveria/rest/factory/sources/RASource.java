package com.lanveria.rest.factory.sources;

import com.lanveria.Tote;
import com.lanveria.rest.Rest;

/**
 * The source of the Rest calls that the rest assured builders make.
 */
public class RASource {
    /**
     * A new Rest aimed at the data's server.
     *
     * @param data the data, with a "server" entry.
     * @return the Rest.
     */
    public Rest spec(Tote data) {
        // A missing "server" entry gives "", while a "_null:" entry passes null on to server.
        return Rest.build().server(data.get("server", "", String.class));
    }
}
