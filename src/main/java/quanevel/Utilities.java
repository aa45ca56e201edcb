/*
 * Static helpers for the skeleton applet, chief of them a log. logPrintln echoes each line to
 * standard output and also adds it to an in-memory buffer, which saveBuffer later appends to
 * ptaplayer.log in the temporary folder. check and checkSwallow send errors into that same log.
 * The feature list that setPtaPlayerFeaturesString parses is shared static state read by
 * isFeatureDefined.
 */
package quanevel;

import java.awt.Component;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.JOptionPane;

/**
 * Static helpers of the skeleton applet: a log buffer saved to a file in the temporary folder,
 * error checks, the PTA Player features, downloads and facts about the JRE and OS.
 */
public class Utilities
{
   protected static final StringBuffer logBuffer = new StringBuffer();
   protected static String[] features = new String[0];

   public static void logPrintln()
   {
      logPrintln("");
   }

   public static void logPrintln(String line)
   {
      logBuffer.append(line).append('\n');
      System.out.println(line);
   }

   /**
    * Appends the buffered lines to ptaplayer.log in the temporary folder and clears the buffer.
    */
   public static synchronized void saveBuffer()
   {
      // The writer opens in append mode, so each save adds to the file. The buffer is cleared only
      // after the write succeeds, so a failed save keeps its lines, and check adds the error to
      // them for the next attempt.
      try (FileWriter writer = new FileWriter(new File(getTemporaryDirectory(), "ptaplayer.log"), true))
      {
         writer.write(logBuffer.toString());
         logBuffer.setLength(0);
      }
      catch (Throwable t)
      {
         check(t);
      }
   }

   /**
    * Rethrows what no caller should swallow; logs anything else.
    */
   public static void check(Throwable t)
   {
      if (t instanceof ThreadDeath)
         throw (ThreadDeath) t;
      // ThreadDeath and VirtualMachineError are rethrown instead of logged, so they keep ending
      // the thread or the program as they normally would.
      if (t instanceof VirtualMachineError)
         throw (VirtualMachineError) t;
      logPrintln("Error: " + toString(t));
   }

   public static void checkSwallow(Throwable t)
   {
      // Sending these two types to check rethrows them, so the "Swallowed" line below runs only
      // for other throwables.
      if (t instanceof ThreadDeath || t instanceof VirtualMachineError)
         check(t);
      logPrintln("Swallowed: " + toString(t));
   }

   public static void setPtaPlayerFeaturesString(String featuresString)
   {
      // Trims around each comma, so " a , b " yields ["a", "b"]; a blank string yields no features
      // rather than one empty feature.
      features = featuresString.trim().length() == 0 ? new String[0] : featuresString.trim().split("\\s*,\\s*");
   }

   public static boolean isFeatureDefined(String feature)
   {
      // Matching is exact and case-sensitive.
      return Arrays.asList(features).contains(feature);
   }

   public static void downloadFile(URL url, File file) throws IOException
   {
      try (InputStream in = url.openStream())
      {
         // Replaces any existing file at the target path.
         Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
   }

   public static String getGeneralJavaVersion()
   {
      return System.getProperty("java.specification.version");
   }

   public static String getSpecificJavaVersion()
   {
      return System.getProperty("java.version");
   }

   public static File getTemporaryDirectory()
   {
      return new File(System.getProperty("java.io.tmpdir"));
   }

   public static String getPantherBuildVersion(JarFile jarFile) throws IOException
   {
      Manifest manifest = jarFile.getManifest();
      // Returns null when the jar has no manifest or the manifest has no Implementation-Version.
      return manifest == null ? null : manifest.getMainAttributes().getValue("Implementation-Version");
   }

   public static boolean isLinux()
   {
      // If os.name is missing, the empty default makes both checks return false instead of
      // throwing.
      return System.getProperty("os.name", "").toLowerCase().startsWith("linux");
   }

   public static boolean isWindows()
   {
      return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
   }

   public static String safeEncode(String value)
   {
      // Uses form encoding: a space becomes "+" and "a&b" becomes "a%26b".
      return URLEncoder.encode(value, StandardCharsets.UTF_8);
   }

   public static String toString(Throwable t)
   {
      StringWriter stringWriter = new StringWriter();
      t.printStackTrace(new PrintWriter(stringWriter, true));
      return stringWriter.toString();
   }

   public static void warn(Component parent, String title, String message)
   {
      JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
   }
}
