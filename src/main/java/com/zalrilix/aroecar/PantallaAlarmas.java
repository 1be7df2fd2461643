package com.zalrilix.aroecar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import controlador.Controlador;

import java.util.LinkedList;
import java.util.List;

import modelo.Alarma;
import modelo.AlarmaDuracion;
import modelo.AlarmaRevision;
import modelo.AlarmaVelocidad;
import modelo.ExcepcionCanNotCreateBBDD;
import modelo.Vehiculo;

public class PantallaAlarmas extends ActivityPadre {

	Controlador controlador = null;
	Vehiculo vehiculo;

	ViewGroup layoutAlarmas = null;

	// Desplazamientos para los ids de las vistas de cada alarma
	int cteLayout = 9999;
	int cteButton = 99999;

	Button bAñadir;
	QuickAction mQuickAction;
	private static final int ID_MODIFICAR_ALARMA = 1;
	private static final int ID_BORRAR_ALARMA = 2;
	private static final int ID_MARCAR_REVISION_PASADA = 2;

	List<AlarmaDuracion> alarmasDuracion;
	List<AlarmaRevision> alarmasRevision;
	List<AlarmaVelocidad> alarmasVelocidad;
	List<Object> alarmas = new LinkedList<Object>();

	// Index de la alarma en la que se ha pulsado
	int posicionArrayAlarmaPulsada = 0;

