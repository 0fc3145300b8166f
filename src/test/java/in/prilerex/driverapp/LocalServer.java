/*
 * Runs a JDK HttpServer on a free loopback port. It records each request's raw path, Authorization
 * header and body in a queue, and answers every path with status 200 and the JSON it was built
 * with. Tests take requests back with await, which keeps idling the Android main looper so the
 * app's callbacks can proceed while the server thread fills the queue.
 */
package in.prilerex.driverapp;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** A server on 127.0.0.1 that keeps each request and answers with the JSON it is given. */
class LocalServer {
  static class Request {
    String path;
    String authorization;
    String body;
  }

  /**
   * The server's thread fills this queue and await on the test thread drains it; a blocking queue
   * lets both threads use it at once.
   */
  final BlockingQueue<Request> requests = new LinkedBlockingQueue<>();
  private final HttpServer server;

  LocalServer(String answer) throws IOException {
    // Port 0 lets the system choose a free port; url() reads back the port actually bound.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      Request request = new Request();
      // The raw path keeps encoded characters such as %2F exactly as sent, which the broker test
      // compares against.
      request.path = exchange.getRequestURI().getRawPath();
      request.authorization = exchange.getRequestHeaders().getFirst("Authorization");
      request.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      requests.add(request);
      byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "application/json");
      exchange.sendResponseHeaders(200, bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(bytes);
      }
    });
    server.start();
  }

  String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  /** The next request, running the main looper while waiting; null when none came in time. */
  Request await(long millis) {
    // A one-element array lets the lambda hand out what it polled. Polling removes the request, so
    // each request is returned once.
    Request[] next = new Request[1];
    TestSupport.idleUntil(() -> (next[0] = requests.poll()) != null, millis);
    return next[0];
  }

  void stop() {
    server.stop(0);
  }
}
