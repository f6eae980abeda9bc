// Stand-in for the SRI authorization web service (autorizacionComprobante): an HTTP server on 127.0.0.1 that authorizes the vouchers it holds (files *<access key>.xml in the folder of sri.properties).
package com.torravio.sri;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.configuration.Configuration;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torravio.common.properties.PropertiesHandler;

public final class SriAuthorizationServer {

    private static final Pattern KEY = Pattern.compile("<claveAccesoComprobante[^>]*>([^<]*)</claveAccesoComprobante>");

    private final HttpServer server;
    private final File vouchers;

    public SriAuthorizationServer(int port, File vouchers) throws IOException {
        this.vouchers = vouchers;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::answer);
    }

    /** Starts the service on the port and folder of sri.properties. */
    public static void main(String[] args) throws IOException {
        Configuration config = PropertiesHandler.getConfig("sri");
        SriAuthorizationServer service = new SriAuthorizationServer(config.getInt("puerto"), new File(config.getString("comprobantes")));
        service.start();
        System.out.println("SRI authorization service on http://127.0.0.1:" + service.getPort() + "/, vouchers in " + service.vouchers);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Every path, method and SOAP action gets the same kind of answer here, and a key is
     * authorized whenever a file for it is in the folder, whereas the SRI service authorizes only
     * vouchers it has received and validated.
     */
    private void answer(HttpExchange exchange) throws IOException {
        Matcher request = KEY.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String key = request.find() ? request.group(1).trim() : "";
        File voucher = validKey(key) ? find(key) : null;
        String date = LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
        String environment = key.length() > 23 && key.charAt(23) == '2' ? "PRODUCCION" : "PRUEBAS";
        String authorization = voucher != null
                ? "<estado>AUTORIZADO</estado><numeroAutorizacion>" + key + "</numeroAutorizacion><fechaAutorizacion>" + date
                        + "</fechaAutorizacion><ambiente>" + environment + "</ambiente><comprobante><![CDATA["
                        + new String(Files.readAllBytes(voucher.toPath()), StandardCharsets.UTF_8) + "]]></comprobante><mensajes/>"
                : "<estado>NO AUTORIZADO</estado><fechaAutorizacion>" + date + "</fechaAutorizacion><ambiente>" + environment
                        + "</ambiente><mensajes><mensaje><identificador>" + (validKey(key) ? "70" : "35") + "</identificador><mensaje>"
                        + (validKey(key) ? "CLAVE DE ACCESO EN PROCESAMIENTO O NO REGISTRADA" : "CLAVE DE ACCESO NO VALIDA")
                        + "</mensaje><tipo>ERROR</tipo></mensaje></mensajes>";
        byte[] body = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<ns2:autorizacionComprobanteResponse xmlns:ns2=\"http://ec.gob.sri.ws.autorizacion\"><RespuestaAutorizacionComprobante>"
                + "<claveAccesoConsultada>" + key + "</claveAccesoConsultada><numeroComprobantes>1</numeroComprobantes>"
                + "<autorizaciones><autorizacion>" + authorization + "</autorizacion></autorizaciones></RespuestaAutorizacionComprobante>"
                + "</ns2:autorizacionComprobanteResponse></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private File find(String key) {
        File[] held = vouchers.listFiles((folder, name) -> name.endsWith(key + ".xml"));
        return held == null || held.length == 0 ? null : held[0];
    }

    /** 49 digits whose last is the modulo-11 check digit of the first 48 (weights 2 to 7 from the right). */
    static boolean validKey(String key) {
        if (!key.matches("\\d{49}")) {
            return false;
        }
        int sum = 0;
        for (int i = 47, weight = 2; i >= 0; i--, weight = weight == 7 ? 2 : weight + 1) {
            sum += (key.charAt(i) - '0') * weight;
        }
        int check = 11 - sum % 11;
        return key.charAt(48) - '0' == (check == 11 ? 0 : check == 10 ? 1 : check);
    }
}
