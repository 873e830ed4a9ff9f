/*
 * Shows the detail screen for one product model: it reads the brand, model and image references
 * from static fields of AppMediador, loads the logo and product pictures through a shared bitmap
 * cache, and then fills the screen from the stored record that getDetallesProductoBD returns.
 * setInformacion picks one of three layouts from the record's type. NORMAL shows prices and
 * instalments, SIMPLE shows a description, and WEBVIEW loads a page. A blocking spinner opened in
 * onCreate stays up until setInformacion ends. Share buttons build intents from the text already
 * on screen, so they depend on setInformacion having run first. The Facebook helper must get every
 * lifecycle and activity-result callback forwarded to it.
 */
package com.ixsatra.sf.ixsatra_android.vista;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.plus.PlusShare;
import com.ixsatra.sf.ixsatra_android.AppMediador;
import com.ixsatra.sf.ixsatra_android.R;
import com.ixsatra.sf.ixsatra_android.modelo.DatosModelosFinal;
import com.ixsatra.sf.ixsatra_android.utils.DialogButton;
import com.ixsatra.sf.ixsatra_android.utils.DialogFactory;
import com.ixsatra.sf.ixsatra_android.utils.Utils;
import com.ixsatra.sf.ixsatra_android.vista.common.IxsatraDrawerBaseActivity;

/**
 * Vista donde se muestran los detalles del modelo seleccionado
 */
public class VistaDetallesModelo extends IxsatraDrawerBaseActivity implements IVistaDetallesModelo, View.OnClickListener {

    /**
     * Widget
     */
    @BindView(R.id.imagenCocheDetalleModelo)
    ImageView fotoModelo;
    @BindView(R.id.imagenLogoCocheDetalleModelo)
    ImageView logoMarca;
    @BindView(R.id.layoutProductNormal)
    LinearLayout layoutProductNormal;
    @BindView(R.id.scrollViewSimple)
    ScrollView layoutProductSimple;
    @BindView(R.id.nombreModeloDetalles)
    TextView nombreModelo;
    @BindView(R.id.marcaModeloDetalles)
    TextView marcaModelo;
    @BindView(R.id.layoutMeGustaDetalleModelo)
    RelativeLayout imagenMeGusta;
    @BindView(R.id.textViewDescripcion)
    TextView textViewDescription;
    @BindView(R.id.precioEstandar)
    TextView precio;
    @BindView(R.id.numeroCuotasEstandar)
    TextView numeroCuotas;
    @BindView(R.id.precioCuotaEstandar)
    TextView precioCuota;
    @BindView(R.id.nombreMasVendido)
    TextView nombreMasVendido;
    @BindView(R.id.precioMasVendido)
    TextView precioMasVendido;
    @BindView(R.id.numeroCuotasMasVendido)
    TextView numeroCuotasMasVendido;
    @BindView(R.id.precioCuotaMasVendido)
    TextView precioCuotaMasVendido;
    @BindView(R.id.botonWhatsAppNotificaciones)
    Button botonWhatsapp;
    @BindView(R.id.botonCorreoDetallesModelo)
    Button botonCorreo;
    @BindView(R.id.botonFacebookDetallesModelo)
    Button botonFacebook;
    @BindView(R.id.botonTwitterDetallesModelo)
    Button botonTwitter;
    @BindView(R.id.botonGooglePlusDetallesModelo)
    Button botonGooglePlus;
    @BindView(R.id.botonWeengealoDetallesModelo)
    Button botonWeengear;
    @BindView(R.id.botonMenuDetallesModelo)
    Button botonMenu;
    @BindView(R.id.scrollView)
    ScrollView sV;
    @BindView(R.id.layoutSeparacion)
    LinearLayout layoutSeparacion;
    @BindView(R.id.textViewInfoExtra)
    TextView infoExtra;
    @BindView(R.id.layoutPadreTextView)
    LinearLayout layoutPadreTextView;
    @BindView(R.id.numeroCuotasEstandarfdgdg)
    TextView numeroCuotasEstandarfdgdg;

    @BindView(R.id.wvDetailProduct)
    WebView wvDetailProduct;


    @BindView(R.id.layoutPdfProducto)
    RelativeLayout layoutPdf;

    @BindView(R.id.buttonPdfProduct)
    Button botonPdf;

