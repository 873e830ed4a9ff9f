// Stand-in for the app's backend, images: every image URL (a path ending in .png, .jpg, .jpeg or .gif, on any host)
// answers a small placeholder PNG of one solid colour, made here; the colour follows the path, so images differ.
package servidor;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

final class Imagenes {

    private static final int LADO = 64;

    private Imagenes() {
    }

    static void registrar(Rutas rutas, Estado estado) {
        rutas.publica("GET", "(?i).*\\.(png|jpe?g|gif)", peticion -> new Respuesta(200, "image/png", png(peticion.ruta)));
    }

    static byte[] png(String ruta) throws IOException {
        int[] pixeles = new int[LADO * LADO];
        Arrays.fill(pixeles, Color.HSBtoRGB((ruta.hashCode() & 0xff) / 256f, 0.6f, 0.8f));
        BufferedImage imagen = new BufferedImage(LADO, LADO, BufferedImage.TYPE_INT_RGB);
        imagen.setRGB(0, 0, LADO, LADO, pixeles, 0, LADO);
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        ImageIO.write(imagen, "png", salida);
        return salida.toByteArray();
    }
}
