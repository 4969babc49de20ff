/*
 * Shows the player's statistics. onCreate reads the player's uid from the local database once. If
 * the device is online, a background thread posts that uid to the statistics service and stores
 * the trimmed reply in str. The posted Runnable proceso parses the reply into one map per row,
 * keyed by the KEY_ constants, appends the maps to filas and binds them to the list through
 * Lazyadapter2. Offline, the activity shows a toast and closes without any request.
 */
package com.welmeno.continentalpunt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.Toast;

import database.funcionesBD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class estadisticas extends Activity
{	
	Cursor mcursor;	
	Lazyadapter2 adapter;
	private funcionesBD fbd;
	private funciones fun;
	private ListView milista;
	Toast toast;	
	String uid;
	final Handler handle = new Handler();
	private ProgressDialog progDialog = null;
	/**
	 * Filled only by proceso, which appends each parsed reply's rows.
	 */
	ArrayList<HashMap<String, String>> filas = new ArrayList<HashMap<String, String>>();
	String str;
	/**
	 * Keys under which each parsed field is stored in a row map.
	 */
	static final String KEY_NOMBRE = "idn";
    static final String KEY_GANADAS = "gan";
    static final String KEY_TOTAL = "tOT";
    static final String KEY_MPARTIDA= "idp";
	
	final Runnable proceso = new Runnable()
	{
		public void run()
		{  
			// Dismissed before any branch, so the dialog closes on error, on an empty reply and on
			// data.
			progDialog.dismiss();
			//en handler vuelves a pasar datos a la vista
			if(str.equals("ERROR"))
			{
				Toast.makeText(getApplicationContext(),"Error de conexion.", Toast.LENGTH_SHORT).show();
			}
			else if (!str.equals(""))
			{
				// Formato: nombre;ganadas;total;partida::...
				String delim = "::";
				// Example: "Ana;5;9;3::Luis;2;4;1" gives two rows, the first with idn=Ana, gan=5,
				// tOT=9 and idp=3. Each record needs four fields, or the tok2 lookups fail.
				String[] tok = str.split(delim);


				String delim2 = ";";	
				for (int a=0; a<tok.length;a++)
				{
					String[] tok2 = tok[a].split(delim2);  
	
					HashMap<String, String> map= new HashMap<String, String>();
					map.put(KEY_NOMBRE, tok2[0]);
					map.put(KEY_GANADAS, tok2[1]);
					map.put(KEY_TOTAL, tok2[2]);
					map.put(KEY_MPARTIDA, tok2[3]);
										
					// adding HashList to ArrayList
					filas.add(map);
								
				}								
			}
			// The adapter is built even after an error or an empty reply, so the list is always
			// bound, possibly with no rows.
			adapter=new Lazyadapter2(estadisticas.this, filas);        
	    	milista.setAdapter(adapter);
		}	      
	};		
		 
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
		
		setContentView(R.layout.estadisticas);		
		milista = (ListView)findViewById(R.id.listview3);		
		fbd = new funcionesBD(this);
		fun=new funciones(this);
		fbd.open();
		mcursor=fbd.daruid();
		// The uid is copied out before the cursor is closed, so the worker thread never touches
		// the cursor.
		uid=mcursor.getString(0);
		mcursor.close();
		fbd.close();
		
		toast=Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		
		if(fun.isOnline())
		{			
			progDialog = ProgressDialog.show(estadisticas.this,"", "Cargando datos...", true);
			miThread();
		}
		else
		{
			toast.setText("Sin conexión a internet"); 
			toast.show();
			finish();
		}		
	}
	
	protected void miThread() 
	{		 
		 Thread t = new Thread() 
		 {
		     public void run() 
		     {		    
		    	 HttpClient httpclient = new DefaultHttpClient();
		    	 HttpPost httppost = new HttpPost("http://www.puntuaciones.example/continental/estadisticas.php");
		    	 try
		    	 {
			 			
				 		List<NameValuePair> postValues = new ArrayList<NameValuePair>();
			    	    postValues.add(new BasicNameValuePair("uid",uid));
			    	        	        	
			    	    httppost.setEntity(new UrlEncodedFormEntity(postValues));
			    	        
			    	    ResponseHandler<String> responseHandler = new BasicResponseHandler();
			    	    String response = httpclient.execute(httppost,responseHandler);			    	    	 		
			    	 	// Trimming lets proceso's exact comparisons against "ERROR" and "" match.
			    	 	str=response.trim();			    	 		
			    	 }
		    	 catch(Exception e)
			    	 {
			    		 e.printStackTrace();
			    		 // Marks the failure so proceso shows a connection error instead of
			    		 // parsing.
			    		 str="ERROR";
			    	 }   
			    	 handle.post(proceso);
		      }		         
		   };
		t.start();                 
	}	
}
