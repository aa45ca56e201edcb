/*
 * Holds one labelled datum for each fact about the browser, JRE, operating system and local
 * installation, in one lazily created instance that the applets share. Callers fetch a datum
 * through its accessor and change it in place with setValue, so every caller of soleInstance()
 * sees the same values. toString writes each datum to one writer in field order, which is
 * alphabetical by field name. A new fact needs a field, an accessor and a line in
 * toString(PrintWriter), or it is never written out.
 */
package quanevel;

import java.io.PrintWriter;
import java.io.StringWriter;

public class JreInfo
{
   /**
    * Each datum is built from a readable label and a camel-case key; the key is what tells datums
    * apart, because some labels repeat.
    */
   protected JreDatum browserName
      = new JreDatum("Browser Name", "browserName");
   /**
    * Has the same label as browserName; only its key marks it as the value taken from the JRE.
    */
   protected JreDatum browserNameFromJre
      = new JreDatum("Browser Name", "browserNameFromJRE");
   protected JreDatum browserVendorFromJre
      = new JreDatum("Browser Vendor", "browserVendorFromJRE");
   protected JreDatum browserVersion
      = new JreDatum("Browser Version", "browserVersion");
   /**
    * Has the same label as browserVersion and is told apart by its key.
    */
   protected JreDatum browserVersionFromJre
      = new JreDatum("Browser Version", "browserVersionFromJRE");
   protected JreDatum httpAgent
      = new JreDatum("Browser Agent Name", "httpAgent");
   protected JreDatum jreVendor
      = new JreDatum("JRE Vendor", "jreVendor");
   protected JreDatum jreVersion
      = new JreDatum("JRE Version", "jreVersion");
   protected JreDatum missingPatchFiles
      = new JreDatum("PT Player Patch Files Available", "missingPatchFiles");
   protected JreDatum missingPtaJarFile
      = new JreDatum("PT Player Program File Available", "missingPtaJar");
   protected JreDatum osArchitecture
      = new JreDatum("Operating System Architecture", "osArchitecture");
   protected JreDatum osName
      = new JreDatum("Operating System Name", "osName");
   protected JreDatum osPath
      = new JreDatum("Operating System PATH Environment Variable", "osPath");
   protected JreDatum osPt5Home
      = new JreDatum("Operating System PT5HOME Environment Variable", "osPt5Home");
   protected JreDatum osPtDir
      = new JreDatum("Operating System PTDIR Environment Variable", "osPtDir");
   protected JreDatum osVersion
      = new JreDatum("Operating System Version", "osVersion");
   protected JreDatum ptDirectory
      = new JreDatum("Packet Tracer Deployment Directory", "ptDirectory");
   protected JreDatum ptPortsAvailable
      = new JreDatum("Packet Tracer IPC Ports Available", "ptPortsAvailable");
   protected JreDatum ptVersion
      = new JreDatum("Packet Tracer Version", "ptVersion");
   protected JreDatum ptaBuild
      = new JreDatum("PT Player Build Version", "ptaBuild");
   protected JreDatum ptaFileDate
      = new JreDatum("PT Player File Date", "ptaFileDate");
   protected JreDatum ptaLoadDate
      = new JreDatum("PT Player Load Date", "ptaLoadDate");
   protected JreDatum ptaSize
      = new JreDatum("PT Player JAR Size", "ptaSize");
   protected JreDatum securityAccess
      = new JreDatum("Signed Applet Access Granted", "securityAccess");
   protected JreDatum serverBuild
      = new JreDatum("XPass Server Build Version", "serverBuild");
   protected JreDatum skeletonBuild
      = new JreDatum("Skeleton JAR Build Version", "skeletonBuild");
   protected JreDatum skeletonLoadDate
      = new JreDatum("Skeleton JAR Load Date", "skeletonLoadDate");
   protected JreDatum skeletonSize
      = new JreDatum("Skeleton JAR Size", "skeletonSize");
   protected JreDatum userAgent
      = new JreDatum("HTTP User Agent", "userAgent");
   /**
    * Created by the first call to soleInstance() and reused after that.
    */
   protected static JreInfo soleInstance;

   /**
    * Protected, so code outside the package that isn't a subclass has to go through
    * soleInstance().
    */
   protected JreInfo()
   {
      super();
   }

