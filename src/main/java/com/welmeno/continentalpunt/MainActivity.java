/*
 * Home screen that reads the single local user row (uid, token, nick), registers for push messages
 * when the stored token is "0", and loads an interstitial ad. When online it either sends an
 * unnamed user ("-") to registro or shows one dialog per pending friend request stored by
 * GCMIntentService. Accepting a request posts both user ids from a worker thread. The reply goes
 * into str and is handled on the main thread through handle. Declining deletes the pending entry
 * locally. Three buttons open partidas, estadisticas and amigos.
 */
package com.welmeno.continentalpunt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import database.funcionesBD;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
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

public class MainActivity extends Activity {
	private Button nuevo;
	private Button stats;
	private Button amigos;
	private TextView usuario;
	private funcionesBD fbd;
	Cursor mcursor;
	String uid;
	String token;
	String user;
	Typeface face;
	private funciones fn;
	private InterstitialAd interstitial;  
	/**
	 * Carries the server reply from the worker thread to the runnable posted on handle; null marks
	 * a failed request.
	 */
	String str;
	/**
	 * Filled by solicitud_amigos; the dialogs and reply runnables find their entry by index in
	 * this list, which holds as long as the list is not replaced while they are pending.
	 */
	ArrayList<amigospen> amigospen = new ArrayList<amigospen>();
	final Handler handle = new Handler();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		nuevo = (Button) findViewById(R.id.btn_nueva);
		stats = (Button) findViewById(R.id.btn_estadisticas);
		amigos = (Button) findViewById(R.id.btn_amigos);
		usuario = (TextView) findViewById(R.id.txtusuario);
		face = Typeface.createFromAsset(getAssets(), "Algerian.ttf");
		fbd=new funcionesBD(this);
		fbd.open();
		// Columns 0, 1 and 2 of the daruid cursor are read as uid, token and nick; the cursor is
		// closed as soon as they are copied.
		mcursor = fbd.daruid();
		uid = mcursor.getString(0);
		token = mcursor.getString(1);
		user = mcursor.getString(2);
		mcursor.close();
        fbd.close();
        Log.v("USUARIO:",user);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        fn = new funciones(this);
        interstitial = new InterstitialAd(this); 
        interstitial.setAdUnitId("YOUR_AD_UNIT_ID");
        // A stored token of "0" means no token has been confirmed with the server. checkDevice and
        // checkManifest throw if the device or the manifest lacks push support. register is called
        // only when GCMRegistrar holds no id, and its result arrives in
        // GCMIntentService.onRegistered.
        if (token.equals("0")){
         	 GCMRegistrar.checkDevice(this);
       	   	 GCMRegistrar.checkManifest(this);
       	   	 final String registrationId = GCMRegistrar.getRegistrationId(this);
       	   	 if (registrationId.equals("")) {
           			  GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
           	 }
        }
        AdRequest adRequest = new AdRequest.Builder().build(); 
        interstitial.loadAd(adRequest); 
      	// Offline, the nick label is not set, no friend dialogs appear, no redirect happens and no
      	// ad listener is attached, although the ad request was already sent.
      	if (fn.isOnline()){
      	 // "-" is the nick stored for a user who has not registered yet. finish() removes this
      	 // screen, so Back does not return to it from registro.
      	 if (!user.equals("-"))
	    	   {
	    		    solicitud_amigos();
	    		    usuario.setText(user);
	    		    usuario.setTypeface(face);
	    		    
	    	   }
	    	   else
	    	   {
	    		   Intent intent = new Intent(this, registro.class);
	    		   startActivity(intent);
	    		   finish();
	    	   }
      	 
      	  interstitial.setAdListener(new AdListener() {
          	public void onAdLoaded() {
          		// The ad is shown as soon as it loads, but only to a registered user.
          		if (!user.equals("-"))
          			displayInterstitial();
      	    }
      	    public void onAdClosed() {
      	    }
      	  });
      	}
 	   	 
        nuevo.setOnClickListener( new View.OnClickListener(){
    		public void onClick(View v) {
    			Intent intent = new Intent(MainActivity.this, partidas.class);
    	    	startActivity(intent);
    		}	
    	});
        
        stats.setOnClickListener( new View.OnClickListener(){
    		public void onClick(View v) {
    			Intent intent = new Intent(MainActivity.this, estadisticas.class);
    	    	startActivity(intent);
    		}	
    	});
        
