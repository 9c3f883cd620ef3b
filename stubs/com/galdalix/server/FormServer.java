// Stand-in support (not project code): a small HTTP server on the loopback interface that reads the
// url-encoded form HttpPostClient posts and hands it to a subclass for the reply. Used by the
// licence-server and error-report-server stand-ins in this package.
package com.galdalix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class FormServer implements HttpHandler
{
  private final HttpServer server;
  private final List<Map<String, String>> received = new ArrayList<Map<String, String>>();

  /** Binds to 127.0.0.1 on the given port (0 = any free port) and serves the given path. */
  protected FormServer(int port, String path) throws IOException
  {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext(path, this);
  }

  public final FormServer start()
  {
    server.start();
    return this;
  }

  public final void stop()
  {
    server.stop(0);
  }

  public final int getPort()
  {
    return server.getAddress().getPort();
  }

  /** The forms received so far, oldest first. */
  public final synchronized List<Map<String, String>> getReceived()
  {
    return new ArrayList<Map<String, String>>(received);
  }

  /** Returns the reply body for one posted form. */
  protected abstract String answer(Map<String, String> form);

  public final void handle(HttpExchange exchange) throws IOException
  {
    Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
    synchronized (this)
    {
      received.add(form);
    }
    byte[] reply = answer(form).getBytes(StandardCharsets.ISO_8859_1);
    exchange.getResponseHeaders().set("Content-Type", "text/plain");
    exchange.sendResponseHeaders(200, reply.length);
    OutputStream out = exchange.getResponseBody();
    out.write(reply);
    out.close();
  }

  static Map<String, String> parse(String body) throws IOException
  {
    Map<String, String> form = new LinkedHashMap<String, String>();
    if (body.length() == 0)
      return form;
    for (String pair : body.split("&"))
    {
      int eq = pair.indexOf('=');
      String name = eq < 0 ? pair : pair.substring(0, eq);
      String value = eq < 0 ? "" : pair.substring(eq + 1);
      form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
    }
    return form;
  }
}
