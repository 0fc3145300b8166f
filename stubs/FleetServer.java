// Stand-in for the fleet server that the app reports to, written for this project: a small JDK-only program.
// Run: java stubs/FleetServer.java PORT [DRIVER_ID ...]   (the drivers listed have a trip waiting)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Takes POST sendpollingdata, prints each record and answers whether the driver has a trip waiting. */
public class FleetServer {
  private static final Pattern DRIVER_ID = Pattern.compile("\"driver_id\"\\s*:\\s*\"([^\"]*)\"");

  public static void main(String[] args) throws IOException {
    int port = Integer.parseInt(args[0]);
    Set<String> tripsWaiting = new HashSet<>(Arrays.asList(args).subList(1, args.length));
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/sendpollingdata", exchange -> {
      String authorization = exchange.getRequestHeaders().getFirst("Authorization");
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      if (!"POST".equals(exchange.getRequestMethod())) {
        answer(exchange, 405, "{\"error\":\"POST only\"}");
      } else if (authorization == null || authorization.replaceFirst("^Basic", "").trim().isEmpty()) {
        answer(exchange, 401, "{\"error\":\"no token\"}");
      } else {
        Matcher driver = DRIVER_ID.matcher(body);
        boolean pending = driver.find() && tripsWaiting.contains(driver.group(1));
        answer(exchange, 200, "{\"data\":{\"pending\":\"" + pending + "\"}}");
      }
      System.out.println("  received " + body.replace("\\\"", "\""));
    });
    server.start();
    System.out.println("Fleet server on http://127.0.0.1:" + port + "/, trips waiting for " + tripsWaiting);
  }

  private static void answer(HttpExchange exchange, int status, String json) throws IOException {
    byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
    System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status + " " + json);
  }
}
