// Stand-in for the app's outside HTTP servers: the REST backend (AppParameters.HH_BASE_URL), the
// automation server (AppParameters.AUTOMATION_URL) and the image host (AppParameters.IMAGE_CLOUD_URL),
// all served in memory by one NanoHTTPD server on the configured loopback host and port.
package com.pelvelin.stubserver;

import com.google.gson.JsonObject;
import com.mitenia.agilelink.AppParameters;
import com.pelvelin.stubserver.Router.Call;
import com.pelvelin.stubserver.Router.Reply;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * Paths: /api/... the REST backend, /automation/... the automation server, /images/... the image
 * host. Calls to the first two must carry a non-empty Authorization header (else 401).
 */
public final class StubServer {

    private static Http sServer;

    private StubServer() {
    }

    /** Starts the server unless it already runs; it starts with empty stores. */
    public static synchronized void start() {
        if (sServer != null && sServer.isAlive()) {
            return;
        }
        Http server = new Http();
        try {
            server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on " + AppParameters.SERVER_HOST + ":"
                    + AppParameters.SERVER_PORT, e);
        }
        sServer = server;
    }

    /** Stops the server if it runs; what it stored is dropped. */
    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop();
            sServer = null;
        }
    }

    private static final class Http extends NanoHTTPD {
        private final ImageHost images = new ImageHost();
        private final RestBackend rest = new RestBackend(images);
        private final AutomationBackend automation = new AutomationBackend();

        Http() {
            super(AppParameters.SERVER_HOST, AppParameters.SERVER_PORT);
        }

        @Override
        public Response serve(IHTTPSession session) {
            String uri = session.getUri();
            String method = session.getMethod().name();
            try {
                if (uri.startsWith("/images/")) {
                    return send(images.get(uri.substring("/images/".length())));
                }
                Router router;
                String path;
                if (uri.startsWith("/api/")) {
                    router = rest.router;
                    path = uri.substring("/api/".length());
                } else if (uri.startsWith("/automation/")) {
                    router = automation.router;
                    path = uri.substring("/automation/".length());
                } else {
                    return send(Reply.json(404, error(404, "no such path: " + uri)));
                }
                String auth = session.getHeaders().get("authorization");
                if (auth == null || auth.trim().isEmpty()) {
                    return send(Reply.json(401, error(401, "missing Authorization header")));
                }
                Map<String, byte[]> files = new HashMap<>();
                byte[] body = readBody(session, files);
                Reply reply;
                synchronized (this) {
                    reply = router.route(method, path, new Call(session.getParms(), body, files));
                }
                return send(reply != null ? reply : Reply.json(404, error(404, "no such call: " + method + " " + uri)));
            } catch (Exception e) {
                return send(Reply.json(500, error(500, String.valueOf(e))));
            }
        }
    }

    private static JsonObject error(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", code);
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    /** The raw body; a multipart form instead fills files (field name to bytes). */
    private static byte[] readBody(NanoHTTPD.IHTTPSession session, Map<String, byte[]> files) throws Exception {
        String type = session.getHeaders().get("content-type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Map<String, String> saved = new HashMap<>();
            session.parseBody(saved);
            for (Map.Entry<String, String> e : saved.entrySet()) {
                files.put(e.getKey(), Files.readAllBytes(new File(e.getValue()).toPath()));
            }
            return new byte[0];
        }
        String length = session.getHeaders().get("content-length");
        int left = length == null ? 0 : Integer.parseInt(length.trim());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = session.getInputStream();
        byte[] buf = new byte[4096];
        while (left > 0) {
            int n = in.read(buf, 0, Math.min(buf.length, left));
            if (n < 0) {
                break;
            }
            out.write(buf, 0, n);
            left -= n;
        }
        return out.toByteArray();
    }

    private static NanoHTTPD.Response send(final Reply reply) {
        NanoHTTPD.Response.IStatus status = new NanoHTTPD.Response.IStatus() {
            @Override
            public String getDescription() {
                return reply.code + " " + (reply.code < 400 ? "OK" : "Error");
            }

            @Override
            public int getRequestStatus() {
                return reply.code;
            }
        };
        return NanoHTTPD.newFixedLengthResponse(status, reply.mime,
                new ByteArrayInputStream(reply.bytes), reply.bytes.length);
    }
}
