/*
 * Gathers facts about the browser, JRE, operating system and a local installation when the applet
 * starts, stores them in the shared JreInfo instance, and collects any failed checks into one
 * error string. init does all the probing once. Later, the button's actionPerformed turns the
 * stored facts and errors into a query string and asks the browser to open a report page relative
 * to the document base. Values flow from applet parameters and system properties into JreInfo's
 * datums, then back out through toUrlParameterString, so a fact reaches the report only if init
 * stored it before the button is pressed.
 */
package quanevel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.Date;
import java.util.jar.JarFile;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.border.BevelBorder;

/**
 * The applet is its own button listener, so the only click handler is actionPerformed below.
 */
public class CheckEnvironmentApplet
   extends JApplet
   implements ActionListener
{
   protected JButton checkButton;
   /**
    * Accumulates messages from addError as a "; "-separated list; it starts empty so the first
    * message gets no separator.
    */
   protected String errors = "";

   /**
    * init appends each of these message constants to errors when the matching check fails.
    */
   public static final String SECURITY_ACCESS_ERROR
      = "You didn't accept the signed jar, so it doesn't have sufficient security access to run completely.";
   public static final String JRE_VERSION_ERROR
      = "Your JRE version isn't sufficient to run the PTA Player";
   public static final String NO_PT_HOME_ERROR
      = "Your current environment variables don't allow us to find a candidate Packet Tracer 5.2 installation directory.";
   public static final String NO_PTA_PLAYER_JAR_ERROR
      = "The candidate Packet Tracer 5.2 installation directory doesn't include ptaplayer.jar in its proper location.";

   public CheckEnvironmentApplet()
   {
      super();

      checkButton = new JButton("Check Environment");
      checkButton.addActionListener(this);
      checkButton.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
      checkButton.setEnabled(true);
      getContentPane().add(checkButton);

      // Stays hidden until init has applied the optional background color and made the applet
      // visible.
      setVisible(false);
   }

   public void actionPerformed(ActionEvent ae)
   {
      // Reports whatever init managed to record, so pressing the button before init finishes sends
      // a partial report.
      showCheckEnvironmentPage();
   }

   public void init()
   {
      super.init();

      // Set ptaplayer features if present
      try
      {
         // The features parameter is optional and a missing one is passed on as an empty string;
         // any failure here is swallowed so the rest of init still runs.
         String features = getParameter("ptaplayerfeatures");
         Utilities.setPtaPlayerFeaturesString(features == null ? "" : features);
      }
      catch (Throwable t)
      {
         Utilities.checkSwallow(t);
      }
      // Set background color if present
      String backgroundColor = getParameter("backgroundcolor");
      if ((backgroundColor != null) && (backgroundColor.length() > 0))
         try
         {
            // The color parameter is read as hexadecimal RGB, so "FFFFFF" gives white; a value
            // that doesn't parse goes to Utilities.check and the default colors stay.
            Color color = new Color(Integer.parseInt(backgroundColor, 16));
            setBackground(color);
            getContentPane().setBackground(color);
            // The button is set to light gray only when a custom background was applied.
            checkButton.setBackground(Color.LIGHT_GRAY);
         }
         catch (Throwable t)
         {
            Utilities.check(t);
         }
      setVisible(true);
      // Any throwable inside this block skips every later step, so the errors and facts recorded
      // up to that point are all the report will hold.
      try
      {
         JreInfo jreInfo = JreInfo.soleInstance();

         jreInfo.browserName().setValue(getParameter("browsername"));
         jreInfo.browserVersion().setValue(getParameter("browserversion"));
         jreInfo.jreVendor().setValue(System.getProperty("java.vendor"));
         jreInfo.jreVersion().setValue(System.getProperty("java.version"));
         jreInfo.osArchitecture().setValue(System.getProperty("os.arch"));
         jreInfo.osName().setValue(System.getProperty("os.name"));
         jreInfo.osVersion().setValue(System.getProperty("os.version"));
         jreInfo.serverBuild().setValue(getParameter("serverbuildversion"));
         jreInfo.skeletonBuild().setValue(AbstractDelegatorApplet.SKELETON_BUILD_VERSION);
         jreInfo.skeletonLoadDate().setValue(new Date().toString());
         jreInfo.userAgent().setValue(getParameter("useragent"));

         String ptaPlayerJarName = getParameter("ptaplayerjar");
         String ptaPlayerLocation = getParameter("ptaplayerlocation");
         String skeletonJarName = getParameter("skeletonjar");

         // Both checks run before any file work, so their errors come first in the list.
         if (!checkSecurityAccess())
            addError(SECURITY_ACCESS_ERROR);
         if (!checkJre())
            addError(JRE_VERSION_ERROR);

         // First download the skeleton to the temporary directory...
         File tempDir = new File(System.getProperty("java.io.tmpdir"));
         File skeletonJar = new File(tempDir, "skel.jar");
         // The skeleton jar named by a parameter is fetched relative to the code base into the JVM
         // temp directory as skel.jar, and only its size is recorded; if the download throws, the
         // directory and jar checks below are skipped.
         Utilities.downloadFile(new URL(getCodeBase(), skeletonJarName),
               skeletonJar);
         JreInfo.soleInstance().skeletonSize().setValue("" + skeletonJar.length());

         File ptDirectoryFile = null;
         // next we need to locate the Packet Tracer installation directory
         try
         {
            // A locator failure goes to Utilities.check and is treated the same as no directory
            // found.
            ptDirectoryFile = createLocator().getHomeDirectory();
         }
         catch (Throwable t)
         {
            Utilities.check(t);
         }
         if (ptDirectoryFile == null)
         {
            addError(NO_PT_HOME_ERROR);
            jreInfo.ptDirectory().setValue("None Found");
         }
         else
            jreInfo.ptDirectory().setValue(ptDirectoryFile.getCanonicalPath());
         
         // When no home directory was found, java.io.File treats the null parent as absent, so the
         // path is resolved from the location parameter alone.
         File ptaPlayerDirectory = new File(ptDirectoryFile, ptaPlayerLocation);
         File ptaPlayerFile = new File(ptaPlayerDirectory, ptaPlayerJarName);

         /*
          * Opening the jar file checks that it can be read as a jar; the
          * file's existence is checked separately.
          */
         JarFile ptaPlayerJarFile = null;

         try
         {
            ptaPlayerJarFile = new JarFile(ptaPlayerFile);
         }
         catch (Throwable t)
         {
            Utilities.check(t);
         }
         // The error is added if the file can't be opened as a jar or doesn't exist, so a file
         // that is present but unreadable also counts as missing.
         if ((ptaPlayerJarFile == null) || !ptaPlayerFile.exists())
            addError(NO_PTA_PLAYER_JAR_ERROR);
         if (ptaPlayerFile != null)
         {
            // Date and size are recorded even when the jar check failed; for a missing file,
            // lastModified and length give 0, so the date shown is the epoch.
            jreInfo.ptaFileDate().setValue((new Date(ptaPlayerFile.lastModified())).toString());
            jreInfo.ptaSize().setValue("" + ptaPlayerFile.length());
         }
         if (ptaPlayerJarFile != null)
         {
            jreInfo.ptaBuild().setValue(Utilities.getPantherBuildVersion(ptaPlayerJarFile));
            // The jar is closed only after its build version has been read from it.
            ptaPlayerJarFile.close();
         }
      }
      catch (Throwable t)
      {
         Utilities.check(t);
      }
   }

   /**
    * For example, calls with "A" and then "B" leave errors as "A; B".
    */
   protected void addError(String errorDescriptor)
   {
      if (errors.length() > 0)
         errors += "; ";
      errors += errorDescriptor;
   }

   /**
    * Returns true when the allowedjavaversions parameter is absent or blank. Otherwise the value
    * is split on ";" and the current version passes if it starts with any entry: with "1.5;1.6",
    * version "1.6.0_20" matches the second. An empty entry, as in ";1.6", matches every version,
    * and a throwable during the check also yields true.
    */
   protected boolean checkJre()
   {
      String allowedVersions = getParameter("allowedjavaversions");

      if ((allowedVersions == null) || (allowedVersions.trim().length() == 0))
         return true;
      try
      {
         String[] allowedVersionArray = allowedVersions.split(";");
         String currentVersion = Utilities.getSpecificJavaVersion();
         boolean doesCurrentVersionMatch = false;

         for (int i = 0; i < allowedVersionArray.length; ++i)
            if (currentVersion.startsWith(allowedVersionArray[i]))
               doesCurrentVersionMatch = true;
         return doesCurrentVersionMatch;
      }
      catch (Throwable t)
      {
         Utilities.check(t);
         return true;
      }
   }

   /**
    * With no security manager, access counts as granted. With one, a SecurityException from any of
    * the four checks yields false; other throwables go to Utilities.check and also yield false.
    */
   protected boolean checkSecurityAccess()
   {
      try
      {
         SecurityManager securityManager = System.getSecurityManager();

         if (securityManager != null)
         {
            securityManager.checkPermission(new RuntimePermission(
               "getProtectionDomain"));
            securityManager.checkPermission(new RuntimePermission(
               "getFileSystemAttributes"));
            securityManager.checkCreateClassLoader();
            securityManager.checkPropertiesAccess();
         }
         return (true);
      }
      catch (SecurityException e)
      {
         return (false);
      }
      catch (Throwable t)
      {
         Utilities.check(t);
         return (false);
      }
   }
   
   /**
    * <p>Returns a version of {@link PacketTracerLocator} that respects
    * this applet's parameters.  The locator isn't stored by this applet.</p>
    */
   protected PacketTracerLocator createLocator()
   {
      // On a system that is neither Linux nor Windows the prefix stays empty, so the unprefixed
      // names ptenvironmentvariables and ptdirectories are read.
      String os = "";

      if (Utilities.isLinux())
         os = "linux";
      else if (Utilities.isWindows())
         os = "windows";
      String environmentVariables = getParameter(os + "ptenvironmentvariables");
      String relativeDirectories = getParameter(os + "ptdirectories");

      return new PacketTracerLocator(environmentVariables,
            relativeDirectories);
   }

   protected void addPostParameter(PrintWriter printWriter, String name, String unencodedValue)
   {
      // Writes one name=value pair with the value encoded by Utilities.safeEncode. Before
      // encoding, null becomes "Undetermined" and a whitespace-only value becomes "--Blank--", so
      // the two cases stay distinct in the report.
      String value = unencodedValue;

      if (value == null)
         value = "Undetermined";
      else if (value.trim().length() == 0)
         value = "--Blank--";
      printWriter.print(name);
      printWriter.print("=");
      printWriter.print(Utilities.safeEncode(value));
   }

   protected void addAdditionalPostParameter(PrintWriter printWriter, String name, String value)
   {
      // The "&" joins each pair after the first to the one before it.
      printWriter.print("&");
      addPostParameter(printWriter, name, value);
   }

   protected void showCheckEnvironmentPage()
   {
      try
      {
         // Reads the static field directly rather than calling soleInstance(), so it relies on
         // init having already created the instance.
         String jreInfoString = toUrlParameterString(JreInfo.soleInstance);
         String queryString = jreInfoString + "&ERRORS=" + Utilities.safeEncode(errors);
         // The URL resolves against the page's document base: a page at .../check/index.html gives
         // .../check/PTEnvironmentCheck.action?BROWSER_NAME=...&ERRORS=....
         URL url = new URL(getDocumentBase(), "PTEnvironmentCheck.action?" + queryString);

         getAppletContext().showDocument(url);
      }
      catch (Throwable t)
      {
         Utilities.check(t);
      }
   }

   protected String toUrlParameterString(JreInfo jreInfo)
   {
      StringWriter stringWriter = new StringWriter();
      PrintWriter printWriter = new PrintWriter(stringWriter);
      
      // Pairs are written in a fixed order, the first with no leading "&", giving
      // "BROWSER_NAME=x&BROWSER_VERSION=y&..."; datums that init never set are still sent, using
      // whatever getDynamicValue returns.
      addPostParameter(printWriter, "BROWSER_NAME", jreInfo.browserName().getDynamicValue());
      addAdditionalPostParameter(printWriter, "BROWSER_VERSION", jreInfo.browserVersion().getDynamicValue());
      addAdditionalPostParameter(printWriter, "JRE_VENDOR", jreInfo.jreVendor().getDynamicValue());
      addAdditionalPostParameter(printWriter, "JRE_VERSION", jreInfo.jreVersion().getDynamicValue());
      addAdditionalPostParameter(printWriter, "OS_ARCHITECTURE", jreInfo.osArchitecture().getDynamicValue());
      addAdditionalPostParameter(printWriter, "OS_NAME", jreInfo.osName().getDynamicValue());
      addAdditionalPostParameter(printWriter, "OS_PATH", jreInfo.osPath().getDynamicValue());
      addAdditionalPostParameter(printWriter, "OS_PT5HOME", jreInfo.osPt5Home().getDynamicValue());
      addAdditionalPostParameter(printWriter, "OS_PTDIR", jreInfo.osPtDir().getDynamicValue());
      addAdditionalPostParameter(printWriter, "OS_VERSION", jreInfo.osVersion().getDynamicValue());
      addAdditionalPostParameter(printWriter, "PT_DIRECTORY", jreInfo.ptDirectory().getDynamicValue());
      addAdditionalPostParameter(printWriter, "PT_VERSION", jreInfo.ptVersion().getDynamicValue());
      addAdditionalPostParameter(printWriter, "PTA_BUILD", jreInfo.ptaBuild().getDynamicValue());
      addAdditionalPostParameter(printWriter, "PTA_FILE_DATE", jreInfo.ptaFileDate().getDynamicValue());
      addAdditionalPostParameter(printWriter, "PTA_LOAD_DATE", jreInfo.ptaLoadDate().getDynamicValue());
      addAdditionalPostParameter(printWriter, "PTA_SIZE", jreInfo.ptaSize().getDynamicValue());
      addAdditionalPostParameter(printWriter, "SERVER_BUILD", jreInfo.serverBuild().getDynamicValue());
      addAdditionalPostParameter(printWriter, "SKELETON_BUILD", jreInfo.skeletonBuild().getDynamicValue());
      addAdditionalPostParameter(printWriter, "SKELETON_LOAD_DATE", jreInfo.skeletonLoadDate().getDynamicValue());
      addAdditionalPostParameter(printWriter, "SKELETON_SIZE", jreInfo.skeletonSize().getDynamicValue());
      addAdditionalPostParameter(printWriter, "USER_AGENT", jreInfo.userAgent().getDynamicValue());
      // Flushed so that the StringWriter holds all the output before it is read.
      printWriter.flush();
      return stringWriter.toString();
   }
}
