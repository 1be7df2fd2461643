/*
 * Shows the RSS sources for the active vehicle as a list, and lets the user switch each one on or
 * off, delete it, edit it or add a new one. The list is loaded into `fuentes` through Controlador
 * and drawn by pintaFuentes. The listeners on each row turn view ids back into list positions.
 * Adding or editing opens a dialog, and its accept button starts an AsyncTask that downloads the
 * feed; the source is stored only when the feed returns at least one article. The fields editar,
 * posicionEditar and urlNuevaCuadroTexto must be set before showDialog, because onCreateDialog and
 * onPostExecute both read them, and onPause saves the whole list.
 */
package com.zalrilix.aroecar;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import controlador.Controlador;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import modelo.CategoriaConversador;
import modelo.ExcepcionCanNotCreateBBDD;
import modelo.FuenteRss;
import modelo.Vehiculo;

import rss.RssFeedStructure;
import rss.XmlHandler;

public class PantallaGestionarRss extends ActivityPadre 
{
    /**
     * Dialog id that mostrarCuadro passes to showDialog and that onCreateDialog matches to build
     * the source dialog.
     */
    public static int DIALOG_FUENTE_RSS = 63;
        Activity pantalla;
    Controlador controlador = null;
    ViewGroup layoutFuentes = null;
    /**
     * Offset added to a row's index to make its view id, so botonFuente can subtract it back: row
     * 2 gets id 10001, and 10001 - 9999 gives 2.
     */
    int cteLayout = 9999;
    /**
     * Offset for the delete buttons' ids, undone the same way in botonEliminarFuente.
     */
    int cteButton = 99999;
    int cteCheckBox = 999999;
    Button bAñadir;
    Button bGuardar;
    Button bCancelar;
    /**
     * Position of the source being edited; mostrarCuadro sets it, and onPostExecute reads it when
     * it replaces that entry.
     */
    int posicionEditar = 0;
    /**
     * In-memory copy of the sources. Toggles, deletes, edits and adds change it directly, and it
     * is written back only in onPause.
     */
    LinkedList<FuenteRss> fuentes;
    /**
     * True when the dialog edits an existing source and false when it adds a new one;
     * onPostExecute chooses set or add from it.
     */
    boolean editar = false;
    /**
     * URL used to prefill an add dialog, set from the "urlRss" extra; it is cleared after that
     * feed has been added.
     */
    String urlNuevaCuadroTexto = "";
    Vehiculo vehiculo; 
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pantalla_gestionar_rss);
        pantalla = this;

        try
        {
        	String urlRedirigirNuevaFuenteRss = null;
        	// getExtras can be null when the screen is opened without extras; the getString call
        	// then throws and the inner catch leaves the URL null.
        	Bundle bundle = this.getIntent().getExtras(); 
            try
            {
                if (bundle.getString("urlRss") != null )
                {
                	urlRedirigirNuevaFuenteRss = bundle.getString("urlRss");
                }
            }catch (Exception e) {e.printStackTrace();}

            SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
            // -1 is the value used when no active vehicle has been stored.
            int idVehiculoActivo = prefs.getInt("idVehiculoActivo",-1);
            controlador = new Controlador( this, idVehiculoActivo);
            layoutFuentes = (ViewGroup) findViewById(R.id.layoutVehiculos);
            // If Controlador fails to create the database, the outer catch skips the rest, and
            // onResume later tries to build a new Controlador.
            fuentes = controlador.ObtenerFuentesRss(this);
            this.pintaFuentes();
            
            bAñadir = (Button) findViewById(R.id.bAnadirVehiculo);
            bAñadir.setOnClickListener(this.botonAñadirFuente);
            
            // With the "urlRss" extra, the add dialog opens at once with that URL already filled
            // in; without it, nothing happens.
            irAnadirNuevaFuenteRss(urlRedirigirNuevaFuenteRss);
        }
        catch (ExcepcionCanNotCreateBBDD e) { e.printStackTrace();}
        
        super.showOnCreate(findViewById(android.R.id.content));

    } 
    
    public void irAnadirNuevaFuenteRss(String urlRss)
    {
    	if (urlRss != null)
    	{
    		urlNuevaCuadroTexto = urlRss; 
            mostrarCuadro(false, 0);
    	}
    }
    
    public void pintaFuentes()
    {
    	// The whole list is rebuilt on every call, so removing the old rows first keeps a repaint
    	// after an add or delete from showing duplicates.
    	layoutFuentes.removeAllViews();
    	
        for (int i = 0; i < this.fuentes.size(); i++)
        {
            LinearLayout layoutFuente = (LinearLayout) this.getLayoutInflater().inflate(R.layout.rowfuenterss, null);                            
            CheckBox checkBox = (CheckBox) layoutFuente.findViewById(R.id.checkActivar);                
            // The checkbox id is the plain list index, which lets the listener find its entry
            // without any captured loop variable.
            checkBox.setId(i);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
        	@Override
        	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
        	{
        		// The changed flag is raised only when the new state differs from the stored one,
        		// so setting the initial state below does not mark the list as changed.
        		if (fuentes.get(checkBox.getId()).isActivado() != checkBox.isChecked())
        		{
        			PantallaGestionarRss.this.controlador.getAppState().setHaCambiadoRss(true);
        		}
        	
        		fuentes.get(checkBox.getId()).setActivado(checkBox.isChecked());
        	}
            });
            // Called after the listener is attached, so any change fires it; the stored value then
            // already equals the checked state and no flag is raised.
            checkBox.setChecked(this.fuentes.get(checkBox.getId()).isActivado());
            
            TextView tTitulo = (TextView) layoutFuente.findViewById(R.id.tTitulo);                                                            
            tTitulo.setText(this.fuentes.get(i).getTituloFuente()); 
            
            TextView tSubtitulo = (TextView) layoutFuente.findViewById(R.id.tSubtitulo); 
            tSubtitulo.setText(this.fuentes.get(i).getUrlFuente());       
            
            Button bEliminar = (Button) layoutFuente.findViewById(R.id.bEliminar);                            
            // Row 2's delete button gets id 99999 + 2 = 100001.
            bEliminar.setId(this.cteButton +i);
            bEliminar.setOnClickListener(this.botonEliminarFuente);
            
            layoutFuente.setFocusable(true);                                
            layoutFuente.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.menu_selector_azul));                                            
            layoutFuente.setClickable(true);
            layoutFuente.setId(this.cteLayout + i);
            layoutFuente.setOnClickListener(this.botonFuente);
    

            layoutFuentes.addView(layoutFuente);                                                                        
        }
    }
    
    private View.OnClickListener botonFuente = new View.OnClickListener() 
    {
        public void onClick(View v)
        {
        	try
        	{
        		// Turns the row id back into the list index and opens the dialog in edit mode for
        		// that source; any exception is ignored.
        		int posArrayFuentes = v.getId()-cteLayout;
        		mostrarCuadro(true, posArrayFuentes);
        	}catch (Exception e) {}
        }
    };

    private View.OnClickListener botonAñadirFuente = new View.OnClickListener() 
    {
        public void onClick(View v)
        {
        	try
        	{
        		// Add mode: the position argument is not used when editar is false.
        		mostrarCuadro(false, 0);
        	}catch (Exception e) {}
        }
    };
    private View.OnClickListener botonEliminarFuente = new View.OnClickListener() 
    {
        public void onClick(View v)
        {
        	try
        	{
        		// For id 100001 this gives 100001 - 99999 = 2. The list shrinks and pintaFuentes
        		// renumbers the remaining rows, so later ids still match their positions.
        		int posArrayFuentes = v.getId()-cteButton;
        		fuentes.remove(posArrayFuentes);
        		PantallaGestionarRss.this.controlador.getAppState().setHaCambiadoRss(true);
        		pintaFuentes();
        	}catch (Exception e) {}
        }
    };
    
    
    public void mostrarCuadro(boolean editar, int posicionEditar)
    {
        // These are stored in fields because onCreateDialog receives only the dialog id and reads
        // them from there.
        this.posicionEditar=posicionEditar;
        this.editar=editar;
        
        //limpiar el cuadro para reinicializarlo, y que no me vuelvan
        //aparecer la misma etiqueta y texto
        removeDialog(DIALOG_FUENTE_RSS);
        showDialog(DIALOG_FUENTE_RSS);         
    }
    
    
    @Override
    protected Dialog onCreateDialog(int id)
    {    	
        if(id == DIALOG_FUENTE_RSS)
        {
        	// The current field values are passed in, and because mostrarCuadro removes the dialog
        	// first, each opening reflects them.
        	return getDialogFuenteRss(this, this.posicionEditar, this.editar, this.urlNuevaCuadroTexto);
        }
        
        return null;
    }
    
    public Dialog getDialogFuenteRss(Activity activity, int posicionEditar, boolean editar, String urlNueva)
    {    	
    	final Dialog dialogFuenteRss = new Dialog(activity);

       try
       {    
    	   // ADJUST_RESIZE lets the dialog shrink when the soft keyboard appears, so the fields
    	   // stay visible.
    	   dialogFuenteRss.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    	   dialogFuenteRss.setCancelable(true);

    	   // requestWindowFeature has to come before setContentView; the platform throws if it
    	   // comes after.
    	   dialogFuenteRss.requestWindowFeature(Window.FEATURE_NO_TITLE);    	
           dialogFuenteRss.setContentView(R.layout.dialog_anadir_rss);
           dialogFuenteRss.setTitle(activity.getString(R.string.fuentesRss));

           MyApp applicationContext = (MyApp) dialogFuenteRss.getContext().getApplicationContext();
    	   
           final EditText editTitulo = (EditText) dialogFuenteRss.findViewById(R.id.ediTitulo);
           // Edit mode fills both text fields from fuentes at posicionEditar. Add mode leaves the
           // title empty and fills the URL only if urlNueva is non-empty.
           if (editar)
           {
               editTitulo.setText(fuentes.get(posicionEditar).getTituloFuente()); 
           }
           final EditText editUrl = (EditText) dialogFuenteRss.findViewById(R.id.editUrl);
           if (editar)
           {
               editUrl.setText(fuentes.get(posicionEditar).getUrlFuente()); 
           }
           else if (urlNueva != null && urlNueva.length() > 0)
           {
        	   editUrl.setText(urlNueva); 
           }
           final CheckBox checkContenido = (CheckBox) dialogFuenteRss.findViewById(R.id.checkContenido);
           if (editar)
           {
        	   // In add mode the checkbox keeps the default set in the layout.
        	   checkContenido.setChecked(fuentes.get(posicionEditar).isLeerContenidoAmpliado()); 
           }

           Button bCancelar = (Button) dialogFuenteRss.findViewById(R.id.bCancelar);
           bCancelar.setOnClickListener(new View.OnClickListener() 
           {
               public void onClick(View view) 
               {
              	 dialogFuenteRss.dismiss();
               }
           });  
          
           Button bAnadir = (Button) dialogFuenteRss.findViewById(R.id.bAnadir);
           bAnadir.setOnClickListener(new View.OnClickListener() 
           {
               public void onClick(View view) 
               {
            	   // The title is checked before the URL. On a failed check an error is shown on
            	   // that field and the dialog stays open.
            	   if (editTitulo.getText().toString().length() > 0)
            	   {
            		   if (editUrl.getText().toString().length() > 0)
            		   {
            			   // The dialog is not dismissed here; the task closes it only when the
            			   // feed check succeeds.
            			   lanzaHiloDownloadRss(editUrl.getText().toString(), dialogFuenteRss, editTitulo.getText().toString(), checkContenido.isChecked());
            		   }
            		   else editUrl.setError("Campo requerido");
            	   }
            	   else editTitulo.setError("Campo requerido");
               }
           });  
       }catch (Exception e) {}
       
       return dialogFuenteRss;
    }
     
    private AsyncClassVerificaUrlRss taskVerificaUrlRss;
    
    public void lanzaHiloDownloadRss(String urlRss, Dialog dialogFuenteRss, String titulo, boolean leerContenidoAmpliado)
    {
	  	 // Replacing taskVerificaUrlRss does not stop a task that is already running. That task's result is
	  	 // then skipped by the taskVerificaUrlRss check in onPostExecute.
	  	 taskVerificaUrlRss = new AsyncClassVerificaUrlRss(urlRss, dialogFuenteRss, titulo, leerContenidoAmpliado);
	  	 taskVerificaUrlRss.execute();
    }
    
    /**
     * Checks a feed URL off the UI thread. The progress dialog runs on the UI thread before and
     * after, and on success the source is stored in the outer list.
     */
    public class AsyncClassVerificaUrlRss extends AsyncTask<Void, String, Void> 
    {
           ProgressDialog dialog;
           /**
            * Articles parsed from the feed; may be null or empty when the download or parsing
            * fails.
            */
           List<RssFeedStructure> rssStr;
           private Context context;
           String urlVerificar = "";
           boolean leerContenidoAmpliado = false;
           Dialog dialogFuenteRss;
           String titulo;
           public AsyncClassVerificaUrlRss(String urlVerificar, Dialog dialogFuenteRss, String titulo, boolean leerContenidoAmpliado)
           {
        	   this.urlVerificar=urlVerificar;
               this.dialogFuenteRss = dialogFuenteRss;
               this.titulo=titulo;
               this.leerContenidoAmpliado = leerContenidoAmpliado;
           }

           protected void onPreExecute() 
           {
               // ProgressDialog.show creates and displays the dialog in one call, on the UI thread
               // before doInBackground runs.
               dialog = ProgressDialog.show(PantallaGestionarRss.this, "", PantallaGestionarRss.this.getString(R.string.verificandoUrlRss));
               dialog.setCancelable(true);
               // Clearing FLAG_DIM_BEHIND keeps the screen behind the progress dialog from being
               // darkened.
               dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
               dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
               {

                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        // Pressing Back on the progress dialog cancels the task through the outer
                        // handler.
                        handleOnBackButtonVerificaUrlRss();
                    }
               });
           }

           protected Void doInBackground(Void... params) 
           {
        	    // Network access happens here, off the UI thread; no UI is touched until
        	    // onPostExecute.
        	    XmlHandler rh = new XmlHandler();
        	    this.rssStr = rh.getLatestArticles(urlVerificar); 
           	return null; 
           }

           protected void onPostExecute(Void result) 
           {
               // The progress dialog is closed before the result is checked, so it disappears even
               // when the result is thrown away.
               if (dialog != null) {
                   dialog.dismiss();
               }
               try
               {
                   // The result is applied only if this is still the current task. A task replaced
                   // by a later launch, or cleared by handleOnBackButtonVerificaUrlRss, leaves its result
                   // unused.
                   if (PantallaGestionarRss.this.taskVerificaUrlRss == this) 
                   {
                	   if (rssStr != null && rssStr.size() > 0)
                	   {
                           // Only the first article is used to check that the feed gives readable
                           // content.
                           RssFeedStructure item = rssStr.get(0);
                           String frase = getFraseLeer(item, titulo, leerContenidoAmpliado, PantallaGestionarRss.this.pantalla);
                           Long id = new Long(0);
                           // An article id of 0 is treated as "no id", and the publication date is
                           // then used instead.
                           if (item.getArticleId() != 0 ) id = item.getArticleId();
                           Long timeNoticia = new Long(0);
                           if (id==0)
                           {
                               // Parses RFC 822-style dates with English day and month names. If
                               // parsing fails, or the date is empty, the current time is kept.
                               DateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz",Locale.ENGLISH);
                               Date date = new Date();
                               if (item.getPubDate() != null && item.getPubDate().length() > 0 )
                            	   try{ date = formatter.parse(item.getPubDate()); }catch (Exception e) { e.printStackTrace(); }
                               timeNoticia = date.getTime();
                           }
                           
                    	     // getFraseLeer always starts its result with the feed prefix, so this
                    	     // check passes whenever it returns.
                    	     if(frase.length()>0)
                    	     {
                    	    	 // The input dialog is closed only on success; on failure it stays
                    	    	 // open with the user's text.
                    	    	 dialogFuenteRss.dismiss();
                    	    	 if (PantallaGestionarRss.this.editar)
                    	    	 {
                    	    		 // Editing replaces the entry at posicionEditar with a new
                    	    		 // source built from the dialog values, and that new source is
                    	    		 // always switched on.
                    	    		 fuentes.set(PantallaGestionarRss.this.posicionEditar, new FuenteRss(titulo, urlVerificar, true, leerContenidoAmpliado));
                    	    	 }
                    	    	 else fuentes.add(new FuenteRss(titulo, urlVerificar, true, leerContenidoAmpliado));
                    	         // Marks the RSS sources as changed in the shared app state, as
                    	         // the toggle and delete paths also do.
                    	         PantallaGestionarRss.this.controlador.getAppState().setHaCambiadoRss(true);
                    	         pintaFuentes();
                    	         // This is only set when the screen was opened with a urlRss
                    	         // extra. Adding that feed also switches the RSS category on, and
                    	         // later add dialogs start empty again.
                    	         if (PantallaGestionarRss.this.urlNuevaCuadroTexto != null && PantallaGestionarRss.this.urlNuevaCuadroTexto.length() > 0 )
								 {
								     // activa la categoria RSS en las preferencias
								     SharedPreferences prefs = PantallaGestionarRss.this.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
								     SharedPreferences.Editor editor = prefs.edit();
								     // The preference key is "categoria" followed by the RSS
								     // category id.
								     editor.putBoolean("categoria" + CategoriaConversador.ID_CATEGORIA_RSS, true);
								     editor.commit();
								     PantallaGestionarRss.this.urlNuevaCuadroTexto = "";
								 }
                    	     }
                    	     else
                    	    	 Toast.makeText(getApplicationContext(), PantallaGestionarRss.this.getString(R.string.noUrlRss), Toast.LENGTH_LONG).show();
                   	   }
                	   else
                	   {
                		   Toast.makeText(getApplicationContext(), PantallaGestionarRss.this.getString(R.string.noUrlRss), Toast.LENGTH_LONG).show();
                	   }
                   }
               }
               catch (Exception e)
               {
            	   // Any exception while applying the result shows the same "no RSS URL" message.
            	   Toast.makeText(getApplicationContext(), PantallaGestionarRss.this.getString(R.string.noUrlRss), Toast.LENGTH_LONG).show();
               }
           }
           
    }

    private void handleOnBackButtonVerificaUrlRss() 
    {
        // Cancelling the progress dialog also clears taskVerificaUrlRss, so a late result from this task cannot
        // add or replace a source.
        if (taskVerificaUrlRss != null) {
            // cancel(true) may interrupt doInBackground, and AsyncTask does not call onPostExecute
            // for a cancelled task.
            taskVerificaUrlRss.cancel(true);
            taskVerificaUrlRss = null;
        }
    }
    
    @Override
    protected void onPause()
    {
       try
       {
        // The parent's pause hook runs before the platform's onPause.
        super.showOnPause();
        super.onPause();
        
        if(controlador != null)
        {
             // Saves the current list, including unconfirmed toggles and deletes, every time the
             // screen leaves the foreground, and then calls apagaSistema(false).
             controlador.GuardarFuentesRss(pantalla, fuentes);
             controlador.apagaSistema(false);
        }
       }catch (Exception e) {}
    }

    @Override
    protected void onResume()
    {
       try
       {
    	   super.onResume();
           // Rebuilds the controller if onCreate failed to create it, using the same active
           // vehicle id from preferences.
           if (controlador == null)
           {
               SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
               int idVehiculoActivo = prefs.getInt("idVehiculoActivo",-1);
               controlador = new Controlador(this, idVehiculoActivo);
           }
           super.showOnResume();

       }catch (Exception e) {}
    }

    @Override
    public void onDestroy()
    {
    	try
    	{
            // The parent's destroy hook runs first, and any exception from either call is
            // swallowed.
            super.showOnDestroy();
       	    super.onDestroy();
    	}catch (Exception e) {}
    }

	/**
	 * Builds a readable phrase from one article: a prefix made of the RSS label and the source
	 * title, then the article title, the description, and the encoded content when
	 * leerContenidoAmpliado is true. Html.fromHtml strips the HTML markup from each part.
	 */
	public static String getFraseLeer(RssFeedStructure item, String tituloFuente, boolean leerContenidoAmpliado, Activity activity)
	{
    	String frase = activity.getString(R.string.rss)+": "+tituloFuente+": ";
    	try  
    	{  
            if (item.getTitle() != null  ) 
            {    	                       
            	String textoLeer = item.getTitle();
                // Prefixing "" turns a value into a String before Html.fromHtml turns its markup
                // into plain text.
                Spanned textoSpan = Html.fromHtml("" + textoLeer);
                textoLeer = textoSpan.toString();
                // With the prefix, a title "News" yields "<rss>: <source>:  : News".
                frase += " "+": "+textoLeer;
            }
	  	 }catch (Exception e) { e.printStackTrace();}
    	    
    	    //Set descripcion
    	   try  
        	{  
                if (item.getDescription() != null) 
                {	                 
              	    String textoLeer = item.getDescription();
                    Spanned textoSpan = Html.fromHtml("" + textoLeer);
                    textoLeer = textoSpan.toString();

                    String textoDesdeEtiquetas = "etiquetas:";
                    // The description is cut at the first "etiquetas:", or at "labels:" if that is
                    // absent; for example "Great post etiquetas: a, b" becomes "Great post ".
                    int indexOfEtiquetas1 = textoLeer.indexOf(textoDesdeEtiquetas);
                    if (indexOfEtiquetas1 >= 0 && indexOfEtiquetas1 < textoLeer.length()) 
                    {
                	textoLeer = textoLeer.substring(0, indexOfEtiquetas1);
                    }
                    else
                    {
                        textoDesdeEtiquetas = "labels:";
                        indexOfEtiquetas1 = textoLeer.indexOf(textoDesdeEtiquetas);
                        if (indexOfEtiquetas1 >= 0 && indexOfEtiquetas1 < textoLeer.length()) 
                        {
                    	    textoLeer = textoLeer.substring(0, indexOfEtiquetas1);
                        }                        
                    }
                    
                    frase += ": "+textoLeer;
                }
    	  	 }catch (Exception e) { e.printStackTrace(); }           
    	    
    	    //Set description2
    	    try  
        	{  
                // The encoded content is added only when the source asks for extended content, and
                // it is trimmed with the same label rule.
                if ( leerContenidoAmpliado && item.getEncodedContent() != null) 
                {
                	String textoLeer = item.getEncodedContent();
                    Spanned textoSpan = Html.fromHtml("" + textoLeer);
                    textoLeer = textoSpan.toString();
                    
                    String textoDesdeEtiquetas = "etiquetas:";
                    int indexOfEtiquetas1 = textoLeer.indexOf(textoDesdeEtiquetas);
                    if (indexOfEtiquetas1 >= 0 && indexOfEtiquetas1 < textoLeer.length()) 
                    {
                	textoLeer = textoLeer.substring(0, indexOfEtiquetas1);
                    }
                    else
                    {
                        textoDesdeEtiquetas = "labels:";
                        indexOfEtiquetas1 = textoLeer.indexOf(textoDesdeEtiquetas);
                        if (indexOfEtiquetas1 >= 0 && indexOfEtiquetas1 < textoLeer.length()) 
                        {
                    	    textoLeer = textoLeer.substring(0, indexOfEtiquetas1);
                        }                        
                    }
                    
                    frase +=  ": "+textoLeer;
                }
    	  	 }catch (Exception e) { e.printStackTrace(); }         	    
    	    	    
	    // Each section has its own try block, so a failure in one part still leaves the prefix and
	    // the other parts in the phrase.
	    return frase;
	}
    
}
