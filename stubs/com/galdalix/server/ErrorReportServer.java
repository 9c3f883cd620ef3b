// Stand-in for the error-report server that Controller.sendReport posts to (app.errorreport.url).
// It runs on the loopback interface only, accepts a report that carries a message ("msg") and
// prints it on stdout; a form without a message is rejected with the "*error*" marker the client
// looks for.
// Run: java -cp <classes> com.galdalix.server.ErrorReportServer [port]   (default port 8791, path /err.asp)
package com.galdalix.server;

import java.io.IOException;
import java.util.Map;

public class ErrorReportServer extends FormServer
{
  public static final int DEFAULT_PORT = 8791;

  public ErrorReportServer(int port) throws IOException
  {
    super(port, "/err.asp");
  }

  protected String answer(Map<String, String> form)
  {
    String msg = form.get("msg");
    if (msg == null || msg.trim().length() == 0)
      return "*error*Empty report*\r\n";
    System.out.println("Error report from " + form.get("unm") + " (" + form.get("app") + " "
                       + form.get("rmaj") + "." + form.get("rmin") + " build " + form.get("build")
                       + "):\n" + msg);
    return "OK " + getReceived().size() + "\r\n";
  }

  public static void main(String[] args) throws IOException
  {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
    ErrorReportServer server = new ErrorReportServer(port);
    server.start();
    System.out.println("Error-report server stand-in on http://127.0.0.1:" + server.getPort() + "/err.asp");
  }
}
