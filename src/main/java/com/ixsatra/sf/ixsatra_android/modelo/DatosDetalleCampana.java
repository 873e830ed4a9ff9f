package com.ixsatra.sf.ixsatra_android.modelo;

/**
 * Clase que gestiona el objeto de información del detalle de una campaña
 */
public class DatosDetalleCampana {

    private int id;
    private String titulo;
    private String subtitulo;
    private String contenido;
    /**
     * As Modelo reads it, this is the text "null" when the server sends no image.
     */
    private String imagen;
    /**
     * "null" (texto) cuando la campaña no tiene documento.
     */
    private String documento;
    /**
     * condiciones and the texts above are empty, not null, when Modelo finds them missing.
     */
    private String condiciones;
    /**
     * Fin de la campaña en formato "yyyy-MM-dd HH:mm"; la forma de 7 argumentos lo deja a null.
     */
    private String fechaFin;

    public DatosDetalleCampana(int id, String titulo, String subtitulo, String contenido, String imagen,
                               String documento, String condiciones) {
        this.id = id;
        this.titulo = titulo;
        this.subtitulo = subtitulo;
        this.contenido = contenido;
        this.imagen = imagen;
        this.documento = documento;
        this.condiciones = condiciones;
    }

    /**
     * This is the form Modelo uses. fechaFin is the server's text as sent, and empty when the
     * field is missing.
     */
    public DatosDetalleCampana(int id, String titulo, String subtitulo, String contenido, String imagen,
                               String documento, String condiciones, String fechaFin) {
        this(id, titulo, subtitulo, contenido, imagen, documento, condiciones);
        this.fechaFin = fechaFin;
    }

    public int getId() {
        return id;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getSubtitulo() {
        return subtitulo;
    }

    public String getContenido() {
        return contenido;
    }

    public String getImagen() {
        return imagen;
    }

    public String getDocumento() {
        return documento;
    }

    public String getCondiciones() {
        return condiciones;
    }

    public String getFechaFin() {
        return fechaFin;
    }
}
