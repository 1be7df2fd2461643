/*
 * Main menu screen: it hosts a ViewPager of fragment pages and starts the app's other screens. The
 * pages come from the shared pantallasFragment list of page ids; MyAdapterFragment holds that same
 * list object, so onCreate fills it and then calls notifyDataSetChanged, and getItem builds a
 * FragmentMemuPantalla1 for idPantalla1. Many public methods each start one screen through an
 * Intent. A Controlador built from the stored active vehicle id is created in onCreate, shut down
 * in onPause and rebuilt in onResume, where loadData also calls visualizaLayoutPublicidad on the
 * first page according to three stored flags. An "urlRss" extra makes the screen open
 * PantallaConversador at once.
 */
package com.zalrilix.aroecar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import controlador.Controlador;

import fragmentos.FragmentMemuPantalla1;

import java.util.LinkedList;
import java.util.List;

import modelo.ExcepcionCanNotCreateBBDD;

public class PantallaMenu extends FragmentActivityPadre {
    /**
     * Set to this in onCreate and passed to the adapter and to comienzaNuevoRecorrido.
     */
    PantallaMenu activity;
    //Fragmentos de las pantallas
    LinkedList<Integer> pantallasFragment;
	  
	
    private ViewPager mPager;	
    private MyAdapterFragment mAdapterFragmentos;
    /**
     * Zero-based index of the page on screen, updated by MyPageChangeListener.
     */
    private int focusedPage=0;
    
    //Constantes para que los fragmentos tengan un numero concreto para carga las pantallas a los que pertenecen
    public static final int idPantalla1=0;
    public static final int idPantalla2=1;
    
