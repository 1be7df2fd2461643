/*
 * Builds the first page of the main menu. onCreateView inflates the layout, looks up the
 * PantallaMenu activity through MyApp, binds the rows and wires their listeners. The sound row
 * toggles the "mute" boolean in the "MisPreferencias" preferences, and the row that removes
 * advertising is shown only while none of the three ad-removal flags in those preferences is set.
 * Every other row forwards to a PantallaMenu method. All work happens inside one try block whose
 * catch is empty, so a failing step skips the rest of the wiring but the view is still returned.
 */
package fragmentos;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilix.aroecar.MyApp;
import com.zalrilix.aroecar.PantallaMenu;
import com.zalrilix.aroecar.R;

public class FragmentMemuPantalla1 extends Fragment 
{
	TextView textSilencio = null;
	ImageView imageSilencio = null;
	CheckBox checkDesactivarPublicidad;
	LinearLayout layoutSilencio = null;
	LinearLayout layoutDesactivarPublicidad = null;
	LinearLayout layoutGestionarVehiculos = null;
	LinearLayout layoutConfigurarVehiculoActual = null;
	LinearLayout layoutHistorial = null;
	LinearLayout layoutAlarmas = null;
	LinearLayout layoutAjustes = null;
	LinearLayout layoutNuevoRecorrido = null;
	LinearLayout layoutVelocidadCrucero = null;
	LinearLayout layoutConversador = null;
	/**
	 * Mirrors the stored "mute" preference. It is read when the view is created and re-read on
	 * every click of the sound row.
	 */
	public boolean mute = false;
	MyApp appState;
	PantallaMenu activity;
	/**
	 * Filled by loadData from preferences. If any of the three is true, the advertising row stays
	 * hidden.
	 */
	boolean publiQuitadaParaSiempre = false;
	boolean publiQuitadaDuranteUnAnio = false;
	boolean publiQuitadaDuranteUnMes = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_pagina1, container, false);
		try
		{
			// The activity comes from a getter on MyApp rather than from getActivity(). appState
			// is then re-read from that activity's application context, and every later preference
			// access goes through this activity field.
			appState = ((MyApp)view.getContext().getApplicationContext());
			activity = appState.getActivityPasarFragmentPantallaMenu();
			appState = (MyApp)activity.getApplicationContext();
			imageSilencio = (ImageView) view.findViewById(R.id.imageSilencio);
			textSilencio = (TextView) view.findViewById(R.id.textSilencio);
			layoutSilencio = (LinearLayout) view.findViewById(R.id.layoutSilencio);

			layoutVelocidadCrucero = (LinearLayout) view.findViewById(R.id.layoutVelocidadCrucero);
			layoutConversador = (LinearLayout) view.findViewById(R.id.layoutConversador);
			layoutGestionarVehiculos = (LinearLayout) view.findViewById(R.id.layoutGestionarVehiculos);
			layoutConfigurarVehiculoActual = (LinearLayout) view.findViewById(R.id.layoutConfigurarVehiculoActual);
			layoutHistorial = (LinearLayout) view.findViewById(R.id.layoutHistorial);
			layoutAlarmas = (LinearLayout) view.findViewById(R.id.layoutAlarmas);
			layoutAjustes = (LinearLayout) view.findViewById(R.id.layoutAjustes);
			layoutNuevoRecorrido = (LinearLayout) view.findViewById(R.id.layoutNuevoRecorrido);
			checkDesactivarPublicidad = (CheckBox) view.findViewById(R.id.checkDesactivarPublicidad);
			layoutDesactivarPublicidad = (LinearLayout) view.findViewById(R.id.layoutDesactivarPublicidad);
			// Hiding first means the row stays hidden if loadData throws, since the catch below
			// swallows the error.
			visualizaLayoutPublicidad( false);
			loadData();
			SharedPreferences prefs;
			prefs = activity.getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);
			// When muted, the row shows the "sonido" text and icon; otherwise it shows "silencio".
			mute = prefs.getBoolean("mute", false);
			if (mute)
			{
				textSilencio.setText(R.string.sonido);
				imageSilencio.setImageResource(R.drawable.ic_sonido_blanco);
			}
	        else
	        {
	            textSilencio.setText(R.string.silencio);
				imageSilencio.setImageResource(R.drawable.ic_silencio_blanco);
	        }

			layoutSilencio.setOnClickListener(new View.OnClickListener() 
			{ 
				public void onClick(View v) 
				{
					// The value is re-read at click time and the labels are reset to match it
					// before toggling, so the decision follows what is stored rather than the
					// field's earlier value.
					SharedPreferences prefs;
					prefs = activity.getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);
					mute = prefs.getBoolean("mute", false);
					if (mute)
					{
						textSilencio.setText(R.string.sonido);
						imageSilencio.setImageResource(R.drawable.ic_sonido_blanco);
					}
			        else
			        {
			            textSilencio.setText(R.string.silencio);
			            imageSilencio.setImageResource(R.drawable.ic_silencio_blanco);
			        }

					// PONEMOS O QUITAMOS EL SILENCIO
					if( mute)
					{
						SharedPreferences prefs1;
						prefs1 = activity.getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);
						SharedPreferences.Editor editor;
						editor = prefs1.edit();
						editor.putBoolean("mute", false);
						editor.commit();

						Toast.makeText( v.getContext(), getString(R.string.sonidoActivado), Toast.LENGTH_LONG).show();
						activity.iniciaPantallaPrincipal();
					}
					else
					{
						SharedPreferences prefs1;
						prefs1 = activity.getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);
						SharedPreferences.Editor editor;
						editor = prefs1.edit();
						editor.putBoolean("mute", true);
						editor.commit();

						Toast.makeText( v.getContext(), getString(R.string.silencioActivado), Toast.LENGTH_LONG).show();
						activity.iniciaPantallaPrincipal();
					}
				} 
			});

			checkDesactivarPublicidad.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// Unchecking opens the ad-removal screen and then re-checks the box. That
					// setChecked(true) fires this listener again, but isChecked() is now true, so
					// nothing repeats and the box never stays unchecked.
					if( !checkDesactivarPublicidad.isChecked() )
					{
						activity.iniciaPantallaDesactivarPublicidad();
						checkDesactivarPublicidad.setChecked( true);
					}
				}
			});

			// ************************************************************** BOTON GESTIONAR VEHICULOS **************************************************************
			layoutGestionarVehiculos.setOnClickListener(new View.OnClickListener() 
			{ 
				// This row and the ones below only call the matching PantallaMenu method; the
				// navigation itself happens in the activity.
				public void onClick(View v) 
				{
					activity.iniciaPantallaGestionarVehiculos();
				} 
			});

			// ************************************************************** BOTON VELOCIDAD CRUCERO **************************************************************
			layoutVelocidadCrucero.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					activity.iniciaPantallaVelocidadCrucero();
				}
			});

			// ************************************************************** BOTON CONVERSADOR **************************************************************
			layoutConversador.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					activity.iniciaPantallaConversador();
				}
			});


			// ************************************************************** BOTON CONFIGURAR VEHICULO ACTUAL **************************************************************
			layoutConfigurarVehiculoActual.setOnClickListener(new View.OnClickListener() 
			{ 
				public void onClick(View v) 
				{
					activity.iniciaPantallaConfiguracionVehiculoActual();
				} 
			});

			// ************************************************************** BOTON HISTORIAL **************************************************************
			layoutHistorial.setOnClickListener(new View.OnClickListener() 
			{ 
				public void onClick(View v) 
				{
					activity.iniciaPantallaHistorial();
				} 
			});

			// ************************************************************** BOTON ALARMAS **************************************************************
			layoutAlarmas.setOnClickListener(new View.OnClickListener() 
			{ 
				public void onClick(View v) 
				{
					activity.iniciaPantallaAlarmas();
				} 
			});
			
			// ************************************************************** BOTON AJUSTES **************************************************************
			layoutAjustes.setOnClickListener(new View.OnClickListener() 
			{ 
				public void onClick(View v) 
				{
					activity.iniciaPantallaAjustes();
				} 
			});
			
			// ************************************************************** BOTON NUEVO RECORRIDO **************************************************************
			layoutNuevoRecorrido.setOnClickListener(new View.OnClickListener() 
			{ 
				public void onClick(View v) 
				{
					activity.iniciaNuevoRecorrido();
				} 
			});
		}
		catch (Exception e)
		{
		} 

		return view;
	}  
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	/**
	 * Requires activity to be set, so it is only called after onCreateView assigns it. For
	 * example, with all three flags false the row becomes VISIBLE, and with only
	 * publiQuitadaDuranteUnMes true it becomes GONE.
	 */
	void loadData()
	{
		SharedPreferences sp = activity.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
		publiQuitadaParaSiempre = sp.getBoolean("publiQuitadaParaSiempre", false);
		publiQuitadaDuranteUnAnio = sp.getBoolean("publiQuitadaDuranteUnAnio", false);
		publiQuitadaDuranteUnMes = sp.getBoolean("publiQuitadaDuranteUnMes", false);
		if( publiQuitadaParaSiempre || publiQuitadaDuranteUnAnio || publiQuitadaDuranteUnMes )
		{
			visualizaLayoutPublicidad(false);
		}
		else
		{
			visualizaLayoutPublicidad( true);
		}
	}

	/**
	 * The null check makes calls before the layout is bound do nothing. GONE also removes the row
	 * from the layout space.
	 */
	public void visualizaLayoutPublicidad( boolean visualizar)
	{
		if( layoutDesactivarPublicidad != null)
		{
			if( visualizar)
			{
				layoutDesactivarPublicidad.setVisibility(View.VISIBLE);
			}
			else
			{
				layoutDesactivarPublicidad.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onDestroyView()
	{
		// Any exception raised by the superclass teardown is discarded.
		try
		{
			super.onDestroyView();
		} 
		catch ( Exception e)
		{
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}
}
