/*
 * Creates the local SQLite schema on first open: the device's user row, pending and accepted
 * friends, games, and the players of each game joined by the game's idp. onCreate runs once per
 * new database file and seeds user row 1, which the rest of the app updates rather than inserts.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class databaseHelper extends SQLiteOpenHelper {

	public databaseHelper(Context context) {
		super(context, "continental.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE user (id INTEGER PRIMARY KEY, uid TEXT, regid TEXT, nick TEXT)");
		db.execSQL("CREATE TABLE amigos_pen (uid TEXT, nick TEXT)");
		db.execSQL("CREATE TABLE amigos (id TEXT, nick TEXT)");
		db.execSQL("CREATE TABLE partidas (idp INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT, ronda INTEGER)");
		// Each player row points to its game only through idp; no foreign key ties the two tables.
		db.execSQL("CREATE TABLE partidas_jugadores (id INTEGER PRIMARY KEY AUTOINCREMENT, idp INTEGER,"
				+ " uid TEXT, nick TEXT, puntos INTEGER)");
		// La fila del usuario: sin registrar (nick "-") y sin token de GCM ("0")
		db.execSQL("INSERT INTO user (id, uid, regid, nick) VALUES (?, ?, ?, ?)", new Object[] { 1, "0", "0", "-" });
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
