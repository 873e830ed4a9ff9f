/*
 * Feeds a ListView from a JSONArray of message objects, one row per element, inflated from
 * lista_comentarios_weengos. Rows are recycled: a new view gets a ViewHolder stored as its tag,
 * and a reused view returns it. getView fills the date (hidden for type "OLD") and renders the
 * message as HTML.
 */
package com.ixsatra.sf.ixsatra_android.presentador;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixsatra.sf.ixsatra_android.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdaptadorMensajesIxsatra extends BaseAdapter {

    // Propiedades
    Context context;
    private JSONArray mensajes;

    public AdaptadorMensajesIxsatra(Context context, JSONArray mensajes) {
        this.context = context;
        this.mensajes = mensajes;
    }

    @Override
    public int getCount() {
        return mensajes.length();
    }

    @Override
    public Object getItem(int i) {
        // Yields null when index i is out of range or the element is not a JSON object, since the
        // exception is only printed.
        JSONObject datoComentario = null;
        try {
            datoComentario = mensajes.getJSONObject(i);
        } catch (Exception _ex){
            _ex.printStackTrace();
        }
        return datoComentario;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are stable only while the array is unchanged.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.lista_comentarios_weengos, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        try {
            JSONObject messageJsonObject = mensajes.getJSONObject(i);
            // getString throws JSONException if "type" is absent; that is caught below, leaving
            // this row's text views unset.
            if (messageJsonObject.getString("type") != null && messageJsonObject.getString("type").equals("OLD")) {
                holder.dateContainerLayout.setVisibility(View.GONE);
            } else {
                String dateS = messageJsonObject.getString("created_at");

                // The pattern expects an ISO-like timestamp with a numeric zone offset such as
                // +0100; a parse failure is caught below.
                SimpleDateFormat sd1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
                Date dt = sd1.parse(dateS);

                String newDate = DateFormat.getDateInstance(DateFormat.MEDIUM).format(dt);

                holder.textDate.setText(newDate);
                holder.dateContainerLayout.setVisibility(View.VISIBLE);
            }
            // Bold tags are stripped before rendering, so they never show; any other markup is
            // interpreted by Html.fromHtml.
            String mensaje = messageJsonObject.getString("message").replace("<b>", "").replace("</b>", "");
            // API 24 and later take a mode flag; older versions only offer the single-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.textMensage.setText(Html.fromHtml(mensaje, Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.textMensage.setText(Html.fromHtml(mensaje));
            }
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * The annotated fields are filled by the generated ViewBinding class when ButterKnife.bind
     * runs.
     */
    static class ViewHolder {
        @BindView(R.id.textDate) TextView textDate;
        @BindView(R.id.textMensage) TextView textMensage;
        @BindView(R.id.dateContainerLayout) View dateContainerLayout;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
