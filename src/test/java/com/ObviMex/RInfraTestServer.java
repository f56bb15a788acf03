package com.ObviMex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ObviMex.rinfra.RInfraCommon;
import com.ObviMex.site.SiteListActivity;
import com.torrinix.AoneTop.Start;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The RInfra server stand-in, run from its source in stubs/ on a free port of this machine, with
 * a data file of its own; the app is pointed at it.
 */
public class RInfraTestServer extends ExternalResource {
    public static final String MAC = "00:11:22:33:44:55";
    public File data;
    private Process process;

    @Override
    protected void before() throws Exception {
        data = File.createTempFile("accounts", ".txt");
        data.deleteOnExit();
        Files.write(data.toPath(), Arrays.asList("demo\tdemo1234\t" + MAC + "\tFront door\t37.5,127.0",
                "demo\tdemo1234\t00:11:22:33:44:66\tWarehouse\t", "other\tother1234\t\t\t"));
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/rinfra/RInfraServer.java",
                String.valueOf(port), data.getPath()).inheritIO().start();
        RInfraCommon.mServerUrl = "http://localhost:" + port;
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(100)) {
            try (Socket socket = new Socket("localhost", port)) {
                return;
            } catch (Exception e) {
                assertTrue("the server stand-in did not start", System.currentTimeMillis() < end);
            }
        }
    }

    @Override
    public void after() {
        process.destroyForcibly().onExit().join();
    }

    /** From the app's start, logs in on the site list as a user would. */
    public static SiteListActivity login(String id, String password) throws Exception {
        final SiteListActivity list = (SiteListActivity) Start.launch(new Intent());
        ((EditText) list.findViewById(R.id.rinfra_id)).setText(id);
        ((EditText) list.findViewById(R.id.rinfra_password)).setText(password);
        list.findViewById(R.id.btn_login).performClick();
        await(() -> list.mSiteList.size() > 0 || ShadowAlertDialog.getLatestAlertDialog() != null);
        return list;
    }

    /** Lets the main thread run until done holds, while the app's requests go to the server. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
