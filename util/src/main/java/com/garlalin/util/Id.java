package com.garlalin.util;

/**
 * Names derived from garlaLin ids.
 */
public class Id {
    /**
     * The operating system account under which a customer's services run: "c" and the customer id,
     * zero-padded to ten digits when padded is true.
     */
    static public String getCustomerId(long customerId, boolean padded) {
        return "c" + (padded ? String.format("%010d", customerId) : String.valueOf(customerId));
    }
}
