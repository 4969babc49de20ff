/*
 * Builds one list row per player map, reusing the row view Android passes back and filling the
 * name, total, round points and cup slot from the map at that position. The constructor only hands
 * the activity and list to Lazyadapter2, whose data field getView reads.
 */
package com.welmeno.continentalpunt;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

// Filas de la partida: la fila de Lazyadapter2 con el nick, el total, los puntos de la ronda y la copa
public class Lazyadapter extends Lazyadapter2 {

    public Lazyadapter(Activity act, ArrayList<HashMap<String, String>> d) {
        super(act, d);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // A new row is inflated only when none is offered for reuse; a reused row already holds
        // the four child views.
        if(convertView==null)
            vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.lazyadapter2, null);

        HashMap<String, String> jugador = data.get(position);
        ((TextView)vi.findViewById(R.id.nombre)).setText(jugador.get(partida.KEY_NOMBRE));
        ((TextView)vi.findViewById(R.id.puntos)).setText(jugador.get(partida.KEY_PUNTOS));
        ((TextView)vi.findViewById(R.id.puntuacion)).setText(jugador.get(partida.KEY_RONDA));
        // Resource 0 removes the background, so a reused row keeps no cup from the player it
        // showed before.
        vi.findViewById(R.id.copa).setBackgroundResource(0);
        return vi;
    }
}
