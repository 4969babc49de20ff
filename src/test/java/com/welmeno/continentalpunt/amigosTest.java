/*
 * Robolectric tests of the amigos screen against the test web service. The screen loads the user's
 * friends into a container, toggles an add panel from the menu, sends friend requests by nick with
 * a toast for each outcome, and deletes friends locally at once while telling the service in the
 * background. Without a network it closes with a notice, and when the service can't be reached it
 * shows the connection error.
 */
package com.welmeno.continentalpunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class amigosTest {

    /**
     * Types the nick, presses save and waits until the toast matches, so each request finishes
     * before the next one starts.
     */
    private static void solicitar(Activity pantalla, String nick, String aviso) throws Exception {
        ((EditText) pantalla.findViewById(R.id.usuario)).setText(nick);
        pantalla.findViewById(R.id.btn_guardar).performClick();
        Servicio.esperar(() -> aviso.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void listsRequestsAndDeletesFriends() throws Exception {
        String yo = Servicio.unico("u"), amigo = Servicio.unico("u"), nick = Servicio.unico("yo"), otro = Servicio.unico("otro");
        // otro exists at the service under a fresh uid, so a request to it succeeds.
        Servicio.post("/app/registro.php", "user=" + otro + "&uid=" + Servicio.unico("u"));
        Servicio.usuarioConAmigo(yo, nick, amigo);
        Activity pantalla = Robolectric.buildActivity(amigos.class).setup().get();
        ViewGroup lista = (ViewGroup) pantalla.findViewById(R.id.container);
        View panel = pantalla.findViewById(android.R.id.empty);
        // The friend list arrives from a background thread, hence the wait for the single row.
        Servicio.esperar(() -> lista.getChildCount() == 1);
        assertEquals("amigo" + amigo, ((TextView) lista.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        assertEquals(View.GONE, panel.getVisibility());

        // The add item toggles the panel, so a second click hides it again.
        shadowOf(pantalla).clickMenuItem(R.id.action_add_item);
        assertEquals(View.VISIBLE, panel.getVisibility());
        shadowOf(pantalla).clickMenuItem(R.id.action_add_item);
        assertEquals(View.GONE, panel.getVisibility());

        solicitar(pantalla, otro, "Solicitud enviada.");
        solicitar(pantalla, Servicio.unico("nadie"), "Usuario no encontrado.");
        solicitar(pantalla, nick, "No te puedes agregar a ti mismo.");
        // A one-letter nick is refused by the length rule.
        solicitar(pantalla, "x", "Mínimo 2 caracteres.");

        lista.getChildAt(0).findViewById(R.id.delete_button).performClick();
        // The row is gone right away, before the service call completes.
        assertEquals(0, lista.getChildCount());
        assertEquals(View.VISIBLE, panel.getVisibility());
        Servicio.esperar(() -> Servicio.recibido().contains("/continental/borrar_amigo.php uid1=" + yo + "&uid2=" + amigo));
        // An empty answer means yo has no friends left at the service.
        assertEquals("", Servicio.post("/continental/amigos.php", "uid=" + yo));
    }

    @Test
    public void offlineClosesWithNotice() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the screen's offline check sees.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity pantalla = Robolectric.buildActivity(amigos.class).setup().get();

        assertEquals("Sin conexión a internet", ShadowToast.getTextOfLatestToast());
        assertTrue(pantalla.isFinishing());
    }

    @Test
    public void unreachableServiceShowsConnectionError() throws Exception {
        Servicio.abrirSinServicio(amigos.class);
    }
}