        amigos.setOnClickListener( new View.OnClickListener(){
    		public void onClick(View v) {
    			Intent intent = new Intent(MainActivity.this, com.welmeno.continentalpunt.amigos.class);
    	    	startActivity(intent);
    		}	
    	});
	} 

	  /**
	   * All dialogs are created in one pass and shown at once, stacked, one per pending friend.
	   */
	  private void solicitud_amigos() {
		  fbd.open();
		  amigospen = fbd.daramigospen();
	      fbd.close();
	      Log.v("OLEE1",amigospen.size()+"");
	      for (int i = 0 ; i < amigospen.size() ; i++)
	      {
	    	  mostrarDialogo(i);
	      }
	  }
	  
	  public void mostrarDialogo(final int index) {
		  final Dialog dialogo = new Dialog(this);
		  dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
		  dialogo.setContentView(R.layout.alert_amigospen);
		  dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		  final EditText nombre = (EditText)dialogo.findViewById(R.id.usuario);
		  final InputFilter[] FilterArray = new InputFilter[1];
		  // Caps the text at 15 characters. The text is only checked for being non-empty, and the
		  // request sends the stored uid, not the edited name.
		  FilterArray[0] = new InputFilter.LengthFilter(15);
		  nombre.setFilters(FilterArray);
		  nombre.setText(amigospen.get(index).nick);
		  Button okButton=(Button) dialogo.findViewById(R.id.btn_ok);
		  Button cancelButton=(Button) dialogo.findViewById(R.id.btn_cancelar);
		  okButton.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View arg0) {
	        	// An empty field ignores the tap and leaves the dialog open.
	        	if (nombre.getText().toString().length()>0)
	        	{
		            dialogo.dismiss();
		            miThread(index);
	        	}
	        }
	    });
		  cancelButton.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View arg0) {
		        	fbd.open();
		        	// Cancelling deletes the pending entry by uid without contacting the server.
		        	fbd.borrar_amigopen(amigospen.get(index).uid);
		        	fbd.close();
		            dialogo.dismiss();
		        }
		    });
	    
	    dialogo.show();
	    }
	  
	  
	    protected void miThread(final int index) {

	        Thread t = new Thread() {
	            @Override
	            public void run() {
	                HttpClient httpclient
	                    = new DefaultHttpClient();

	                HttpPost httppost = new HttpPost
	                ("http://app-server.example/continental/agregar_amigo.php");

	                try {
	                    // Add your data
	                    List<NameValuePair> postValues = new ArrayList<NameValuePair>();
	                    // uid1 is the local user and uid2 is the friend chosen in the dialog at
	                    // this index.
	                    postValues.add(new BasicNameValuePair("uid1", uid));
	                    postValues.add(new BasicNameValuePair("uid2", amigospen.get(index).uid));
	                    httppost.setEntity(new UrlEncodedFormEntity(postValues));

	                    // Execute HTTP Post Request
	                    ResponseHandler<String> responseHandler = new BasicResponseHandler();

	                    String response = httpclient.execute(httppost, responseHandler);
	                    str = response.trim();
	                    Log.v("RESPUESTAA:", "."+str+".");
	                    } catch (Exception e) {
	                    	e.printStackTrace();
	                    	// Any exception, including a status code of 300 or above turned into
	                    	// an exception by BasicResponseHandler, leaves str null.
	                    	str = null;
	                }
	                
	                // handle was created on the main thread, so the reply runnable runs there,
	                // where showing a Toast and using the database are allowed.
	                handle.post(createRunnable(index));

	            }

	        };

	        t.start();
	    }
	    
	    private Runnable createRunnable(final int index) {
	        Runnable proceso = new Runnable() {
	            public void run() {
	            	      // No response at all is treated as a connection error
	            	      if (str == null || str.equals("ERROR"))
	            	      {
	           	    	   Toast.makeText(getApplicationContext(),"Error de conexión.", Toast.LENGTH_SHORT).show();
	           	      }
	           	      else if (str.equals("ERROR1"))
	           	      {
	           	    	   Toast.makeText(getApplicationContext(),amigospen.get(index).nick+" ya pertenece a tu lista de amigos.", Toast.LENGTH_SHORT).show();
	           	    	   fbd.open();
			        	   fbd.borrar_amigopen(amigospen.get(index).uid);
			        	   fbd.close();
	           	      }
	           	      else
	           	      {
							fbd.open();
				        	fbd.borrar_amigopen(amigospen.get(index).uid);
				        	fbd.close();
	           	      }
	           	      
	            }
	        };
	        return proceso;
	    }
	    
	    /**
	     * Does nothing if the ad has not finished loading.
	     */
	    public void displayInterstitial() { if (interstitial.isLoaded()) {
	    	Log.v("SII","publi cargada");
	    	interstitial.show(); } 
	    	}
	    
	    /**
	     * Returns the digest as lowercase hex, two characters per byte, 32 characters in total;
	     * the input is encoded with the platform default charset. Masking with 0xFF turns the
	     * signed byte -1 into 255, so it prints as "ff", and 0x0A prints as "0a" because of %02x.
	     * Returns an empty string if MD5 is unavailable.
	     */
	    public String md5(String s) {
	    	try {
		        MessageDigest digest = MessageDigest.getInstance("MD5");
		        digest.update(s.getBytes());
		        byte messageDigest[] = digest.digest();

		        StringBuffer hexString = new StringBuffer();
		        for (int i=0; i<messageDigest.length; i++)
		            hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
		        return hexString.toString();

    		} catch (NoSuchAlgorithmException e) {
        		e.printStackTrace();
    		}
    	return "";
	}

}
