package com.renvebex.simpleluach.common.tools;

import androidx.core.util.Pair;

/**
 * Name-value pair backed by the androidx Pair, with the name first and the value second.
 */
public class BasicNameValuePair extends Pair<String, String> {

    /**
     * Creates a new pair
     *
     * @param firstPair  The first member of the pair
     * @param secondPair The second member of the pair
     */
    public BasicNameValuePair(String firstPair, String secondPair) {
        super(firstPair, secondPair);
    }
}
