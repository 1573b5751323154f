/*
 * Gson target for the pnp_crew answer: a success flag and the crew under data, each entry with
 * only a name, which PnpListAdapter shows one per row.
 */
package com.tallelin.mydreamapp.model;

import java.util.List;

/**
 * The PnP crew list.
 */
public class PNPList {
    private String success;
    private List<Crew> data;

    public String getSuccess() {
        return success;
    }

    public List<Crew> getData() {
        return data;
    }

    public static class Crew {
        private String name;

        public String getName() {
            return name;
        }
    }
}
