/*
 * Stand-in for the ReadID NFC SDK's base screen (proprietary, not served). Its presence tells the app that
 * the SDK is there. It ends a flow with a result or a failure: the user going back cancels the flow, and a
 * flow left in the background for a minute times out.
 */
package com.readid.core.activities;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.readid.core.ReadIDUI;
import com.readid.core.results.Failure;
import com.readid.core.results.FailureReason;

public abstract class BaseActivity extends Activity {
    static final long BACKGROUND_TIMEOUT_MILLIS = 60_000;

    protected final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable backgroundTimeout = () -> finishWithFailure(FailureReason.BACKGROUND_TIMEOUT);

    @Override
    protected void onStart() {
        super.onStart();
        handler.removeCallbacks(backgroundTimeout);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isFinishing()) {
            handler.postDelayed(backgroundTimeout, BACKGROUND_TIMEOUT_MILLIS);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finishWithFailure(FailureReason.USER_CANCELLED);
    }

    protected void finishWithResult(Object result) {
        setResult(RESULT_OK, ReadIDUI.keepResult(result));
        finish();
    }

    protected void finishWithFailure(FailureReason reason) {
        ReadIDUI.keepFailure(new Failure(reason));
        setResult(RESULT_CANCELED);
        finish();
    }
}
