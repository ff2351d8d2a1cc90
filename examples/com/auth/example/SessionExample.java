package com.auth.example;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import authserver.StandInAuthServer;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The start: a Cordova host on a Robolectric device runs the plug-ins through a session file,
 * against the stand-in authentication server. Each line is "Service action [json]"; ${server}
 * stands for the server's URL and ${last} for the last result as a quoted JSON string.
 * "@txn {json}" has the server create a pending transaction, "@touch" has the fingerprint sensor
 * recognise the finger ("@touch fail": not), "@link url" opens a link, and "#" starts a comment.
 * Not part of the test run:
 * mvn -B test -Dtest=SessionExample -Dsession=examples/session.txt
 */
@RunWith(RobolectricTestRunner.class)
public class SessionExample {

    @Test
    public void run() throws Exception {
        StandInAuthServer server = StandInAuthServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FingerprintDevice.prepare(activity);
        PluginHost host = new PluginHost(activity);
        BlockingQueue<PluginResult> results = new LinkedBlockingQueue<>();
        String last = "";
        for (String line : Files.readAllLines(Paths.get(System.getProperty("session", "examples/session.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            line = line.replace("${server}", server.url()).replace("${last}", JSONObject.quote(last));
            System.out.println("> " + line);
            if (line.startsWith("@txn ")) {
                System.out.println("  transaction " + server.createTransaction(new JSONObject(line.substring(5))));
                continue;
            } else if (line.startsWith("@touch")) {
                FingerprintDevice.touch(activity, !line.endsWith("fail"));
            } else if (line.startsWith("@link ")) {
                host.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(line.substring(6))));
            } else {
                String[] parts = line.split(" ", 3);
                host.execute(parts[0], parts[1], parts.length > 2 ? parts[2] : "[]", results::add);
            }
            for (PluginResult result = PluginHost.await(results, 3000); result != null; result = results.poll()) {
                last = PluginHost.text(result);
                System.out.println("  " + PluginResult.StatusMessages[result.getStatus()] + ": " + last);
            }
        }
        server.stop();
    }
}
