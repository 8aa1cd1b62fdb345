/*
 * Flutter host activity that serves the "flutter.native/helper" method channel.
 * "helloFromNativeCode" is answered at once with a fixed string. "launchActivity" starts
 * CustomerJourneySample and keeps the Flutter result in pendingResult until onActivityResult
 * answers it with the "data" extra. configureFlutterEngine registers the generated plugins on the
 * engine whose messenger the channel uses.
 */
package com.example.payangel;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class MainActivity extends FlutterActivity {

  /**
   * Hold the "data" and "dataWhole" extras from the most recent journey result, or null when it
   * returned without an Intent.
   */
  String data = "";

  String dataWhole = "";

  private static final String CHANNEL = "flutter.native/helper";

  private String getHelloMessage() {
    return "=========== >>>> Hello from Native Android Code This is Jordans Native coe <<<< ============";
  }

  MethodChannel.Result pendingResult;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

    @Override
    protected void onStart() {
        super.onStart();

        MethodChannel methodChannel = new MethodChannel(getFlutterEngine().getDartExecutor().getBinaryMessenger(), CHANNEL);
        // Runs on every onStart, so each start installs a fresh handler on the same channel name
        // in place of the previous one.
        methodChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                if (call.method.equals("helloFromNativeCode")) {
                    result.success(getHelloMessage());
                } else if (call.method.equals("launchActivity")) {
                    // The result is held until onActivityResult gets request 102. A second launch
                    // before that replaces the first one, which is answered with null.
                    if (pendingResult != null) {
                        pendingResult.success(null);
                    }
                    pendingResult = result;
                    launchCustomerJourney();
                }
            }
        });
    }



  void launchCustomerJourney() {
        Intent loginIntent = new Intent(this, CustomerJourneySample.class);
        // Request code 102 is the one onActivityResult matches to answer pendingResult.
        startActivityForResult(loginIntent, 102);
  }


  @Override
  public void configureFlutterEngine(FlutterEngine flutterEngine) {
    GeneratedPluginRegistrant.registerWith(flutterEngine);
  }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result for request 100 only shows a "Cancel" toast. Any other code, or 102 with
        // nothing pending, falls through to the super call.
        if (requestCode == 100 && resultCode != RESULT_OK) {
            Toast.makeText(this, "Cancel", Toast.LENGTH_SHORT).show();
        } else if (requestCode == 102 && pendingResult != null) {
            // A cancelled journey comes back without data and is answered with null. After a
            // recreation this instance holds no call to answer.
            this.data = data != null ? data.getStringExtra("data") : null;
            this.dataWhole = data != null ? data.getStringExtra("dataWhole") : null;
            pendingResult.success(this.data);
            pendingResult = null;
        }
        // Called after the local handling so FlutterActivity still receives every result,
        // including those handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
