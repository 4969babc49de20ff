/*
 * Runs funcionesBD against a real SQLite database under Robolectric, opened before each test and
 * closed after it. One test follows a game from creation through its players, two scored rounds
 * and deletion; the other checks the user row, pending requests and friends.
 */
package database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;

import com.welmeno.continentalpunt.claseamigos;
import com.welmeno.continentalpunt.clasejugadores;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class funcionesBDTest {
    private funcionesBD bd;

    @Before
    public void abrir() {
        // open() must return the same funcionesBD, since the chained result is the object the
        // tests use.
        bd = new funcionesBD(RuntimeEnvironment.getApplication()).open();
    }

    @After
    public void cerrar() {
        bd.close();
    }

    private static clasejugadores puntos(String uid, String puntos) {
        clasejugadores j = new clasejugadores();
        j.uid = uid;
        j.puntos = puntos;
        return j;
    }

    @Test
    public void gameDataPath() {
        // crear_parti returns a number, while agregar_jugador takes the game id as a string.
        int idp = bd.crear_parti("Partida", "a").intValue();
        bd.agregar_jugador("" + idp, "a", "Ana");
        bd.agregar_jugador("" + idp, "b", "Bea");
        bd.agregar_jugador("" + idp, "c", "Carlos");
        // Players come back last added first (c, b, a), each starting at "0".
        ArrayList<clasejugadores> jugadores = bd.darjugadores(idp);
        assertEquals("c", jugadores.get(0).uid);
        assertEquals("a", jugadores.get(2).uid);
        assertEquals("0", jugadores.get(1).puntos);

        ArrayList<clasejugadores> ronda = new ArrayList<clasejugadores>();
        ronda.add(puntos("a", "15"));
        ronda.add(puntos("b", "-10"));
        // zz is not in this game, yet the round still passes and no listed player gains 99.
        ronda.add(puntos("zz", "99"));
        assertTrue(bd.pasar_ronda(ronda, idp));
        // Scores add up per round: a gets 15+15=30, b gets -10-10=-20 and c stays at 0, in the
        // same c, b, a order; the round count reaches 3.
        assertTrue(bd.pasar_ronda(ronda, idp));
        jugadores = bd.darjugadores(idp);
        assertEquals("0", jugadores.get(0).puntos);
        assertEquals("-20", jugadores.get(1).puntos);
        assertEquals("30", jugadores.get(2).puntos);
        assertEquals(3, bd.dar_ronda(idp).intValue());
        assertEquals("Bea", bd.dar_ganador(idp, "b"));
        assertEquals(1, bd.darpartidas().size());

        bd.borrar_partida(idp);
        assertEquals(0, bd.darpartidas().size());
        // With the game gone, dar_ronda meets an empty cursor and throws.
        try {
            bd.dar_ronda(idp);
            throw new AssertionError("a deleted game has no round");
        } catch (CursorIndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void userRowFriendsAndRequests() {
        // A fresh user row holds "0", "0" and "-".
        Cursor user = bd.daruid();
        assertEquals("0", user.getString(0));
        assertEquals("0", user.getString(1));
        assertEquals("-", user.getString(2));
        bd.update_user("id1", "tok");
        bd.update_nick("Ana");
        user = bd.daruid();
        assertEquals("id1", user.getString(0));
        assertEquals("Ana", user.getString(2));

        bd.agregar_amigopen("u1", "Luis");
        bd.agregar_amigopen("u2", "Eva");
        bd.borrar_amigopen("u1");
        assertEquals("Eva", bd.daramigospen().get(0).nick);
        assertEquals(1, bd.daramigospen().size());

        assertEquals(0, bd.daramigos().size());
        // The accepted friend is written straight into the amigos table through a second
        // databaseHelper on the same database.
        new databaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("INSERT INTO amigos (id, nick) VALUES (?, ?)", new Object[] { "u3", "Marta" });
        ArrayList<claseamigos> amigos = bd.daramigos();
        assertEquals("u3", amigos.get(0).id);
        // The nick column is read into the usuario field.
        assertEquals("Marta", amigos.get(0).usuario);
    }
}
