/*
 * Builds the player list for a new game, stores the game locally and then asks the server to
 * notify the invited users. On start it reads the local user's row through bd.daruid(). If online,
 * it fetches the friend list on a worker thread, which posts proceso back to the UI thread to fill
 * the spinner. Players are added either as a typed nick, which gets a local id counting up from
 * 1234, or as a picked friend, whose entry then leaves the spinner. Creating the game writes the
 * game row, then each added player, then the host, and finally sends all their ids in a second
 * background request.
 */
package com.welmeno.continentalpunt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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

public class nueva extends Activity {
        
        private EditText usuario;
        private Button btn_crear,btn_anadir;
        private ViewGroup mContainerView;
    	Spinner spinner1;
    	private funcionesBD bd;
    	private funciones fun;
    	Cursor mcursor;
    	List<claseamigos> list = new ArrayList<claseamigos>();
    	/**
    	 * lista and idus are parallel: the nick at index i in lista has its id at index i in idus.
    	 * onCreate seeds both with a placeholder so spinner positions line up with idus.
    	 */
    	List<String> lista = new ArrayList<String>();
    	List<String> jugadores = new ArrayList<String>();
    	List<String> idus = new ArrayList<String>();
    	/**
    	 * jugadores and idusJugadores are parallel and are filled by addItem in the order players
    	 * are added; the id at index 0 is the one passed to crear_parti.
    	 */
    	List<String> idusJugadores = new ArrayList<String>();
    	Toast toast;
    	/**
    	 * Next id given to a typed player; it goes up after each typed add, so typed players on
    	 * this screen never share an id.
    	 */
    	Integer id=1234;
    	/**
    	 * 1 while the empty view is shown and 0 after the menu action hides it;
    	 * onOptionsItemSelected flips it.
    	 */
    	Integer visible=1;
    	private ProgressDialog progDialog = null;
      	/**
      	 * Trimmed friend-list response, written by the worker thread and read by proceso; it stays
      	 * null if the request threw before assigning it.
      	 */
      	String str;
      	/**
      	 * Created during construction on the UI thread, so runnables posted to it from worker
      	 * threads run on the main thread.
      	 */
      	final Handler handle = new Handler();
    	

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.nueva);
            
            mContainerView = (ViewGroup) findViewById(R.id.container);
            btn_anadir=(Button) findViewById(R.id.btn_anadir);
            btn_crear=(Button) findViewById(R.id.btn_crear);
            usuario=(EditText) findViewById(R.id.usuario);
            bd= new funcionesBD(this);
            fun = new funciones(this);
            int resid;
            bd.open();
            // The cursor is read once here and used later: column 0 as the host uid and column 2
            // as the host nick, both for game creation and for the requests.
            mcursor=bd.daruid();
            bd.close();
            // Placeholder entry: id "0" with label "---", which the add button treats as "no
            // friend selected".
            idus.add("0");
            lista.add("---");
            // One toast is reused; the create handler sets its text for the outcome and shows it
            // once at the end.
            toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            
           if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) resid=android.R.layout.simple_list_item_1;
           else resid=android.R.layout.simple_dropdown_item_1line;
            
            spinner1 = (Spinner) findViewById(R.id.spinner1);
            // The adapter is backed by lista itself, so edits to lista appear after
            // notifyDataSetChanged.
            final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(),resid, android.R.id.text1,lista);
            spinner1.setAdapter(dataAdapter);
          
            
            btn_anadir.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {

					// Typed text of two or more characters takes priority over the spinner; a
					// one-character entry falls through to the spinner branch.
					if(usuario.length()>1){
						 btn_crear.setVisibility(View.VISIBLE);
						 addItem(""+id,usuario.getText().toString());
						 id++;
					}
					else{
						if(!spinner1.getSelectedItem().toString().equals("---")){
							Log.v("AÑADIENDOO2:", "idu:"+idus.get(lista.indexOf(spinner1.getSelectedItem().toString()))+",USU:"+spinner1.getSelectedItem().toString());
							// The id is found by indexOf on the nick, so if two friends share a
							// nick the first one's id is used.
							addItem(idus.get(lista.indexOf(spinner1.getSelectedItem().toString())),spinner1.getSelectedItem().toString());
							// Both lists drop the same position to stay aligned; for example,
							// picking position 2 removes lista[2] and idus[2].
							lista.remove(spinner1.getSelectedItemPosition());
							idus.remove(spinner1.getSelectedItemPosition());
							dataAdapter.notifyDataSetChanged();
						}
					}
						
				}
			});
            
          btn_crear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			
			// At least one added player is required; the host does not count, because it is added
			// separately below.
			if(jugadores.size()>0){
				Time ahora = new Time(Time.getCurrentTimezone());
				ahora.setToNow();
				bd.open();
				// The title is built from the current local time. Time.month is zero-based, hence
				// +1. Minutes are not padded, so 9:05 appears as "9:5".
				Long idp=bd.crear_parti("Partida "+ahora.monthDay+"/"+(ahora.month+1)+"/"+ahora.year+"  "+ahora.hour+":"+ahora.minute,idusJugadores.get(0));
				bd.close();
				Log.v("IDP1:", idp+"");
				Log.v("TAMAÑO:", jugadores.size()+"");
			    // uids starts with the host uid and gets ";" plus each player id. For example,
			    // host "7" with players "1234" and "15" gives "7;1234;15".
			    String uids=mcursor.getString(0);
				for(int a=0;jugadores.size()>a;a++){
				    bd.open();
				    bd.agregar_jugador(idp.toString(),idusJugadores.get(a),jugadores.get(a));
				    bd.close();
				    uids+=";"+idusJugadores.get(a);
				}
				//el host
				bd.open();
				// The host is stored as the last player of the game, using the uid and nick from
				// the cursor.
				bd.agregar_jugador(idp.toString(),mcursor.getString(0),mcursor.getString(2));
				bd.close();
				Log.v("UIDS:", uids);
				// The game is stored locally either way; only the notification depends on being
				// online.
				if(fun.isOnline()){
				miThreadNotificacion(uids);
			    }
			    toast.setText("La partida ha sido creada.");
			    finish();
				}
				else{
				  toast.setText("Debes añadir al menos un jugador.");
				}
			    toast.show();
			}
		});
          
          // Tapping the name field hides the create button until a typed add or the menu action
          // shows it again.
          usuario.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 btn_crear.setVisibility(View.GONE);
			}
		});
          
          // The friend list is only loaded when online; offline, the spinner keeps just the
          // placeholder and only typed players can be added.
          if(fun.isOnline()){
      		progDialog = ProgressDialog.show(
    		nueva.this, "", "Cargando amigos...", true);
      		miThread();
          }
        }
        
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            super.onCreateOptionsMenu(menu);
            getMenuInflater().inflate(R.menu.activity_layout_changes, menu);
            return true;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            boolean handled = true;
            switch (item.getItemId()) {
            case R.id.action_add_item:
                	// The menu action toggles the empty view and uses visible to track its state;
                	// hiding it also reveals the create button.
                	if(visible==0){
                		findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
                		visible=1;
                	}
                	else{
                		if(visible==1){
                			findViewById(android.R.id.empty).setVisibility(View.GONE);
                			btn_crear.setVisibility(View.VISIBLE);
                			visible=0;
                		}
                	}
                break;
            case android.R.id.home:
                NavUtils.navigateUpTo(this, new Intent(this, MainActivity.class));
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
            }
            return handled;
        }

        /**
         * Inflates a row for the player, records nick and id in the parallel player lists, and
         * inserts the row at index 0 so the newest player is on top. The row's delete button
         * removes the view and the matching nick and id by value, each as its first equal entry.
         */
        private void addItem(final String idu,final String nick) {

            final View item = LayoutInflater.from(this).inflate(R.layout.list_item_example, mContainerView, false);
            ((TextView) item.findViewById(android.R.id.text1)).setText(nick);
            jugadores.add(nick);
            idusJugadores.add(idu);
            item.findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mContainerView.removeView(item);
                    jugadores.remove(nick);
                    idusJugadores.remove(idu);
                    // Once the last row is gone, the empty placeholder view comes back.
                    if (mContainerView.getChildCount() == 0) {
                        findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
                    }
                }
            });

            mContainerView.addView(item, 0);
            
            limpiar();
          
        }
        
        /**
         * Clears the name field and hides the soft keyboard, so the next add starts from an empty
         * field.
         */
        private void limpiar() {
    		usuario.setText("");
    		InputMethodManager imm = (InputMethodManager)getSystemService(
    		      Context.INPUT_METHOD_SERVICE);
    			imm.hideSoftInputFromWindow(usuario.getWindowToken(), 0);
    	}
        
        /**
         * POSTs the host uid and stores the trimmed response in str. An exception is printed and
         * leaves str unchanged. proceso is posted in every case, so the progress dialog is always
         * dismissed.
         */
        protected void miThread() {
    		Thread t = new Thread() {
    			public void run() {
    				HttpClient httpclient = new DefaultHttpClient();
    				HttpPost httppost = new HttpPost("http://www.continental-host.example/continental/amigos.php");
    				try {
    					List<NameValuePair> postValues = new ArrayList<NameValuePair>();
    					postValues.add(new BasicNameValuePair("uid",mcursor.getString(0)));
    					httppost.setEntity(new UrlEncodedFormEntity(postValues));
    					ResponseHandler<String> responseHandler = new BasicResponseHandler();
    					String response = httpclient.execute(httppost,responseHandler);
    					str=response.trim();
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    				handle.post(proceso);
    			}
    		};
    		t.start();
    	}
        
        /**
         * Parses entries separated by ";", each in the form id::nick. For example,
         * "15::ana;22::luis" appends ids 15 and 22 and nicks ana and luis after the placeholder. A
         * null or "ERROR" response shows a toast, and an empty one adds nothing.
         */
        final Runnable proceso = new Runnable() {
    		public void run() {
    			progDialog.dismiss();
    			
    			if (str == null || str.equals("ERROR")) {
    				Toast.makeText(getApplicationContext(),"Error de conexion.", Toast.LENGTH_SHORT).show();
    			} else {
    				if(!str.equals("")){//string de respuesta
    				String[] usuarios = str.split(";");
    				for(int a=0;a<usuarios.length;a++){
    					 String[] user = usuarios[a].split("::");
    					 Log.v("AÑADIENDOO1:", "idu:"+user[0]+",USU:"+user[1]);
    					 idus.add(user[0]);
    					 lista.add(user[1]);
    				    }
    				((ArrayAdapter<?>) spinner1.getAdapter()).notifyDataSetChanged();
    			       }
    			}

    		}
    	};
    	
/**
 * Sends the joined uids and the host nick from the cursor on a worker thread. The response is
 * discarded and failures are only printed, so game creation never waits on this request.
 */
protected void miThreadNotificacion(final String uids) {
		Thread t = new Thread() {
			public void run() {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost("http://www.continental-host.example/continental/notificacion_partida.php");
				try {
					Log.v("ENVIADNOO:", uids);
					
					List<NameValuePair> postValues = new ArrayList<NameValuePair>();
					postValues.add(new BasicNameValuePair("uids",uids));
					postValues.add(new BasicNameValuePair("nick",mcursor.getString(2)));
					httppost.setEntity(new UrlEncodedFormEntity(postValues));
					ResponseHandler<String> responseHandler = new BasicResponseHandler();
					httpclient.execute(httppost,responseHandler);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		t.start();
	}
    }
