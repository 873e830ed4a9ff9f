package com.ixsatra.sf.ixsatra_android.vista.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixsatra.sf.ixsatra_android.AppMediador;
import com.ixsatra.sf.ixsatra_android.R;
import com.ixsatra.sf.ixsatra_android.Tags;

/**
 * Formulario de recordar la contraseña que VistaUsuarioNoRegistrado pone sobre el login. Pide el
 * correo, lo envía con PresentadorUsuarioNoRegistrado.rememberPassword y muestra el resultado que
 * llega por broadcast con la acción AppMediador.REQUEST_REMEMBER_PASSWORD.
 */
public class RememberPasswordFragment extends Fragment implements View.OnClickListener {

    private EditText email;
    /**
     * Kept so a token refresh resends the address that was validated, even if the field changed
     * since.
     */
    private String emailEnviado;

    /**
     * Recibe el resultado de la petición: OK cierra el fragment, un token renovado repite la
     * petición y los errores se muestran.
     */
    private BroadcastReceiver receptorResultado = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String resultado = intent.getStringExtra(Tags.REQUEST_RESULT);

            // The receiver stays registered here, so the result of the repeated request still
            // arrives.
            if (Tags.REQUEST_DID_REFRESH_TOKEN.equals(resultado)) {
                AppMediador.getInstance().getPresentadorUsuarioNoRegistrado().rememberPassword(emailEnviado);
                return;
            }
            // This happens before handling the result, so later broadcasts with the same action
            // are ignored until the next send.
            AppMediador.getInstance().unRegisterReceiver(this);

            if (Tags.REQUEST_OK.equals(resultado)) {
                mostrarMensaje(R.string.texto_recordar_password_enviado);
                // Only success closes the form. Errors leave it open for another try.
                getFragmentManager().popBackStack();
            } else if (Tags.REQUEST_ERROR_INTERNET.equals(resultado)) {
                mostrarMensaje(R.string.texto_recordar_password_sin_conexion);
            } else {
                mostrarMensaje(R.string.texto_recordar_password_error);
            }
        }
    };

    public RememberPasswordFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vista = inflater.inflate(R.layout.fragment_remember_password, container, false);

        email = (EditText) vista.findViewById(R.id.emailRememberPassword);
        Button botonEnviar = (Button) vista.findViewById(R.id.botonEnviarRememberPassword);
        botonEnviar.setOnClickListener(this);

        return vista;
    }

    @Override
    public void onClick(View v) {
        // Trimmed so surrounding spaces do not fail the format check.
        String correo = email.getText().toString().trim();

        // Un correo mal escrito no llega a enviarse
        if (!AppMediador.getInstance().checkEmailFormat(correo)) {
            mostrarMensaje(R.string.alerta_titulo_enviar_datos_correo_mal);
            return;
        }
        emailEnviado = correo;
        // Se quita antes de registrarlo, por si ya había una petición en curso
        AppMediador.getInstance().unRegisterReceiver(receptorResultado);
        AppMediador.getInstance().registerReceiver(receptorResultado, new String[]{AppMediador.REQUEST_REMEMBER_PASSWORD});
        AppMediador.getInstance().getPresentadorUsuarioNoRegistrado().rememberPassword(correo);
        AppMediador.getInstance().hideKeyboard(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a late result from reaching a fragment without a view.
        AppMediador.getInstance().unRegisterReceiver(receptorResultado);
    }

    private void mostrarMensaje(int texto) {
        // The mediator is the context, not getActivity(), so this does not depend on the fragment
        // being attached.
        Toast.makeText(AppMediador.getInstance(), texto, Toast.LENGTH_LONG).show();
    }
}
