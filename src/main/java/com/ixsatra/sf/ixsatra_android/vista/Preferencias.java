/*
 * Preference screen for a language choice and a starting brand choice. onCreate copies the model's
 * brand names into the brand list's entries and uses each brand's position as its stored value,
 * then sets both list titles to the chosen entry or a default. The activity listens to the default
 * shared preferences so both titles follow any later change.
 */
package com.ixsatra.sf.ixsatra_android.vista;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixsatra.sf.ixsatra_android.AppMediador;
import com.ixsatra.sf.ixsatra_android.R;
import com.ixsatra.sf.ixsatra_android.modelo.DatosMarcas;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Preferencias extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    ListPreference lpIdioma;
    ListPreference lpMarca;

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setTitle(R.string.title_activity_preferencias);

        final ArrayList<DatosMarcas> datosMarcas = AppMediador.getInstance().getModelo().getListadoMarcas();
        List<String> nombreMarcas = new ArrayList<>();
        List<String> indiceMarcas = new ArrayList<>();
        // Values are positions as strings: brands [A, B, C] give values "0", "1", "2", so picking
        // B stores "1", which only maps back to B while the model keeps the same order.
        for (int i = 0; i < datosMarcas.size(); i++) {
            nombreMarcas.add(datosMarcas.get(i).getMarca());
            indiceMarcas.add(Integer.toString(i));
        }

        CharSequence[] ARRAY_ENTRIES = nombreMarcas.toArray(new CharSequence[nombreMarcas.size()]);
        CharSequence[] ARRAY_ENTRY_VALUES = indiceMarcas.toArray(new CharSequence[indiceMarcas.size()]);

        addPreferencesFromResource(R.xml.preferencias);

        lpIdioma = (ListPreference) findPreference("idiomaSeleccionado");

        // getEntry is null when nothing is stored; then the default locale decides, e.g. "es_ES"
        // shows Español while "es_MX" or "en_US" shows English.
        if (lpIdioma.getEntry() == null) {
            String lang = Locale.getDefault().toString();
            Log.v("lang", lang);
            if (lang.equals("es_ES") || lang.equals("es_es")) {
                lpIdioma.setTitle("Español");
            } else {
                lpIdioma.setTitle("English");
            }
        } else {
            lpIdioma.setTitle(lpIdioma.getEntry());
        }

        lpMarca = (ListPreference) findPreference("ixsatraEmpiezaEnSeleccionado");
        lpMarca.setEntries(ARRAY_ENTRIES);
        lpMarca.setEntryValues(ARRAY_ENTRY_VALUES);

        if (lpMarca.getEntry() == null) {
            // Requires at least one brand; with an empty list, index 0 throws.
            lpMarca.setTitle(ARRAY_ENTRIES[0]);
        } else {
            lpMarca.setTitle(lpMarca.getEntry());
        }

        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        lpIdioma.setTitle(lpIdioma.getEntry());
        lpMarca.setTitle(lpMarca.getEntry());
    }
}
