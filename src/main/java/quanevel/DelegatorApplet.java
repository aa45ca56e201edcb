/*
 * Turns each failure hook of its base applet into a report. Each reporting hook logs its input,
 * packs an error type plus encoded details into a query fragment, and passes that fragment, a
 * readable message and an ID to handleError. handleError sends the browser to a general error page
 * under the document base. Only when that throws does it stop and drop the worker and show a
 * dialog carrying the message and ID. Every hook that reports returns true, while the raw-file
 * hook reports nothing and returns false.
 */
package quanevel;

import java.net.URL;

public class DelegatorApplet
      extends AbstractDelegatorApplet
{
   protected void handleError(String additionalUrlString,
         String emergencyMessage,
         String emergencyId)
   {
      Utilities.logPrintln("handleError()");
      Utilities.logPrintln("\t\tadditionalUrlString = " + additionalUrlString);
      Utilities.logPrintln("\t\temergencyMessage = " + emergencyMessage);
      Utilities.logPrintln("\t\temergencyId = " + emergencyId);
      try
      {
         URL myUrl = new URL(getDocumentBase(), "PTGeneralError.action?errortype="
         + additionalUrlString);

         Utilities.logPrintln("... myUrl = " + myUrl);
         getAppletContext().showDocument(myUrl);
      }
      catch (Throwable t)
      {
         t.printStackTrace();
         Utilities.checkSwallow(t);
         // The error page couldn't be shown, so stop the worker and warn directly
         if (worker != null)
         {
            try
            {
               worker.stop();
            }
            catch (Throwable t1)
            {
               t1.printStackTrace();
               Utilities.checkSwallow(t1);
            }
            worker = null;
         }
         Utilities.warn(this, "Unable To Continue", "A fatal error prevents you from continuing your "
               + "assessment.\nPlease report this to your instructor or Cisco Networking Academy representative.\n\tMessage: "
               + emergencyMessage + ".\n\tMessage ID: " + emergencyId);
      }
      // Runs on both paths, after the page request or after the warning.
      Utilities.saveBuffer();
      Utilities.logPrintln("\n==> void");
   }

   protected boolean initializationError(Throwable t)
   {
      Utilities.logPrintln("initializationError()");
      Utilities.logPrintln("\t\tt = " + t);
      String stackTrace = Utilities.toString(t);
      Utilities.logPrintln("... stackTrace = " + stackTrace);
      // The stack trace is encoded for the URL but goes into the dialog message unencoded.
      handleError("ptaplayerinitializationerror&error=" + Utilities.safeEncode(stackTrace), "Initialization error: " + stackTrace,
            "AP-DA-006");
      Utilities.logPrintln("\n==> void");
      return true;
   }

   protected boolean stopOnJarLoadingError(Throwable t)
   {
      Utilities.logPrintln("jarLoadingError()");
      Utilities.logPrintln("\t\tt = " + t);
      String stackTrace = Utilities.toString(t);
      
      Utilities.logPrintln("... stackTrace = " + stackTrace);
      // Same pattern as initializationError, with its own error type and ID.
      handleError("ptaplayerjarloadingerror&error=" + Utilities.safeEncode(stackTrace),
            "JAR file loading error: " + stackTrace, "AP-DA-007");
      Utilities.logPrintln("\n==> void");
      return true;
   }

   protected boolean stopOnJreVersionError()
   {
      Utilities.logPrintln("jreVersionError()");
      String generalVersion = Utilities.getGeneralJavaVersion();
      String specificVersion = Utilities.getSpecificJavaVersion();
      // Both the general and the specific Java version go into the URL as separate encoded
      // parameters.
      String additionalUrlString = "jreversionproblem&generalversion="
         + Utilities.safeEncode(generalVersion) + "&specificversion="
         + Utilities.safeEncode(specificVersion);

      Utilities.logPrintln("... generalVersion = " + generalVersion);
      Utilities.logPrintln("... specificVersion = " + specificVersion);
      Utilities.logPrintln("... additionalUrlString = " + additionalUrlString);
      handleError(additionalUrlString, "The Java Runtime Engine (JRE) is misconfigured.  "
            + "Review the setup procedure located in the Assessment section of the Course Catalog in Academy Connection",
            "AP-DA-001");
      Utilities.logPrintln("\n==> void");
      return true;
   }

   protected boolean stopOnMissingPatchFilesError(String missingPatchFiles)
   {
      Utilities.logPrintln("missingPatchFilesError()");
      Utilities.logPrintln("\t\tmissingPatchFiles = " + missingPatchFiles);
      // The list of missing files is passed through as one encoded parameter.
      handleError("ptaplayerpatchfilesmissing&missingfiles=" + Utilities.safeEncode(missingPatchFiles),
            "Required patch JAR files are missing: " + missingPatchFiles, "AP-DA-005");
      Utilities.logPrintln("\n==> void");
      return true;
   }

   protected boolean stopOnNoJarFileError(String missingJarFile)
   {
      Utilities.logPrintln("noJarFileError()");
      Utilities.logPrintln("\t\tmissingJarFile = " + missingJarFile);
      handleError("ptaplayerjarmissing&missingfile=" + Utilities.safeEncode(missingJarFile),
            "Primary JAR file is missing: " + missingJarFile, "AP-DA-002");
      Utilities.logPrintln("\n==> void");
      return true;
   }

   protected boolean stopOnNoPtHomeError()
   {
      Utilities.logPrintln("noPtHomeError()");
      handleError("nopackettracer", "Packet Tracer installation directory wasn't specified correctly",
            "AP-DA-003");
      Utilities.logPrintln("\n==> void");
      return true;
   }

   /**
    * Reports nothing and returns false, unlike the other hooks.
    */
   protected boolean stopOnNoRawFileError(String missingRawFile)
   {
      return false;
   }

   protected boolean stopOnNoSecurityAccessError()
   {
      Utilities.logPrintln("noSecurityAccessError()");
      handleError("nosecurityaccess", "PTA Player applet doesn't have sufficient security access to continue",
            "AP-DA-004");
      Utilities.logPrintln("\n==> void");
      return true;
   }

   protected boolean stopOnNoWorkerError()
   {
      // Returns true without logging or showing any page.
      return true;
   }
}
