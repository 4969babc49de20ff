/*
 * Manages the local player's friends list against a remote service. On start it reads the player's
 * cursor, loads the friends in a background thread and shows each returned record as a removable
 * row. A button sends a friend request for the typed nick. Every network call runs on its own
 * thread, writes the trimmed reply into the shared field str and posts a Runnable to handle, so
 * dialogs, toasts and views change only on the main thread. Column 0 of result supplies the
 * player's uid and column 2 the player's nick for every request.
 */
package com.welmeno.continentalpunt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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

public class amigos extends Activity
{
	private ViewGroup mContainerView;
	private Button btn_guardar;
	private EditText usuario;
	/**
	 * Toggle state for the add panel: 0 means hidden and 1 means shown; onOptionsItemSelected
	 * flips it.
	 */
	Integer visible=0;
	private funcionesBD bd;
	/**
	 * Filled once in onCreate, then read by the click handler and by all three request threads.
	 */
	Cursor result;
	/**
	 * Reply of the latest request. A worker thread writes it and proceso or procesoAviso reads it
	 * after the post, so concurrent requests overwrite each other's value.
	 */
	String str;
	private ProgressDialog progDialog = null;
	final Handler handle = new Handler(); 
	private funciones fun;
	Toast toast;
	String aux;
	ArrayList<String> ids=new ArrayList<String>();
	final Runnable proceso = new Runnable(){
		  public void run(){  
			// The dialog is dismissed before any check, so it closes on every outcome.
			progDialog.dismiss(); 
			//en handler vuelves a pasar datos a la vista
			if(str.equals("ERROR"))
			{
				Toast.makeText(getApplicationContext(),"Error de conexion.", Toast.LENGTH_SHORT).show();
				return;
			}
			// An empty reply means there are no friends, so the empty view keeps its current
			// visibility.
			if(str.equals(""))
			{
				return;
			}
			// Formato: uid::nick;uid::nick;...
			String delim = ";";
			// Example: "7::ana;9::luis" splits into two records, and because addItem inserts at
			// index 0, luis ends up above ana. Every record must contain "::" or reading tok2[1]
			// fails.
			String[] tok = str.split(delim); 
			String delim2 = "::";
			for (int a=0; a<tok.length;a++)
			{
				String[] tok2 = tok[a].split(delim2);                                
				addItem(tok2[0],tok2[1]);																	
			}
			 
			// Runs only after at least one row was added, so the empty view is hidden exactly when
			// the list has content.
			findViewById(android.R.id.empty).setVisibility(View.GONE);
			 
			 
	    }
	 };
	 
