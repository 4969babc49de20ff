package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welmeno.continentalpunt.amigospen;
import com.welmeno.continentalpunt.claseamigos;
import com.welmeno.continentalpunt.clasejugadores;
import com.welmeno.continentalpunt.clasepartidas;

import java.util.ArrayList;

/**
 * Wrapper over the SQLite tables. open() must be called before any query method, because db is
 * null until then, and close() afterwards.
 */
public class funcionesBD{
	private SQLiteDatabase db;
	private databaseHelper dbHelper;
	private Context context;
		
	public funcionesBD(Context context) {
		this.context=context;
	}
	
	 //Abrir conexion con la BD:
	 public funcionesBD open() throws SQLException{
		// Each open() builds a new helper, and close() closes the helper from the most recent
		// open().
		dbHelper= new databaseHelper(context);
		db=dbHelper.getWritableDatabase();
		
		return this;
	  }
    //Cerrar conexion con la BD:
	public void close(){ dbHelper.close(); } 
	
	// Actualiza los datos del usuario (UID dispositivo y GOOGLE-ID para GCM)
	 public void update_user(String uid,String regid){
		 // Touches only row id=1, so the user row must already exist. On an empty table nothing
		 // changes and no error is raised.
		 db.execSQL("UPDATE user SET uid=?,regid=? WHERE id=1", new Object[] { uid, regid });
	  } 
	 
	 public void update_nick(String nick){
		 db.execSQL("UPDATE user SET nick=? WHERE id=1", new Object[] { nick });
	  }
	 
	 // Rescate los datos del usuario (UID, regid y nick):
	 public Cursor daruid(){
			// Returned positioned on the first row, and the caller must close it. With no row
			// id=1, moveToFirst fails and reading a column throws.
			Cursor mCursor = db.query("user", new String[] { "uid","regid","nick"}, "id=1", null, null,
				                   null, null);
					    	if (mCursor != null)
					         mCursor.moveToFirst();
					         return mCursor;
	 }	 
	 
	 // Rescate todos los datos de la tabla "amigos_pen" (SOLICITUDES DE AMISTAD):
	    public ArrayList<amigospen> daramigospen(){
	    	// An empty table gives an empty list, never null.
	    	ArrayList<amigospen> datostot= new ArrayList<amigospen>();
	    	
			Cursor mCursor=db.query("amigos_pen", new String[] {"uid","nick"}, null, null, null, null,null);
					  
						if (mCursor.moveToFirst()){ // ¿Cursor no vacío?
						do {			
								// Voy almacenando los registros encontrados en un objeto de tipo amigospen y despues en un arraylist:
								amigospen datos=new amigospen();
								datos.uid=mCursor.getString(0);
								datos.nick=mCursor.getString(1);
								datostot.add(datos);
							
								} while(mCursor.moveToNext()); // Mientras haya registros que recoger...
						}
				mCursor.close();
		  return datostot;
		  }
	    
	    // Borrar solicitud de amistad conforme se acepta o ya no se acepta:
	    public void borrar_amigopen(String uid){ db.execSQL("DELETE FROM amigos_pen WHERE uid=?", new Object[] { uid });}
	
	  // Rescatar todos los datos de la tabla "amigos" (AMIGOS ACEPTADOS):
	    public ArrayList<claseamigos> daramigos(){
    	
    	ArrayList<claseamigos> misamigos= new ArrayList<claseamigos>(); 	
    	Cursor mCursor=db.query("amigos", new String[] {"id","nick"}, null, null, null, null,null);
								  
			if (mCursor.moveToFirst()){ // ¿Cursor no vacío?
				do {			
						// Voy almacenando los registros encontrados en un objeto de tipo claseamigos y despues en un arraylist:
					 	claseamigos cuentas=new claseamigos();
					 	cuentas.id=mCursor.getString(0);
					 	Log.v("VALORRR1:",mCursor.getString(0));
					 	cuentas.usuario=mCursor.getString(1);				 	
						misamigos.add(cuentas);
					
						} while(mCursor.moveToNext()); // Mientras haya registros que recoger...
				}
			 mCursor.close(); // Cerrar el cursor
			 
		return misamigos;
	    }
	 
	/////////////////////////////
	// OPERACIONES CON AMIGOS: //
	/////////////////////////////
  		    		
	 public int agregar_amigopen(String idu,String user){
		 ContentValues values = new ContentValues();
		  
		  values.put("uid", idu);
		  values.put("nick", user);
		  db.insert("amigos_pen", null, values);  
		  Log.v("OLE","solicitud de amigo insertada");
		  // Always returns 1, whatever the insert produced.
		  return 1;	
	 }
	 
	 //////////////////////////////////////
	 // OPERACIONES CON PARTIDAS NUEVAS: //
	 //////////////////////////////////////
	 
	 // Insertar nueva partida:
	 
	  public Long crear_parti(String nom,String idu){
		 ContentValues values = new ContentValues();
		 
		  values.put("nombre", nom);
	      values.put("ronda", 1); 
	      
	      // Returns the new row id, or -1 if the insert fails. Every new game starts at round 1.
	      return db.insert("partidas", null, values); 
	  	      	      	  
	 }
	  
