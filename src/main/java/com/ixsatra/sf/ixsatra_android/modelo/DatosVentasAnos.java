package com.ixsatra.sf.ixsatra_android.modelo;

/**
 * Clase que gestiona el objeto de las ventas de un año, una por mes
 */
public class DatosVentasAnos {

    private int ano;
    /**
     * Índice 0 = enero.
     */
    private int[] ventas;

    /**
     * Modelo sizes the array to the months the server sends, which need not be 12.
     */
    public DatosVentasAnos(int ano, int[] ventas) {
        this.ano = ano;
        this.ventas = ventas;
    }

    public int getAno() {
        return ano;
    }

    public int[] getVentas() {
        return ventas;
    }
}
