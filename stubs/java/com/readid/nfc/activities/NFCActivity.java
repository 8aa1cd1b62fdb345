/*
 * Stand-in for the ReadID NFC SDK's chip-reading screen (proprietary, not served; the chip is a device).
 * While the screen is in front it reads the chip of the document held to the phone, which takes a moment.
 * The document is the one the flow's access key names: when the key is a valid ICAO key (document number of
 * MRZ characters, real dates in the flow's date format) the chip opens; otherwise access control fails. An
 * opened chip's session goes to the ReadID server at the flow's base URL with the flow's access key, as the SDK
 * has it verified there; once the server takes it the flow answers RESULT_OK with the session, and a server
 * that cannot be reached or refuses it ends the flow with a connection error.
 */
package com.readid.nfc.activities;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.readid.core.ReadIDUI;
import com.readid.core.activities.BaseActivity;
import com.readid.core.configuration.DateFormat;
import com.readid.core.configuration.ICAONFCAccessKey;
import com.readid.core.results.FailureReason;
import com.readid.nfc.flows.NFCOnlyFlow;
import com.readid.nfc.results.NFCResult;

import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

import nl.innovalor.mrtd.model.DocumentContent;
import nl.innovalor.mrtd.model.ReadIDSession;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NFCActivity extends BaseActivity {
    static final long READ_MILLIS = 1_000;

    private NFCOnlyFlow flow;
    private final Runnable readChip = this::readChip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flow = (NFCOnlyFlow) getIntent().getSerializableExtra(ReadIDUI.EXTRA_FLOW);
        if (!flow.getShouldAllowScreenshots()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        TextView prompt = new TextView(this);
        prompt.setText("Hold your document against the back of the phone");
        setContentView(prompt);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.postDelayed(readChip, READ_MILLIS);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(readChip);
        super.onPause();
    }

    private void readChip() {
        ICAONFCAccessKey key = flow.getDocumentKey();
        if (!opensChip(key, flow.getDateFormat())) {
            finishWithFailure(FailureReason.NFC_ACCESS_CONTROL_ERROR);
            return;
        }
        DocumentContent content = new DocumentContent(key.getDocumentNumber(), key.getDateOfBirth(),
                key.getDateOfExpiry(), key.getDocumentType().name());
        NFCResult result = new NFCResult(new ReadIDSession(content));
        if (flow.getBaseURL() == null) {
            finishWithResult(result);
            return;
        }
        new Thread(() -> {
            boolean verified = verify(key);
            handler.post(() -> {
                if (verified) {
                    finishWithResult(result);
                } else {
                    finishWithFailure(FailureReason.CONNECTION_ERROR);
                }
            });
        }).start();
    }

    /** Sends the read session to the ReadID server; true when the server takes it. */
    private boolean verify(ICAONFCAccessKey key) {
        String session = "{\"DocumentNumber\":\"" + key.getDocumentNumber() + "\",\"DocumentType\":\""
                + key.getDocumentType().name() + "\"}";
        Request request = new Request.Builder()
                .url(flow.getBaseURL() + "sessions")
                .header("Authorization", flow.getAccessKey())
                .post(RequestBody.create(session, MediaType.get("application/json")))
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.isSuccessful();
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean opensChip(ICAONFCAccessKey key, DateFormat dateFormat) {
        return key.getDocumentNumber() != null && key.getDocumentNumber().matches("[A-Z0-9<]{1,9}")
                && isDate(key.getDateOfBirth(), dateFormat) && isDate(key.getDateOfExpiry(), dateFormat);
    }

    private static boolean isDate(String text, DateFormat dateFormat) {
        if (text == null) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat(dateFormat.pattern(), Locale.US);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        return format.parse(text, position) != null && position.getIndex() == text.length();
    }
}