    /**
     * Spinner shown by mostrarProceso during onCreate and dismissed by eliminarProceso at the end
     * of setInformacion; created once per activity, so both methods test isShowing before acting.
     */
    private ProgressDialog pDialog;
    /**
     * Modelo
     */
    private String urlFotoModelo;
    private String urlFotoLogo;
    private String nombreMarca;
    /**
     * Product image URL copied from AppMediador; its last path segment also serves as the bitmap
     * cache key.
     */
    private String urlFotoProducto;

    /**
     * Starts as "-" and is overwritten from the record in setInformacion, which hides the PDF
     * block only when the stored value is the text "null".
     */
    private String urlPdf = "-";
    /**
     * Id de la marca y del modelo
     */
    private int idMarca;
    private int idModelo;
    /**
     * Ayudante del ciclo de vida de Facebook
     */
    private UiLifecycleHelper uiHelper;
    /**
     * Session callback registered with no consumer here; UiLifecycleHelper is built with a null
     * callback in onCreate, so this object is never passed to it.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (state.isOpened()) {
        } else if (state.isClosed()) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is inflated and before appMediador is reassigned below, so it
        // uses whatever instance the base activity already holds.
        appMediador.getPresentadorDetallesModelo().tratarPreferencias();
        setContentView(R.layout.activity_vista_detalles_modelo);
        ButterKnife.bind(this);

        // Clears the shared flag on every entry to this screen.
        AppMediador.fromWeen = false;

        // Registers this activity as the detail view so the presenter can call back into
        // setInformacion, mostrarAlerta or destruirVista.
        appMediador = AppMediador.getInstance();
        appMediador.setVistaDetallesModelo(this);

        urlFotoLogo = AppMediador.logo;
        urlFotoProducto = AppMediador.urlFotoProducto;
        idMarca = AppMediador.idMarca;
        nombreMarca = AppMediador.nombreMarca;
        // The helper must see onCreate, onResume, onSaveInstanceState, onDestroy and
        // onActivityResult in step with the activity, which is why each of those methods below
        // forwards to it.
        uiHelper = new UiLifecycleHelper(this, null);
        uiHelper.onCreate(savedInstanceState);
        this.pDialog = new ProgressDialog(this);
        // Shown before the images and data load; it is not cancelable, so the user waits until
        // eliminarProceso dismisses it.
        this.mostrarProceso();
        appMediador.removePresentadorModelosMarca();
        idModelo = AppMediador.idModelo;

        this.botonPdf.setOnClickListener(this);
        botonMenu.setOnClickListener(this);
        appMediador.getPresentadorDetallesModelo().escucharMenuLateral();
        botonWeengear.setOnClickListener(this);
        botonWeengear.setTypeface(fuenteBold);
        botonCorreo.setOnClickListener(this);
        botonFacebook.setOnClickListener(this);
        botonWhatsapp.setOnClickListener(this);

        //SI NO ESTÁ INSTALADO WHATSAPP APAGO EL BOTÓN
        if (!Utils.isPackageInstalled("com.whatsapp", getPackageManager())) {
            // The button stays visible but greyed at half opacity and cannot be clicked when the
            // package is absent, so its click handler never runs without the app installed.
            botonWhatsapp.setEnabled(false);
            botonWhatsapp.setAlpha(0.5f);
        }
        //FIN WHATSAPP

        botonTwitter.setOnClickListener(this);
        botonGooglePlus.setOnClickListener(this);
        String refreshToken = appMediador.getModelo().getRefresh_token();

        //PERSONALIZACIÓN DE LOS BOTONES SI NO ESTÁ LOGADO
        if (refreshToken.equals("-")) {
            // A refresh token of "-" marks a user who is not logged in: mail, Facebook, Twitter
            // and Google+ sharing are disabled, while the WhatsApp and PDF buttons are left as
            // they are.
            botonCorreo.setEnabled(false);
            botonFacebook.setEnabled(false);
            botonTwitter.setEnabled(false);
            botonGooglePlus.setEnabled(false);
        } else {
            botonCorreo.setEnabled(true);
            botonFacebook.setEnabled(true);
            botonTwitter.setEnabled(true);
            botonGooglePlus.setEnabled(true);
        }

        //INICIALIZACIÓN DE LOS LOADERS
        ImageLoader imageLoader = AppMediador.getInstance().getImageLoader();

        //LOGO
        final String identificadorFotoBD = urlFotoLogo
                .substring(urlFotoLogo.lastIndexOf("/") + 1);
        // Cache key is the text after the last "/", e.g. ".../logos/brand.png" gives "brand.png";
        // a URL with no "/" gives lastIndexOf -1, so the whole URL becomes the key. Two URLs
        // ending in the same file name share one cached bitmap.
        if (LruBitmapCache.getInstance().getBitmap(identificadorFotoBD) == null) {
            imageLoader.get(urlFotoLogo, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // The bitmap is cached and shown inside this callback; Volley may call it once
                    // immediately with a null bitmap before the download completes, and that null
                    // is stored and set too.
                    if (response != null) {
                        // load image into imageview
                        Bitmap picture =  response.getBitmap();
                        // Stores the downloaded logo so the next visit takes the else branch and
                        // skips the network.
                        LruBitmapCache.getInstance().putBitmap(identificadorFotoBD,
                                picture);

                        logoMarca.setImageBitmap(
                                picture);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        } else {
            // Cache hit: the logo is shown synchronously without a request.
            logoMarca.setImageBitmap(
                    LruBitmapCache.getInstance().getBitmap(identificadorFotoBD));
        }

        //MODELO
        final String identificadorFotoBD1 = urlFotoProducto
                .substring(urlFotoProducto.lastIndexOf("/") + 1);
        // Same cache-then-network steps as the logo, keyed by the last path segment of the product
        // image URL.
        if (LruBitmapCache.getInstance().getBitmap(identificadorFotoBD1) == null) {
            imageLoader.get(urlFotoProducto, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response != null) {
                        // load image into imageview
                       Bitmap picture = response.getBitmap();
                        LruBitmapCache.getInstance().putBitmap(identificadorFotoBD1,
                               picture);

                        fotoModelo.setImageBitmap(
                               picture);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        } else {
            fotoModelo.setImageBitmap(
                    LruBitmapCache.getInstance().getBitmap(identificadorFotoBD1));
        }

        // Fills every text field from the locally stored record for idModelo; this must run after
        // binding, because setInformacion writes straight into the bound views.
        setInformacion(appMediador.getModelo().getDetallesProductoBD(idModelo));

    }


    /**
     * Sends a screen-view hit on each start, so returning to this screen from another activity
     * counts again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //Google Analytics
        sendScreenHit("Product detail");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the Facebook helper's session state current before the model refresh below.
        uiHelper.onResume();
        updateModel();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the helper save any pending share dialog so it survives recreation of the activity.
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the helper's resources after the activity itself is torn down.
        uiHelper.onDestroy();
    }

    @Override
    public int getIdMarca() {
        return idMarca;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result, including the Google+ share started with request code 0, is
        // handed to the helper; only results that belong to a tracked Facebook dialog reach these
        // callbacks, which only write to the log.
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                Log.e("Activity", String.format("Error: %s", error.toString()));
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                Log.i("Activity", "Success!");
            }
        });
    }

    @Override
    public void setInformacion(Object datos) {
        // The argument must be a DatosModelosFinal, or the cast throws ClassCastException; every
        // getter used below is expected to return non-null text, since equals and length are
        // called on them directly.
        final DatosModelosFinal detalles = (DatosModelosFinal) datos;

        String nombreModelo = detalles.getModelo();
        // Names over 18 characters drop to 16sp; over 26 they are cut too. A 20-character name is
        // shown whole at 16sp, and a 30-character one becomes its first 26 characters plus "...",
        // 29 in total.
        if (detalles.getModelo().length() > 18) {
            this.nombreModelo.setTextSize(16f);
            if (detalles.getModelo().length() > 26) {
                // The truncated form is what ends up in the TextView, so getNombreModelo, the
                // share texts and the PDF file name all use the shortened name.
                nombreModelo = nombreModelo.substring(0, 26) + "...";
            }
        }
        this.nombreModelo.setText(nombreModelo);
        this.marcaModelo.setText(nombreMarca);
        final String stringInfoExtra = detalles.getInfoExtra();
        // "-" is the stored marker for no extra info; then both the text and its scroll container
        // are collapsed with GONE so they take no space.
        if (stringInfoExtra.equals("-")) {
            // runOnUiThread runs at once when called on the main thread, as from onCreate, and
            // posts the block otherwise, so a presenter calling from a worker thread can still
            // update these views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    infoExtra.setVisibility(View.GONE);
                    sV.setVisibility(View.GONE);
                    infoExtra.setText("");
                }

            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    infoExtra.setText(stringInfoExtra);
                    infoExtra.setVisibility(View.VISIBLE);
                    sV.setVisibility(View.VISIBLE);
                }
            });

        }

        String tipo = detalles.getTipo();
        // Type text is matched exactly and case-sensitively; a value other than NORMAL, SIMPLE or
        // WEBVIEW changes none of the three layouts, and the method still goes on to the PDF, like
        // and spinner steps below.
        if (tipo.equals("NORMAL")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    layoutProductNormal.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the hidden layouts' space reserved, so the
                    // NORMAL and SIMPLE blocks overlap in the same area.
                    layoutProductSimple.setVisibility(View.INVISIBLE);
                    layoutSeparacion.setVisibility(View.INVISIBLE);
                    precio.setText(detalles.getPrecioBase());
                    numeroCuotas.setText(detalles.getNumeroCuotasBase());
                    precioCuota.setText(detalles.getPrecioCuotaBase());
                    nombreMasVendido.setText(detalles.getNombreMasVendido());
                    precioMasVendido.setText(detalles.getPrecioMasVendido());
                    numeroCuotasMasVendido.setText(detalles.getNumeroCuotasMasVendido());
                    precioCuotaMasVendido.setText(detalles.getPrecioCuotaMasVendido());
                }
            });

            // Character count taken now, outside the delayed block, and used below to size the
            // scrolling width, distance and speed.
            final int sizeNombreMasVendido = detalles.getNombreMasVendido().length();

            // Si el nombre no cabe, se desplaza en bucle como un marquee
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The 500 ms delay lets the first layout pass finish; before it, getWidth on
                    // the parent returns 0. measure(0,0) asks for the unconstrained width the full
                    // text would need.
                    nombreMasVendido.measure(0, 0);
                    int anchoTextView = nombreMasVendido.getMeasuredWidth();
                    int anchoLayout = layoutPadreTextView.getWidth();

                    // Scrolling starts only when the text is wider than its parent; shorter names
                    // stay still.
                    if (anchoTextView > anchoLayout) {
                        ViewGroup.LayoutParams parms = nombreMasVendido.getLayoutParams();
                        // For a 20-character name the view is widened to 2000 px, so the text is
                        // not clipped while it moves.
                        parms.width = sizeNombreMasVendido * 100;
                        nombreMasVendido.setLayoutParams(parms);

                        // Same 20-character name: moves 320 px left over 3000 ms at constant
                        // speed, repeating forever, with a 2000 ms wait before the first run.
                        Animation anim = new TranslateAnimation(0, -(sizeNombreMasVendido * 16), 0, 0);
                        anim.setDuration(sizeNombreMasVendido * 150);
                        anim.setInterpolator(new LinearInterpolator());
                        anim.setRepeatCount(Animation.INFINITE);
                        anim.setStartOffset(2000);

                        nombreMasVendido.startAnimation(anim);
                    }
                }
            }, 500);

        } else {
            // SIMPLE shows the description block and the separator in place of the price block.
            if (tipo.equals("SIMPLE")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        layoutProductNormal.setVisibility(View.INVISIBLE);
                        layoutProductSimple.setVisibility(View.VISIBLE);
                        layoutSeparacion.setVisibility(View.VISIBLE);
                        textViewDescription.setText(detalles.getDescripcion());
                    }
                });


            } else if (tipo.equals("WEBVIEW")) {
                // The web view is made visible only in this branch; generateShareDescription tests
                // that visibility to decide that the product is a web page.
                wvDetailProduct.setVisibility(View.VISIBLE);
                final String urlToShow = detalles.getUrlProduct();
                WebSettings webSettings = wvDetailProduct.getSettings();
                // JavaScript is enabled so the product page can run its scripts; the client keeps
                // navigation inside this WebView instead of opening a browser.
                webSettings.setJavaScriptEnabled(true);
                wvDetailProduct.setWebViewClient(new WebViewClient() {
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    }

                    public void onPageFinished(WebView view, String url) {
                    }
                });
                wvDetailProduct.loadUrl(urlToShow);

            }
        }

        // Runs for every type, so the PDF block can show alongside any layout.
        this.urlPdf = detalles.getUrlPdf();

        // Compares with the text "null", not with a null reference; any other value, even the
        // initial "-", shows the PDF button.
        if (urlPdf.equals("null")) {
            this.layoutPdf.setVisibility(View.GONE);
        } else {
            this.layoutPdf.setVisibility(View.VISIBLE);
        }

        this.urlFotoModelo = detalles.getImagen();

        // Shows the like badge when the local store holds a like from the current user for this
        // model; it is checked again on each call.
        boolean almacenado = appMediador.getModelo().recuperarMeGustaEspecifico(appMediador.getModelo().getIdUsuario(), idModelo);
        if (almacenado) {
            this.imagenMeGusta.setVisibility(View.VISIBLE);
        } else {
            this.imagenMeGusta.setVisibility(View.INVISIBLE);
        }

        // Ends the spinner opened in onCreate; a later call from the presenter only dismisses it
        // if it is still showing.
        eliminarProceso();
    }

    @Override
    public String getNombreModelo() {
        // Returns the displayed text, which may be the shortened form ending in "...".
        return this.nombreModelo.getText().toString();
    }

    /**
     * Nombre de la marca
     *
     * @return nombre de la marca
     */
    @Override
    public String getNombreMarca() {
        return this.nombreMarca;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; every button wired in onCreate is handled here, and unknown ids
        // fall through to the default branch.
        switch (v.getId()) {
            //BOTON HACER WEEN
            case R.id.botonWeengealoDetallesModelo:
                //PASAR ID MODELO
                appMediador.getPresentadorDetallesModelo().tratarWeengear(idModelo, urlFotoLogo, urlFotoProducto);
                break;
            case R.id.botonWhatsAppNotificaciones:
                // Plain-text share; setPackage aims the intent straight at WhatsApp, which the
                // enabled check in onCreate keeps to devices that have it.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        generateShareDescription());
                sendIntent.setType("text/plain");
                sendIntent.setPackage("com.whatsapp");
                startActivity(sendIntent);

                break;
            case R.id.botonMenuDetallesModelo:

                appMediador.getPresentadorDetallesModelo().lanzarMenuLateral();

                break;
            case R.id.buttonPdfProduct:
                // The file name is "IXSATRA_" plus the displayed model name, so a shortened name
                // carries its "..." suffix.
                appMediador.descargarPDF(urlPdf, "IXSATRA_" + this.nombreModelo.getText().toString());

                break;
            case R.id.botonCorreoDetallesModelo:

                // A mailto URI with an empty address opens a mail app with subject and body filled
                // and leaves the recipient to the user.
                Intent sendIntent1 = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "", null));
                sendIntent1.putExtra(Intent.EXTRA_SUBJECT,
                        "IXSATRA. " + marcaModelo.getText().toString() + ": " + nombreModelo.getText().toString());
                sendIntent1.putExtra(Intent.EXTRA_TEXT,
                        generateShareDescription());

