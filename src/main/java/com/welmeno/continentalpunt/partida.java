/*
 * Scores a stored game round by round. It loads the players of game idp from the local database,
 * lists them, and lets the digit buttons type a score into the selected row. The next button
 * gathers the typed scores into Aguardar. A worker thread saves them with pasar_ronda, then
 * proceso reloads the players and the round and rebuilds the list. dar_ronda derives the dealer,
 * the round goal and the winner's points from the stored round number, and at round 8 opens the
 * winner screen.
 */
package com.welmeno.continentalpunt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import database.funcionesBD;

import java.util.ArrayList;
import java.util.HashMap;

public class partida extends Activity {

	private ListView milista;
	Lazyadapter adapter;
	private Button btn_nueve, btn_cuatro, btn_ocho, btn_dos, btn_cinco,
			btn_siete, btn_seis, btn_uno, btn_gan, btn_sig, btn_tres,
			btn_cero, btn_borrar;
	private String quehacer;
	private TextView txtronda, txtreparte;
	ArrayList<clasejugadores> result;
	ArrayList<String> valores = new ArrayList<String>();
	ArrayList<String> users = new ArrayList<String>();
	ArrayList<Integer> ids = new ArrayList<Integer>();
	ArrayList<String> puntos = new ArrayList<String>();
	/**
	 * One map per player, in the same order as result. KEY_RONDA holds this round's typed score;
	 * the map is rebuilt on each load, so typed scores reset after saving.
	 */
	ArrayList<HashMap<String, String>> filas = new ArrayList<HashMap<String, String>>();

	static final String KEY_NOMBRE = "idn";
	static final String KEY_PUNTOS = "idp";
	static final String KEY_RONDA = "ptr";

	private funcionesBD bd;

	int ronda, reparte, idp;

