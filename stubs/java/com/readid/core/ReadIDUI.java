/*
 * Stand-in for the ReadID NFC SDK's UI entry point (proprietary, not served): makes the intent that starts a
 * flow's activity, and keeps the outcome of the last flow (its result or its failure) until it is cleared.
 */
package com.readid.core;

import android.content.Context;
import android.content.Intent;

import com.readid.core.results.Failure;
import com.readid.nfc.activities.NFCActivity;
import com.readid.nfc.flows.NFCOnlyFlow;

import java.util.UUID;

public final class ReadIDUI {
    public static final String EXTRA_FLOW = "com.readid.core.FLOW";
    private static final String EXTRA_RESULT_KEY = "com.readid.core.RESULT_KEY";

    private static Object result;
    private static String resultKey;
    private static Failure failure;

    private ReadIDUI() {
    }

    public static Intent createIntent(Context context, NFCOnlyFlow flow) {
        return new Intent(context, NFCActivity.class).putExtra(EXTRA_FLOW, flow);
    }

    /** The kept result when it is of the given type and belongs to the answer {@code data}. */
    public static synchronized <T> T getResult(Class<T> type, Intent data) {
        if (data == null || resultKey == null || !resultKey.equals(data.getStringExtra(EXTRA_RESULT_KEY))
                || !type.isInstance(result)) {
            return null;
        }
        return type.cast(result);
    }

    public static synchronized Failure getFailure() {
        return failure;
    }

    public static synchronized void clearAllData() {
        result = null;
        resultKey = null;
        failure = null;
    }

    /** Keeps a flow's result and gives the answer intent that refers to it. */
    public static synchronized Intent keepResult(Object flowResult) {
        clearAllData();
        result = flowResult;
        resultKey = UUID.randomUUID().toString();
        return new Intent().putExtra(EXTRA_RESULT_KEY, resultKey);
    }

    public static synchronized void keepFailure(Failure flowFailure) {
        clearAllData();
        failure = flowFailure;
    }
}
