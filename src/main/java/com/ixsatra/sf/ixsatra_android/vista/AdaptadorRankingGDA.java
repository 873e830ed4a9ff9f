/*
 * Binds a list of DatosRanking entries to ranking rows. Each row shows the rank (list position
 * plus one), the rank change as a coloured number with an arrow and an outer circle, the person's
 * name, company and sales, and a photo. Photos come from a bundled default drawable or from a URL
 * fetched with AppMediador's Volley ImageLoader. Each photo is cropped to a circle and framed by a
 * white ring drawn just inside its edge. The same crop-and-ring steps repeat for the default,
 * downloaded and error cases.
 */
package com.ixsatra.sf.ixsatra_android.vista;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixsatra.sf.ixsatra_android.AppMediador;
import com.ixsatra.sf.ixsatra_android.R;
import com.ixsatra.sf.ixsatra_android.modelo.DatosRanking;

import java.util.ArrayList;

public class AdaptadorRankingGDA extends BaseAdapter
{
	private Context contexto;
	private ArrayList<DatosRanking> datos;
	/**
	 * Both typefaces are loaded from the application's assets once per adapter instance and reused
	 * for every row.
	 */
	private Typeface fuenteRegular = Typeface.createFromAsset(AppMediador.getInstance().getApplicationContext().getAssets(), AppMediador.FUENTE_REGULAR);
	private Typeface fuenteBold = Typeface.createFromAsset(AppMediador.getInstance().getApplicationContext().getAssets(), AppMediador.FUENTE_BOLD);

	public AdaptadorRankingGDA(Context context, ArrayList<DatosRanking> data) 
	{
		this.contexto = context;
		this.datos = data;
	}
	
	@Override
	public int getCount()
	{
		return datos.size();
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position) 
	{
		// The row id is the entry's own id, not its position.
		return datos.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View v = convertView;
		// There is only one row layout, so any convertView can be reused as it is.
		if (v == null)
		{
			LayoutInflater inflater = (LayoutInflater) this.contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.item_ranking_gda1, null);
		}
		
		TextView posicionRanking = (TextView) v.findViewById(R.id.posicionRankingPersonasGDA);
		// The rank comes from list order: index 0 shows "1". The data must therefore already be
		// sorted by ranking.
		posicionRanking.setText(Integer.toString(position+1));
		
		TextView numeroCambioRanking = (TextView) v.findViewById(R.id.numeroCambioRankingGDA);
		ImageView flechaSubeBaja = (ImageView) v.findViewById(R.id.flechaCambioRankingGDA);
		ImageView imagenCirculoExterno = (ImageView) v.findViewById(R.id.circuloExternoRankingGDA);
		// A positive variation gets a green circle, an up arrow and an explicit plus sign; for
		// example, 3 shows "+3" in green.
		if(datos.get(position).getVariacion()>0)
		{
			imagenCirculoExterno.setImageResource(R.drawable.circulo_verde_ranking);
			
			// Visibility is set back to VISIBLE because a recycled view may come from an unchanged
			// row, where the arrow was hidden.
			flechaSubeBaja.setVisibility(View.VISIBLE);
			flechaSubeBaja.setImageResource(R.drawable.flecha_sube_ranking);
			
			numeroCambioRanking.setText("+"+Integer.toString(datos.get(position).getVariacion()));
			numeroCambioRanking.setTextColor(Color.parseColor("#63b12c"));
		}
		else
		{
			if(datos.get(position).getVariacion()<0)
			{
				imagenCirculoExterno.setImageResource(R.drawable.circulo_rojo_ranking);
				
				flechaSubeBaja.setVisibility(View.VISIBLE);
				flechaSubeBaja.setImageResource(R.drawable.flecha_baja_ranking);
				
				// Integer.toString already includes the minus sign, so -2 shows "-2" in red.
				numeroCambioRanking.setText(Integer.toString(datos.get(position).getVariacion()));
				numeroCambioRanking.setTextColor(Color.parseColor("#dc412d"));
			}
			else
			{
				// A variation of zero shows a grey circle and "=" with no arrow.
				imagenCirculoExterno.setImageResource(R.drawable.circulo_gris_ranking);
				
				numeroCambioRanking.setText("=");
				numeroCambioRanking.setTextColor(Color.parseColor("#d9dada"));
				
				// INVISIBLE rather than GONE keeps the arrow's space in the layout.
				flechaSubeBaja.setVisibility(View.INVISIBLE);
			}
		}
		
