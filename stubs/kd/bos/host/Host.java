// Platform stand-in: the host, an HTTP server routing calls to the module's controllers, web APIs and tasks.
package kd.bos.host;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.sun.net.httpserver.HttpServer;

import kd.bos.context.RequestContext;
import kd.bos.entity.api.ApiResult;
import kd.bos.openapi.common.custom.annotation.*;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.schedule.executor.AbstractTask;
import kd.scm.common.webApi.IWebApiService;
import net.sf.json.JSONNull;

public final class Host {

    private static final String PKG = "kd/scm/mal/webapi";
    static final ObjectMapper JSON = new ObjectMapper()
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .registerModule(new SimpleModule().addSerializer(JSONNull.class, new JsonSerializer<JSONNull>() {
                @Override
                public void serialize(JSONNull v, JsonGenerator g, SerializerProvider p) throws IOException {
                    g.writeNull();
                }
            }));
    /** "VERB /path" -> {class to instantiate, method to call}. */
    private static Map<String, Object[]> routes;

    /** A parameter the caller left out or sent malformed: answered 400. */
    private static final class BadParam extends RuntimeException {
        BadParam(String message) {
            super(message);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("mal.port", 8080);
        routes();
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", x -> {
            URI u = x.getRequestURI();
            String[] r = handle(x.getRequestMethod(), u.getRawPath() + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery()),
                    new String(x.getRequestBody().readAllBytes(), UTF_8));
            byte[] b = r[1].getBytes(UTF_8);
            x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            x.sendResponseHeaders(Integer.parseInt(r[0]), b.length);
            try (OutputStream o = x.getResponseBody()) {
                o.write(b);
            }
        });
        server.start();
        System.out.println("mal host listening on http://localhost:" + port);
    }

    /** Routes one call: answers {HTTP status, JSON}. */
    public static String[] handle(String verb, String pathWithQuery, String body) {
        String[] pq = pathWithQuery.split("\\?", 2);
        try {
            Object[] route = routes().get(verb.toUpperCase() + " " + pq[0]);
            if (route == null) {
                return answer(404, CustomApiResult.fail("404", "no route " + verb + " " + pq[0]));
            }
            Class<?> c = (Class<?>) route[0];
            Method m = (Method) route[1];
            Object target = c.getDeclaredConstructor().newInstance();
            if (target instanceof AbstractTask) {
                m.invoke(target, RequestContext.get(), bodyMap(body));
                return answer(200, Map.of("success", true, "task", c.getSimpleName()));
            }
            Object[] args = pq[0].startsWith("/kapi/app/") ? new Object[]{bodyMap(body)} : bind(m, pq.length > 1 ? pq[1] : null, body);
            return answer(200, m.invoke(target, args));
        } catch (Throwable e) {
            while ((e instanceof InvocationTargetException || e instanceof ExceptionInInitializerError) && e.getCause() != null) {
                e = e.getCause();
            }
            boolean app = pq[0].startsWith("/kapi/app/");
            if (e instanceof BadParam || e instanceof JsonProcessingException) {
                String msg = e instanceof JsonProcessingException j ? "invalid JSON: " + j.getOriginalMessage() : e.getMessage();
                return answer(400, app ? ApiResult.fail(msg) : CustomApiResult.fail("400", msg));
            }
            System.err.println(verb + " " + pq[0] + " failed: " + e);
            String msg = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
            return answer(500, app ? ApiResult.fail(msg) : CustomApiResult.fail("500", msg));
        }
    }

    private static String[] answer(int status, Object result) {
        try {
            return new String[]{String.valueOf(status), JSON.writeValueAsString(result)};
        } catch (JsonProcessingException e) {
            if (status == 500) {
                throw new UncheckedIOException(e);
            }
            return answer(500, CustomApiResult.fail("500", "answer not serializable: " + e.getOriginalMessage()));
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> bodyMap(String body) throws IOException {
        Map<String, Object> map = body == null || body.isBlank() ? null : JSON.readValue(body, Map.class);
        return map == null ? new HashMap<>() : map;
    }

    /** Binds a controller method's parameters by name: GET from the query string, POST from the JSON body. */
    private static Object[] bind(Method m, String query, String body) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (query != null) {
            for (String kv : query.split("&")) {
                String[] p = kv.split("=", 2);
                if (!p[0].isEmpty()) {
                    q.merge(URLDecoder.decode(p[0], UTF_8), p.length > 1 ? URLDecoder.decode(p[1], UTF_8) : "", (a, b) -> a + "," + b);
                }
            }
        }
        JsonNode tree = body == null || body.isBlank() ? JSON.createObjectNode() : JSON.readTree(body);
        boolean get = m.isAnnotationPresent(ApiGetMapping.class);
        Parameter[] ps = m.getParameters();
        Object[] args = new Object[ps.length];
        for (int i = 0; i < ps.length; i++) {
            Parameter p = ps[i];
            String name = p.getName();
            JavaType type = JSON.constructType(p.getParameterizedType());
            JsonNode v = p.isAnnotationPresent(ApiRequestBody.class) ? tree : get ? queryNode(q.get(name), type) : tree.get(name);
            if (v == null || v.isNull() || v.isTextual() && v.asText().isEmpty()) {
                ApiParam a = p.getAnnotation(ApiParam.class);
                if (a != null && a.required()) {
                    throw new BadParam(name + " is required");
                }
                args[i] = p.getType().isPrimitive() ? Array.get(Array.newInstance(p.getType(), 1), 0) : null;
            } else {
                try {
                    args[i] = JSON.convertValue(v, type);
                } catch (IllegalArgumentException e) {
                    throw new BadParam(name + " is invalid: " + v);
                }
            }
        }
        return args;
    }

    /** A query-string value as JSON: JSON text for lists and beans, else comma separated for lists, else text. */
    private static JsonNode queryNode(String s, JavaType type) throws IOException {
        if (s == null || s.isEmpty()) {
            return null;
        }
        if (!type.hasRawClass(String.class) && (s.startsWith("[") || s.startsWith("{"))) {
            return JSON.readTree(s);
        }
        if (type.isCollectionLikeType() || type.isArrayType()) {
            ArrayNode a = JSON.createArrayNode();
            for (String x : s.split(",")) {
                a.add(x.trim());
            }
            return a;
        }
        return new TextNode(s);
    }

    /** Finds the served classes of package kd.scm.mal.webapi in every classpath directory and jar. */
    private static synchronized Map<String, Object[]> routes() throws Exception {
        if (routes != null) {
            return routes;
        }
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        Set<String> files = new TreeSet<>();
        for (URL u : Collections.list(cl.getResources(PKG))) {
            if (u.getProtocol().equals("jar")) {
                JarURLConnection c = (JarURLConnection) u.openConnection();
                c.setUseCaches(false);
                try (JarFile jar = c.getJarFile()) {
                    jar.stream().forEach(e -> files.add(e.getName()));
                }
            } else {
                Path root = Paths.get(u.toURI());
                try (Stream<Path> s = Files.walk(root)) {
                    s.forEach(p -> files.add(PKG + "/" + root.relativize(p).toString().replace(File.separatorChar, '/')));
                }
            }
        }
        Map<String, Object[]> r = new HashMap<>();
        for (String f : files) {
            if (!f.startsWith(PKG + "/") || !f.endsWith(".class")) {
                continue;
            }
            try {
                Class<?> c = Class.forName(f.substring(0, f.length() - 6).replace('/', '.'), false, cl);
                if (c.isInterface() || Modifier.isAbstract(c.getModifiers())) {
                    continue;
                }
                if (c.isAnnotationPresent(ApiController.class)) {
                    String base = "/kapi/v2/mal/" + c.getAnnotation(ApiMapping.class).value() + "/";
                    for (Method m : c.getMethods()) {
                        if (m.isAnnotationPresent(ApiGetMapping.class)) {
                            r.put("GET " + base + m.getAnnotation(ApiGetMapping.class).value(), new Object[]{c, m});
                        }
                        if (m.isAnnotationPresent(ApiPostMapping.class)) {
                            r.put("POST " + base + m.getAnnotation(ApiPostMapping.class).value(), new Object[]{c, m});
                        }
                    }
                } else if (IWebApiService.class.isAssignableFrom(c)) {
                    for (Method m : c.getMethods()) {
                        if (m.getParameterCount() == 1 && m.getParameterTypes()[0] == Map.class && m.getReturnType() == ApiResult.class) {
                            r.put("POST /kapi/app/mal/" + c.getSimpleName() + "/" + m.getName(), new Object[]{c, m});
                        }
                    }
                } else if (AbstractTask.class.isAssignableFrom(c)) {
                    r.put("POST /kapi/task/" + c.getSimpleName(), new Object[]{c, c.getMethod("execute", RequestContext.class, Map.class)});
                }
            } catch (Exception | LinkageError e) {
                System.err.println("host: skipped " + f + ": " + e);
            }
        }
        return routes = r;
    }
}
