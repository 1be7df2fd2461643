/*
 * Lists the user's vehicles and lets them pick the active one, edit one, add one or delete one.
 * The active vehicle id is kept under "idVehiculoActivo" in the private "MisPreferencias"
 * preferences, with -1 for none; onCreate, pintaVehiculos, activarVehiculo, eliminaVehiculo and
 * onResume each read or write it, and Controlador is built from it. pintaVehiculos inflates one
 * row per element of vehiculos and stores each row's 1-based position in the view ids, which the
 * row and delete listeners decode. Tapping a row opens a QuickAction popup whose items act on the
 * vehicle at vehiculoPulsado, and the controller is shut down in onPause and rebuilt in onResume.
 */
package com.zalrilix.aroecar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import controlador.Controlador;

import java.util.List;

import modelo.ExcepcionCanNotCreateBBDD;
import modelo.Vehiculo;

public class PantallaGestionarVehiculos extends ActivityPadre {
	Activity activity;
	Controlador controlador= null;
	ViewGroup layoutVehiculos=null;
	/**
	 * Offset added to the 1-based position to form each row's view id; botonVehiculo subtracts it
	 * to get the position back, and it keeps row ids apart from the delete-button ids built on
	 * cteButton.
	 */
	int cteLayout=9999;
	/**
	 * Offset for delete-button ids: for the third vehicle (i=2) the button id is 2+1+99999=100002,
	 * and botonEliminarVehiculo recovers 100002-99999=3.
	 */
	int cteButton=99999;
	/**
	 * 1-based position of the last tapped row, set by botonVehiculo and read by the QuickAction
	 * listener, which subtracts 1 to index vehiculos.
	 */
	int vehiculoPulsado=1;
	List<Vehiculo> vehiculos;
	Vehiculo vehiculo;
	Button bAñadir, bCancelar, bGuardar;
    /**
     * Action ids given to the two ActionItems and matched in onItemClick to choose between
     * activating and editing.
     */
    private static final int ID_ACTIVAR_VEHICULO 		= 1;
    private static final int ID_MODIFICAR_VEHICULO 	= 2;
    QuickAction mQuickAction;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	this.setContentView(R.layout.pantallagestionvehiculos);

    	activity=this;
    	try {
    		Bundle bundle=this.getIntent().getExtras();
    		
    		SharedPreferences sp = getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);
            int idVehiculoActivo=sp.getInt("idVehiculoActivo", -1);
    		// If construction throws ExcepcionCanNotCreateBBDD, controlador stays null, vehiculos
    		// is not loaded, no rows or QuickAction are set up, and onResume tries to build the
    		// controller again.
    		controlador = new Controlador(this, idVehiculoActivo);
    		
    		//Recogemos el layout donde se pintarán los vehículos
    		layoutVehiculos=(ViewGroup) findViewById(R.id.layoutVehiculos);
    		
			// Must be loaded before pintaVehiculos, which iterates this list.
			vehiculos= controlador.ObtenerVehiculos();
			int posicionConsumoActivo= controlador.getAppState().getPosicionConsumoActivo();
			
			pintaVehiculos();
			
			bAñadir = (Button) findViewById(R.id.bAnadirVehiculo);
	        bAñadir.setOnClickListener(botonAñadirVehiculo);
		        
	        //QuickAction
	        mQuickAction 	= new QuickAction(getApplicationContext());
            ActionItem addActivarVehiculo 	= new ActionItem(ID_ACTIVAR_VEHICULO, getString(R.string.activarVehiculo), getResources().getDrawable(R.drawable.activate));
            ActionItem addModificarVehiculo 	= new ActionItem(ID_MODIFICAR_VEHICULO, 	getString(R.string.modificarVehiculo), 	getResources().getDrawable(R.drawable.edit));
            
            mQuickAction.addActionItem(addActivarVehiculo);
            mQuickAction.addActionItem(addModificarVehiculo);
            
