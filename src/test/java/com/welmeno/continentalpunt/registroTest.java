/*
 * Tests the registro screen with ANDROID_ID set to a fresh uid. A free nick is registered at the
 * web service, stored in the user row and leads to MainActivity; a taken nick shows a hint and the
 * screen stays; a too-short nick is refused locally with no dialog.
 */
package com.welmeno.continentalpunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.widget.EditText;

import database.funcionesBD;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class registroTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own uid.
     */
    private final String uid = Servicio.unico("u");
    private registro pantalla;
    private EditText usuario;

    @Before
    public void abrir() {
        // Set before the screen is built, so registro sees this uid.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, uid);
        pantalla = Robolectric.buildActivity(registro.class).setup().get();
        usuario = (EditText) pantalla.findViewById(R.id.usuario);
    }

    private void registrar(String nick) {
        usuario.setText(nick);
        pantalla.findViewById(R.id.btn_registrar).performClick();
    }

    @Test
    public void freeNickIsStoredAndOpensMain() throws Exception {
        String nick = Servicio.unico("eva");
        registrar(nick);
        // Registration answers on a background thread, and finishing marks it done.
        Servicio.esperar(() -> pantalla.isFinishing());

        assertEquals(MainActivity.class.getName(), shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName());
        funcionesBD bd = new funcionesBD(pantalla).open();
        // Column 2 of daruid's row is the nick.
        assertEquals(nick, bd.daruid().getString(2));
        bd.close();
        // The nick is now taken at the service, so another uid gets ERROR1.
        assertEquals("ERROR1", Servicio.post("/app/registro.php", "user=" + nick + "&uid=otro"));
    }

    @Test
    public void takenOrShortNickIsRefused() throws Exception {
        String tomado = Servicio.unico("leo");
        // Taken first under a different uid.
        Servicio.post("/app/registro.php", "user=" + tomado + "&uid=otro" + uid);
        registrar(tomado);
        // The refusal shows up as the field's hint.
        Servicio.esperar(() -> "Usuario no disponible.".equals(String.valueOf(usuario.getHint())));
        assertFalse(pantalla.isFinishing());

        // Dialog count before the short nick, to prove it opens no new dialog.
        int dialogos = ShadowDialog.getShownDialogs().size();
        registrar("a");
        // The length rule applies at once, with no wait.
        assertEquals("Mínimo 2 caracteres.", usuario.getHint().toString());
        assertEquals(dialogos, ShadowDialog.getShownDialogs().size());
    }
}
