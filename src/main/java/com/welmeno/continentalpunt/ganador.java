/*
 * Shows the winner of a finished game and can upload the result. onCreate reads idp and subir from
 * the intent extras, then subiendo loads the game's players from the local database and picks the
 * lowest score. It then looks up the name to display. When subir is non-zero and the device is
 * online, a thread posts the ordered uid list and the winning score. That thread stores the reply
 * in str and posts proceso, which closes the progress dialog and reports a connection error only
 * when no reply was stored. Tapping img closes the activity.
 */
package com.welmeno.continentalpunt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import database.funcionesBD;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ganador extends Activity
{	
	private funcionesBD bd;
	private TextView usu,img;
	/**
	 * Both come from the extras; getInt yields 0 for a missing key, so a missing subir turns the
	 * upload off.
	 */
	Integer idp,subir;
	private funciones fun;
	private ProgressDialog progDialog = null;
	final Handler handle = new Handler();
	ArrayList<clasejugadores> datos;
	String ptosganador;
	/**
	 * Stays null until a reply arrives; proceso treats null as the failure signal.
	 */
	String str;
	/**
	 * Built by subiendo before miThread starts; the thread reads it along with ptosganador.
	 */
	String cadena="";
	final Runnable proceso = new Runnable(){
		public void run(){
			progDialog.dismiss();
			if(str==null)
				Toast.makeText(getApplicationContext(),"Error de conexion.", Toast.LENGTH_SHORT).show();
		}						 
    };
     
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ganador);
        
        Bundle bundle = getIntent().getExtras(); 
        usu=(TextView)findViewById(R.id.user);
        img=(TextView)findViewById(R.id.img);
        bd= new funcionesBD(this);
        fun=new funciones(this);
        
        if(bundle!=null)
        {
        	idp=bundle.getInt("idp");         	
        	subir=bundle.getInt("subir");
        }             
        
        img.setOnClickListener(new View.OnClickListener()
        {
 			
 			@Override
 			public void onClick(View v)
 			{
 				finish();
 			}
 		});
        
        Log.v("SUBIR2:",subir+"");
        subiendo();
    }
	
	private void subiendo()
	{	
		bd.open();
		// datos must hold at least one player, because index 0 seeds the search, and every puntos
		// must parse as an integer.
		datos=bd.darjugadores(idp);		
		bd.close();
		// El ganador es el jugador con menos puntos
		String uidganador=datos.get(0).uid;
		int puntuacion=Integer.parseInt(datos.get(0).puntos);
		
		// The strict less-than keeps the earliest of tied players. Example: points 30, 12, 12
		// select index 1 with puntuacion 12.
		for(int a=0;a<datos.size();a++)
		{
			Integer puntuacion2=Integer.parseInt(datos.get(a).puntos);
			if(puntuacion2<puntuacion)
			{				
				uidganador=datos.get(a).uid;
				puntuacion=Integer.parseInt(datos.get(a).puntos);
			}				
		}
		
		// uid del ganador primero, después el resto
		cadena=uidganador+";";
		// Example: uids a, b and c with b winning give "b;a;c;", trailing separator included.
		// Every player sharing the winner's uid is skipped.
		for(int a=0;a<datos.size();a++)
		{
			if(!datos.get(a).uid.equals(uidganador))
			{
				cadena=cadena+datos.get(a).uid+";";
			}				
		}
		ptosganador=puntuacion+"";
		Log.v("CADENAA:",cadena);
		bd.open();
		// The displayed name comes from dar_ganador, not from the players list.
		String user=bd.dar_ganador(idp, uidganador);		
		bd.close();
		
		usu.setText(user);
		// Without a connection nothing is uploaded and no message is shown.
		if(subir!=0)
        {        	
        	if(fun.isOnline())
    		{
    			progDialog = ProgressDialog.show(ganador.this,"", "Guardando...", true);
    			miThread();
    		}       	
        }
					
	}
	

	
	protected void miThread() 
	{		 
	 Thread t = new Thread() 
	 {
	     public void run() 
	     {    		 
	    	 HttpClient httpclient = new DefaultHttpClient();
	    	 HttpPost httppost = new HttpPost("http://puntuaciones.example/continental/ganador.php");
	    	 
	    	 try 
	    	 {		
		    		List<NameValuePair> postValues = new ArrayList<NameValuePair>();
	    	        // The winner's uid comes first, in the order subiendo built.
	    	        postValues.add(new BasicNameValuePair("uids",cadena));	    	        
	    	        postValues.add(new BasicNameValuePair("puntuacion",ptosganador)); 
	    	        httppost.setEntity(new UrlEncodedFormEntity(postValues));
	    	        
	    	        ResponseHandler<String> responseHandler = new BasicResponseHandler();
	    	        String response = httpclient.execute(httppost,responseHandler);		    	 		
	    	 		str=response.trim(); 
	    	 		Log.v("RESPUESTAA:","."+str+".");
	    	 } 
	    	 catch (Exception e)
	    	 {
	    		 // On failure str keeps its previous value, which is null for the first upload, so
	    		 // proceso shows the error.
	    		 e.printStackTrace();
	    	 }
	    	 //handle.post ejecuta el resultado en el hilo principal
		     handle.post(proceso);
	    } //fin del run
	  };	
	  t.start();
                 
	}
}
