/*
 * Repeats a Callable until its Results reports matching(), with the number of repeats capped by
 * the caller.
 */
package me.kiwi.gen.kit;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RetryKit {// NOSONAR
    private static final Logger log = LoggerFactory.getLogger(RetryKit.class);

    /**
     * Calls retryCallable until it yields a matching result, retrying at most retryLimit times.
     */
    public static <V extends Results> V retryOnException(int retryLimit, Callable<V> retryCallable) {
        int cnt = 0;
        V v = null;
        // The first call is not counted: with retryLimit = 2, cnt becomes 1, then 2, then 3 and
        // stops, so there are at most three calls, and a negative limit allows one. An exception
        // keeps the previous v, and the last v is returned even if it is null or not matching.
        do {
            try {
                v = retryCallable.call();
            } catch (Exception e) {
                log.warn(String.format("retry on {} times v={}; {}", retryLimit, null == v ? null : v.json()), e);
            }
        } while ((null == v || !v.matching()) && ++cnt <= retryLimit);
        return v;
    }

    public interface Results {
        boolean matching();
        String json();
    }
}
