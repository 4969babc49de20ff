/*
 * Robolectric tests of the start screen and the push path. A registered user seen through Servicio
 * gets their nick and three buttons that start partidas, estadisticas and amigos; with only the
 * database's initial user row, the screen hands over to registro and finishes. Other tests run
 * GCMIntentService directly, with the registration intent MainActivity starts or with a hand-built
 * receive intent, then check the local database, the notification and the requests the test web
 * service logged.
 */
package com.welmeno.continentalpunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import database.funcionesBD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Clicks the button and reports which activity class it started; the intent is taken off
     * Robolectric's queue, so each call sees only its own click.
     */
    private static String abre(Activity activity, int boton) {
        ((Button) activity.findViewById(boton)).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void registeredUserSeesNickAndMenu() throws Exception {
        // The nick has to be unique, as the web service keeps every registration for the whole
        // run.
        String nick = Servicio.unico("ana");
        Servicio.usuario(Servicio.unico("u"), nick);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        TextView usuario = (TextView) main.findViewById(R.id.txtusuario);
        assertEquals(nick, usuario.getText().toString());
        assertTrue(usuario.getTypeface() != null);
        assertEquals(partidas.class.getName(), abre(main, R.id.btn_nueva));
        assertEquals(estadisticas.class.getName(), abre(main, R.id.btn_estadisticas));
        assertEquals(amigos.class.getName(), abre(main, R.id.btn_amigos));
    }

    @Test
    public void unregisteredUserIsSentToRegistro() {
        // No Servicio.usuario call here, so the user row still holds the initial values
        // databaseHelper inserted.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(registro.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void pushRegistrationStoresIdsAndPostsToken() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String uid = Servicio.unico("u");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, uid);
        // Cutting connections makes the token upload fail, which the first registrar pass has to
        // survive.
        Servicio.caido(true);
        try {
            registrar();
            // the token did not reach the service, so the next start registers again
            Servicio.esperar(() -> GCMRegistrar.getRegistrationId(app).isEmpty());
        } finally {
            Servicio.caido(false);
        }
        // With the service reachable again the same flow runs once more and must now keep the
        // registration id.
        registrar();

        String id = GCMRegistrar.getRegistrationId(app);
        assertTrue(id.length() > 0);
        funcionesBD bd = new funcionesBD(app).open();
        // daruid's row is read as uid at column 0 and registration id at column 1.
        Cursor user = bd.daruid();
        assertEquals(uid, user.getString(0));
        assertEquals(id, user.getString(1));
        bd.close();
        // The log holds each request as the page path, a space and the form body, so this matches
        // exactly one token upload.
        Servicio.esperar(() -> Servicio.recibido().contains("/continental/updatetoken.php uid=" + uid + "&token=" + id));
    }

    /**
     * Starts MainActivity, takes the service intent it started for push registration and runs
     * GCMIntentService on it synchronously.
     */
    private static void registrar() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent registro = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(GCMIntentService.class, registro).create().handleIntent();
    }

    @Test
    public void pushMessageStoresRequestAndNotifies() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A message whose uid is "0" still raises a notification but must leave no pending friend
        // request.
        mensaje("0", "Info014");
        assertEquals(1, shadowOf(nm).size());
        funcionesBD bd = new funcionesBD(app).open();
        assertEquals(0, bd.daramigospen().size());

        // A real uid is stored as a pending request under the message's nick.
        mensaje("u77", "luis");
        List<com.welmeno.continentalpunt.amigospen> pendientes = bd.daramigospen();
        bd.close();
        assertEquals(1, pendientes.size());
        assertEquals("u77", pendientes.get(0).uid);
        assertEquals("luis", pendientes.get(0).nick);
        // Notification id 0 is the one inspected; its content intent has to open MainActivity.
        Notification aviso = shadowOf(nm).getNotification(0);
        Intent abre = shadowOf(aviso.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), abre.getComponent().getClassName());
    }

    private static void mensaje(String uid, String nick) {
        // Fills the extras GCMIntentService reads from a receive broadcast: msg, titulo, uid and
        // nick.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "<b>" + nick + "</b> quiere ser tu amigo")
                .putExtra("titulo", "Continental").putExtra("uid", uid).putExtra("nick", nick);
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
    }

    @Test
    public void pendingRequestsAreAcceptedOrDropped() throws Exception {
        String yo = Servicio.unico("u"), acepto = Servicio.unico("u"), cancelo = Servicio.unico("u"), ya = Servicio.unico("u");
        // acepto exists at the service so accepting can create a friendship, ya is already yo's
        // friend there, and cancelo is never registered.
        Servicio.post("/app/registro.php", "user=" + acepto + "&uid=" + acepto);
        Servicio.post("/continental/agregar_amigo.php", "uid1=" + yo + "&uid2=" + ya);
        Servicio.usuario(yo, Servicio.unico("yo"));
        funcionesBD bd = new funcionesBD(RuntimeEnvironment.getApplication()).open();
        bd.agregar_amigopen(acepto, "acepto");
        bd.agregar_amigopen(cancelo, "cancelo");
        bd.agregar_amigopen(ya, "ya");
        // One dialog per pending request, indexed in the order they were added: acepto, cancelo,
        // ya.
        Robolectric.buildActivity(MainActivity.class).setup();
        List<Dialog> dialogos = ShadowDialog.getShownDialogs();
        assertEquals(3, dialogos.size());

        // Cancelling cancelo and accepting acepto leave only ya pending.
        dialogos.get(1).findViewById(R.id.btn_cancelar).performClick();
        dialogos.get(0).findViewById(R.id.btn_ok).performClick();
        Servicio.esperar(() -> bd.daramigospen().size() == 1);
        // acepto's friend list at the service now starts with yo's entry.
        assertTrue(Servicio.post("/continental/amigos.php", "uid=" + acepto).startsWith(yo + "::"));

        dialogos.get(2).findViewById(R.id.btn_ok).performClick();
        Servicio.esperar(() -> bd.daramigospen().isEmpty());
        // Accepting someone who is already a friend still removes the request, and the toast shows
        // the nick followed by this notice.
        assertEquals("ya ya pertenece a tu lista de amigos.", ShadowToast.getTextOfLatestToast());
        bd.close();
        // Cancelling sends nothing to the service.
        assertTrue(!Servicio.recibido().contains("uid2=" + cancelo));
    }
}