		TextView nombrePersona = (TextView) v.findViewById(R.id.nombrePersonaRankingGDA);
		nombrePersona.setText(datos.get(position).getNombre());
		
		TextView empresaPersona = (TextView) v.findViewById(R.id.empresaPersonaRankingGDA);
		// A missing company arrives as the text "NULL" or "null" and is shown as "-". Any other
		// value is shown as it is.
		if(datos.get(position).getEmpresa().equals("NULL")|| datos.get(position).getEmpresa().equals("null")){
			empresaPersona.setText("-");
		}else{
			empresaPersona.setText(datos.get(position).getEmpresa());
		}
		
		TextView ventas = (TextView) v.findViewById(R.id.ventasPersonaRankingGDA);
		ventas.setText(Integer.toString(datos.get(position).getVentas()));
		
		final ImageView foto = (ImageView) v.findViewById(R.id.fotoPersonaRankingGDA);
		final String urlFoto = datos.get(position).getImagen();
		// The tag records which URL this view is waiting for, and the listener compares against
		// it.
		foto.setTag(urlFoto);
		ImageLoader imageLoader = AppMediador.getInstance().getImageLoader();
		
		// The text "null" means the person has no photo, so the default image is used without a
		// network request.
		if(urlFoto.equals("null"))
		{
			foto.setImageResource(R.drawable.foto_perfil_defento); //<--- SI EN LA VARIABLE URL VIENE EL TEXTO "null" SIGNIFICA QUE LA PERSONA NO TIENE FOTO, E INMEDIATAMENTE CARGAMOS LA FOTO POR DEFECTO
			foto.buildDrawingCache();
		
			// The crop and ring scale with the decoded drawable's own dimensions, not with the
			// view's size.
			Bitmap bmap = BitmapFactory.decodeResource(contexto.getResources(), R.drawable.foto_perfil_defento); 
			Bitmap redonda = Bitmap.createBitmap(bmap.getWidth(),bmap.getHeight(),Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(redonda); 
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bmap.getWidth(), bmap.getHeight()); 
			paint.setFlags(Paint.ANTI_ALIAS_FLAG); 
			paint.setAntiAlias(true); 
			canvas.drawARGB(0, 0, 0, 0); 
			canvas.drawCircle(bmap.getWidth() / 2, bmap.getHeight() / 2,bmap.getWidth() / 2, paint); 
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN)); 
			canvas.drawBitmap(bmap, rect, rect, paint);
			
			// The frame is a white stroke whose width is one fifteenth of the bitmap width, using
			// integer division.
			Paint arcoExteriorInterno = new Paint();
			arcoExteriorInterno.setColor(Color.WHITE);
			arcoExteriorInterno.setFlags(Paint.ANTI_ALIAS_FLAG);
			arcoExteriorInterno.setStrokeWidth(bmap.getWidth()/15);
			arcoExteriorInterno.setStyle(Paint.Style.STROKE);
			
			RectF ovalInterno = new RectF();
			// The oval is inset by about 1/31 of each side, so the stroke, which is centred on
			// this outline, stays inside the cropped circle.
			ovalInterno.set(bmap.getWidth()/31,bmap.getHeight()/31,bmap.getWidth()*0.968f,bmap.getHeight()*0.968f);
			
			// A STROKE paint with useCenter false draws only the outline. Starting at -90 degrees
			// (the top) and sweeping 360 makes a full ring.
			canvas.drawArc(ovalInterno, -90, 360, false, arcoExteriorInterno);
			foto.setImageBitmap(redonda);
		}
			
		else
		{
			imageLoader.get(urlFoto, new ImageLoader.ImageListener() 
			{	
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean arg1) 
				{
					// Volley may deliver after this view has been recycled for another row. The
					// tag comparison drops results for a URL the view no longer shows.
					if (!urlFoto.equals(foto.getTag()))
					{
						return;
					}
					if (response.getBitmap() != null) //<--- SI SE LOGRO CARGAR LA IMAGEN DE INTERNET, SE PONE ESTA, PERO PREVIAMENTE SE LE APLICA EL RECORTE CIRCULAR 
					{
						Bitmap cuadrada = response.getBitmap();
						// For 130x130: the disc has radius 65; the stroke width is 130/15 = 8; the
						// oval runs from 130/31 = 4 to 130*0.968 = 125.84. The stroke's outer edge
						// therefore spans 0 to 129.84, just inside the circle.
						cuadrada=ThumbnailUtils.extractThumbnail(cuadrada, 130, 130);
						Bitmap redonda = Bitmap.createBitmap(cuadrada.getWidth(),cuadrada.getHeight(),Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(redonda); 
						final Paint paint = new Paint();
						final Rect rect = new Rect(0, 0, cuadrada.getWidth(), cuadrada.getHeight()); 
						paint.setFlags(Paint.ANTI_ALIAS_FLAG); 
						paint.setAntiAlias(true); 
						canvas.drawARGB(0, 0, 0, 0); 
						canvas.drawCircle(cuadrada.getWidth() / 2, cuadrada.getHeight() / 2,cuadrada.getWidth() / 2, paint); 
						paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN)); 
						canvas.drawBitmap(cuadrada, rect, rect, paint);
						
						Paint arcoExteriorInterno = new Paint();
						arcoExteriorInterno.setColor(Color.WHITE);
						arcoExteriorInterno.setFlags(Paint.ANTI_ALIAS_FLAG);
						arcoExteriorInterno.setStrokeWidth(cuadrada.getWidth()/15);
						arcoExteriorInterno.setStyle(Paint.Style.STROKE);
						
						RectF ovalInterno = new RectF();
						ovalInterno.set(cuadrada.getWidth()/31,cuadrada.getHeight()/31,cuadrada.getWidth()*0.968f,cuadrada.getHeight()*0.968f);
						
						canvas.drawArc(ovalInterno, -90, 360, false, arcoExteriorInterno);
						foto.setImageBitmap(redonda);
					}
					else
					{
						// On the first call for an uncached URL Volley passes a null bitmap. This
						// clears any photo left from a recycled row until the download completes.
						foto.setImageBitmap(response.getBitmap());
					}
				}
				
				@Override
				public void onErrorResponse(VolleyError error)
				{
					// The error is logged before the tag check, so failures for rows already
					// scrolled away are still logged.
					Log.e("imagen", "Image Load Error: " + error.getMessage());
					if (!urlFoto.equals(foto.getTag()))
					{
						return;
					}
					// The error fallback repeats the default-image crop and ring from the "null"
					// case.
					foto.setImageResource(R.drawable.foto_perfil_defento);
					foto.buildDrawingCache();
					Bitmap bmap = BitmapFactory.decodeResource(contexto.getResources(), R.drawable.foto_perfil_defento); 
					Bitmap redonda = Bitmap.createBitmap(bmap.getWidth(),bmap.getHeight(),Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(redonda); 
					final Paint paint = new Paint();
					final Rect rect = new Rect(0, 0, bmap.getWidth(), bmap.getHeight()); 
					paint.setFlags(Paint.ANTI_ALIAS_FLAG); 
					paint.setAntiAlias(true); 
					canvas.drawARGB(0, 0, 0, 0); 
					canvas.drawCircle(bmap.getWidth() / 2, bmap.getHeight() / 2,bmap.getWidth() / 2, paint); 
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN)); 
					canvas.drawBitmap(bmap, rect, rect, paint);
					
					Paint arcoExteriorInterno = new Paint();
					arcoExteriorInterno.setColor(Color.WHITE);
					arcoExteriorInterno.setFlags(Paint.ANTI_ALIAS_FLAG);
					arcoExteriorInterno.setStrokeWidth(bmap.getWidth()/15);
					arcoExteriorInterno.setStyle(Paint.Style.STROKE);
					
					RectF ovalInterno = new RectF();
					ovalInterno.set(bmap.getWidth()/31,bmap.getHeight()/31,bmap.getWidth()*0.968f,bmap.getHeight()*0.968f);
					
					canvas.drawArc(ovalInterno, -90, 360, false, arcoExteriorInterno);
					foto.setImageBitmap(redonda);
				}
			});
		}
		// Typefaces are applied on every bind, after the photo request has started. They do not
		// depend on the row's data.
		posicionRanking.setTypeface(fuenteBold);
		numeroCambioRanking.setTypeface(fuenteRegular);
		empresaPersona.setTypeface(fuenteBold);
		nombrePersona.setTypeface(fuenteBold);
		ventas.setTypeface(fuenteBold);
		
		return v;
	}
}
