/*
 * Drives the game screens end to end. partidas opens nueva from its menu, nueva builds a game from
 * a typed player and a friend and notifies the service, and partida plays seven rounds, rotates
 * the dealer, saves scores through funcionesBD and hands over to ganador, which posts the result.
 * Games are created either through the screens or directly with funcionesBD before partida is
 * opened with the game's idp extra. Servicio.esperar waits for work the screens do off the main
 * thread, and the web service log confirms what was sent.
 */
package com.welmeno.continentalpunt;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import database.funcionesBD;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class partidaTest {

    private static String texto(Activity pantalla, int id) {
        return ((TextView) pantalla.findViewById(id)).getText().toString();
    }

    @Test
    public void newGameWithTypedPlayerAndFriend() throws Exception {
        String yo = Servicio.unico("u"), amigo = Servicio.unico("u"), nick = Servicio.unico("yo");
        Servicio.usuarioConAmigo(yo, nick, amigo);
        // Kept as a controller so pause and resume can later rerun the list's reload.
        ActivityController<partidas> vuelta = Robolectric.buildActivity(partidas.class).setup();
        Activity lista = vuelta.get();
        shadowOf(lista).clickMenuItem(R.id.action_add_item);
        Intent abre = shadowOf(lista).getNextStartedActivity();
        assertEquals(nueva.class.getName(), abre.getComponent().getClassName());

        // A fixed clock, so the expected game name can be computed from the same instant.
        long diciembre = 1797336000000L; // 2026-12-15 12:00 UTC
        SystemClock.setCurrentTimeMillis(diciembre);
        Activity pantalla = Robolectric.buildActivity(nueva.class, abre).setup().get();
        Spinner amigos = (Spinner) pantalla.findViewById(R.id.spinner1);
        // The spinner holds two entries once the friend list has loaded; the steps below add the
        // typed player, then the friend at position 1.
        Servicio.esperar(() -> amigos.getCount() == 2);
        ((EditText) pantalla.findViewById(R.id.usuario)).setText("Pepe");
        pantalla.findViewById(R.id.btn_anadir).performClick();
        amigos.setSelection(1);
        pantalla.findViewById(R.id.btn_anadir).performClick();
        pantalla.findViewById(R.id.btn_crear).performClick();
        assertTrue(pantalla.isFinishing());

        // The creator's uid comes first, then 1234, then the friend's uid, with the creator's
        // nick.
        Servicio.esperar(() -> Servicio.recibido().contains(
                "/continental/notificacion_partida.php uids=" + yo + ";1234;" + amigo + "&nick=" + nick));
        ListView partidas = (ListView) lista.findViewById(R.id.listview2);
        // Pausing and resuming reloads the list, since cargar runs in onResume.
        vuelta.pause().resume();
        assertEquals(1, partidas.getAdapter().getCount());
        Calendar hoy = Calendar.getInstance();
        hoy.setTimeInMillis(diciembre);
        // A new game is named "Partida " plus day/month/year of the fixed time, with the month
        // counted from 1.
        assertTrue(partidas.getAdapter().getItem(0).toString().startsWith(
                "Partida " + hoy.get(Calendar.DAY_OF_MONTH) + "/" + (hoy.get(Calendar.MONTH) + 1) + "/" + hoy.get(Calendar.YEAR)));
        funcionesBD bd = new funcionesBD(lista).open();
        int idp = bd.darpartidas().get(0).idp;
        ArrayList<clasejugadores> jugadores = bd.darjugadores(idp);
        bd.close();
        // Three players, the creator first.
        assertEquals(3, jugadores.size());
        assertEquals(yo, jugadores.get(0).uid);

        shadowOf(partidas).performItemClick(0);
        Intent juega = shadowOf(lista).getNextStartedActivity();
        assertEquals(partida.class.getName(), juega.getComponent().getClassName());
        // The tap must carry the stored idp to partida.
        assertEquals(idp, juega.getIntExtra("idp", -1));
    }

    @Test
    public void createWithoutPlayersIsRefused() {
        Activity pantalla = Robolectric.buildActivity(nueva.class).setup().get();
        pantalla.findViewById(R.id.btn_crear).performClick();

        assertEquals("Debes añadir al menos un jugador.", ShadowToast.getTextOfLatestToast());
        assertFalse(pantalla.isFinishing());
    }

    @Test
    public void longPressDeletesGame() {
        ActivityController<partidas> vuelta = Robolectric.buildActivity(partidas.class).setup();
        Activity lista = vuelta.get();
        funcionesBD bd = new funcionesBD(lista).open();
        bd.crear_parti("Primera", "0");
        bd.crear_parti("Segunda", "0");
        bd.close();
        vuelta.pause().resume();
        ListView partidas = (ListView) lista.findViewById(R.id.listview2);
        // Calls the listener directly with position 0, the first game created.
        partidas.getOnItemLongClickListener().onItemLongClick(partidas, null, 0, 0);

        assertEquals(1, partidas.getAdapter().getCount());
        assertTrue(partidas.getAdapter().getItem(0).toString().startsWith("Segunda"));
    }

    @Test
    public void sevenRoundsThenWinnerIsPosted() throws Exception {
        String yo = Servicio.unico("u"), nick = Servicio.unico("yo");
        Servicio.usuario(yo, nick);
        funcionesBD bd = new funcionesBD(org.robolectric.RuntimeEnvironment.getApplication()).open();
        // crear_parti returns the new game's idp.
        int idp = bd.crear_parti("Partida", "1234").intValue();
        bd.agregar_jugador("" + idp, "1234", "Pepe");
        bd.agregar_jugador("" + idp, "1235", "Rosa");
        bd.agregar_jugador("" + idp, yo, nick);
        bd.close();
        Intent intent = new Intent().putExtra("idp", idp);
        // partida is opened with an explicit component and the idp extra.
        partida pantalla = Robolectric.buildActivity(partida.class, intent.setClassName("com.welmeno.continentalpunt", partida.class.getName())).setup().get();
        ListView filas = (ListView) pantalla.findViewById(R.id.listview1);

        // The dealer starts with the user, who was added last, then moves backwards through the
        // players added earlier and wraps after three.
        String[] repartidores = { nick, "Rosa", "Pepe", nick, "Rosa", "Pepe", nick };
        for (int ronda = 1; ronda <= 7; ronda++) {
            assertTrue(texto(pantalla, R.id.txt_reparte).endsWith(repartidores[ronda - 1]));
            shadowOf(filas).performItemClick(1);
            // Row 1 gets the digits 1, 5 and 9, then borrar; over seven rounds it ends at 105,
            // which is 15 a round.
            pantalla.findViewById(R.id.btn_uno).performClick();
            pantalla.findViewById(R.id.btn_cinco).performClick();
            pantalla.findViewById(R.id.btn_nueve).performClick();
            pantalla.findViewById(R.id.btn_borrar).performClick();
            // Row 0 is marked as the round's winner.
            shadowOf(filas).performItemClick(0);
            pantalla.findViewById(R.id.btn_ganador).performClick();
            // The winner's row shows -10 times the round number: -10 after round 1, -70 after
            // round 7.
            assertEquals("" + (-10 * ronda), ((TextView) filas.getChildAt(0).findViewById(R.id.puntuacion)).getText().toString());
            // The round label changes only once saving finishes off the main thread, so the test
            // waits on it.
            final String antes = texto(pantalla, R.id.txt_ronda);
            pantalla.findViewById(R.id.btn_apuntar).performClick();
            Servicio.esperar(() -> !texto(pantalla, R.id.txt_ronda).equals(antes));
        }

        bd.open();
        ArrayList<clasejugadores> jugadores = bd.darjugadores(idp);
        // After the seventh round the stored counter is 8, which partidas shows as finished.
        assertEquals(8, bd.dar_ronda(idp).intValue());
        bd.close();
        // -280 is -10 × (1 + … + 7) = -10 × 28; the player who never got points ends at 0.
        assertEquals("-280", jugadores.get(0).puntos);
        assertEquals("105", jugadores.get(1).puntos);
        assertEquals("0", jugadores.get(2).puntos);

        Intent fin = shadowOf(pantalla).getNextStartedActivity();
        assertEquals(ganador.class.getName(), fin.getComponent().getClassName());
        Activity ganador = Robolectric.buildActivity(ganador.class, fin).setup().get();
        assertEquals(nick, texto(ganador, R.id.user));
        // The winner's uid first, then the other players, and the winner's total.
        Servicio.esperar(() -> Servicio.recibido().contains("/continental/ganador.php uids=" + yo + ";1235;1234;&puntuacion=-280"));
    }

    @Test
    public void pointsOfRowsScrolledOutOfViewAreSaved() throws Exception {
        funcionesBD bd = new funcionesBD(org.robolectric.RuntimeEnvironment.getApplication()).open();
        // Eight players make the list longer than the rows it shows at once.
        int idp = bd.crear_parti("Partida", "j0").intValue();
        for (int j = 0; j < 8; j++)
            bd.agregar_jugador("" + idp, "j" + j, "Jugador" + j);
        bd.close();
        Intent intent = new Intent().putExtra("idp", idp);
        partida pantalla = Robolectric.buildActivity(partida.class, intent.setClassName("com.welmeno.continentalpunt", partida.class.getName())).setup().get();
        ListView filas = (ListView) pantalla.findViewById(R.id.listview1);

        // Enters 7 for the last row, then scrolls back to the top so that row's view is no longer
        // on screen.
        filas.setSelection(7);
        shadowOf(getMainLooper()).idle();
        shadowOf(filas).performItemClick(7);
        pantalla.findViewById(R.id.btn_siete).performClick();
        filas.setSelection(0);
        shadowOf(getMainLooper()).idle();
        assertTrue(filas.getLastVisiblePosition() < 7);
        final String antes = texto(pantalla, R.id.txt_ronda);
        pantalla.findViewById(R.id.btn_apuntar).performClick();
        Servicio.esperar(() -> !texto(pantalla, R.id.txt_ronda).equals(antes));

        bd.open();
        // The 7 has to reach the database even though its row was off screen when the round was
        // saved.
        assertEquals("7", bd.darjugadores(idp).get(7).puntos);
        bd.close();
    }
}
