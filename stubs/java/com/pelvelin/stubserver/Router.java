// Stand-in for the app's outside HTTP servers (REST backend, automation server, image host):
// a tiny router over method + path used by StubServer.
package com.pelvelin.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Matches "METHOD a/{x}/b" patterns against a request path; {x} segments become path values. */
final class Router {

    static final Gson GSON = new Gson();

    /** One incoming call: path values, query values, JSON or raw body, uploaded files. */
    static final class Call {
        final Map<String, String> path = new HashMap<>();
        final Map<String, String> query;
        final byte[] body;
        final Map<String, byte[]> files;

        Call(Map<String, String> query, byte[] body, Map<String, byte[]> files) {
            this.query = query;
            this.body = body;
            this.files = files;
        }

        String p(String name) {
            return path.get(name);
        }

        /** The body as a JSON object, or null when there is none or it is not an object. */
        JsonObject json() {
            if (body == null || body.length == 0) {
                return null;
            }
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                return e.isJsonObject() ? e.getAsJsonObject() : null;
            } catch (RuntimeException e) {
                return null;
            }
        }
    }

    /** An answer: HTTP code, content type and bytes. */
    static final class Reply {
        final int code;
        final String mime;
        final byte[] bytes;

        Reply(int code, String mime, byte[] bytes) {
            this.code = code;
            this.mime = mime;
            this.bytes = bytes;
        }

        static Reply json(int code, Object body) {
            String text = body instanceof JsonElement ? body.toString() : GSON.toJson(body);
            return new Reply(code, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    interface Handler {
        Reply handle(Call call);
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String[] parts, Handler handler) {
            this.method = method;
            this.parts = parts;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    Router add(String method, String pattern, Handler handler) {
        routes.add(new Route(method, split(pattern), handler));
        return this;
    }

    /** The first route matching method and path answers; null when none matches. */
    Reply route(String method, String path, Call call) {
        String[] parts = split(path);
        for (Route r : routes) {
            if (!r.method.equals(method) || r.parts.length != parts.length) {
                continue;
            }
            Map<String, String> values = new HashMap<>();
            boolean match = true;
            for (int i = 0; i < parts.length && match; i++) {
                if (r.parts[i].startsWith("{")) {
                    values.put(r.parts[i].substring(1, r.parts[i].length() - 1), parts[i]);
                } else {
                    match = r.parts[i].equals(parts[i]);
                }
            }
            if (match) {
                call.path.putAll(values);
                return r.handler.handle(call);
            }
        }
        return null;
    }

    /** "a//b/" gives [a, b]: empty segments are dropped, so a trailing slash does not matter. */
    static String[] split(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                out.add(s);
            }
        }
        return out.toArray(new String[0]);
    }
}