    Controlador controlador = null;
    /**
     * Last page-one fragment built by getItem; loadData uses it and does nothing while it is null.
     */
    FragmentMemuPantalla1 fragmentPantalla1=null;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must come before setContentView, as the framework requires for window features.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.pantallamenu);
            activity=this;
            try {
            	String urlRedirigirNuevaFuenteRss=null;
            	 // Keeps the display on while this window is visible.
            	 getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            	
            	Bundle bundle=this.getIntent().getExtras();
            	
            	// getExtras returns null when the intent has no extras; the resulting exception is
            	// caught here, so urlRedirigirNuevaFuenteRss stays null and no redirect happens.
            	try{
            		if(bundle.getString("urlRss")!=null)
            			urlRedirigirNuevaFuenteRss=bundle.getString("urlRss");
            	}catch(Exception ex){ex.printStackTrace(); }
            	
	    		//Establecer el controlador
                SharedPreferences sp = this.getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);
                int idVehiculoActivo=sp.getInt("idVehiculoActivo", -1);
                // If the database cannot be created, the catch below shows necesarioSD,
                // controlador stays null and the pager is never set up.
                controlador = new Controlador(this, idVehiculoActivo);
			    
         	   
		//Crear la lista con los fragmentos (cada fragmento es una pestaña)
         	   		pantallasFragment = new LinkedList<Integer>();
         	   		//Adaptador
         	   		mAdapterFragmentos = new MyAdapterFragment(getSupportFragmentManager(),pantallasFragment, activity);
                 
     
         	   	
         	   mPager = (ViewPager) findViewById(R.id.pager);
         	   //Establece el número de plantillas que se almacenan a cada lado
         	   mPager.setOffscreenPageLimit(5);
         	   mPager.setAdapter(mAdapterFragmentos);
         	   mPager.setOnPageChangeListener(new MyPageChangeListener());
         	   
         	   
         	   	pantallasFragment.clear();
	    		
         	   	pantallasFragment.add(idPantalla1);

                  // Required after changing pantallasFragment so the pager picks up the new page
                  // count.
                  mAdapterFragmentos.notifyDataSetChanged();
                
                 
                 
          		 this.irPestaniaNumero(3, false);
          		 
         	   actualizaPaginas(focusedPage+1,pantallasFragment.size());
         	   
         	   
         	   
         	 //Si ha de redirigir o no a una nueva ruta
         	  irAnadirNuevaFuenteRss(urlRedirigirNuevaFuenteRss);
		} catch (ExcepcionCanNotCreateBBDD e) {
			e.printStackTrace();
			
			Toast.makeText(this, getString(R.string.necesarioSD), Toast.LENGTH_LONG).show();
		}
		         
            // Runs even after the database error above.
            super.showOnCreate (findViewById(android.R.id.content));
    }
    
    /**
     * Does nothing for null; otherwise passes the URL on as the "urlRss" extra of
     * PantallaConversador.
     */
    public void irAnadirNuevaFuenteRss(String urlRss)
    {
    	if(urlRss!=null)
    	{
    		Intent intent = new Intent(this, PantallaConversador.class);
    		Bundle bundle=new Bundle();
    		bundle.putString("urlRss", urlRss);
    		intent.putExtras(bundle);
    		startActivity(intent);
    	}
    }
    
    /**
	 * Adaptador de las pantallas tipo fragmento
	 *
	 */
	public class MyAdapterFragment extends FragmentPagerAdapter{
		  List<Integer> elementos=new LinkedList<Integer>(); 
		  PantallaMenu activity;
		  
		  
		/**
		 * Also registers the activity with the MyApp application object through
		 * setActivityPasarFragmentPantallaMenu.
		 */
		public MyAdapterFragment(FragmentManager fm, LinkedList<Integer> pantallas, PantallaMenu activity) {
			super(fm);
			
			elementos=pantallas;
			MyApp appState = ((MyApp)activity.getApplicationContext());
	  	   	appState.setActivityPasarFragmentPantallaMenu(activity);
	  	   	
	  	   	this.activity=activity;
		  }
		
		@Override
		  public int getCount() {
		    return elementos.size();
		  }
		
		    @Override
		    public int getItemPosition(Object object) {
		         // Returning POSITION_NONE tells ViewPager that no current page keeps its
		         // position, so on notifyDataSetChanged it removes and re-adds every page instead
		         // of keeping them.
		         return POSITION_NONE;
		    }

		  @Override
		  public Fragment getItem(int position) {
			  Fragment fragmento=null;
			  
			  // Only idPantalla1 yields a page; any other id makes getItem return null. The new
			  // fragment is kept in fragmentPantalla1 for loadData and gets its own position
			  // through the posicionPasarFragment argument.
			  if(elementos.get(position)==idPantalla1)
			  {
				  	fragmentPantalla1=new FragmentMemuPantalla1();
			        Bundle args = new Bundle();
			        args.putInt("posicionPasarFragment", position);
			        fragmentPantalla1.setArguments(args);
			        fragmento=fragmentPantalla1;
			  }
			return fragmento;
				    
		  }
		}
	
		/**
	     * Listener para los cambios de la página seleccionada.
	     */
	    private class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	    	@Override
	        public void onPageSelected(int position) 
	    	{
	    		// Records the page the user moved to and passes its 1-based number and the page
	    		// total to actualizaPaginas.
	    		focusedPage=position;
	    		actualizaPaginas(focusedPage+1, pantallasFragment.size());
	    		
	        }
	    }
		
	    /**
	     * Reads the active vehicle id (-1 when none), starts a new trip for it, calls
	     * guardaRecorridoActual and then returns to the main screen.
	     */
	    public void iniciaNuevoRecorrido() 
	    {
        	SharedPreferences sp = getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);
            int idVehiculoActivo=sp.getInt("idVehiculoActivo", -1);
	    	controlador.comienzaNuevoRecorrido(idVehiculoActivo, activity);
	    	controlador.guardaRecorridoActual();
	    	iniciaPantallaPrincipal();
	    }
	    
	    public void iniciaPantallaGestionarVehiculos()
		{
			Intent intent = new Intent(this, PantallaGestionarVehiculos.class);
			Bundle bundle=new Bundle(); 
			intent.putExtras(bundle);
			startActivity(intent);
		}

        public void iniciaPantallaDesactivarPublicidad()
        {
                Intent intent = new Intent(this, PantallaDesactivarPublicidad.class);
                Bundle bundle=new Bundle();
                intent.putExtras(bundle);
                startActivity(intent);
        }

	   public void iniciaPantallaAjustes()
       {
	       Intent intent = new Intent(this, PantallaAjustes.class);
	       Bundle bundle=new Bundle();
	       intent.putExtras(bundle);
	       startActivity(intent);
       }
	    
	    public void iniciaPantallaVelocidadCrucero()
		{
			Intent intent = new Intent(this, PantallaVelocidadCrucero.class);
			Bundle bundle=new Bundle(); 
			intent.putExtras(bundle);
			startActivity(intent);
		}

	    public void iniciaPantallaConversador()
		{
			Intent intent = new Intent(this, PantallaConversador.class);
			Bundle bundle=new Bundle(); 
			intent.putExtras(bundle);
			startActivity(intent);
		}
	    
	    public void iniciaPantallaAlarmas()
		{
			Intent intent = new Intent(this, PantallaAlarmas.class);
			Bundle bundle=new Bundle(); 
			intent.putExtras(bundle);
			startActivity(intent);
		}

	      public void iniciaPantallaPrincipal()
			{
				// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above AroeCarActivity in the
				// task, so returning to it does not pile screens on top of it.
				Intent intent = new Intent(this, AroeCarActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle=new Bundle(); 
				intent.putExtras(bundle);
				
				startActivity(intent);
			}
		
	    
	    public void iniciaPantallaHistorial()
		{
			Intent intent = new Intent(this, PantallaHistorial.class );
			Bundle bundle=new Bundle(); 
			intent.putExtras(bundle);
			startActivity(intent);
		}

	    public void iniciaPantallaNuevoVehiculo()
		{
	    	Intent intent = new Intent(this, PantallaConfiguracionVehiculo.class);
			Bundle bundle=new Bundle(); 
			bundle.putBoolean("vehiculoNuevo", true);
			// Creation mode with idPantallaVuelta 2; PantallaGestionarVehiculos passes 1 for the
			// same screen.
			bundle.putInt("idPantallaVuelta", 2);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	    
	    public void iniciaPantallaConfiguracionVehiculoActual()
		{
	    	SharedPreferences sp = getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);
	        int idVehiculoActivo=sp.getInt("idVehiculoActivo", -1);
	    	
	      //Si el vehículo es -1 es que todavia no tiene ninguno por lo que se ha de crear uno nuevo
		    if(idVehiculoActivo==-1)
		    {
		    	 // The dialog cannot be dismissed with back: "Si" opens creation of a new vehicle
		    	 // and "No" only closes it.
		    	 final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			     builder.setMessage("Actualmente no tiene ningun vehículo, ¿Desea añadir un vehiculo?")
			            .setCancelable(false)
			            .setPositiveButton("Si", new DialogInterface.OnClickListener() {
			                @Override
			                public void onClick(final DialogInterface dialog, final int id) {
			               	 	iniciaPantallaNuevoVehiculo();
			                }
			            })
			            .setNegativeButton("No", new DialogInterface.OnClickListener() {
			                @Override
			                public void onClick(final DialogInterface dialog, final int id) {
			                     dialog.cancel();
			                }
			            });
			     final AlertDialog alert = builder.create();
			     alert.show();

		    }
		    else
		    {
		    	// Edit mode for the stored active vehicle.
		    	Intent intent = new Intent(this, PantallaConfiguracionVehiculo.class);
				Bundle bundle=new Bundle(); 
				bundle.putBoolean("vehiculoNuevo", false);
				bundle.putInt("idVehiculo", idVehiculoActivo);
				bundle.putInt("idPantallaVuelta", 2);
				intent.putExtras(bundle);
				startActivity(intent);
		    }	
		}
	    
	    
	    public void hanCambiadoFragmentos()
	    {
			// Because getItemPosition returns POSITION_NONE, this makes the pager rebuild every
			// page.
			mAdapterFragmentos.notifyDataSetChanged(); 
	    }

	    
	    public void actualizaPaginas(int paginaActual,int totalPaginas)
	    {
	    }
	    
	    /**
	     * Ir directamente a una pestaña.
	     * El numer empieza por el 1, si no introducimos bien el número no nos llevará a ninguna pestaña
	     */
	    public void irPestaniaNumero(int numeroPestania, boolean refrescarPestania)
	     {
	    	// numeroPestania is 1-based: with three pages, 3 selects index 2 while 4 is ignored,
	    	// and the switch is not animated.
	    	if(pantallasFragment.size()>=numeroPestania)
	    		{
	    			mPager.setCurrentItem(numeroPestania-1, false);
	    			
	    			if(refrescarPestania==true)
	    			mAdapterFragmentos.notifyDataSetChanged(); 
	    			
	    		}
	     }
	    
        @Override
        protected void onPause() {
                try {
                	super.showOnPause();
                	super.onPause();
                	if(controlador!=null) 
                	{
                	// Shut down and dropped on every pause; onResume builds a new one from the
                	// active id stored at that moment.
                	controlador.apagaSistema(false);
                	controlador=null;
                	}
                } catch (Exception e) {
                     ;
                }

        }

        @Override
        protected void onResume() {
        	try {
        		super.onResume();
                // Runs before the controller check and uses only preferences and
                // fragmentPantalla1.
                loadData();
                if(controlador==null)
                {
                	SharedPreferences sp = this.getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);
                	int idVehiculoActivo=sp.getInt("idVehiculoActivo", -1);
                	controlador = new Controlador(this, idVehiculoActivo);
                }
        		super.showOnResume();
        	} catch(ExcepcionCanNotCreateBBDD e) {
        		// Without its database the screen cannot work: the user is told and it closes.
        		Toast.makeText(this, getString(R.string.necesarioSD), Toast.LENGTH_LONG).show();
        		finish();
        	} catch(Exception ex) {}
        	
        
        }
        
        void loadData() {

    		SharedPreferences sp = this.getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);
    	    // The page-one layout is shown only when all three flags are false, and any true flag
    	    // hides it; all default to false, so it is shown when none has been stored.
    	    boolean publiQuitadaParaSiempre=sp.getBoolean("publiQuitadaParaSiempre", false);
    	    boolean publiQuitadaDuranteUnAnio=sp.getBoolean("publiQuitadaDuranteUnAnio", false);
    	    boolean publiQuitadaDuranteUnMes=sp.getBoolean("publiQuitadaDuranteUnMes", false);
    	    
    	    if(fragmentPantalla1!=null){
    	    	 if(publiQuitadaParaSiempre==false && publiQuitadaDuranteUnAnio==false && publiQuitadaDuranteUnMes==false)
    	    		  fragmentPantalla1.visualizaLayoutPublicidad(true);
    	    	 else
    	    		fragmentPantalla1.visualizaLayoutPublicidad(false);
    	    }
    	   
        }

        @Override
        public void onDestroy() { 
        	try {
        		super.showOnDestroy();
                super.onDestroy();
        	} catch (Exception ex) {}
        }
}
