package com.galdalix.common.log;

import com.galdalix.common.exception.DDException;
import com.galdalix.common.exception.DDExceptions;
import com.galdalix.common.os.OSNative;
import com.galdalix.common.util.AppSettings;
import com.galdalix.common.util.FileUtils;
import com.galdalix.common.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import javolution.text.TextBuilder;

/**
 * Writes log messages to a log file.
 */
public class Logger {
	/**
	 * Class constructor.
	 * 
	 * @param logFile the log file to use
	 */
	public Logger( File logFile ) throws IOException {

		// FileWriter truncates an existing file. A bare file name has no parent, so getParentFile
		// returns null and this throws. A failing mkdirs surfaces later as an IOException from
		// FileWriter.
		this.logFile = logFile;
		logFile.getParentFile().mkdirs();
		writer = new PrintWriter( new FileWriter( logFile ) );
	}
	
	
	/**
	 * Return a logger set with the default log filename.
	 * 
	 * @throws IOException
	 */
	public Logger() throws IOException {

		// The file name comes from the current time in milliseconds.
		this( createDefaultLogFile() );
	}
	
	
	/**
	 * Return the current level that will be logged.
	 * 
	 * @return a level in the Level hierarchy
	 */
	public final synchronized Level getLevel() {
		return( level );
	}
	
	
	/**
	 * Sets what level will be logged.
	 * <p>
	 * The Level hierarchy looks like the following, sorted in descending order:
	 * <ul>
	 * <li>SEVERE</li>
	 * <li>WARNING</li>
	 * <li>INFO</li>
	 * <li>CONFIG</li>
	 * <li>FINE</li>
	 * <li>FINER</li>
	 * <li>FINEST</li>
	 * </ul>
	 * 
	 * @param newLevel level to be set to
	 */
	public final synchronized void setLevel( Level newLevel ) {
		level = newLevel;
	}
	
	
	/**
	 * Logs the exception that occurred.
	 * <p>
	 * If the exception object passed in is of DDException then its user message
	 * and technical message are logged; silent exceptions are skipped and each
	 * exception of a DDExceptions list is logged on its own. The stack trace
	 * of this exception is also logged with the message.
	 * <p>
	 * If the level is below the level set on this logger, nothing is logged.
	 * 
	 * @param level level of this exception
	 * @param exception exception to log
	 */
	public final void logException( Level level , Throwable exception ) {
		
		// Messages below the threshold are dropped before any formatting work.
		if ( level.intValue() < this.level.intValue() )
			return;

		// If it's an exception thrown by us
		if ( exception instanceof DDException ) {
		
			final DDException TException = (DDException) exception;
		
			// If this is NOT a silent exception ...
			if ( !TException.isSilent() ) {
				
				// If this exception is really a list of DDException
				if ( exception instanceof DDExceptions ) {
				
					final DDExceptions TExceptionList = (DDExceptions) exception;
					Exception TiterateException = null;
					int count = 0;
					
					// Walks the list until get returns null. Each element is logged on its own,
					// with its own stack trace.
					for ( ; ( TiterateException = TExceptionList.get( count++ ) ) != null; )
						logException( level , TiterateException );
					
					// Returning here skips the stack trace of the list itself.
					return;
				}
				else {		
					
					// Otherwise just log this one exception
					log( level , "Exception: User Message: {0}, Tech Message: {1}" , Utils.orEmpty( TException.getUserMessage() ) , Utils.orEmpty( TException.getMessage() ) );
				}
			}
			else
				return;
		}
		
		// If this exception is a generic one, log it and the stack trace
		else
			log( level , "Exception: {0}" , exception.getMessage() );
		
		// Reached only for plain exceptions and single non-silent DDExceptions.
		exception.printStackTrace( writer );
		writer.flush();
	}
	
	
	/**
	 * Logs a messasge where that message contains no inserted object parts.
	 * 
	 * @param level level of this log
	 * @param message message pattern to log
	 * 
	 * @throws NullPointerException if the message is null
	 */
	public final void log( Level level , Object message ) {
		// A null argument array is replaced by an empty one in the formatting overload.
		log( level, message, null );
	}
	
	
	/**
	 * Logs a messasge where that message contains a single inserted object part.
	 * 
	 * @param level level of this log
	 * @param objectOne first argument to insert in the message pattern
	 * @param message message pattern to log
	 * 
	 * @throws NullPointerException if the message is null
	 */
	public final void log( Level level , Object message , Object objectOne ) {
		log( level, message, new Object[] { objectOne } );
	}
	
	
	/**
	 * Logs a messasge where that message contains 2 inserted object parts.
	 * 
	 * @param level level of this log
	 * @param objectOne first argument to insert in the message pattern
	 * @param objectTwo second object to insert in the message pattern
	 * @param message message pattern to log
	 * 
	 * @throws NullPointerException if the message is null
	 */
	public final void log( Level level , Object message , Object objectOne , Object objectTwo ) {
		log( level, message, new Object[] { objectOne , objectTwo } );
	}
	
	
	/**
	 * Logs a messasge where that message contains 3 inserted object parts.
	 * 
	 * @param level level of this log
	 * @param objectOne first argument to insert in the message pattern
	 * @param objectTwo second object to insert in the message pattern
	 * @param objectThree third object to insert in the message pattern
	 * @param message message pattern to log
	 * 
	 * @throws NullPointerException if the message is null
	 */
	public final void log( Level level , Object message , Object objectOne , Object objectTwo , Object objectThree ) {
		log( level, message, new Object[] { objectOne , objectTwo , objectThree } );
	}
	
	
	/**
	 * Logs a messasge where that message contains 4 inserted object parts.
	 * 
	 * @param level level of this log
	 * @param objectOne first argument to insert in the message pattern
	 * @param objectTwo second object to insert in the message pattern
	 * @param objectThree third object to insert in the message pattern
	 * @param objectFour fourth object to insert in the message pattern
	 * @param message message pattern to log
	 * 
	 * @throws NullPointerException if the message is null
	 */
	public final void log( Level level , Object message , Object objectOne , Object objectTwo , Object objectThree , Object objectFour ) {
		log( level, message, new Object[] { objectOne , objectTwo , objectThree , objectFour } );
	}
	
	
	/**
	 * Logs a messasge where that message contains 5 inserted object parts.
	 * 
	 * @param level level of this log
	 * @param objectOne first argument to insert in the message pattern
	 * @param objectTwo second object to insert in the message pattern
	 * @param objectThree third object to insert in the message pattern
	 * @param objectFour fourth object to insert into the message pattern
	 * @param objectFifth fifth object to insert in the message pattern
	 * @param message message pattern to log
	 * 
	 * @throws NullPointerException if the message is null
	 */
	public final void log( Level level , Object message , Object objectOne , Object objectTwo , Object objectThree , Object objectFour ,Object objectFifth ) {
		log( level, message, new Object[] { objectOne , objectTwo , objectThree , objectFour, objectFifth } );
	}
	
	
	/**
	 * Logs a message formatted with {@link MessageFormat}, prefixed with the
	 * current date and the name of the current thread.
	 * 
	 * @param level level of this log
	 * @param message message pattern to log
	 * @param objects the objects to insert in the message pattern, or null for none
	 * 
	 * @throws NullPointerException if the message is null
	 */
	public final synchronized void log( Level level, Object message, Object[] objects ) {
		
		// Same threshold check as logException. With the default SEVERE level, only severe
		// messages are written.
		if ( level.intValue() < this.level.intValue() )
			return;

		if ( objects == null )
			objects = NO_ARGS;
		
		// MessageFormat treats single quotes as escapes, so "don't" loses its quote. Unbalanced
		// braces throw IllegalArgumentException.
		MessageFormat formatter = new MessageFormat( message.toString() );
		
		// Line layout: timestamp, the thread name in brackets, then the formatted text, as in "...
		// [main]: Exception: boom".
		String timestamp;
		synchronized ( dateFormat ) {
			timestamp = dateFormat.format( new Date() );
		}
		String formattedMessage = timestamp +" [" +Thread.currentThread().getName() +"]: " +formatter.format( objects );
	
		writer.println( formattedMessage );
		// Flushing every line keeps the file current if the process ends without close.
		writer.flush();
	}

	
	/**
	 * Writes out any buffered text.
	 */
	public final synchronized void flush() {
		writer.flush();
	}

