/*
 * Checks the estadisticas screen against results posted straight to the test web service: each row
 * shows a player's nick, games played, share won and best score.
 */
package com.welmeno.continentalpunt;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class estadisticasTest {

    private static String texto(View fila, int id) {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }

    @Test
    public void showsPlayedWonPercentAndBest() throws Exception {
        String yo = Servicio.unico("u"), amigo = Servicio.unico("u"), nick = Servicio.unico("yo");
        Servicio.usuarioConAmigo(yo, nick, amigo);
        // Each post records one finished game, with the first uid counted as the winner, so yo
        // wins with -30 and -5 and amigo wins with 12 and 40.
        Servicio.post("/continental/ganador.php", "uids=" + yo + ";" + amigo + ";&puntuacion=-30");
        Servicio.post("/continental/ganador.php", "uids=" + amigo + ";" + yo + ";&puntuacion=12");
        Servicio.post("/continental/ganador.php", "uids=" + yo + ";" + amigo + ";&puntuacion=-5");
        Servicio.post("/continental/ganador.php", "uids=" + amigo + ";" + yo + ";&puntuacion=40");

        Activity pantalla = Robolectric.buildActivity(estadisticas.class).setup().get();
        ListView lista = (ListView) pantalla.findViewById(R.id.listview3);
        // The adapter is set only when the background load ends.
        Servicio.esperar(() -> lista.getAdapter() != null);

        assertEquals(2, lista.getAdapter().getCount());
        View fila = lista.getAdapter().getView(0, null, lista);
        assertEquals(nick, texto(fila, R.id.nombre));
        assertEquals("4", texto(fila, R.id.puntos));
        // 4 games played and 2 won give 2 / 4 = 50%, and the best of -30 and -5 is the lower one,
        // -30.
        assertEquals("50%", texto(fila, R.id.copa));
        assertEquals("-30", texto(fila, R.id.puntuacion));
        // amigo's row comes after yo's.
        assertEquals("amigo" + amigo, texto(lista.getAdapter().getView(1, null, lista), R.id.nombre));
    }

    @Test
    public void unreachableServiceShowsConnectionError() throws Exception {
        Servicio.abrirSinServicio(estadisticas.class);
    }
}