	// Agregar jugador:
	 public void agregar_jugador(String idp,String idu,String usu){
		 
		 ContentValues values = new ContentValues();
		 values.put("idp", idp);
		 values.put("uid", idu);
		 values.put("nick", usu);	
		 // Every player starts at 0 points, and pasar_ronda adds to this value.
		 values.put("puntos",0);
		 
		 db.insert("partidas_jugadores", null, values);
  }
	 
	 // OBTENER PARTIDAS:
	 public ArrayList<clasepartidas> darpartidas(){
	    ArrayList<clasepartidas> mispartidas= new ArrayList<clasepartidas>(); 
				
	    Cursor mCursor=db.query("partidas", new String[] {"idp","nombre","ronda"}, null, null, null, null,null);
							  
		if (mCursor.moveToFirst()){ // ¿Cursor no vacío?
		do {			
				// Voy almacenando los registros encontrados en un objeto de tipo clasepartidas y despues en un arraylist:
			    clasepartidas cuentas=new clasepartidas();
			    cuentas.idp=mCursor.getInt(0);
			    cuentas.nombre=mCursor.getString(1);
			    cuentas.ronda=mCursor.getInt(2);
			  			  	 
				mispartidas.add(cuentas);
				
		 	    } while(mCursor.moveToNext()); 
			}
	 mCursor.close(); 
	 return mispartidas;
	}
	 
	 // OBTENER JUGADORES DE LA PARTIDA SELECCIONADA:
	// IMPORTANTE! ESTÁN ORDENADOS POR id DESCENDENTE
	 	 
	 public ArrayList<clasejugadores> darjugadores(Integer idp){
		 ArrayList<clasejugadores> misjugadores= new ArrayList<clasejugadores>();
		
		 	 	
		 // Newest player first (id DESC). Callers that match players by list position depend on
		 // this order.
		 Cursor mCursor=db.query("partidas_jugadores", new String[] {"uid","nick","puntos"},
				 "idp='"+idp+"'", null, null,null, "id DESC");
								  
			if (mCursor.moveToFirst()){ // ¿Cursor no vacío?
			do {			
					// Voy almacenando los registros encontrados en un objeto de tipo clasejugadores y despues en un arraylist:
				 	clasejugadores jugador=new clasejugadores();
				 	jugador.uid=mCursor.getString(0);
				 	jugador.nick=mCursor.getString(1);
				 	jugador.puntos=mCursor.getString(2);
				 			
				 	misjugadores.add(jugador);
					
							} while(mCursor.moveToNext());
					}
			mCursor.close();

		return misjugadores;
		}
	
     // BORRAR PARTIDA 
	 public void borrar_partida(Integer idp){ db.execSQL("DELETE FROM partidas WHERE idp='"+idp+"'");}
	
	 // PASAR UNA RONDA: (introducir puntos y avanzar el indicador de ronda de la partida)
	 public Boolean pasar_ronda(ArrayList<clasejugadores> datos,Integer idp){
		 int val=1;
		 // The round advances first and is not undone if a later points update throws. false only
		 // says that at least one player update failed.
		 db.execSQL("UPDATE partidas SET ronda=ronda+1 WHERE idp='"+idp+"'");
		
		 for(int i=0;i<datos.size();i++) // Introducimos los puntos de cada jugador
		 {
			 clasejugadores datosp=datos.get(i);
			 
			 try{ // Try-Catch para ver si al ejecutar la orden sql ha fallado
				 
				 // Adds to the stored total instead of replacing it. A uid with no row in this
				 // game matches nothing and does not make the result false.
				 db.execSQL("UPDATE partidas_jugadores SET puntos=puntos+?" +
					 		" WHERE uid=? AND idp='"+idp+"'", new Object[] { datosp.puntos, datosp.uid });  
			 } catch(Exception e){ val=0;} // Si da error se cambia val a 0 para indicarlo
		 }
		 
	 return val==1;	 // Devolvemos true o false segun se haya producido o no el error
	 }
	 
	 //////////////////////////////////////////////////////
	 // DATOS DE LAS PARTIDAS NECESARIOS PARA EL JUEGO: //
	 /////////////////////////////////////////////////////
	 
	 // SABER EN QUE RONDA VAMOS:
	 public Integer dar_ronda(int idp){
 		Cursor mCursor=db.query("partidas", new String[] {"ronda"}, "idp="+idp, null, null, null,null);
 		if (mCursor!= null)
		         mCursor.moveToFirst();
		         
		 // Throws if no game has this idp, because the cursor is empty.
		 Integer ronda=mCursor.getInt(0);
		 mCursor.close();
		 return ronda;
		 }
	 
	 //DAR EL GANADOR DE LA PARTIDA:
	 public String dar_ganador(int idp,String uid){
		 Cursor mCursor=db.query("partidas_jugadores", new String[] {"nick"}, 
				 							"idp='"+idp+"' AND uid=?", new String[] { uid }, null, null,null);
	     		if (mCursor!= null)
	        
	        	 mCursor.moveToFirst();
	        
	     // Returns the nick of player uid in game idp. It throws when that pair has no row.
	     String nick=mCursor.getString(0);
	     mCursor.close();
	     return nick;
	 }	 
}