	/**
	 * Closes this log file and deletes it if it is empty.
	 */
	public final void close() {

		writer.close();

		// Checked after close, so buffered text counts toward the length. A log with nothing
		// written leaves no file behind.
		if ( logFile.length() == 0 )
			logFile.delete(); // Delete if empty
	}
	

	/**
	 * Decides if logging should be enabled.
	 * 
	 * @return always <b>false</b>
	 */
	public static boolean isEnabled() {
		return( false );
	}


	/**
	 * Prints the message followed by the location of the caller to the standard output.
	 * 
	 * @param message the message to print
	 */
	public static final synchronized void printLocation( String message ) {
		Throwable here = new Throwable();
		// Index 0 is this method, where the Throwable is created, so index 1 is its caller.
		System.out.println( message +" - " +here.getStackTrace()[ 1 ] );
	}


	/**
	 * Prints the location of the caller to the standard output.
	 */
	public static final synchronized void printLocation() {
		Throwable here = new Throwable();
		System.out.println( here.getStackTrace()[ 1 ] );
	}


	/**
	 * Prints the current stack trace to the standard error.
	 */
	public static final synchronized void dumpStack() {
		new Throwable().printStackTrace();
	}

	
	// Data members
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd hh:mm:ss:S" );
	private static final boolean debugEnabled = false;
	/**
	 * Shared empty argument array. A placeholder such as {0} with no argument is printed
	 * unchanged.
	 */
	private static final Object[] NO_ARGS = new Object[ 0 ];
	/**
	 * Until setLevel is called, only SEVERE messages are logged.
	 */
	private Level level = Level.SEVERE;
	
