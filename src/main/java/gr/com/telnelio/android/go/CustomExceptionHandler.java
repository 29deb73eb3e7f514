/*
 * Catches an uncaught exception, turns its stack trace into one string prefixed with the version
 * and with HTML line breaks, and hands it to the rest of the app's crash path. If a local folder
 * was given, the trace is first written to a timestamped file there; it is then posted as JSON
 * over HTTP. Last, it passes the exception on to the handler that was the default when this object
 * was built. That capture happens in the constructor, so the instance must be built before it is
 * installed as the default.
 */
package gr.com.telnelio.android.go;

import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
  * CustomExceptionHandler
  * Uncaught exception handler
  */

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
		/**
		 * Default handler captured at construction; uncaughtException hands every crash to it last
		 * so the usual crash behaviour still follows.
		 */
		private Thread.UncaughtExceptionHandler defaultUEH;
		private String localPath;
		private String version;
		/**
		 * Body of the HTTP post; Gson uses these public field names as the JSON keys "Data" and
		 * "Recipients".
		 */
		public class MyErrorlog {
			public String Data;
			public String Recipients;
		}

		/* 
		* if localPath is null, the stack trace is not written to a file
		*/

		public CustomExceptionHandler(String localPath, String version) {
			this.localPath = localPath;
			this.version = version;
			this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
			
		}
		
		public void uncaughtException(Thread t, Throwable e) {
			final Writer result = new StringWriter();
			final PrintWriter printWriter = new PrintWriter(result);

			// -------- Get the crash timestamp  ---------
			@SuppressWarnings("unused")
			long unixtime = new Date().getTime();

			// add version to error log
			e.printStackTrace(printWriter);
			// For version "1.3" the string starts "v: 1.3 java.lang.NullPointerException", with
			// the trace lines joined by <br/> on the next line.
			String stacktrace = "v: " + version +" " + result.toString();
			stacktrace = stacktrace.replace("\n", "<br/>"); // line breaks as HTML

			printWriter.close();

			// Fields are unpadded on a 12-hour clock with no AM/PM marker, so 15:05:07.042 formats
			// its time part as 3:5:7.042, and the file name carries spaces and colons.
			SimpleDateFormat dateFormatter = new SimpleDateFormat(
					"M-d 'at' h:m:s.SSS");
			String timestamp = dateFormatter.format(new Date());
			
			String filename = "Simple_go" + timestamp + ".stacktrace";

			if (localPath != null) {
				writeToFile(stacktrace, filename, version);
			}
	
			sendToServer(stacktrace, filename, version);

			// The trace also goes to standard error before the captured handler takes over.
			e.printStackTrace();
			defaultUEH.uncaughtException(t, e);
		}
		
		/**
		 * Writes two header lines, then the trace, which is already a single line because of the
		 * <br/> replacement. Failures are only printed, so sending and delegation still run.
		 */
		private void writeToFile(String stacktrace, String filename,String version) {
			try {
				BufferedWriter writer = new BufferedWriter(new FileWriter(
						localPath + "/" + filename));
				writer.write("version: " + version + "\n ");
				writer.write(" Simple! crush\n ");
				writer.write(stacktrace);
				writer.flush();
				writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * Posts the trace as JSON with Data and Recipients. Any exception is only printed, so a
		 * failed send never stops the crash from reaching the previous handler.
		 */
		private void sendToServer(String stacktrace, String filename,String version) {
			String url = "https://preview-mobile.wallet.example/Services/2.2/WalletService.svc/rest/TestEmail";

			// Formatted again, so this time can be a few milliseconds later than the one in the
			// file name.
			SimpleDateFormat dateFormatter = new SimpleDateFormat("M-d 'at' h:m:s.SSS");
			String timestamp = dateFormatter.format(new Date());
			MyErrorlog mylog = new MyErrorlog(); 
			mylog.Data = timestamp + " -- " + stacktrace;
			mylog.Recipients = "crash-reports@mail.example";
			Gson gson = new Gson();
			String env = gson.toJson(mylog);
			
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
    		httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
			
			try {
				
				
				HttpEntity entity = new StringEntity(env);
				httpPost.setEntity(entity);
				// The response is not read; the method returns once the request completes or
				// throws.
				httpClient.execute(httpPost);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
}
