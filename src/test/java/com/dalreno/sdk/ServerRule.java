package com.dalreno.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import com.dalreno.sdk.http.HttpUrl;
import com.dalreno.sdk.http.PayListener;
import com.dalreno.sdk.login.LoginManager;
import com.dalreno.stub.SdkServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the SDK's server stand-in on a free loopback port for a test, on a device whose
 * permissions are granted, and waits for the SDK's answers.
 */
public class ServerRule extends ExternalResource {
    public SdkServer server;

    @Override
    protected void before() throws Throwable {
        server = SdkServer.start();
        // A fixed ANDROID_ID: the stub makes one account per device id, so every login in a test
        // reaches the same account, and each test gets a fresh one because each test gets a fresh
        // server.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    @Override
    protected void after() {
        server.stop();
        // The prices file outlives the server, so deleting it keeps one test's file from reaching
        // the next.
        new File(Constants.SDCARD_PATH + "/vqsgame/price/prices.txt").delete();
    }

    /**
     * Runs the main looper until no request of the SDK is under way (HttpUrl posts on threads of its own).
     */
    public void settle() throws InterruptedException {
        // Two quiet passes in a row are needed, because idling the looper can start a new request
        // after a pass that saw none. Only threads whose class name starts with HttpUrl's count.
        // There is no time limit, so a request that never ends keeps this looping.
        for (int quiet = 0; quiet < 2; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean requesting = Thread.getAllStackTraces().keySet().stream()
                    .anyMatch(thread -> thread.getClass().getName().startsWith(HttpUrl.class.getName()));
            quiet = requesting ? 0 : quiet + 1;
        }
    }

    /**
     * Taps the demo's button at that place (0 login, 1 pay, 2 logout) and waits for the answers.
     */
    public void tap(Activity demo, int button) throws InterruptedException {
        ViewGroup content = demo.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(button).performClick();
        settle();
    }

    /**
     * Records what reaches the game's pay listener from here on.
     */
    public List<String> recordPayResults(Activity game) {
        List<String> results = new ArrayList<>();
        VqsManager.getInstance().init(game, null, new PayListener() {
            @Override
            public void PaySuccess(String result) {
                results.add("success");
            }

            @Override
            public void PayFailure(String errorID) {
                results.add("failure");
            }

            @Override
            public void PayCancel(String errorID) {
                results.add("cancel");
            }
        });
        return results;
    }

    public SdkServer.Account account() {
        return server.account(LoginManager.getInstance().getUserInfo().getMemberid());
    }
}
