// Stand-in for the activation (licence) server that ActivationManager.requestActivation posts its
// form to (app.server / app.serverip). It runs on the loopback interface only and ALWAYS REFUSES:
// it never returns an activation code, so nothing it says can activate the program. The reply uses
// the "*error*<message>*" form the client parses.
// Run: java -cp <classes> com.galdalix.server.LicenseServer [port]   (default port 8790, path /activate)
package com.galdalix.server;

import java.io.IOException;
import java.util.Map;

public class LicenseServer extends FormServer
{
  public static final int DEFAULT_PORT = 8790;

  public LicenseServer(int port) throws IOException
  {
    super(port, "/activate");
  }

  protected String answer(Map<String, String> form)
  {
    String code = form.get("actcode");
    String message;
    if (code == null || code.trim().length() == 0)
      message = "No activation code was entered.";
    else if (form.get("serial") == null || form.get("serial").length() == 0)
      message = "The request carries no machine serial number.";
    else
      message = "The activation code " + code.trim() + " is not valid for this product (type "
        + form.get("ddtype") + ", version " + form.get("vmaj") + "." + form.get("vmin") + ").";
    return "*error*" + message + "*\r\n";
  }

  public static void main(String[] args) throws IOException
  {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
    LicenseServer server = new LicenseServer(port);
    server.start();
    System.out.println("Licence server stand-in (always refuses) on http://127.0.0.1:"
                       + server.getPort() + "/activate");
  }
}
