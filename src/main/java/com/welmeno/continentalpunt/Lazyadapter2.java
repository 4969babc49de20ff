/*
 * List adapter that shows one row per player statistics map, with keys taken from estadisticas:
 * the name, the total of games, the win percentage and the KEY_MPARTIDA value. The list is kept by
 * reference, so changes to it appear once the caller calls notifyDataSetChanged.
 */
package com.welmeno.continentalpunt;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class Lazyadapter2 extends BaseAdapter {
    
    private Activity activity;
    protected ArrayList<HashMap<String, String>> data;
    /**
     * Static, so each new adapter replaces the inflater held for all instances.
     */
    private static LayoutInflater inflater=null;
    
    public Lazyadapter2(Activity act, ArrayList<HashMap<String, String>> d) {
        activity = act;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the position, not the row map; callers that need the data read it from data
        // directly.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // A recycled row view is reused as it is; only a missing one is inflated.
        if(convertView==null)
            vi = inflater.inflate(R.layout.lazyadapter2, null);

        TextView nombre = (TextView)vi.findViewById(R.id.nombre);
        TextView puntos = (TextView)vi.findViewById(R.id.puntos);
        TextView copa = (TextView)vi.findViewById(R.id.copa);
        TextView puntuacion = (TextView)vi.findViewById(R.id.puntuacion);
        HashMap<String, String> fila = data.get(position);
        // The percentage uses integer division, so 7 wins out of 9 gives 700 / 9 = 77, shown as
        // "77%". A total of "0" skips the division and shows "0%". Non-numeric strings throw
        // NumberFormatException.
        Integer porcentaje = 0;
        if (!fila.get(estadisticas.KEY_TOTAL).equals("0"))
        	porcentaje = (Integer.parseInt(fila.get(estadisticas.KEY_GANADAS))*100)/(Integer.parseInt(fila.get(estadisticas.KEY_TOTAL)));
        // Setting all values in listview
        nombre.setText(fila.get(estadisticas.KEY_NOMBRE));
        puntos.setText(fila.get(estadisticas.KEY_TOTAL));
        copa.setText(porcentaje+"%");
        puntuacion.setText(fila.get(estadisticas.KEY_MPARTIDA));
        return vi;
    }
}
