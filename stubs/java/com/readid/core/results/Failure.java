/*
 * Stand-in for the ReadID NFC SDK (proprietary, not served): the failure a ReadID flow ended with.
 */
package com.readid.core.results;

public final class Failure {
    private final FailureReason failureReason;

    public Failure(FailureReason failureReason) {
        this.failureReason = failureReason;
    }

    public FailureReason getFailureReason() {
        return failureReason;
    }
}
