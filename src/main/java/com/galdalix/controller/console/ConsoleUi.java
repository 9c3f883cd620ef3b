/*
 * Runs the Ui on a text console. Messages and prompts go to standard output, and answers are read
 * as lines from one shared reader over System.in. Tasks given to submit, post or postDelayed run
 * at once on the calling thread. Title, status, label and refresh calls do nothing, file choosing
 * returns nothing or throws, and exit ends the VM directly.
 */
package com.galdalix.controller.console;

import com.galdalix.common.app.ProductInfo;
import com.galdalix.common.util.Utils;
import com.galdalix.controller.Controller;
import com.galdalix.controller.QuitHandler;
import com.galdalix.controller.Ui;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ConsoleUi implements Ui
{

	private Controller context;
	private QuitHandler quitHandler;
	/**
	 * Records which stream the shared reader wraps, so a replaced System.in can be detected.
	 */
	private static InputStream stdinSource;
	private static BufferedReader stdin;

  /** One reader per input stream, so lines it has buffered stay for the next prompt. */
  private static synchronized BufferedReader stdin()
  {
    // After System.setIn a new reader is built, and any lines buffered by the old one are dropped.
    if (stdinSource != System.in)
    {
      stdinSource = System.in;
      stdin = new BufferedReader(new InputStreamReader(stdinSource));
    }
    return stdin;
  }

  public ConsoleUi(Controller context, QuitHandler quitHandler)
  {
    this.context = context;
    this.quitHandler = quitHandler;
  }

  public final boolean showMessage(ProductInfo message)
  {
  	return showMessageDialog(
		  message.getCode() == 1 ? 2 : 3,
	    message.getTitle(), message.getTooltip());
  }

  /**
   * Repeats until a line's first letter, in any case, is Y, N, A or V, and returns 1, 2, 5 or 6
   * respectively; end of input returns 2. An IOException also repeats the prompt.
   */
  public final int askYesNoAlways(String key, String title, String message)
  {
  	while (true)
  	{
	    System.out.print("[" + title + "]: " + message + " ([Y]es, [N]o, [A]lways, Ne[v]er): ");
	    BufferedReader br = null;
			try
			{
				br = stdin();
				String res = br.readLine();
				if (res == null)
				{
					return 2;
				}
				// Upper-casing lets lower-case replies match: "always" starts with 'A' and returns
				// 5. An empty line or any other first letter prints the prompt again.
				res = res.toUpperCase();
				if (!Utils.isEmpty(res))
				{
					switch (res.charAt(0))
					{
						case 'Y': return 1;
						case 'N': return 2;
						case 'A': return 5;
						case 'V': return 6;
					}
				}
			}
			catch (IOException ioe) { } // ignore
  	}
  }

  /**
   * Same loop as askYesNoAlways, but only Y or N ends it; end of input returns false.
   */
  public final boolean askYesNo(String title, String message)
  {
  	while (true)
  	{
	    System.out.print("[" + title + "]: " + message + " ([Y]es, [N]o: ");
	    BufferedReader br = null;
			try
			{
				br = stdin();
				String res = br.readLine();
				if (res == null)
				{
					return false;
				}
				res = res.toUpperCase();
				if (!Utils.isEmpty(res))
				{
					switch (res.charAt(0))
					{
						case 'Y': return true;
						case 'N': return false;
					}
				}
			}
			catch (IOException ioe) { } // ignore
  	}
  }

  public final void openUrl(String url)
  {
    try
    {
      // Looked up by reflection, so there is no compile-time dependency on SWT. If the class or
      // the call fails, the exception is swallowed and nothing opens.
      Class.forName("org.eclipse.swt.program.Program")
        .getMethod("launch", new Class[] { String.class })
          .invoke(null, new Object[] { url });
    }
    catch (Exception lastResort) { }
  }

  public final File[] chooseFiles(String[] extensions)
  {
    // Unlike the other choosers, this returns an empty array instead of throwing.
    return new File[0];
  }

  public final File chooseFile(String[] extensions)
  {
    throw new UnsupportedOperationException();
  }

  public final File chooseSaveFile(String defaultName, String defaultExtension)
  {
    throw new UnsupportedOperationException();
  }

  public final void init()
  {
  	// ignore
  }

	public final void shutdown()
	{
		// ignore
	}

	public final void setStatus(String status)
	{
		// ignore
	}

	public final void setTitle(String title)
	{
		// ignore
	}

	public final void setLabel(String message)
	{
		// ignore
	}

	public final void openExternal(String url)
	{
		// ignore
	}

	public final boolean showMessageDialog(int flags, String title, String message)
	{
		// Flags are ignored and the result is always true.
		System.out.println('[' + title + "]: " + message);
		return true;
	}

	public final String askText(String title, String message, String key, String initialValue, String validationCode)
	{
		System.out.print("[" + title + "]: " + message + " (\"-\" to cancel): ");
		BufferedReader br = null;
		String res = null;
		try
		{
			br = stdin();
			res = br.readLine();
			// Only an exact "-" cancels; " -" is returned as typed. End of input and an
			// IOException also give null.
			if ("-".equals(res))
			{
				res = null;
			}
		}
		catch (IOException ioe) { } // ignore
		return res;
	}

	public final void submit(Runnable task)
	{
		task.run();
	}

	public final void post(Runnable task)
	{
		task.run();
	}

	public final void postDelayed(int delay, Runnable task)
	{
		// The delay is ignored and the task runs immediately.
		task.run();
	}


  public final void quit()
  {
		// Without a handler, quit does nothing.
		if (quitHandler != null)
		{
			quitHandler.handle();
		}
  }

  public final void refresh()
  {
  	// ignore
  }

  public final void exitLater(int code)
  {
    // The exit is handed to the controller's runOnUi as an ExitTask instead of ending the VM here.
    context.runOnUi(new ExitTask(this, code));
  }

  public final void exit(int code)
  {
    // Ends the VM, so this call never returns normally.
    System.exit(code);
  }

  /**
   * Nothing to restart on the console.
   */
  public final void restart()
  {
  }

}
