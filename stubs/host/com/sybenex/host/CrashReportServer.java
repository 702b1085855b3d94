/*
 * Stand-in for the crash reporter's server (a game's server, not rebuilt): HTTPS on 127.0.0.1 with
 * a certificate that the device trusts. It answers the reporter's properties request with the
 * server's settings, takes the gzip-compressed reports (crash, crash-sync, run-info, net-log) and
 * keeps them, and answers each crash report with the id it gives it.
 */
package com.sybenex.host;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class CrashReportServer extends StandInHttpServer {

    /** One report the server got: its kind (the last part of its path) and its JSON. */
    public static class Report {
        public final String kind;
        public final JSONObject json;

        Report(String kind, JSONObject json) {
            this.kind = kind;
            this.json = json;
        }
    }

    private static final char[] PASSWORD = "stand-in".toCharArray();
    private static SSLContext sslContext;

    private final boolean https;
    private final List<Report> reports = new ArrayList<>();
    /** The server's settings for the reporter, which it answers as the app's properties. */
    public final JSONObject properties = new JSONObject();

    public CrashReportServer() {
        this(true);
    }

    /** A server on plain HTTP when https is false. */
    public CrashReportServer(boolean https) {
        this.https = https;
        try {
            properties.put("isLive", true);
            properties.put("netLogSamplingRate", 100);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        route("GET", "/cr/v1\\.0/[^/]+:1/properties", request -> Response.ok(properties));
        route("POST", "/cr/v1\\.0/(crash|crash-sync|run-info|net-log)", request -> {
            byte[] body = request.rawBody;
            if ("gzip".equals(request.header("Content-Encoding"))) {
                body = gunzip(body);
            }
            String kind = request.groups[0];
            int number;
            synchronized (reports) {
                reports.add(new Report(kind, new JSONObject(new String(body, StandardCharsets.UTF_8))));
                number = reports.size();
            }
            return Response.ok(kind.startsWith("crash") ? json("crashId", "crash-" + number) : new JSONObject());
        });
    }

    /** The reports of one kind the server got so far, in order. */
    public List<JSONObject> reports(String kind) {
        List<JSONObject> found = new ArrayList<>();
        synchronized (reports) {
            for (Report report : reports) {
                if (report.kind.equals(kind)) {
                    found.add(report.json);
                }
            }
        }
        return found;
    }

    @Override
    protected HttpServer create(InetSocketAddress address) throws IOException {
        if (!https) {
            return super.create(address);
        }
        SSLContext context = sslContext();
        // The device trusts the stand-in's certificate, for HttpsURLConnection and the default
        // SSL socket factory alike.
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        HttpsServer server = HttpsServer.create(address, 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        return server;
    }

    /** One self-signed certificate for 127.0.0.1 per run, made by the JDK's keytool. */
    private static synchronized SSLContext sslContext() throws IOException {
        if (sslContext != null) {
            return sslContext;
        }
        File store = File.createTempFile("crash-server", ".p12");
        store.delete();
        try {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                    "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                    .redirectErrorStream(true).start();
            keytool.getInputStream().readAllBytes();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, PASSWORD);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, PASSWORD);
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(keys);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            sslContext = context;
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            store.delete();
        }
    }

    private static byte[] gunzip(byte[] body) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