   @Override
   public String toString()
   {
      StringWriter stringWriter = new StringWriter();
      // Delegates to toString(PrintWriter) and flushes, so the StringWriter holds every datum's
      // text before it is returned.
      PrintWriter printWriter = new PrintWriter(stringWriter);

      toString(printWriter);
      printWriter.flush();
      return stringWriter.toString();
   }

   public void toString(PrintWriter writer)
   {
      // Writes all 29 datums in field order, and each datum decides its own format; the writer is
      // not flushed here, so the caller owns flushing.
      browserName.toString(writer);
      browserNameFromJre.toString(writer);
      browserVendorFromJre.toString(writer);
      browserVersion.toString(writer);
      browserVersionFromJre.toString(writer);
      httpAgent.toString(writer);
      jreVendor.toString(writer);
      jreVersion.toString(writer);
      missingPatchFiles.toString(writer);
      missingPtaJarFile.toString(writer);
      osArchitecture.toString(writer);
      osName.toString(writer);
      osPath.toString(writer);
      osPt5Home.toString(writer);
      osPtDir.toString(writer);
      osVersion.toString(writer);
      ptDirectory.toString(writer);
      ptPortsAvailable.toString(writer);
      ptVersion.toString(writer);
      ptaBuild.toString(writer);
      ptaFileDate.toString(writer);
      ptaLoadDate.toString(writer);
      ptaSize.toString(writer);
      securityAccess.toString(writer);
      serverBuild.toString(writer);
      skeletonBuild.toString(writer);
      skeletonLoadDate.toString(writer);
      skeletonSize.toString(writer);
      userAgent.toString(writer);
   }

   public JreDatum browserName()
   {
      // Each accessor returns the stored datum itself rather than a copy, so setValue on the
      // result changes what toString and every other caller see.
      return (browserName);
   }

   public JreDatum browserNameFromJre()
   {
      return (browserNameFromJre);
   }

   public JreDatum browserVendorFromJre()
   {
      return (browserVendorFromJre);
   }

   public JreDatum browserVersion()
   {
      return (browserVersion);
   }

   public JreDatum browserVersionFromJre()
   {
      return (browserVersionFromJre);
   }

   public JreDatum httpAgent()
   {
      return (httpAgent);
   }

   public JreDatum jreVendor()
   {
      return (jreVendor);
   }

   public JreDatum jreVersion()
   {
      return (jreVersion);
   }

   public JreDatum missingPatchFiles()
   {
      return (missingPatchFiles);
   }

   public JreDatum missingPtaJarFile()
   {
      return (missingPtaJarFile);
   }

   public JreDatum osArchitecture()
   {
      return (osArchitecture);
   }

   public JreDatum osName()
   {
      return (osName);
   }

   public JreDatum osPath()
   {
      return (osPath);
   }

   public JreDatum osPt5Home()
   {
      return (osPt5Home);
   }

   public JreDatum osPtDir()
   {
      return (osPtDir);
   }

   public JreDatum osVersion()
   {
      return (osVersion);
   }

   public JreDatum ptDirectory()
   {
      return (ptDirectory);
   }

   public JreDatum ptPortsAvailable()
   {
      return (ptPortsAvailable);
   }

   public JreDatum ptVersion()
   {
      return (ptVersion);
   }

   public JreDatum ptaBuild()
   {
      return (ptaBuild);
   }

   public JreDatum ptaFileDate()
   {
      return (ptaFileDate);
   }

   public JreDatum ptaLoadDate()
   {
      return (ptaLoadDate);
   }

   public JreDatum ptaSize()
   {
      return (ptaSize);
   }

   public JreDatum securityAccess()
   {
      return (securityAccess);
   }

   public JreDatum serverBuild()
   {
      return (serverBuild);
   }

   public JreDatum skeletonBuild()
   {
      return (skeletonBuild);
   }

   public JreDatum skeletonLoadDate()
   {
      return (skeletonLoadDate);
   }

   public JreDatum skeletonSize()
   {
      return (skeletonSize);
   }

   public JreDatum userAgent()
   {
      return (userAgent);
   }

   public static JreInfo soleInstance()
   {
      // The instance is created on the first call only and every later call returns the same
      // object, so values set during one applet's init are the ones its report later reads.
      if (soleInstance == null)
         soleInstance = new JreInfo();
      return (soleInstance);
   }
}
