package com.galdalix.common.util;

import com.galdalix.common.os.OSNative;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/** HTTP Post client. */

public class HttpPostClient
{

	/**
	 * Do HTTP Post.
	 * 
	 * @param url
	 *            post URL
	 * @param fields
	 *            field names and values to post
	 * @return http response.
	 */
	public String post(String url, Hashtable fields)
	{
		URL remoteURL;
		String request = "";
		String response = "";

		try
		{
			// post never throws for these failures. Each one comes back as a response starting
			// with "*error*", so callers must inspect the text.
			if (url.length() < 4)
			{
				return "*error*Paperline Agent: Invalid URL*\r\n";
			}

			// Call Proxy server if proxy server property is set
			if (OSNative.isUsingProxy())
			{
				// These are JVM-wide system properties. The proxy therefore applies to every later
				// HTTP connection in the process, not only this one.
				Properties systemProperties = System.getProperties();
				systemProperties.put("http.proxyHost", getProxyHost());
				systemProperties.put("http.proxyPort", getProxyPort());
			}

			remoteURL = new URL(url);

			HttpURLConnection urlConnection = (HttpURLConnection) remoteURL
					.openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);

			// Apply header information
			urlConnection.setRequestProperty("User-Agent", "Paperline_Agent");
			urlConnection.setRequestProperty("Host", "www.paperline.example");

			urlConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			// Apply field information
			Enumeration fieldNames = fields.keys();
			String fieldName = "";
			String fieldValue = "";

			// Hashtable key order is unspecified, so the order of fields in the body can vary.
			// Values are URL-encoded, but names are sent as given.
			while (fieldNames.hasMoreElements())
			{
				fieldName = fieldNames.nextElement().toString();
				fieldValue = fields.get(fieldName).toString();
				request += fieldName + "=" + Utils.urlEncode(fieldValue) + "&";
			}
			// Remove last &
			request = request.substring(0, request.length() - 1);

			// Apply request byte length
			urlConnection.setRequestProperty("Content-Length", String.valueOf(
					request.length()));

			// Write request
			OutputStreamWriter writer = new OutputStreamWriter(urlConnection
					.getOutputStream());
			writer.write(request);
			writer.flush();

			Thread.yield();

			// Get response
			InputStream content = (InputStream) urlConnection.getContent();
			BufferedInputStream stream = new BufferedInputStream(content);
			int character;

			// Each byte is mapped to one char, so the response is decoded as single-byte text.
			while ((character = stream.read()) != -1)
			{
				response += (char) character;
			}
			urlConnection.disconnect();
		}
		catch (MalformedURLException me)
		{
			response = "*error*Paperline Agent: Invalid URL*\r\n";
		}
		catch (IOException ioe)
		{
			// An unknown host is recognised by its class name in the exception text and gets the
			// DNS message. Every other IOException, including HTTP error statuses raised by
			// getContent, gets the connect message.
			if (ioe.toString().toLowerCase().indexOf("unknownhost") != -1)
			{
				response = "*error*Paperline Agent: DNS Error*\r\n";
			}
			else
			{
				response = "*error*Paperline Agent could not connect to the internet*\r\n";
			}
		}

		return response;
	}

	private String getProxyHost()
	{
		String proxyHost = OSNative.getProxyHost();
		String proxyServerAddress = proxyHost;

		// Remove http:// or https:// protocol from proxy server address
		if (
				proxyHost.toLowerCase().indexOf(
						"http://") != -1
						|| proxyHost.toLowerCase().indexOf(
								"https://") != -1)
		{
			proxyServerAddress = proxyHost
					.substring(proxyHost.indexOf("://") + 3);
		}

		// Remove port information from proxy server address
		if (proxyServerAddress.indexOf(":") != -1)
		{
			proxyServerAddress = proxyServerAddress.substring(0, proxyServerAddress
					.indexOf(":"));
		}
		return proxyServerAddress;
	}

	private String getProxyPort()
	{
		String proxyHost = OSNative.getProxyHost();
		String proxyServerAddress = proxyHost;
		String proxyPort = "8080"; // Default proxy port

		// Remove http:// or https:// protocol from proxy server address
		if (
				proxyServerAddress.toLowerCase().indexOf(
						"http://") != -1
						|| proxyServerAddress.toLowerCase().indexOf(
								"https://") != -1)
		{
			proxyServerAddress = proxyServerAddress.substring(proxyServerAddress
					.indexOf("://") + 3);
		}

		// Remove port information from proxy server address
		if (proxyServerAddress.indexOf(":") != -1)
		{
			proxyPort = proxyServerAddress.substring(
					proxyServerAddress.indexOf(":") + 1);

			if (proxyPort.length() == 0)
			{
				proxyPort = "8080"; // Default port
			}
		}
		return proxyPort;
	}
}
