/*
 * Declares operations covering login and token refresh, user data, brand and model lists,
 * campaigns, rankings, circle members, pending items, likes and comments. Many of them come in
 * pairs: a cargar method that takes an untyped Object and a getter that returns a typed result,
 * such as cargarDetallesIxsatra with getDetallesIxsatra. Several parameters and results are plain
 * Object, so the compiler checks nothing about them and callers have to cast.
 */
package com.ixsatra.sf.ixsatra_android.modelo;

import java.util.ArrayList;

public interface IModelo {

    /**
     * Removes a pending ixsatra by its int id. contarWeengosPendiente reports how many pending
     * weengos remain.
     */
    void eliminarIxsatraPendiente(int idW);

    int contarWeengosPendiente();

    void insertarIxsatraPendiente(Object ob);

    void obtenerIxsatraPendiente();

    Object getWeengosPendientes();

    void updateUserData(DatosUsuario datos);

    String getFechaInicialRanking();

    void cambiarOrdenMarcas(Object ob);

    Object getDetalleCampanaBD(int id);

    String getMensajeNotificacion();

    void setIdGCM(String idGCM);

    void setMensajeNotificacion(String mensajeNotificacion);

    void aumentarEnUnoWeengosEnviados();

    Object getDetallesProductoBD(int id);

    /**
     * Takes a person id and then a model id, the same two ints that DatosMeGustan holds.
     */
    void tratarMeGusta(int idPersona, int idModelo);

    int getPrimerAnoEstadisticas();

    /**
     * Returns an untyped Object covering every like of one person, while
     * recuperarMeGustaEspecifico below answers for a single person and model pair as a boolean.
     */
    Object recuperarMeGusta(int idPersona);

    boolean recuperarMeGustaEspecifico(int idPersona, int idModelo);

    String obtenerStringProductosMeGustan();

    void tratarSalir();

    void updatePass(String pass);

    Object getSubCategoriaDos();

    Object obtenerSubCategoriaDosBD(int idSubCategoriaUno);

    Object getSubCategoriaUno();

    Object obtenerSubCategoriaUnoBD(int idCategoria);

    void cargarDetallesCampana(Object dato);

    DatosDetalleCampana getDetallesCampana();

    ArrayList<DatosDetalleCampana> getListadoCampanas();

    ArrayList<DatosEmpresa> getDatosEmpresas();

    ArrayList<DatosConcesionario> getDatosConcesionarios();

    Object obtenerCampanasMarca(int idMarca);

    String getCompanyType();

    DatosUsuario getDatosUsuario();

    void setDatosUsuario(Object datos);

    Object obtenerDatosUsuario(String datos);

    Object obtenerDetalleMensaje(int idNotificacionCampana);

    Object obtenerDetalleMensajeForId(int idNotificacionCampana);

    Object recuperarMarcasBd(int idPais);

    void insertarOrdenMarcasBD(Object ordenMarcas);

    Object obtenerOrdenMarcasBD();

    Object getPuntosDeVentaBD(int idConce);

    int getPermisoAgregarMiCirculo();

    void cargarMisWeengos(Object dato);

    void cargarRanking(Object datos);

    ArrayList<DatosMisWeengosFinal> getDatosMisWeengos();

    /**
     * opFiltro is a bare int and cadenaBuscar a search text; no constants here name the allowed
     * filter codes.
     */
    ArrayList<DatosMisWeengosFinal> getMisWeengosFiltrado(int opFiltro, String cadenaBuscar);

    DatosDetalleModelo getDetallesModelo();

    Object obtenerModelos(int marcaSeleccionada, String advertising);

    void cargarDetallesModelo(Object modeloSeleccionado);

    void cargarDetallesIxsatra(Object object);

    DatosDetalleIxsatra getDetallesIxsatra();

    String getIdGCM();

    int getIdUsuario();

    String getPass();

    void setIdUsuario(int idUsuario);

    String getAccess_token();

    void setAccess_token(String access_token);

    String getRefresh_token();

    void setRefresh_token(String refresh_token);

    void cargarListadoModelosWeengos(Object object);

    void cargarRankingMiCirculo(Object object);

    void cargarFechaInicialRanking(Object dato);

    ArrayList<DatosRanking> getRanking();

    ArrayList<DatosRankingMiCirculo> getRankingMiCirculo();

    boolean loginDemo();

    /**
     * login and refreshToken both take untyped data and report the outcome as a boolean.
     */
    boolean login(Object datos);

    void cargarListaModelos(Object dato, int idMarca);

    ArrayList<DatosModelosFinal> getListadoModelos();

    ArrayList<DatosModelosFinal> getListadoModelosFiltro();

    void cargarListaMarcas(Object dato, String tipo);

    ArrayList<DatosMarcas> getListadoMarcas();


    void cargarDatosMiCirculo(Object dato);

    ArrayList<DatosMiCirculo> getDatosMiCirculo();

    void  cargarDatosMiembroCirculo(Object dato);

    void cargarEmpresas(Object dato);

    void cargarDatosMiembroGDA(Object dato);

    DatosUsuario getDatosMiembroGDA();

    DatosUsuario getDatosMiembroCirculo();

    boolean refreshToken(Object datos);

    void cargarSubCategoriaDos(Object dato, int idCategoria);

    void cargarSubCategoriaUno(Object dato, int idCategoria);

    long insertComment(int idW, String comment);

    void updateIxsatraViewed(int id);

    ArrayList<DatosVentasAnos> getVentasAnos();

    /**
     * Looks up by int, the type of DatosMisWeengosFinal's id field, not by its String idIxsatra.
     */
    DatosMisWeengosFinal getIxsatraById(int id);
}
