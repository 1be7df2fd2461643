/*
 * Shows the saved trips in a list backed by AdaptadorHistorial, opens a trip on tap and deletes
 * one through the list's long-press context menu. The trips are loaded in onResume, not onCreate,
 * so they are refreshed every time the screen comes back to the front; the adapter receives each
 * new list through AdaptadorNuevo followed by notifyDataSetChanged. A Controlador built from the
 * stored active vehicle id supplies the data; it is shut down in onPause and rebuilt in onResume.
 * Exceptions in the lifecycle and menu methods are swallowed.
 */
package com.zalrilix.aroecar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import controlador.Controlador;

import java.util.LinkedList;
import java.util.List;

import modelo.Recorrido;

public class PantallaHistorial extends ActivityPadre {
    TextView noRecorridos;
	List<Recorrido> recorridos;
	/**
	 * Id of the trip being deleted, or -1 when none; it is set and reset within
	 * onContextItemSelected.
	 */
	int idRecorridoBorrar=-1;
	ListView list;
	AdaptadorHistorial adapter;
	Controlador controlador = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try
            {
            	setContentView(R.layout.pantallahistorial);
                list = (ListView) this.findViewById(R.id.list);
                noRecorridos=(TextView) findViewById(R.id.noRecorridos);
                
                SharedPreferences sp = this.getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);
                int idVehiculoActivo=sp.getInt("idVehiculoActivo", -1);
    			controlador = new Controlador(this, idVehiculoActivo);
                
                list.setBackgroundColor(Color.WHITE);
                list.setCacheColorHint(Color.WHITE);

                
                // recorridos is not loaded yet at this point; onResume, which follows onCreate,
                // fills it and passes it to the adapter.
                adapter = new AdaptadorHistorial(this, recorridos);
                list.setAdapter(adapter);
                
                // Needed so that a long press on a row calls onCreateContextMenu.
                registerForContextMenu(list);
                
                list.setOnItemClickListener(new OnItemClickListener(){

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long id) 
                    {
                    		// position indexes recorridos, the same list the adapter was last
                    		// given.
                    		iniciaPantallaVerRecorrido(recorridos.get(position).getIdRecorrido());
                    }
                    
                });
                
                super.showOnCreate (findViewById(android.R.id.content));
            }
            catch(Exception ex){}
    }
    
    
    /**
     * Opens PantallaRecorrido for one trip id, also passing vehiculoNuevo=false.
     */
    public void iniciaPantallaVerRecorrido(int idRecorrido)
	{
		Intent intent = new Intent(this, PantallaRecorrido.class);
		Bundle bundle=new Bundle(); 

		bundle.putBoolean("vehiculoNuevo",false);
		bundle.putInt("idRecorrido",idRecorrido);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo)
	{
		try
		{
	    	if (v.getId() == R.id.list) 
	    	{
	    		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    		
	    		// Each menu item's id is its index in this list, so the single entry gets id 0;
	    		// onContextItemSelected rebuilds the same list to map the id back to it.
	    		LinkedList<String> menuItems = new LinkedList<String>();
	    		menuItems.add(getString(R.string.eliminar));
	    	    
	    		for (int i = 0; i<menuItems.size(); i++) 
		    		menu.add(Menu.NONE, i, i, menuItems.get(i));
	    	} 
	    }
	    catch(Exception ex) {}
	}
    
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
	    try
	    {
	    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    	int menuItemIndex = item.getItemId();
	    	LinkedList<String> menuItems = new LinkedList<String>();
	    	menuItems.add(getString(R.string.eliminar));
	    	String menuItemName = menuItems.get(menuItemIndex);
	            
	    	if(menuItemIndex==0) { 
	    		// info.position is the long-pressed row, which indexes recorridos.
	    		idRecorridoBorrar=recorridos.get(info.position).getIdRecorrido();
	    		
	    		// Only positive ids are deleted; afterwards the trips are reloaded so that the
	    		// adapter and the empty-list message match the stored data.
	    		if(idRecorridoBorrar>0) { 
				controlador.eliminarRecorrido(idRecorridoBorrar);
				recorridos=controlador.ObtenerRecorridos();
				
				if(recorridos.size()>0) {
					noRecorridos.setVisibility(View.GONE);
				} else {
					noRecorridos.setVisibility(View.VISIBLE);
				}
				       
		        adapter.AdaptadorNuevo(recorridos);
		        
	    		// Reset so no id is carried over to the next deletion.
	    		idRecorridoBorrar=-1;
		        adapter.notifyDataSetChanged();
	    		}
	            Toast.makeText(this, "Recorrido Borrado!", Toast.LENGTH_LONG).show();
	    	}
	    }
	    catch(Exception ex) {}
	        // Returns true, marking the selection as handled, even when an exception was
	        // swallowed.
	        return true;
	}
    
    @Override
    public void onDestroy() {
		try {
			super.showOnDestroy();
			// Detaches the adapter from the list before the activity is destroyed.
			list.setAdapter(null);
	        super.onDestroy();
		} catch (Exception ex) {}

    }

    @Override
    protected void onPause() {
            try {
                    super.showOnPause();
                    super.onPause();
                    if(controlador!=null){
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
    		if(controlador==null) {
             	SharedPreferences sp = this.getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);
                 int idVehiculoActivo=sp.getInt("idVehiculoActivo", -1);
    			controlador = new Controlador(this, idVehiculoActivo);
    		}
            
	        // Reloaded on every resume so trips changed on other screens appear; the empty message
	        // is shown only when the list has no entries.
	        recorridos=controlador.ObtenerRecorridos();
	        
	        if(recorridos.size()>0)
				noRecorridos.setVisibility(View.GONE);
	        else
				noRecorridos.setVisibility(View.VISIBLE);
	        
	        adapter.AdaptadorNuevo(recorridos);
	        adapter.notifyDataSetChanged();
	                
    		super.showOnResume();
    	} catch(Exception ex) {}
	}
}
