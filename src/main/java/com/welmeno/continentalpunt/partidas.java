/*
 * Lists the games stored in the local database and lets the user open, delete or create one.
 * cargar reloads from funcionesBD on every resume and rebuilds the adapter from that same list, so
 * a row's position always matches its index in lista, which both click handlers rely on. A tap
 * opens partida with the game's idp, a long press deletes that game and reloads, and the menu's
 * add item starts nueva.
 */
package com.welmeno.continentalpunt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import database.funcionesBD;

import java.util.ArrayList;

public class partidas extends Activity
{
	private ListView milista;
	private funcionesBD bd;
	/**
	 * Replaced on each cargar; the listeners read it at click time, so they always see the list
	 * currently on screen.
	 */
	ArrayList<clasepartidas> lista = new ArrayList<clasepartidas>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.partidas);
		milista = (ListView) findViewById(R.id.listview2);
		bd = new funcionesBD(this);

		milista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(partidas.this, partida.class);
				intent.putExtra("idp", (int) lista.get(position).idp);
				startActivity(intent);
			}
		});
		milista.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				bd.open();
				bd.borrar_partida(lista.get(position).idp);
				bd.close();
				cargar();
				// Returning true consumes the long press, so no ordinary click opens the game just
				// deleted.
				return true;
			}
		});
	}

	// Al volver de nueva o de partida la lista se recarga
	@Override
	protected void onResume()
	{
		super.onResume();
		// onResume also runs right after onCreate on first start, so this is the only place the
		// list is loaded.
		cargar();
	}

	private void cargar()
	{
		bd.open();
		lista = bd.darpartidas();
		bd.close();
		ArrayList<String> nombres = new ArrayList<String>();
		// A round counter above 7 marks a finished game: ronda 8 gives "name  (terminada)", ronda
		// 3 gives "name  (ronda 3)".
		for (clasepartidas p : lista)
			nombres.add(p.nombre + "  (" + (p.ronda > 7 ? "terminada" : "ronda " + p.ronda) + ")");
		milista.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, nombres));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_layout_changes, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_add_item) {
			startActivity(new Intent(this, nueva.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
