/*
 * Adapts a list of DatosMisWeengosFinal records to rows that show a name, a model, a new-comments
 * badge and a status icon. recargarVista replaces the list reference and then asks the
 * sent-messages view held by AppMediador to repaint.
 */
package com.ixsatra.sf.ixsatra_android.vista;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsatra.sf.ixsatra_android.AppMediador;
import com.ixsatra.sf.ixsatra_android.R;
import com.ixsatra.sf.ixsatra_android.modelo.DatosMisWeengosFinal;

import java.util.ArrayList;

public class AdaptadorListaMisMensajesEnviados extends BaseAdapter {

    /**
     * Loaded from the assets once per adapter instance through the AppMediador application
     * context, so AppMediador must be initialised before construction.
     */
    private Typeface fuenteBold = Typeface.createFromAsset(AppMediador.getInstance().getApplicationContext().getAssets(),AppMediador.FUENTE_BOLD);

    private Context contexto;
    private ArrayList<DatosMisWeengosFinal> misWeengos;

    public AdaptadorListaMisMensajesEnviados(Context contexto,ArrayList<DatosMisWeengosFinal> misWeengos){
        this.contexto = contexto;
        this.misWeengos = misWeengos;
    }

    public void recargarVista(ArrayList<DatosMisWeengosFinal> nuevosDatos){

        // The caller's list is kept by reference, not copied.
        misWeengos = nuevosDatos;
        AppMediador.getInstance().getVistaMensajesEnviados().repintarLista();
    }

    @Override
    public int getCount() {
        return misWeengos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the list element.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the record's own id, so ids stay attached to records when the list order
        // changes.
        return misWeengos.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        // A recycled row is reused as it is, so every view below is reset on each call.
        if(v==null){
            LayoutInflater layoutInflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = layoutInflater.inflate(R.layout.list_mis_mensajes_enviados, null);
        }

        TextView nombre = (TextView) v.findViewById(R.id.textListaNombreMensajesEnviados);
        TextView modelo = (TextView) v.findViewById(R.id.textListaModeloMensajesEnviados);
        ImageView imagen = (ImageView) v.findViewById(R.id.imagenListaMensajesEnviados);
        TextView tvNewComments = (TextView) v.findViewById(R.id.tvNewComments);

        nombre.setTypeface(fuenteBold);
        modelo.setTypeface(fuenteBold);
        tvNewComments.setTypeface(fuenteBold);

        // The flag is a string, and only an exact "true" shows the badge. INVISIBLE hides the
        // badge while keeping its space in the row.
        if(misWeengos.get(position).getNewComments().equals("true")){
            tvNewComments.setVisibility(View.VISIBLE);
        }else{
            tvNewComments.setVisibility(View.INVISIBLE);
        }

        nombre.setText(misWeengos.get(position).getNombre());
        modelo.setText(misWeengos.get(position).getModelo());

        int estadoIxsatra = misWeengos.get(position).getVendido();

        // Status codes 1 to 4 each pick a status icon. Any other value sets no image, so the
        // ImageView keeps whatever it showed before.
        switch (estadoIxsatra){

            case 1:
                imagen.setImageResource(R.drawable.ixsatra_vendido_verde_flecha);
                break;
            case 2:
                imagen.setImageResource(R.drawable.ixsatra_sin_contactar_flecha);
                break;
            case 3:
                imagen.setImageResource(R.drawable.ixsatra_contactado_flecha);
                break;
            case 4:
                imagen.setImageResource(R.drawable.ixsatra_no_vendido_negro);
                break;
        }

        return v;
    }
}