                startActivity(sendIntent1);

                break;
            case R.id.botonFacebookDetallesModelo:
                // Falls back to alert 222 when no Facebook app can show the native share dialog.
                if (FacebookDialog.canPresentShareDialog(this,
                        FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {

                    FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this)
                            .setName("IXSATRA")
                            .setDescription(generateShareDescription())
                            .setLink("http://www.shareapp.example")
                            .setPicture(urlFotoModelo)
                            .build();
                    // The pending call is tracked so that the result, sent back through
                    // onActivityResult, reaches the helper's callbacks.
                    uiHelper.trackPendingDialogCall(shareDialog.present());
                } else {
                    mostrarAlerta(222);
                }
                break;
            case R.id.botonTwitterDetallesModelo:
                // Uri.encode escapes line breaks and other characters so the whole description
                // fits into the query string of the tweet-intent URL.
                String tweetUrl = "https://twitter.com/intent/tweet?text=" + Uri.encode(generateShareDescription() + ".");
                Uri uri = Uri.parse(tweetUrl);
                Intent shareIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(shareIntent);
                break;
            case R.id.botonGooglePlusDetallesModelo:
                // Shares the description with the model image URL as the content link; launched
                // for result so the return passes through onActivityResult.
                Intent shareGooglePlus = new PlusShare.Builder(this)
                        .setType("text/plain")
                        .setText(generateShareDescription())
                        .setContentUrl(Uri.parse(
                                urlFotoModelo))
                        .getIntent();
                startActivityForResult(shareGooglePlus, 0);
                break;

            default:
                break;
        }
    }

    /***
     * Genera la descripción para compartir el producto
     * @return Descripción
     */
    private String generateShareDescription() {
        String descripcionCompartir;
        String titulo;
        // A visible WebView means the WEBVIEW type, so the text uses the record's product URL,
        // fetched again from the store, instead of on-screen prices.
        if (wvDetailProduct.getVisibility() == View.VISIBLE) {
            DatosModelosFinal detalles = (DatosModelosFinal) appMediador.getModelo().getDetallesProductoBD(idModelo);
            descripcionCompartir = marcaModelo.getText().toString() + ": " + nombreModelo.getText().toString() + "."
                    + "\n" + detalles.getUrlProduct() + "."
                    + "\n\n " + AppMediador.getInstance().getResources().getString(R.string.info_por_ixsatra);
        } else {
            // Uses the price and instalment text when the description shows "-"; otherwise the
            // share text is only brand, model and the credit line.
            if (textViewDescription.getText().toString().equals("-")) {
                titulo = marcaModelo.getText().toString() + ": " + nombreModelo.getText().toString() + "."
                        + "\n" + AppMediador.getInstance().getResources().getString(R.string.texto_desde) + ": "
                        + precio.getText().toString() + "."
                        + "\n" + numeroCuotas.getText().toString() + " " + AppMediador.getInstance().getResources().getString(R.string.texto_cuotas) + " - "
                        + precioCuota.getText().toString() + "."
                        + "\n\n" + AppMediador.getInstance().getResources().getString(R.string.texto_mas_vendido) + ": "
                        + nombreMasVendido.getText().toString() + "."
                        + "\n" + precioMasVendido.getText().toString() + "."
                        + "\n" + numeroCuotasMasVendido.getText().toString() + " " + AppMediador.getInstance().getResources().getString(R.string.texto_cuotas) + " - "
                        + precioCuotaMasVendido.getText().toString() + "."
                        + "\n\n " + AppMediador.getInstance().getResources().getString(R.string.info_por_ixsatra);

                descripcionCompartir = titulo;

            } else {
                titulo = marcaModelo.getText().toString() + ": " + nombreModelo.getText().toString() + "."
                        +"\n\n " + AppMediador.getInstance().getResources().getString(R.string.info_por_ixsatra);
                descripcionCompartir = titulo;
            }

        }
        return descripcionCompartir;
    }

    /**
     * Sets up and shows the spinner only if it is not already showing, so a second call does
     * nothing.
     */
    private void mostrarProceso() {
        if (!this.pDialog.isShowing()) {
            this.pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.pDialog.setMessage(AppMediador.getInstance().getResources().getText(R.string.texto_procesando));
            this.pDialog.setIndeterminate(true);
            this.pDialog.setCancelable(false);
            this.pDialog.show();
        }
    }

    @Override
    public void eliminarProceso() {
        // Guarded so calling it when nothing is showing, as on a repeat call from the presenter,
        // is harmless.
        if (this.pDialog.isShowing()) {
            this.pDialog.dismiss();
        }
    }

    @Override
    public void mostrarAlerta(int caso) {
        // Every alert logs an "Alert"/"Show" event when a tracker exists, even for codes that then
        // show no dialog.
        Tracker t = AppMediador.getInstance().getTracker();
        if (t != null) {
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("Alert")
                    .setAction("Show")
                    .build());
        }
        // Code 10 shows the no-response error; its OK button finishes the activity, since the
        // screen has no data to show.
        if (caso == 10) {
            DialogFactory
                    .createDialogWithActions(this, getString(R.string.texto_error_volley_no_responde), null,
                            new DialogButton[]{new DialogButton(DialogButton.Button.POSITIVE, R.string.dialog_action_ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            finish();
                                        }
                                    })}).show();
        } else if (caso == 222) {
            // Code 222 tells the user that Facebook sharing is unavailable; the screen stays open.
            DialogFactory.createSimpleOkErrorDialog(this,
                    R.string.titulo_alerta_compartir_facebook, R.string.texto_alerta_compartir_facebook)
                    .show();
        }
    }


    @Override
    public void destruirVista() {
        // Lets the presenter close this screen through the view interface.
        this.finish();
    }

    @Override
    public ListView getListaMenuLateral() {
        return listaMenuLateral;
    }

    @Override
    public void setListaMenuLateral(ListView listaMenuLateral) {
        this.listaMenuLateral = listaMenuLateral;
    }

    @Override
    public DrawerLayout getListaMenuLateralLayout() {
        return listaMenuLateralLayout;
    }

    @Override
    public void setListaMenuLateralLayout(DrawerLayout listaMenuLateralLayout) {
        this.listaMenuLateralLayout = listaMenuLateralLayout;
    }

    @Override
    public void eliminarTokens() {
        // Login is cleared by writing false and empty tokens to the "ixsatra_pref" file rather than
        // by removing the keys. apply() writes in the background.
        SharedPreferences sharedPref = this.getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(AppMediador.AVISO_LOGIN_ON, Boolean.FALSE);
        editor.putString(AppMediador.TOKEN_LOGIN_ON, "");
        editor.putString(AppMediador.REFRESH_TOKEN_LOGIN_ON, "");
        editor.apply();
    }
}
