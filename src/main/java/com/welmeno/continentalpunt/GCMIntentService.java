/*
 * Receives push-service callbacks and turns them into local records, a server update and a
 * status-bar notice. On registration it stores the device's ANDROID_ID with the new registration
 * token through funcionesBD, then posts both to the server on a background thread. If that post
 * fails, it writes "0" as the stored token and unregisters, so MainActivity, which registers
 * whenever it reads token "0", tries again on the next start. For each incoming message it copies
 * the extras into static fields, records the sender as a pending friend unless the nick is
 * "Info014", and builds a notification from those fields.
 */
package com.welmeno.continentalpunt;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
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

public class GCMIntentService extends GCMBaseIntentService {

	 	// Sustituir por el Project Number
	 	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	    final Handler handle = new Handler();
	    private funcionesBD bd;
	 	
	    //Sustituir al id del proyecto asignado.
	    public GCMIntentService() {
	        super(GCM_SENDER_ID);
	        // Built once per service instance; every caller wraps each database operation in its
	        // own open and close.
	        bd=new funcionesBD(this);
	    }
	    
	    // Método llamado después de registrarnos. Aqui debemos enviar el id
	    // para poder enviar notificaciones
	    @Override
	    protected void onRegistered(Context context, String registrationId) {
	    	// ANDROID_ID serves as the user id both in the local table and in the uid form field
	    	// sent to the server.
	    	String idu = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID); 
	    	bd.open();
	        // The token is stored before the network call, so it stays saved unless the request
	        // fails and the catch block overwrites it with "0".
	        bd.update_user(idu, registrationId);
	       	bd.close();
	        miThread(registrationId, idu);
	    }

	    // Método llamado después de desregistrarnos.
	    @Override
	    protected void onUnregistered(Context context, String registrationId) {
	    	
	    } 


	    /**
	     * Static so that the static generateNotification can read title even though only the
	     * message is passed to it; every new message overwrites all four.
	     */
	    static String message;
	    static String title;
	    static String uid;
	    static String nick;
	    // Método llamado cuando llega una notificación
	    @Override
	    protected void onMessage(Context context, Intent intent) {
	        message = intent.getExtras().getString("msg");
	        title = intent.getExtras().getString("titulo");
	        uid = intent.getExtras().getString("uid");
	        nick = intent.getExtras().getString("nick");
	        // The nick extra is read again here, so a message without a nick throws a
	        // NullPointerException before any notification is shown.
	        if (!intent.getExtras().getString("nick").equals("Info014"))
	        {
		        bd.open();
		        bd.agregar_amigopen(uid, nick);
		        bd.close();
	        }
	        // The message is parsed as HTML, so markup in the payload shows as styled text in the
	        // ticker and in the notification body.
	        Spanned msg=Html.fromHtml(message);
	        //Generar un mensaje al usuario con la notificación recibida.
	        Log.d(getClass().getSimpleName(), "MSG: "+msg);
	        Log.d(getClass().getSimpleName(), "Tituloo: "+title);
	        Log.d(getClass().getSimpleName(), "Uidd: "+uid);
	        Log.d(getClass().getSimpleName(), "Nickk: "+nick);
	        generateNotification(context, msg);
	    }

	    // Método llamado cuando se produce un error.
	    @Override
	    protected void onError(Context context, String errorId) {
	    	Log.d(getClass().getSimpleName(), "onError: " + errorId);
	    }

	    
	    // Pone en la barra de estado del dispositivo un aviso
	    private static void generateNotification(Context context, Spanned message) {
	        int icon = R.drawable.ic_launcher;
	        long when = System.currentTimeMillis();
	        Log.v("PUSHH","POR AQUI SI");
	        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	        Notification notification = new Notification(icon, message, when);
	        Intent notificationIntent = new Intent(context, MainActivity.class);

	        // CLEAR_TOP with SINGLE_TOP brings a running MainActivity to the front instead of
	        // stacking a new copy on top of it.
	        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
	                Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        
	        // Request code 0 with flags 0 lets every notification share one PendingIntent for
	        // MainActivity.
	        PendingIntent intent = PendingIntent.getActivity(context, 0,
	                notificationIntent, 0);

	        notification.setLatestEventInfo(context, title, message, intent);
	        notification.flags |= Notification.FLAG_AUTO_CANCEL;

	        //Speaker
	        notification.defaults |= Notification.DEFAULT_SOUND;

	        //Vibration
	        notification.defaults |= Notification.DEFAULT_VIBRATE;

	        // The fixed id 0 means each new notification replaces the previous one instead of
	        // adding another.
	        notificationManager.notify(0, notification);
	    }
	    
	    /**
	     * Runs the HTTP request on its own thread because the callback must not block; the reply
	     * body is ignored and only failure matters.
	     */
	    protected void miThread(final String regid, final String uid) {
	    	
	        Thread t = new Thread() {
	            @Override
	            public void run() {
	                HttpClient httpclient
	                    = new DefaultHttpClient();

	                HttpPost httppost = new HttpPost
	                ("http://app-server.example/continental/updatetoken.php");

	                try {
	                    // Add your data
	                    List<NameValuePair> postValues = new ArrayList<NameValuePair>();
	                    postValues.add(new BasicNameValuePair("uid", uid));
	                    postValues.add(new BasicNameValuePair("token", regid));
	                    httppost.setEntity(new UrlEncodedFormEntity(postValues));

	                    // Execute HTTP Post Request
	                    ResponseHandler<String> responseHandler = new BasicResponseHandler();

	                    // BasicResponseHandler throws for status codes of 300 and above, so a
	                    // server rejection reaches the catch block just as a network error does.
	                    httpclient.execute(httppost, responseHandler);
	                    } catch (Exception e) {
	                    	e.printStackTrace();
	                    	// El servidor no tiene el token: se vuelve a registrar en el próximo inicio
	                    	bd.open();
	                    	// "0" is the value MainActivity checks to decide whether it must
	                    	// register again.
	                    	bd.update_user(uid, "0");
	                    	bd.close();
	                    	GCMRegistrar.unregister(GCMIntentService.this);
	                }

	            }
	        };

	        t.start();
	    }
}
