// Stand-in for the app's backend (its network part): the app's backend can't be had, so its hosts are reached through
// a local proxy. The proxy pipes "CONNECT host:443" to an internal HTTPS server and plain requests to an internal HTTP
// server; both hand every request to the running ServidorFalso. The JVM is pointed at the proxy (ProxySelector), trusts
// the stand-in's key (javax.net.ssl.trustStore) and gets OkHttp's HttpURLConnection, as Android has.
package servidor;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class Red {

    /** Every host the app's code names (src/main/java), and the image host of the data files. */
    static final String[] HOSTS = {"services.example", "services.app.example", "api.backend.example",
            "services.backend.example", "services.marcasapp.example", "api.servicios.example", "api.example",
            "services.catalogo-coches.example", "services.circulo-app.example", "services.sample.example",
            "services.api.example", "api.service.example", "api.miperfil.example", "manager.app.example",
            "manager.dealer-app.example", "www.shareapp.example", "speedtest.example", "samples.example",
            "img.example"};

    private static final String CLAVE = "servidor";
    private static InetSocketAddress proxy;
    private static ProxySelector selector;

    private Red() {
    }

    /** Starts the proxy and both servers, and sets the JVM's network, once per JVM. */
    static synchronized void preparar() throws Exception {
        if (proxy != null) {
            // Robolectric gives each test configuration (e.g. its graphics mode) a class loader of its own, with its own
            // copy of this class and its servers: the JVM's proxy selector must point at this copy's again
            ProxySelector.setDefault(selector);
            return;
        }
        // La clave se hace una vez por JVM: el almacén de confianza solo se lee en la primera conexión TLS
        Path almacen = Paths.get("target", "servidor-falso.p12").toAbsolutePath();
        if (!almacen.toString().equals(System.getProperty("javax.net.ssl.trustStore"))) {
            crearClave(almacen);
        }
        InetAddress local = InetAddress.getLoopbackAddress();
        ExecutorService hilos = Executors.newCachedThreadPool(Red::hiloDemonio);
        HttpServer http = HttpServer.create(new InetSocketAddress(local, 0), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(contextoTls(almacen)));
        for (HttpServer servidor : new HttpServer[]{http, https}) {
            servidor.createContext("/", Red::atender);
            servidor.setExecutor(hilos);
            servidor.start();
        }
        ServerSocket escucha = new ServerSocket(0, 50, local);
        int puertoHttp = http.getAddress().getPort();
        int puertoHttps = https.getAddress().getPort();
        hilos.execute(() -> aceptar(escucha, puertoHttp, puertoHttps, hilos));

        System.setProperty("javax.net.ssl.trustStore", almacen.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", CLAVE);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        proxy = new InetSocketAddress(local, escucha.getLocalPort());
        selector = new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, proxy));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress direccion, IOException e) {
            }
        };
        ProxySelector.setDefault(selector);
        try {
            URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient()));
        } catch (Error yaPuesta) {
            // Solo se puede poner una vez por JVM; ya lo está
        }
    }

    private static void crearClave(Path almacen) throws Exception {
        Files.createDirectories(almacen.getParent());
        Files.deleteIfExists(almacen);
        StringBuilder nombres = new StringBuilder();
        for (String host : HOSTS) {
            nombres.append(nombres.length() == 0 ? "SAN=" : ",").append("dns:").append(host);
        }
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "servidor", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=servidor-falso", "-ext", nombres.toString(), "-keystore", almacen.toString(),
                "-storetype", "PKCS12", "-storepass", CLAVE, "-keypass", CLAVE)
                .redirectErrorStream(true).start();
        String salida = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool: " + salida);
        }
    }

    private static SSLContext contextoTls(Path almacen) throws Exception {
        KeyStore claves = KeyStore.getInstance("PKCS12");
        try (InputStream entrada = new FileInputStream(almacen.toFile())) {
            claves.load(entrada, CLAVE.toCharArray());
        }
        KeyManagerFactory gestor = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        gestor.init(claves, CLAVE.toCharArray());
        SSLContext contexto = SSLContext.getInstance("TLS");
        contexto.init(gestor.getKeyManagers(), null, null);
        return contexto;
    }

    private static Thread hiloDemonio(Runnable tarea) {
        Thread hilo = new Thread(tarea, "servidor-falso");
        hilo.setDaemon(true);
        return hilo;
    }

    private static void aceptar(ServerSocket escucha, int puertoHttp, int puertoHttps, ExecutorService hilos) {
        while (true) {
            try {
                Socket cliente = escucha.accept();
                hilos.execute(() -> conectar(cliente, puertoHttp, puertoHttps, hilos));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One proxy connection: reads the request head, then pipes the bytes both ways to the internal server. */
    private static void conectar(Socket cliente, int puertoHttp, int puertoHttps, ExecutorService hilos) {
        try (Socket c = cliente) {
            InputStream entrada = c.getInputStream();
            ByteArrayOutputStream cabeza = new ByteArrayOutputStream();
            int seguidos = 0;
            while (seguidos < 4) {
                int b = entrada.read();
                if (b == -1) {
                    return;
                }
                cabeza.write(b);
                seguidos = (b == '\r' || b == '\n') ? seguidos + 1 : 0;
            }
            boolean tunel = cabeza.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ");
            try (Socket destino = new Socket(InetAddress.getLoopbackAddress(), tunel ? puertoHttps : puertoHttp)) {
                if (tunel) {
                    c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n"
                            .getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    destino.getOutputStream().write(cabeza.toByteArray());
                }
                hilos.execute(() -> copiar(entrada, destino));
                copiar(destino.getInputStream(), c);
            }
        } catch (IOException e) {
            // La conexión se cerró
        }
    }

    /** Copies until the stream ends, then closes the other side. */
    private static void copiar(InputStream desde, Socket hacia) {
        try (Socket s = hacia) {
            OutputStream salida = s.getOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = desde.read(buffer)) != -1; ) {
                salida.write(buffer, 0, n);
                salida.flush();
            }
        } catch (IOException e) {
            // El otro lado cerró
        }
    }

    /** The handler both internal servers share. */
    private static void atender(HttpExchange intercambio) throws IOException {
        try {
            String host = intercambio.getRequestHeaders().getFirst("Host");
            Peticion peticion = new Peticion(intercambio.getRequestMethod(),
                    host == null ? "" : host.replaceFirst(":\\d+$", ""), intercambio.getRequestURI().getPath(),
                    intercambio.getRequestURI().getRawQuery(), intercambio.getRequestHeaders(),
                    intercambio.getRequestBody().readAllBytes());
            Respuesta respuesta = ServidorFalso.actual().atender(peticion);
            intercambio.getResponseHeaders().set("Content-Type", respuesta.tipo);
            intercambio.sendResponseHeaders(respuesta.estado, respuesta.cuerpo.length == 0 ? -1 : respuesta.cuerpo.length);
            intercambio.getResponseBody().write(respuesta.cuerpo);
        } finally {
            intercambio.close();
        }
    }
}