	/**
	 * Position of the last tapped row; digits and the winner mark go to this row, and it starts at
	 * the first row.
	 */
	private int pos = 0;
	final Handler handle = new Handler();
	private ProgressDialog progDialog = null;
	ArrayList<clasejugadores> Aguardar = new ArrayList<clasejugadores>();
	/**
	 * points is the score given to the round winner (-10 to -70, and 0 after round 7); subir
	 * counts save presses and is passed to ganador.
	 */
	Integer auxptos = 0, points = 0, subir = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.partida);

		milista = (ListView) findViewById(R.id.listview1);
		btn_sig = (Button) findViewById(R.id.btn_apuntar);
		btn_gan = (Button) findViewById(R.id.btn_ganador);
		btn_cero = (Button) findViewById(R.id.btn_cero);
		btn_uno = (Button) findViewById(R.id.btn_uno);
		btn_dos = (Button) findViewById(R.id.btn_dos);
		btn_tres = (Button) findViewById(R.id.btn_tres);
		btn_cuatro = (Button) findViewById(R.id.btn_cuatro);
		btn_cinco = (Button) findViewById(R.id.btn_cinco);
		btn_seis = (Button) findViewById(R.id.btn_seis);
		btn_siete = (Button) findViewById(R.id.btn_siete);
		btn_ocho = (Button) findViewById(R.id.btn_ocho);
		btn_nueve = (Button) findViewById(R.id.btn_nueve);
		btn_borrar = (Button) findViewById(R.id.btn_borrar);

		txtronda = (TextView) findViewById(R.id.txt_ronda);
		txtreparte = (TextView) findViewById(R.id.txt_reparte);

		Bundle bundle = getIntent().getExtras();
		bd = new funcionesBD(this);

		// Without extras, idp keeps its default of 0.
		if (bundle != null)
			idp = bundle.getInt("idp");

		milista.setClickable(true);
		milista.setFocusable(true);

		btn_sig.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Round 8 means the game is over, so the button just closes the screen.
				if (ronda == 8)
					finish();
				else {
					progDialog = ProgressDialog.show(partida.this, "",
							"Guardando...", true);
					// cargamos el arraylist con los validos
					if (update()) {
						miThread();
					}

				}

			}
		});

		btn_gan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				poner_copa(pos);
			}
		});
		milista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				pos = position;
			}
		});

		btn_cero.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateView("0");
			}
		});

		btn_uno.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateView("1");
			}
		});

		btn_dos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateView("2");
			}
		});

		btn_tres.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateView("3");
			}
		});

		btn_cuatro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateView("4");
			}
		});

		btn_cinco.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateView("5");
			}
		});

		btn_seis.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateView("6");
			}
		});

		btn_siete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateView("7");
			}
		});

		btn_ocho.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateView("8");
			}
		});

		btn_nueve.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateView("9");
			}
		});

		btn_borrar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateView("-");
			}
		});

		bd.open();
		result = bd.darjugadores(idp);
		bd.close();

		dar_ronda(idp);
		cargar_listview();

	}

	private void updateView(String letra) {
		// The child index is relative to the first visible row; if the selected row is scrolled
		// off, v is null and the key press is ignored.
		View v = milista.getChildAt(pos - milista.getFirstVisiblePosition());
		if (v != null) {
			TextView puntuacion = (TextView) v.findViewById(R.id.puntuacion);
			String hay = puntuacion.getText().toString();
			// Digits are appended, so pressing "1" then "5" gives "15"; "-" deletes the last
			// character, so "15" becomes "1", and an empty score stays empty.
			if (!letra.equals("-"))
				puntuacion.setText(hay + letra);
			else {
				if (hay.length() > 0) {
					puntuacion.setText(hay.substring(0, hay.length() - 1));
				}
			}
			// The score is copied into filas because row views are recycled, and update reads the
			// scores from filas, not from the views.
			filas.get(pos).put(KEY_RONDA, puntuacion.getText().toString());
		}
	}

	private void poner_copa(int index) {
		// Only rows that currently have a view can be marked; rows off screen are skipped.
		for (int a = 0; a < milista.getCount(); a++) {
			View v = milista.getChildAt(a - milista.getFirstVisiblePosition());
			// rows scrolled out of view have no child view
			if (v == null)
				continue;
			TextView copa = (TextView) v.findViewById(R.id.copa);
			TextView ptos = (TextView) v.findViewById(R.id.puntuacion);
			if (a == index) {
				copa.setBackgroundResource(R.drawable.copa);
				// A winner whose score is still blank gets the round's points; for example, in
				// round 3 it becomes "-30".
				if (ptos.getText().equals("")) {
					ptos.setText(points + "");
					filas.get(a).put(KEY_RONDA, points + "");
				}

			} else {
				copa.setBackgroundResource(0);
			}
		}
		// The tapped row gets the highlight background in addition to the trophy.
		View elegido = milista.getChildAt(pos - milista.getFirstVisiblePosition());
		if (elegido != null)
			elegido.setBackgroundResource(R.drawable.boton4);

	}

	/**
	 * Rebuilds filas from result with each nick and total, then sets a new adapter, which drops
	 * any scores typed for the round.
	 */
	private void cargar_listview() {
		filas.clear();
		for (int a = 0; a < result.size(); a++) {
			clasejugadores jugadores = result.get(a);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(KEY_NOMBRE, jugadores.nick);
			map.put(KEY_PUNTOS, jugadores.puntos);
			filas.add(map);
		}
		adapter = new Lazyadapter(this, filas);
		milista.setAdapter(adapter);

	}

	protected void miThread() {
		Thread t = new Thread() {
			public void run() {
				// Exceptions are swallowed, but proceso is still posted, so the dialog closes and
				// the data reloads either way.
				try {
					bd.open();
					bd.pasar_ronda(Aguardar, idp);
					bd.close();
				} catch (Exception e) {
				}
				handle.post(proceso);
			}
		};
		t.start();
	}

	final Runnable proceso = new Runnable() {
		public void run() {
			progDialog.dismiss();
			bd.open();
			result = bd.darjugadores(idp);
			bd.close();
			dar_ronda(idp);
			cargar_listview();
		}
	};

	/**
	 * Pairs each row's uid from result with its typed score, using "0" for a blank score. For
	 * example, a blank row is saved as "0" and "-30" as "-30". It increments subir on every call.
	 */
	public boolean update() {
		subir++;
		Aguardar.clear();
		Log.v("SUBIR1:", subir + "");
		for (int a = 0; a < milista.getCount(); a++) {
			// los puntos tecleados quedan en la fila aunque no se vea
			String ptos = filas.get(a).get(KEY_RONDA);
			clasejugadores datosj = new clasejugadores();
			clasejugadores datosp = result.get(a);
			datosj.uid = datosp.uid;
			if (ptos == null || ptos.equals(""))
				datosj.puntos = "0";
			else
				datosj.puntos = ptos;
			Aguardar.add(datosj);
		}
		return true;
	}

	/**
	 * The dealer is derived from the round: rep is reduced by the player count until it is no
	 * larger than that count, then used as a 1-based index. With 3 players, round 5 gives 2 (the
	 * second player) and round 7 gives 1.
	 */
	private void dar_ronda(int idp) {
		bd.open();
		ronda = bd.dar_ronda(idp);
		bd.close();
		Integer rep;
		if (ronda <= result.size())
			rep = ronda;
		else {
			rep = ronda - result.size();
			while (rep > result.size()) {
				rep = rep - result.size();
			}
		}

		switch (ronda) {

		case 1:
			points = -10;
			quehacer = "2 trios";
			break;

		case 2:
			points = -20;
			quehacer = "1 trio 1 esc.";
			break;

		case 3:
			points = -30;
			quehacer = "2 escaleras";
			break;

		case 4:
			points = -40;
			quehacer = "3 trios";
			break;

		case 5:
			points = -50;
			quehacer = "2 trios 1 esc.";
			break;

		case 6:
			points = -60;
			quehacer = "1 trio 2 esc.";
			break;

		case 7:
			points = -70;
			quehacer = "3 escaleras";
			break;

		default:
			points = 0;
			quehacer = "Fin";
			break;

		}

		txtreparte.setText(Html.fromHtml("Reparte: <font color='#fbf65f'>"
				+ result.get(rep - 1).nick + "</font>"));
		txtronda.setText(Html.fromHtml("Ronda: <font color='#fbf65f'>"
				+ quehacer + "</font>"));

		// Round 7 relabels the button as the final save. Round 8 opens ganador with the game id
		// and the save count.
		if (ronda == 7) {
			btn_sig.setText("Terminar Partida");
		} else {
			if (ronda == 8) {
				btn_sig.setText("Salir");
				Intent intent = new Intent(this, ganador.class);
				intent.putExtra("idp", idp);
				intent.putExtra("subir", subir);
				startActivity(intent);
			}
		}
	}

}