	 /**
	  * Shared by the request and delete threads. ERROR, OK and ERROR1 each get their own message;
	  * anything else, including the empty string left by a failed request, shows "Error.".
	  */
	 final Runnable procesoAviso = new Runnable(){
		  public void run(){  
			progDialog.dismiss(); 
			//en handler vuelves a pasar datos a la vista					
			if(str.equals("ERROR"))
			{
				toast.setText("Error de conexion."); 
			}
			else if(str.equals("OK"))
			{
				toast.setText("Solicitud enviada."); 
			}
			else if(str.equals("ERROR1"))
			{
				toast.setText("Usuario no encontrado."); 
			}
			else
			{
				toast.setText("Error."); 
			}
			toast.show();		
	    }
	 };
	 
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.amigos);
		mContainerView = (ViewGroup) findViewById(R.id.container);
		btn_guardar=(Button) this.findViewById(R.id.btn_guardar);
		usuario=(EditText)findViewById(R.id.usuario);
		bd=new funcionesBD(this);
		fun=new funciones(this);
		bd.open();
		result=bd.daruid();
		bd.close();		
		// One toast, centred vertically, is reused for every message in this activity by changing
		// its text.
		toast=Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		btn_guardar.setOnClickListener(new View.OnClickListener() 
		{
			@Override			
			public void onClick(View v)
			{
				aux=usuario.getText().toString();
				// length() counts the typed characters, so nicks shorter than two characters are
				// rejected without any request.
				if(usuario.length()>1)
				{
					// Column 2 of result holds the player's own nick, so a request to oneself is
					// blocked locally.
					if(!result.getString(2).equals(aux))
    				{
						// The dialog must exist before the thread starts, because procesoAviso
						// dismisses it.
						progDialog = ProgressDialog.show(amigos.this,"", "Cargando...", true);
						miThreadSolicitud();
    				}
					else
					{
						toast.setText("No te puedes agregar a ti mismo."); 
						toast.show();
					}
				}
				else
				{
					toast.setText("Mínimo 2 caracteres."); 
					toast.show();
				}	
			}
		});
		// The friends list is requested only when isOnline reports true; otherwise the activity
		// closes straight away.
		if(fun.isOnline())
		{
			progDialog = ProgressDialog.show(amigos.this,"", "Cargando amigos...", true);
			miThread();
		}
		else
		{
			toast.setText("Sin conexión a internet"); 
			toast.show();
			finish();
		}
		
		

	}
	  
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Inflar el menú de acciones de esta actividad.
		getMenuInflater().inflate(R.menu.activity_layout_changes, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean d = true;

		// Funcionalidad de la action bar.
		switch (item.getItemId()) {
		case android.R.id.home:			
			NavUtils.navigateUpTo(this, new Intent(this, MainActivity.class));			
			break;
		case R.id.action_add_item:

			// Each press flips the empty view between shown and hidden, and visible records which
			// state the last press set.
			if(visible==0)
			{
				findViewById(android.R.id.empty).setVisibility(View.VISIBLE);	
				visible=1;
			}
			else
			{
				if(visible==1)
				{
					findViewById(android.R.id.empty).setVisibility(View.GONE);	
					visible=0;
				}
			}
			
			break;
		default:
			d = super.onOptionsItemSelected(item);
			break;
		}

		return d;		
	}
	
	private void addItem(final String uid,String nick)
	{
        // Inflated without attaching (false) so the row can be inserted at the top. The uid is
        // written into R.id.uid and captured for the delete handler.
        final ViewGroup newView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.list_item_example, mContainerView, false);        
        ((TextView) newView.findViewById(android.R.id.text1)).setText(nick);
        ((TextView) newView.findViewById(R.id.uid)).setText(uid);
        newView.findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {	
				// The row is removed before the server answers. A failed delete still leaves it
				// gone until the list is loaded again in onCreate.
				mContainerView.removeView(newView);
				miThreadBorrar(uid);
				// When the last row goes, the empty view is shown again.
				if(mContainerView.getChildCount()==0)
				{
					findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
				}
            }
        });

        // Index 0 places each new row first.
        mContainerView.addView(newView, 0);
    }
	  

	protected void miThread() 
	{		 
	 Thread t = new Thread() 
	 {
	     public void run() 
	     {
    
	    	 HttpClient httpclient = new DefaultHttpClient();
	    	 HttpPost httppost = new HttpPost("http://www.puntuaciones.example/continental/amigos.php");
	    	 
	    	 try 
	    	 {
		 			Log.v("UID:",result.getString(0));
		    		List<NameValuePair> postValues = new ArrayList<NameValuePair>();
	    	        // The player's uid comes from column 0 of result.
	    	        postValues.add(new BasicNameValuePair("uid",result.getString(0)));
	    	        
	    	        httppost.setEntity(new UrlEncodedFormEntity(postValues));
	    	        
	    	        ResponseHandler<String> responseHandler = new BasicResponseHandler();
	    	        String response = httpclient.execute(httppost,responseHandler);		    	 		
	    	 		// Trimming strips surrounding whitespace, so the exact comparisons in proceso
	    	 		// against "ERROR" and "" can match.
	    	 		str=response.trim(); 		
	    	 } 
	    	 catch (Exception e)
	    	 {
	    		 e.printStackTrace();
	    		 // A failure is reported through the same field, so proceso shows the connection
	    		 // error instead of parsing.
	    		 str="ERROR";
	    	 }
	    	 //handle.post ejecuta el resultado en el hilo principal
		     handle.post(proceso);
	      }		         
	   };	
	   t.start();
                 
	}
	
	protected void miThreadSolicitud() 
	{		 
	 Thread t = new Thread() 
	 {
	     public void run() 
	     {
	    	 // Cleared first, so if execute throws, procesoAviso sees an empty reply and shows the
	    	 // generic error.
	    	 str="";	    	             
	    	 HttpClient httpclient = new DefaultHttpClient();
	    	 HttpPost httppost = new HttpPost("http://www.puntuaciones.example/continental/solicitud.php");
	    	 
	    	 try 
	    	 {		
		    		List<NameValuePair> postValues = new ArrayList<NameValuePair>();
	    	        postValues.add(new BasicNameValuePair("uid",result.getString(0)));
	    	        postValues.add(new BasicNameValuePair("nick1",result.getString(2)));
	    	        // The nick is read again from the field rather than from aux, so it is
	    	        // whatever the field holds when the thread runs.
	    	        postValues.add(new BasicNameValuePair("nick2",usuario.getText().toString()));    	        	    	        
	    	        httppost.setEntity(new UrlEncodedFormEntity(postValues));
	    	        
	    	        ResponseHandler<String> responseHandler = new BasicResponseHandler();
	    	        String response = httpclient.execute(httppost,responseHandler);		    	 		
	    	 		str=response.trim(); 		
	    	 } 
	    	 catch (Exception e)
	    	 {
	    		 e.printStackTrace();
	    	 }
	    	 //handle.post ejecuta el resultado en el hilo principal
		     handle.post(procesoAviso);
	      }		         
	   };	
	   t.start();
                 
	}
	
	protected void miThreadBorrar(final String usu) 
	{		 
	 Thread t = new Thread() 
	 {
	     public void run() 
	     {
	    	 // Reset as in the request thread; the reply is logged and then shown through
	    	 // procesoAviso's mapping.
	    	 str="";
	    	             
	    	 HttpClient httpclient = new DefaultHttpClient();
	    	 HttpPost httppost = new HttpPost("http://www.puntuaciones.example/continental/borrar_amigo.php");
	    	 
	    	 try 
	    	 {		
		 			List<NameValuePair> postValues = new ArrayList<NameValuePair>();
	    	        postValues.add(new BasicNameValuePair("uid1",result.getString(0)));
	    	        // uid1 is the player and uid2 the friend whose uid addItem captured for this
	    	        // row.
	    	        postValues.add(new BasicNameValuePair("uid2",usu));
	    	        httppost.setEntity(new UrlEncodedFormEntity(postValues));
	    	        
	    	        ResponseHandler<String> responseHandler = new BasicResponseHandler();
	    	        String response = httpclient.execute(httppost,responseHandler);		    	 		
	    	 		str=response.trim(); 
	    	 		Log.v("BORRADO",str);	    	 		
	    	 } 
	    	 catch (Exception e)
	    	 {
	    		 e.printStackTrace();
	    	 }
	    	 //handle.post ejecuta el resultado en el hilo principal
		     handle.post(procesoAviso);
	      }		         
	   };	
	   t.start();
                 
	}
	
	
	public void limpiar()
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(usuario.getWindowToken(), 0);
		usuario.setText("");
		usuario.setHint("");
	}
}
