package com.dalreno.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import com.dalreno.stub.SdkServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Starts the SDK's server stand-in on a free loopback port for a test, on a device whose
 * permissions are granted, and waits for the SDK's answers.
 */
public class ServerRule extends ExternalResource {
    public SdkServer server;

    @Override
    protected void before() throws Throwable {
        server = SdkServer.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    @Override
    protected void after() {
        server.stop();
        new File(Constants.SDCARD_PATH + "/vqsgame/price/prices.txt").delete();
    }

    /**
     * Runs the main looper until the server has answered nothing new for 100 ms.
     */
    public void settle() throws InterruptedException {
        int seen = -1;
        while (seen != server.answered()) {
            seen = server.answered();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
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

    public SdkServer.Account account() {
        return server.account(com.dalreno.sdk.login.LoginManager.getInstance().getUserInfo().getMemberid());
    }
}