            //setup the action item click listener
            mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(QuickAction quickAction, int pos, int actionId) {
                            ActionItem actionItem = quickAction.getActionItem(pos);
                            if (actionId == ID_ACTIVAR_VEHICULO) {
                                    // vehiculoPulsado is 1-based, so the list index is one less: a
                                    // tap on the first row (vehiculoPulsado=1) acts on
                                    // vehiculos.get(0).
                                    activarVehiculo(vehiculos.get(vehiculoPulsado-1));
                            } if (actionId == ID_MODIFICAR_VEHICULO) {
                                    iniciaPantallaModificaVehiculo(vehiculos.get(vehiculoPulsado-1).getIdVehiculo()); 
                            }
                    }
            });
            
          //setup on dismiss listener
            mQuickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                    }
            });
            
            
            
			//Fin QuickAction
		} catch (ExcepcionCanNotCreateBBDD e) {
			e.printStackTrace();
		}
		
		
		// Runs even when the controller could not be built, because the catch above only logs.
		super.showOnCreate (findViewById(android.R.id.content));
    }
    
    
    /**
     * Removes all rows and rebuilds them from the current vehiculos, so it is called again after
     * activation to move the selection mark and after a deletion.
     */
    public void pintaVehiculos()
    {
    	//Se eliminan todos los vehiculos
    	layoutVehiculos.removeAllViews();
	
    	//Se vuelven a añadir
    	for(int i=0; i<vehiculos.size(); i++)
    	{
    		LinearLayout layoutVehiculo=(LinearLayout) getLayoutInflater().inflate(R.layout.rowvehicle, null);
    		ImageView iconSelect=(ImageView) layoutVehiculo.findViewById(R.id.iconSelect);
            TextView tVehiculo=(TextView) layoutVehiculo.findViewById(R.id.tVehiculo);

            tVehiculo.setText(vehiculos.get(i).getNombre());
            
            Button bEliminar=(Button) layoutVehiculo.findViewById(R.id.bEliminar);
            // Ids use i+1 so positions are 1-based; the listeners subtract the offset to get that
            // position back.
            bEliminar.setId(i+1+cteButton);
            bEliminar.setOnClickListener(botonEliminarVehiculo);
            
            layoutVehiculo.setFocusable(true);
            layoutVehiculo.setClickable(true);
            layoutVehiculo.setId(i+1+cteLayout);
            
            // Read for each row: only a row whose vehicle id equals the stored active id keeps its
            // select icon and default background; every other row hides the icon and uses
            // selector_amarillo.
            SharedPreferences sp = getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);
            int idVehiculoActivo=sp.getInt("idVehiculoActivo", -1);
            //Si no es el vehículo activo no lo pone como seleccionado
            if(vehiculos.get(i).getIdVehiculo()!=idVehiculoActivo)
            {
            	iconSelect.setVisibility(View.INVISIBLE);
            	layoutVehiculo.setBackgroundResource(R.drawable.selector_amarillo);
            }
            
            
            layoutVehiculo.setOnClickListener(botonVehiculo);
            layoutVehiculos.addView(layoutVehiculo);
    	}
    }
    

    private OnClickListener botonVehiculo = new OnClickListener() {
		public void onClick(View v) {
			try
			{
				// Recovers the 1-based position from the id set in pintaVehiculos, e.g. id 10001
				// gives 10001-9999=2, the second row.
				int posicionVehiculo=v.getId()-cteLayout;
				vehiculoPulsado=posicionVehiculo;
				mQuickAction.show(v);
			}
			catch(Exception ex){}
		}
	};
    
	 /**
	    * Listener del botón añadir vehiculo.
	    */
	    private OnClickListener botonAñadirVehiculo = new OnClickListener() {
	            public void onClick(View v) {
	                    	try
	                    	{
		                    	iniciaPantallaNuevoVehiculo();
	                    	}
	                    	catch(Exception ex){}
	                    }
	    };
	    
	    private OnClickListener botonEliminarVehiculo = new OnClickListener() {
			public void onClick(View v) {
				try
				{
					// Same decoding as for rows, but with cteButton; eliminaVehiculo ignores
					// results outside 1..vehiculos.size().
					int posicionVehiculo=v.getId()-cteButton;
					eliminaVehiculo(posicionVehiculo);
					
					// Repainted here because eliminaVehiculo replaces vehiculos but touches no
					// views.
					pintaVehiculos();
				}
				catch(Exception ex){}
			}
		};
	    
	    /**
	     * Opens the vehicle configuration screen in creation mode; idPantallaVuelta is 1 here,
	     * while PantallaMenu passes 2 for the same screen.
	     */
	    public void iniciaPantallaNuevoVehiculo()
		{
	    	Intent intent = new Intent(this, PantallaConfiguracionVehiculo.class);
			Bundle bundle=new Bundle(); 
			bundle.putBoolean("vehiculoNuevo", true);
			bundle.putInt("idPantallaVuelta", 1);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	    
	    /**
	     * Same screen in edit mode, for the vehicle with the given id.
	     */
	    public void iniciaPantallaModificaVehiculo(int idVehiculo)
		{
	    	Intent intent = new Intent(this, PantallaConfiguracionVehiculo.class);
			Bundle bundle=new Bundle(); 
			bundle.putBoolean("vehiculoNuevo", false);
			bundle.putInt("idVehiculo", idVehiculo);
			bundle.putInt("idPantallaVuelta", 1);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	    
	    /**
	     * Stores the vehicle as active with commit(), which writes synchronously, then hands it to
	     * the controller, calls guardaRecorridoActual and repaints so the selection mark moves to
	     * this row before the toast names the vehicle.
	     */
	    public void activarVehiculo(Vehiculo vehiculo)
	    {
	    	SharedPreferences sp = getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);
            Editor editor = sp.edit();
            
            editor.putInt("idVehiculoActivo", vehiculo.getIdVehiculo());
            editor.commit();

            controlador.setVehiculoActual(vehiculo, activity);
            controlador.guardaRecorridoActual();
            pintaVehiculos(); 
            Toast.makeText(getApplicationContext(), getString(R.string.vehiculoActivado, vehiculo.getNombre()), Toast.LENGTH_LONG).show();
	    }
	    
	    
	    /**
	     * Takes a 1-based position; with three vehicles, position 3 deletes vehiculos.get(2),
	     * while 0 or 4 does nothing.
	     */
	    public void eliminaVehiculo(int posicionVehiculo)
	    {
	    	if(posicionVehiculo>=1 && vehiculos.size()>= posicionVehiculo )
	    	{
	    		SharedPreferences sp = getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);
		        int idVehiculoActivo=sp.getInt("idVehiculoActivo", -1);
		        
		        // Deleting the active vehicle first resets the stored id to -1 and the
		        // controller's current vehicle to null, so neither points at the removed record.
		        if(  vehiculos.get(posicionVehiculo-1).getIdVehiculo()==idVehiculoActivo )
		        {
		        	Editor editor = sp.edit();
		        	editor.putInt("idVehiculoActivo", -1);
		        	editor.commit();
		        	controlador.setVehiculoActual(null, activity);
		        	
		        	
		        }
	    			controlador.eliminarVehiculo(vehiculos.get(posicionVehiculo-1).getIdVehiculo());
	            	// Reloaded from the controller so that the positions decoded on later taps
	            	// match the rows that pintaVehiculos draws next.
	            	vehiculos= controlador.ObtenerVehiculos();
		        

	    	}
	    }
	    
	    
	    @Override
	    protected void onPause() {
	            try {
	            	super.showOnPause();
	            	super.onPause();
	                // controlador is shut down and dropped, so onResume builds a new one.
	                if(controlador!=null) { controlador.apagaSistema(false); controlador=null; }
	            } catch (Exception e) {
	                 ;
	            }
	    }

	    @Override
	    protected void onResume() {
	            try {
	            	super.onResume();
	                // A new controller is built after onPause dropped it, or when construction in
	                // onCreate did not complete.
	                if(controlador==null)
	                {
	                	SharedPreferences sp = getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);
	                    int idVehiculoActivo=sp.getInt("idVehiculoActivo", -1);
	                	controlador  = new Controlador(this, idVehiculoActivo);
	                }
	                super.showOnResume();
	            } catch (Exception e) {
	                    ;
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
