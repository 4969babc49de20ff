package com.welmeno.continentalpunt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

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

/**
 * Screen that sends the typed nick and the device ANDROID_ID to the registration service. It opens
 * MainActivity only when the reply is neither "ERROR" nor "ERROR1".
 */
public class registro extends Activity {
	
	/* Actividad de registro:
	 * 
	 * En esta clase se efectuara el registro del usuario contra el ws de registro.
	 * Donde finalmente se recibe el estado de la operacion de registro, ok o error.
	 */
	 SharedPreferences prefs = null;
	 private EditText usuario;
	 private Button registrar;
     private TextView txtregistro;
     private TextView txtusuario;
     private ProgressDialog progDialog = null;
     private funcionesBD fbd;
     Typeface face;
     String regId;
     String respuesta;
     String uid;
     
     protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registro);
		
		// BOTONES:
		usuario=(EditText)findViewById(R.id.usuario);
		registrar=(Button)findViewById(R.id.btn_registrar);
		
		// CUADROS:
		txtregistro= (TextView)findViewById(R.id.txt_registro);
		txtusuario= (TextView)findViewById(R.id.txt_usuario);
		
		fbd=new funcionesBD(this);
       face = Typeface.createFromAsset(getAssets(),"Algerian.ttf");
       txtregistro.setTypeface(face);
       txtusuario.setTypeface(face);
       registrar.setTypeface(face);
		
        // Recoger el ID de registro GCM:
        GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);
        
        regId = GCMRegistrar.getRegistrationId(this);
        // An empty id means the device is not registered yet. register works asynchronously, so
        // regId stays empty here.
        if (regId.equals("")) {
        	GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
         }
        
        // Identificador unico del telefono:
        uid = android.provider.Settings.Secure.getString(getApplicationContext().getContentResolver(),
                		android.provider.Settings.Secure.ANDROID_ID);
       
        // Registro (contra nuestro WS de PHP):
        registrar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// At least 2 characters are required. A shorter nick sends no request and the hint
				// shows the rule instead.
				if (usuario.length()>1){
				progDialog = ProgressDialog.show(registro.this, "","Registrando...", true);
				miThread(); 
				} else{
				usuario.setText("");
				usuario.setHint("Mínimo 2 caracteres.");
				}
			}
		});   
		}
      
     // Ponemos en marcha nuestro thread, este se encargara del registro con nuestro WS:
     protected void miThread() {
    	    
			 Thread t = new Thread() {
			
       public void run() {
    	    
            HttpClient httpclient = new DefaultHttpClient();    
    	    HttpPost httppost = new HttpPost("http://puntuaciones.example/app/registro.php");
			
            try {
    	        // Waits one second before sending, so the progress dialog stays up at least that
    	        // long.
    	        Thread.sleep(1000);
                   //  Definir variables y enviarlas con POST al WS:
    	           List<NameValuePair> postValues = new ArrayList<NameValuePair>(2);
    	           postValues.add(new BasicNameValuePair("user",usuario.getText().toString()));
    	           postValues.add(new BasicNameValuePair("uid",uid));
    	           
    	           httppost.setEntity(new UrlEncodedFormEntity(postValues));
    	           
    	           // Ejecutar y recibir respuesta:
    	           ResponseHandler<String> responseHandler = new BasicResponseHandler();
    	           // BasicResponseHandler throws for any status of 300 or above, so an HTTP error
    	           // ends in the catch just like a network failure.
    	           String response= httpclient.execute(httppost,responseHandler);
    	           // Trimmed so a trailing newline in the body does not break the equals checks in
    	           // proceso.
    	           respuesta=response.trim();
    	           
    	           Log.v("RESPUESTAA:", "."+respuesta+".");
               
            } 
            catch (Exception e) 
            {
				e.printStackTrace();
				respuesta=null;
			}
            // Posted even after an exception, so proceso always runs and dismisses the dialog. If
            // the request fails, respuesta is null and the connection error is shown.
            handle.post(proceso);
		}    
                   
     };
			t.start();
			}
      
   // Procesos a ejecutar con el handle:
   final Handler handle = new Handler();
   
   final Runnable proceso = new Runnable(){
	      	    
	 public void run() {
	      	    
	        progDialog.dismiss();
	  	  	   // Server replies: null or "ERROR" means a connection error, "ERROR1" means the nick
	  	  	   // is taken, and any other text counts as success.
	  	  	   if (respuesta == null || respuesta.equals("ERROR"))
	  	  	   {
	  	  		Toast.makeText(getApplicationContext(), "Error de conexión.", Toast.LENGTH_SHORT).show();
	  	  	   								
	  	  	   }
	  	  	   else if (respuesta.equals("ERROR1"))
	  	  	   {
	  	  		usuario.setText("");	
	  	  		usuario.setHint("Usuario no disponible.");
	  	  	   }
	  	  	   else
	  	  	   {	
	  	  			  	  		 
	  	  		   // Guardo los datos en la base de datos:
	  	  		    fbd.open();
	  	  		    // Stores the accepted nick in row id=1 before leaving. finish() removes this
	  	  		    // screen so Back does not return to it.
	  	  		    fbd.update_nick(usuario.getText().toString());
	  	  		    fbd.close();
	  	  		    
	  	  		    // Voy a MainActivity:
	      	        Intent miclase=new Intent(registro.this, MainActivity.class);
	  				startActivity(miclase);
	  				 finish();
	  			}
	  	  	  
	       }
        };
}
