package com.galdalix.swingapp.app;

import java.util.Arrays;
import java.util.Optional;

/**
 * Started by SwingAppController.restart in a JVM of its own: waits until the process with the
 * given id has ended (so its single-instance lock is gone), then starts the given command.
 * <p>
 * Arguments: process id, then the command and its arguments.
 */
public class RestartLauncher
{
    public static void main(String[] args) throws Exception
    {
        Optional old = ProcessHandle.of(Long.parseLong(args[0]));
        if (old.isPresent())
        {
            ((ProcessHandle) old.get()).onExit().join();
        }
        new ProcessBuilder(Arrays.asList(args).subList(1, args.length)).inheritIO().start();
    }
}