	byte posicionDistanciaActivo = (byte) 0;
	byte posicionVelocidadActivo = (byte) 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantallaalarmas);

		try {

			SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

			// Obtenemos las unidades de distancia y velocidad seleccionadas
			posicionDistanciaActivo = Byte.parseByte("" + prefs.getInt("posicionDistanciaActivo", 0));
			// The stored int is converted through a string into a byte. A stored value outside
			// -128..127 throws NumberFormatException, and a missing key gives 0.
			posicionVelocidadActivo = Byte.parseByte("" + prefs.getInt("posicionVelocidadActivo", 0));

			Bundle extras = getIntent().getExtras();
			// Obtenemos el id del vehiculo seleccionado
			int idVehiculoActivoTemp = prefs.getInt("idVehiculoActivo", -1);

			// When no vehicle id is stored, the controller gets -1.
			controlador = new Controlador(this, idVehiculoActivoTemp);

			layoutAlarmas = (ViewGroup) findViewById(R.id.layoutAlarmas);

			// Cargamos las alarmas correspondientes al vehiculo activo
			alarmasVelocidad = controlador.getAlarmasVelocidad();
			alarmasDuracion = controlador.getAlarmasDuracion();
			alarmasRevision = controlador.getAlarmasRevision();

			// The merged list holds speed alarms first, then duration, then revision. Row indexes
			// and posicionArrayAlarmaPulsada refer to this order, and eliminaAlarma rebuilds the
			// list in the same order.
			for (AlarmaVelocidad a : alarmasVelocidad)
				alarmas.add(a);
			for (AlarmaDuracion a : alarmasDuracion)
				alarmas.add(a);
			for (AlarmaRevision a : alarmasRevision)
				alarmas.add(a);

			pintaAlarmas();

			bAñadir = (Button) findViewById(R.id.bAnadirAlarma);
			bAñadir.setOnClickListener(botonAñadirAlarma);

			// Creamos el menu para modificar o eliminar la alarma
			mQuickAction = new QuickAction(getApplicationContext());
			ActionItem addModificarAlarma = new ActionItem(
					ID_MODIFICAR_ALARMA, getString(R.string.modificar),
					getResources().getDrawable(R.drawable.edit));
			ActionItem addBorrarAlarma = new ActionItem(ID_BORRAR_ALARMA,
					getString(R.string.eliminar), getResources().getDrawable(
							R.drawable.delete));
			ActionItem addAccept = new ActionItem(ID_BORRAR_ALARMA,
					getString(R.string.eliminar), getResources().getDrawable(
							R.drawable.ic_up));
			// Items are shown in the order they are added. The listener dispatches on actionId,
			// not on pos.
			mQuickAction.addActionItem(addModificarAlarma);
			mQuickAction.addActionItem(addBorrarAlarma);

			// ------------------------------------------------------
			// setup the action item click listener
			// ------------------------------------------------------
			mQuickAction
					.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
						@Override
						public void onItemClick(QuickAction quickAction,
								int pos, int actionId) {
							// The list is typed as Object, so the pressed entry is cast to Alarma.
							// Every element must be one of the three Alarma types added in
							// onCreate or eliminaAlarma.
							ActionItem actionItem = quickAction
									.getActionItem(pos);
							// here we can filter which action item was clicked
							// with pos or actionId parameter

							Alarma alarmaPulsada = (Alarma) alarmas
									.get(posicionArrayAlarmaPulsada);

							// Segun la opcion pulsada
							if (actionId == ID_MODIFICAR_ALARMA) {
								iniciaPantallaModificaAlarma(
										alarmaPulsada.getIdAlarma(),
										alarmaPulsada.getTipo());
							}
							// The repaint runs even when eliminaAlarma skipped the deletion
							// because the stored position was out of range.
							if (actionId == ID_BORRAR_ALARMA) {
								eliminaAlarma(alarmaPulsada.getIdAlarma());
								pintaAlarmas();
							}
						}
					});

			// ------------------------------------------------------
			// set listener for on dismiss event
			// ------------------------------------------------------
			mQuickAction
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
						}
					});

		} catch (ExcepcionCanNotCreateBBDD e) {
			e.printStackTrace();
			// Without its database the screen cannot work: the user is told and it closes.
			Toast.makeText(this, getString(R.string.necesarioSD), Toast.LENGTH_LONG).show();
			finish();
		}

		super.showOnCreate(findViewById(android.R.id.content));

	}

	/**
	 * Pinta el listado de las alarmas existentes
	 */
	public void pintaAlarmas() {

		// Clearing first lets repeated calls redraw the rows without duplicating them.
		layoutAlarmas.removeAllViews();

		for (int i = 0; i < alarmas.size(); i++) {

			// Construimos la fila de la alarma
			LinearLayout layoutAlarma = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.rowalarm, null);

			ImageView iconSelect = (ImageView) layoutAlarma
					.findViewById(R.id.iconSelect);

			TextView tTitulo = (TextView) layoutAlarma
					.findViewById(R.id.tTitulo);
			TextView tSubtitulo = (TextView) layoutAlarma
					.findViewById(R.id.tSubtitulo);
			TextView tTipoAlarma = (TextView) layoutAlarma
					.findViewById(R.id.tTipoAlarma);

			// The icon starts hidden on every row. It is shown only for a revision alarm whose
			// state is 1.
			iconSelect.setVisibility(View.INVISIBLE);

			if (alarmas.get(i) instanceof AlarmaVelocidad) {
				AlarmaVelocidad a = (AlarmaVelocidad) alarmas.get(i);

				tTitulo.setText(a.getTitulo());
				// The converted speed is truncated by the int cast, so 99.9 shows as 99.
				tSubtitulo.setText(""
						+ (int) Utilidades.getVelocidadParametro(
								a.getVelocidad(), posicionVelocidadActivo)
						+ " "
						+ Utilidades
								.getSimboloVelocidadParametro(posicionVelocidadActivo));
				tTipoAlarma.setText(getString(R.string.alarmaVelocidad));
			}

			if (alarmas.get(i) instanceof AlarmaDuracion) {
				AlarmaDuracion a = (AlarmaDuracion) alarmas.get(i);

				tTitulo.setText(a.getTitulo());
				tSubtitulo.setText("" + a.getDuracionMinutos() + " min");

				tTipoAlarma.setText(getString(R.string.alarmaDuracion));
			}

			if (alarmas.get(i) instanceof AlarmaRevision) {
				AlarmaRevision a = (AlarmaRevision) alarmas.get(i);

				tTitulo.setText(a.getTitulo());
				// Tipo de aviso: 0 = km, 1 = fecha, 2 = km y fecha
				if (a.getTipoAviso() == 1)
					tSubtitulo.setText(Utilidades.formateaFecha(a.getFecha()));
				// Only notice types 0, 1 and 2 set the subtitle. Any other value leaves the text
				// from the row layout.
				if (a.getTipoAviso() == 0)
					tSubtitulo.setText(""
							+ (int) Utilidades
									.getDistanciaParametro(a
											.getKilometros(),
											posicionDistanciaActivo) + " "
							+ Utilidades.getSimboloDistanciaParametro(posicionDistanciaActivo));
				if (a.getTipoAviso() == 2)
					tSubtitulo.setText(""
							+ (int) Utilidades
									.getDistanciaParametro(a
											.getKilometros(),
											posicionDistanciaActivo) + " "
							+ Utilidades.getSimboloDistanciaParametro(posicionDistanciaActivo) + " | " + Utilidades.formateaSoloFecha(a.getFecha()));

				tTipoAlarma.setText(getString(R.string.alarmaRevision));

				// Si la revision esta en estado 1, se muestra el icono
				if (a.getEstado() == 1) {
					iconSelect.setVisibility(View.VISIBLE);
				}
			}

			// Hacemos que el layout pueda recibir el foco
			layoutAlarma.setFocusable(true);
			// Hacemos que el layout se pueda seleccionar
			layoutAlarma.setClickable(true);
			// The row id is the list index plus cteLayout, and botonAlarma subtracts cteLayout to
			// recover the index. The third row gets id 10001 and maps back to index 2, so rows
			// must be added in the same order as the alarmas list.
			layoutAlarma.setId(cteLayout + i);

			SharedPreferences prefs =  getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
			int idVehiculoActivoTemp = prefs.getInt("idVehiculoActivo", -1);

			// Ponemos el evento al pulsar la alarma
			layoutAlarma.setOnClickListener(botonAlarma);

			layoutAlarmas.addView(layoutAlarma);
		}
	}

	/*** LISTENERS ***/
	/**
	 * Listener del boton propio de cada alarma
	 */
	private View.OnClickListener botonAlarma = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// Obtenemos el numero de alarma que se ha pulsado
				posicionArrayAlarmaPulsada = v.getId() - cteLayout;

				// Mostramos el QUICK ACTION
				mQuickAction.show(v);
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Listener del boton de añadir alarma
	 */
	private View.OnClickListener botonAñadirAlarma = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				iniciaPantallaNuevaAlarma();
			} catch (Exception e) {
			}
		}
	};

	/*
	 * Iniciamos la pantalla para añadir una nueva alarma
	 */
	public void iniciaPantallaNuevaAlarma() {
		Intent intent = new Intent(this, PantallaMenuNuevaAlarma.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		startActivity(intent); // Activity explicit
	}

	/*
	 * Iniciamos la pantalla para modificar una alarma existente
	 */
	public void iniciaPantallaModificaAlarma(int idAlarma, int tipoAlarma) {
		Intent intent = new Intent(this, PantallaConfiguracionAlarma.class);
		Bundle bundle = new Bundle();
		// PantallaConfiguracionAlarma reads these keys, so their names must match the ones it
		// uses.
		bundle.putBoolean("alarmaNueva", false);
		bundle.putInt("idPantallaVuelta", 1);
		bundle.putInt("tipoAlarma", tipoAlarma);
		bundle.putInt("idAlarma", idAlarma);

		intent.putExtras(bundle);
		startActivity(intent); // Activity explicit
	}

	/**
	 * Método que elimina una alarma
	 */
	public void eliminaAlarma(int idAlarma) {
		// The stored row position is checked, not idAlarma. The deletion and reload happen only
		// when that position is inside the current list.
		if (posicionArrayAlarmaPulsada >= 0
				&& alarmas.size() > posicionArrayAlarmaPulsada) {

			SharedPreferences prefs =  getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
			int idVehiculoActivoTemp = prefs.getInt("idVehiculoActivo", -1);
			
			// Eliminamos alarma
			controlador.eliminarAlarma(idAlarma);

			// Cargamos las alarmas correspondientes al vehiculo activo
			alarmas.clear();
			alarmasVelocidad = controlador.getAlarmasVelocidad();
			alarmasDuracion = controlador.getAlarmasDuracion();
			alarmasRevision = controlador.getAlarmasRevision();

			for (AlarmaVelocidad a : alarmasVelocidad)
				alarmas.add(a);
			for (AlarmaDuracion a : alarmasDuracion)
				alarmas.add(a);
			for (AlarmaRevision a : alarmasRevision)
				alarmas.add(a);

			pintaAlarmas();

		}
	}

	@Override
	protected void onPause() {
		try {
			// showOnPause runs before the platform onPause, and then the controller system is
			// stopped.
			super.showOnPause();

			super.onPause();

			// Paramos el Sistema; onResume crea otro controlador
			if (controlador != null) {
				controlador.apagaSistema(false);
				controlador = null;
			}

		} catch (Exception e) {
		}
		;
	}

	@Override
	public void onDestroy() {
		try {
			super.showOnDestroy();

			super.onDestroy();
		} catch (Exception e) {
		}

	}

	@Override
	protected void onResume() {
		try {
			super.onResume();

			// A controller is created here after onPause dropped it, or if onCreate did not manage
			// to build one. Any failure is swallowed.
			if (controlador == null) {
				// Obtenemos el id del vehiculo seleccionado
				SharedPreferences prefs =  getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
				int idVehiculoActivoTemp = prefs.getInt("idVehiculoActivo", -1);

				// Arrancamos el controlador
				controlador = new Controlador(this, idVehiculoActivoTemp);
			}

			super.showOnResume();
		} catch (Exception e) {
		}
		;
	}
}
