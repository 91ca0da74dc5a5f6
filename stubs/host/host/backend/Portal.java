// Backend stand-in (stubs/): the portal's pages (contact, FAQ, information, the subscription
// offers of ConfigApp.products with a coupon field, calling the app's SmvPayment interface) and
// one solid-colour image per picture address.
package host.backend;

import ci.mtn.mobiletv.utils.ConfigApp;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

final class Portal {
    private Portal() {}

    static String page(String name) {
        switch (name) {
            case "contact.html":
                return html("Contact", "<p>Service client MTN : composez le 111.</p>");
            case "faq.html":
                return html("FAQ", "<p>Comment regarder la TV ? Choisissez une chaîne dans le menu TV.</p>");
            case "information.html":
                return html("Informations", "<p>Application de TV mobile.</p>");
            case "subscription.html":
                return offers("");
            case "offer.html":
                return offers(".ninatv.");
            default:
                return null;
        }
    }

    /** The offers whose sku holds the filter, each with a button, then the coupon form. */
    private static String offers(String filter) {
        StringBuilder body = new StringBuilder("<ul>");
        for (Map.Entry<String, String> product : new TreeMap<>(ConfigApp.INSTANCE.getProducts()).entrySet()) {
            if (product.getKey().contains(filter) && !product.getKey().contains(".coupon.")) {
                body.append("<li>").append(product.getValue()).append(" <button onclick=\"SmvPayment.subscribe('")
                        .append(product.getKey()).append("')\">Souscrire</button></li>");
            }
        }
        return html("Offres", body.append("</ul><input id=\"coupon\" placeholder=\"Coupon\">")
                .append("<button onclick=\"SmvPayment.coupon(document.getElementById('coupon').value)\">Valider</button>")
                .toString());
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    /** A 160x90 picture of one colour, taken from the address. */
    static byte[] image(String path) {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