	private File logFile;
	private PrintWriter writer;
	private static String header;
	public void setHeader( String _header ) {
		// Compares references, not contents. Passing the same String object again writes nothing,
		// while an equal but distinct string is written again. The header is static, so every
		// logger shares it.
		if ( _header != header && _header != null ) {
			header = _header;
			writer.println( _header );
			writer.flush();
		}
	}
	
	
	public static String getHeader() {
		return header;
	}

	private static Logger instance = null;

	/**
	 * Returns the shared logger, creating it on first use.
	 */
	public static final synchronized Logger getInstance() {
		// Created lazily under the class lock, so only one instance exists. After a failure,
		// instance stays null and the next call retries.
		try {
			if ( instance == null )
				instance = new Logger();
			
			return( instance );
		}
		catch ( IOException ioException ) {
			
			// The checked IOException becomes an unchecked DDException with code 5.
			throw new DDException( 5 , "Error creating logfile" , ioException );
		}
	}
	

	private static File logDirectory;
	private final static String LOG_EXTENSION = ".log";
	private static File createDefaultLogFile() {
	
		String tmpDir=null;
		try {
			// If the data directory cannot be read, the path falls back to an environment or fixed
			// temporary directory.
			tmpDir = AppSettings.getInstance().getDataDirectory();
		} catch ( Exception e ) {
			if ( OSNative.getOS() == 1 )
				tmpDir = System.getenv( "TMP" );
			else
				tmpDir = "/tmp";
		}
		
		// Names are unique only to the millisecond. Two loggers created in the same millisecond
		// share one file, and the second truncates it.
		String fileName = tmpDir +"/applog_" +System.currentTimeMillis() +LOG_EXTENSION;
		return new File( fileName );
	}

	private static List listLogFiles() {
	
		// Copied into a resizable list so callers can sort it and change it freely.
		File[] files = getLogDirectory().listFiles( new LogFileFilter() );
		return files == null ? new ArrayList() : new ArrayList( Arrays.asList( files ) );
	}

	private static File getLogDirectory() {
	
		// Cached after the first call, so a later change to the data directory is not seen.
		return ( logDirectory == null ? ( logDirectory = new File( AppSettings.getInstance().getDataDirectory() ) ) : logDirectory );
	}

	/**
	 * Deletes the empty log files. 
	 */
	public static void deleteEmptyLogs() {
	
		List logs = listLogFiles();
		
		for ( int i = 0; i < logs.size(); i ++ ) {
			File f = (File) logs.get( i );
			if ( f.length() == 0 )
				f.delete();
		}
	}
		
	/**
	 * Deletes older log files when the count of log files on disk exceeds the argument amt. 
	 * 
	 * @param latestLogsToKeep the number of latest log files to keep
	 */
	public static synchronized void deleteOldLogs( int latestLogsToKeep ) {
	
		List logs = listLogFiles();
		FileUtils.sortByModified( logs );
		// Keeping as many files as exist, or more, gives zero or a negative count and deletes
		// nothing. With 7 files and 5 to keep, the first 2 after sorting are deleted.
		int logsToDelete = logs.size() - latestLogsToKeep;
		
		for ( int i = 0; i < logsToDelete; ) {
			File f = ( File ) logs.get( i++ );
			f.delete();
		}
	}

	
	/**
	 * Deletes all log files in the log directory, ignoring I/O errors.
	 */
	public static synchronized void archiveLogs() {
	
		try {
			// Despite the name, this deletes. An IOException is ignored and may leave some files
			// in place.
			FileUtils.deleteWithSuffix( getLogDirectory(), LOG_EXTENSION );
		}
		catch ( IOException e ) {}
	}
	

	/**
	 * Reads all the log contents sequentially, sorted by modification,
	 * and returns them as one contiguous string.
	 */
	public static String readLogContents() {
	
		TextBuilder logContents = TextBuilder.newInstance();
		List list = listLogFiles();
		FileUtils.sortByModified( list );
		BufferedReader reader;
		
		for ( int i = 0; i < list.size(); i ++ ) {
		
			reader = null;
			
			// A file that cannot be opened or read is skipped silently, keeping whatever part of
			// it was already appended.
			try {
			
				reader = new BufferedReader( new FileReader( (File) list.get( i ) ) );
				String line;
				// Lines are rejoined with '\n' whatever the original separators were. A blank line
				// separates consecutive files.
				while ( ( line = reader.readLine() ) != null )
					logContents.append( line ).append( '\n' );
				
				logContents.append( '\n' );
			} catch ( FileNotFoundException ex ) {
			} catch ( IOException ex ) {
			} finally {
				if ( reader != null )
					try {
						reader.close();
					} catch ( IOException e ) {}
			}
		}
		
		String result = logContents.toString();
		// The String is built before recycling, so it does not depend on the builder afterwards.
		TextBuilder.recycle( logContents );
		return result;
	}

}
