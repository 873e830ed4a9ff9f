/*
 * Binds a list of DatosMiCirculo entries to ListView rows of two kinds. Entries whose id is -1
 * become index rows that show only their name as a heading. All other entries become person rows
 * with a name and a round photo. getItemViewType picks the kind, and getView inflates or reuses
 * the matching layout. Photos come either from a bundled default drawable or from a URL fetched
 * through AppMediador's shared Volley ImageLoader, and every photo shown this way is clipped to a
 * circle on a transparent bitmap.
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
import com.ixsatra.sf.ixsatra_android.modelo.DatosMiCirculo;

import java.util.ArrayList;

public class AdaptadorMiCirculo extends BaseAdapter 
{
	private Context contexto;
	private ArrayList<DatosMiCirculo> datos;
	/**
	 * Both typefaces are built from the application's assets each time an adapter is constructed,
	 * and they are shared by every row it binds.
	 */
	private Typeface fuenteRegular = Typeface.createFromAsset(AppMediador.getInstance().getApplicationContext().getAssets(),AppMediador.FUENTE_REGULAR);
	private Typeface fuenteBold = Typeface.createFromAsset(AppMediador.getInstance().getApplicationContext().getAssets(), AppMediador.FUENTE_BOLD);

	public AdaptadorMiCirculo(Context context, ArrayList<DatosMiCirculo> data) 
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
		return datos.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// Every index row reports the same id, -1, so ids identify only person rows.
		return datos.get(position).getId();
	}
	
	@Override
	public int getViewTypeCount() 
	{
	   // ListView keeps one recycling pool per view type, so this count must cover both values
	   // getItemViewType returns (0 and 1).
	   return 2;
	}
	
	@Override
	public int getItemViewType(int position) 
	{
		// An id of -1 marks an index row (type 1, item_micirculo_indice layout); any other id is a
		// person row (type 0, item_micirculo_persona layout).
		return datos.get(position).getId()==-1 ? 1 : 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// A non-null convertView was inflated for a row of the same type, so it can be refilled
		// without checking which layout it holds.
		View view = convertView;
		int tipoFila = getItemViewType(position);;
		
		if(tipoFila==0)
		{
			if (view==null)
			{
				LayoutInflater inflater = (LayoutInflater) this.contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            view = inflater.inflate(R.layout.item_micirculo_persona, parent,false);
			}
				
			TextView nombrePersona = (TextView) view.findViewById(R.id.nombrePersonaMiCirculo);
			nombrePersona.setTypeface(fuenteBold);
			ImageView fotoPersona = (ImageView) view.findViewById(R.id.fotoPersonaMiCirculo);
			nombrePersona.setText(datos.get(position).getNombre());
			final String urlFoto = datos.get(position).getFoto();
			// The URL is stored as the view's tag so the asynchronous listener below can tell
			// whether this view still belongs to the same person.
			fotoPersona.setTag(urlFoto);
				
			// A person with no photo arrives with the literal text "null". urlFoto itself must not
			// be null, because equals is called on it.
			if(urlFoto.equals("null"))
			{
				fotoPersona.setImageResource(R.drawable.foto_perfil_defento);
				// The default image is read back from the view's drawing cache, so it is clipped
				// at the size the view renders it; if the cache is null, the square default image
				// stays shown.
				fotoPersona.buildDrawingCache();
				Bitmap bmap = fotoPersona.getDrawingCache();
				if(bmap!=null)
				{
					// Circular crop: a transparent bitmap of the same size gets an opaque disc
					// centred in it with radius half the width, and the photo is then drawn over
					// that disc.
					Bitmap redonda = Bitmap.createBitmap(bmap.getWidth(),bmap.getHeight(),Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(redonda);
					final Paint paint = new Paint();
					final Rect rect = new Rect(0, 0, bmap.getWidth(), bmap.getHeight());
					paint.setFlags(Paint.ANTI_ALIAS_FLAG);
					paint.setAntiAlias(true);
					canvas.drawARGB(0, 0, 0, 0);
					canvas.drawCircle(bmap.getWidth() / 2, bmap.getHeight() / 2,bmap.getWidth() / 2, paint);
					// SRC_IN keeps source pixels only where the destination disc is opaque, so the
					// corners outside the circle stay transparent.
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
					canvas.drawBitmap(bmap, rect, rect, paint);
					fotoPersona.setImageBitmap(redonda);
				}
				
			}
			else
			{
				ImageLoader imageLoader = AppMediador.getInstance().getImageLoader();
				// The listener may fire after this row view has been recycled for another
				// position, so it only applies a photo while the view still shows this URL.
				imageLoader.get(urlFoto, new ImageLoader.ImageListener() 
				{
					@Override
					public void onErrorResponse(VolleyError error) 
					{
						Log.e("imagen", "Image Load Error: " + error.getMessage());
						if (!urlFoto.equals(fotoPersona.getTag())) return;
						fotoPersona.setImageResource(R.drawable.foto_perfil_defento);
						fotoPersona.buildDrawingCache();
						// On error the drawable is decoded at its resource size, not at the view's
						// rendered size as in the "null" branch.
						Bitmap bmap = BitmapFactory.decodeResource(contexto.getResources(), R.drawable.foto_perfil_defento); 
						if(bmap!=null)  //<--- SI LA IMAGEN NO SE LOGRO DESCARGAR, PONEMOS LA IMAGEN POR DEFECTO, PERO PREVIAMENTE RECORTADA EN CIRCULAR
						{	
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
							fotoPersona.setImageBitmap(redonda);
						}
					}

					@Override
					public void onResponse(ImageLoader.ImageContainer response, boolean arg1) 
					{
						if (!urlFoto.equals(fotoPersona.getTag())) return;
						if (response.getBitmap() != null) //<--- SI SE LOGRO CARGAR LA IMAGEN DE INTERNET, SE PONE ESTA, PERO PREVIAMENTE SE LE APLICA EL RECORTE CIRCULAR 
						{
							Bitmap cuadrada = response.getBitmap();
							// The download is centre-cropped to 120x120, so the disc below has
							// centre (60, 60) and radius 60 and fills the square exactly.
							cuadrada=ThumbnailUtils.extractThumbnail(cuadrada, 120, 120);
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
							fotoPersona.setImageBitmap(redonda);
						}
						else
						{
							// Volley first calls onResponse with a null bitmap when the URL is not
							// cached. Setting null clears any photo a recycled view kept from an
							// earlier row until the real image arrives.
							fotoPersona.setImageBitmap(response.getBitmap());
						}
					}
				});
			}
		}
		else
		{
			if (view==null)
			{
				LayoutInflater inflater = (LayoutInflater) this.contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            view = inflater.inflate(R.layout.item_micirculo_indice, parent,false);
			}
				
			TextView letraTitulo = (TextView) view.findViewById(R.id.textoIndiceMiCirculo);
			letraTitulo.setTypeface(fuenteRegular);
			// Index rows use the entry's name field as their heading text.
			letraTitulo.setText(datos.get(position).getNombre());
			letraTitulo.setTextColor(Color.parseColor("#4b748e"));
			view.setClickable(false);
		}
		return view;
	}
}
