/*
 * Gives the tests a local web service to talk to and the state they need around it. unico makes
 * ids that don't collide during the run, post sends forms and retries while the service starts,
 * and recibido reads its request log. usuario and usuarioConAmigo seed the service and the
 * device's user row together, and caido swaps the default ProxySelector to cut the screens off.
 * esperar drives the main looper, because the screens post their results there from background
 * threads.
 */
package com.welmeno.continentalpunt;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import database.funcionesBD;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Test helper: the web service's stand-in (started by the build), the user row, and waiting on the screens' threads. */
public final class Servicio {
    /**
     * Keeps two calls within the same microsecond window from producing the same id.
     */
    private static final AtomicInteger contador = new AtomicInteger();
    /**
     * Captured at class load so caido(false) can put the real selector back.
     */
    private static final ProxySelector directo = ProxySelector.getDefault();

    /** A nick and uid that no other test uses, as the stand-in keeps its state for the whole run. */
    public static String unico(String prefijo) {
        // Example: nanoTime 123456789000 gives 123456789 µs, modulo 100000 leaves 56789, and with
        // the counter at 3, unico("u") returns "u567893".
        return prefijo + (System.nanoTime() / 1000 % 100000) + contador.incrementAndGet();
    }

    /** Posts a form to the stand-in and gives its answer. */
    public static String post(String pagina, String form) throws Exception {
        // Only a refused connection is retried; any other IOException, including an HTTP error
        // status, propagates at once.
        for (int intento = 0; ; intento++) {
            try {
                HttpURLConnection con = (HttpURLConnection) new URL("http://app-server.example" + pagina).openConnection();
                con.setDoOutput(true);
                try (OutputStream out = con.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
                return new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            } catch (java.net.ConnectException e) {
                // Up to 102 attempts with 100 ms between them, about ten seconds, before the
                // ConnectException is rethrown.
                if (intento > 100) throw e;
                Thread.sleep(100); // the stand-in is still starting
            }
        }
    }

    /** What the stand-in has received so far, a request a line. */
    public static String recibido() {
        try {
            // Read whole on every call, so callers search the full history, requests from other
            // tests included.
            return new String(Files.readAllBytes(Paths.get("target/webservice.log")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Registers uid/nick at the stand-in and stores them as the device's user (ANDROID_ID, token, nick). */
    public static void usuario(String uid, String nick) throws Exception {
        post("/app/registro.php", "user=" + nick + "&uid=" + uid);
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, uid);
        funcionesBD bd = new funcionesBD(context).open();
        // The stored token is derived from the uid, so each user gets a distinct, non-empty one.
        bd.update_user(uid, "token-" + uid);
        bd.update_nick(nick);
        bd.close();
    }

    /** As usuario, with a friend at the stand-in: uid amigo, nick "amigo" + amigo. */
    public static void usuarioConAmigo(String uid, String nick, String amigo) throws Exception {
        // The friend is registered first so agregar_amigo finds both users.
        post("/app/registro.php", "user=amigo" + amigo + "&uid=" + amigo);
        post("/continental/agregar_amigo.php", "uid1=" + uid + "&uid2=" + amigo);
        usuario(uid, nick);
    }

    /** While down, the screens' connections fail as when the web service can't be reached. */
    public static void caido(boolean down) {
        // While down, every URI is given a SOCKS proxy on local port 1 instead of a direct route,
        // which affects every connection that asks the default selector.
        ProxySelector.setDefault(!down ? directo : new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return List.of(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 1)));
            }

            // Failures are ignored, so the selector keeps handing out the same proxy.
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
    }

    /** Opens the screen while the web service can't be reached, until it shows the connection error. */
    public static void abrirSinServicio(Class<? extends Activity> pantalla) throws Exception {
        caido(true);
        try {
            Robolectric.buildActivity(pantalla).setup();
            esperar(() -> "Error de conexion.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored in finally so a timed-out wait can't leave later tests cut off.
            caido(false);
        }
    }

    /** Runs the main looper until the condition holds, as the screens' threads post their results to it. */
    public static void esperar(BooleanSupplier condicion) throws Exception {
        // 500 rounds of idling plus a 20 ms sleep give roughly ten seconds before the final check.
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            if (condicion.getAsBoolean()) return;
            Thread.sleep(20);
        }
        // One last check after the loop fails with "timed out" if the condition still doesn't
        // hold.
        assertTrue("timed out", condicion.getAsBoolean());
    }
}
