package quanevel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.jar.JarFile;

import javax.swing.JApplet;

/**
 * AbstractDelegatorApplet is part of Skeleton Applet.  It is a simple
 * parent class upon which PTA Player (PantherApplet) should be built.
 * It delegates to its "worker" by... well... doing its work.
 */
public abstract class AbstractDelegatorApplet extends JApplet
    implements ActionListener {

    /**
     * This member is the worker that implements most of what this
     * applet needs done.
     */
    protected AppletWorker worker;

    /**
     * This member is the object that allows Packet Tracer's home
     * directory to be located.
     */
    protected PacketTracerLocator locator;

    /**
     * This member is the File object representing Packet Tracer's
     * home directory.
     */
    protected File ptHome;

    /**
     * This member is an object that keeps track of all information
     * about the user's environment that's useful for diagnosing
     * problems.
     */
    protected JreInfo jreInfo;

    /**
     * This field is the build version of this Skeleton Applet code.
     * It has no relationship to Packet Tracer itself.
     */
    public static final String SKELETON_BUILD_VERSION = "jackrabbit014";

    //------------------------------------------------------------------
    //
    // PUBLIC METHODS
    //
    //------------------------------------------------------------------

    /**
     * Return the locator used for finding Packet Tracer.
     *
     *@return locator object used for finding Packet Tracer.
     */
    public PacketTracerLocator getLocator()
    {
        return locator;
    }

    /**
     * Initialize the applet.  This method is required by
     * JApplet.
     */
    public void init()
    {
        super.init();

        try {
            String ptaPlayerFeatures =
                getParameter("ptaplayerfeatures");

            Utilities.setPtaPlayerFeaturesString(
                ptaPlayerFeatures == null ? "" : ptaPlayerFeatures);
        } catch (Throwable t) {
            Utilities.checkSwallow(t);
        }

        initializeJreInfo();
    }

    /**
     * Start execution.  This method is required by JApplet.
     */
    public void start()
    {
        super.start();

        if (worker == null) {
            instantiateWorker();
        }

        if (worker != null) {
            worker.start();
        }

        Utilities.saveBuffer();
    }

    /**
     * This method is part of Skeleton Applet.  It decouples the
     * actions any of the applet's objects is wired to perform by
     * branching off to an actionPerformed() method that's
     * implemented in the applet's worker class.
     *
     *@param action The ActionEvent describing the action requested
     *by the applet.
     */
    public void actionPerformed(ActionEvent action)
    {
        // Flush the log buffer before handing the action over.
        Utilities.saveBuffer();

        if (worker != null) {
            worker.actionPerformed(action);
        }
    }

    /**
     * Stop execution.  This method is required by JApplet.  It saves
     * the log buffer and tells the worker to stop.
     */
    public void stop()
    {
        Utilities.saveBuffer();

        if (worker != null) {
            worker.stop();
        }

        super.stop();
    }

    /**
     * Unload the class instance.  This method is required by
     * JApplet.  It saves the log buffer and tells the worker to
     * destroy itself.
     */
    public void destroy()
    {
        Utilities.saveBuffer();

        if (worker != null) {
            worker.destroy();
        }

        super.destroy();
    }

    //------------------------------------------------------------------
    //
    // PROTECTED METHODS
    //
    //------------------------------------------------------------------

    /**
     * Deal with problems that occur during initialization.
     *
     *@param t The Throwable that we're coping with.
     *
     *@return The method returns true if the user chooses to opt out.
     */
    protected abstract boolean initializationError(Throwable t);

    /**
     * Deal with problems that occur while loading the Packet Tracer
     * classes.
     *
     *@param t The Throwable that we're coping with.
     *
     *@return The method returns true if the user chooses to opt out.
     */
    protected abstract boolean stopOnJarLoadingError(Throwable t);

    /**
     * Deal with issues related to the version of JRE verification.
     *
     *@return The method returns true if the user chooses to opt out.
     */
    protected abstract boolean stopOnJreVersionError();

    /**
     * Deal with issues relating to not being granted the proper
     * security access.
     *
     *@return The method returns true if the user chooses to opt out.
     */
    protected abstract boolean stopOnNoSecurityAccessError();

    /**
     * Deal with issues relating to missing patch files.
     *
     *@param missingPatchFiles A String containing a delimited list of
     *the required patch files that were not found.
     *
     *@return The method returns true if the user chooses to opt out.
     */
    protected abstract boolean stopOnMissingPatchFilesError(
        String missingPatchFiles);

    /**
     * Deal with the issue associated with not being able to find the
     * PTA Player's home directory.
     *
     *@return The method returns true if the user chooses to opt out.
     */
    protected abstract boolean stopOnNoPtHomeError();

    /**
     * Deal with issues relating to missing PTA Player JAR-file
     * components.
     *
     *@param missingJarFiles A String containing the required PTA
     *Player JAR-file components that were not found.
     *
     *@return The method returns true if the user chooses to opt out.
     */
    protected abstract boolean stopOnNoJarFileError(
        String missingJarFiles);

    /**
     * Deal with the problem associated with the PTA Player JAR file
     * not being found.
     *
     *@param missingPtaJarFileName The name of the missing JAR file
     *that contains the PTA Player components.
     *
     *@return The method returns true if the user chooses to opt out.
     */
    protected abstract boolean stopOnNoRawFileError(
        String missingPtaJarFileName);

    /**
     * Deal with issues relating to the worker not having been
     * loaded.
     *
     *@return The method returns true if the user chooses to opt out.
     */
    protected abstract boolean stopOnNoWorkerError();

    /**
     * Return the file named fileName in targetDirectory if it exists,
     * or else the one of that name in the temporary directory if it
     * exists and belongs to this user.  Otherwise, if the "autodownload" feature is defined,
     * try to download it into targetDirectory, and if that fails,
     * into the temporary directory.
     * 
     *@param targetDirectory is the directory that a file whose name
     *matches the file's name should reside.
     *@param fileName is the name of the file to verify.
     *@param baseUrl is the URL going down to the directory containing
     *the file to verify.
     *
     *@return A File object pointing to fileName residing in
     *targetDirectory or a temporary directory, or null.
     */
    protected File checkAndDownloadIfPossible(
        final File targetDirectory,
        final String fileName,
        final URL baseUrl)
    {
        try {
            Utilities.logPrintln("checkAndDownloadIfPossible()");
            Utilities.logPrintln(
                "\t\ttargetDirectory = " + targetDirectory);
            Utilities.logPrintln(
                "\t\tfileName = " + fileName);
            Utilities.logPrintln(
                "\t\tbaseUrl = " + baseUrl);

            File targetFile = new File(targetDirectory, fileName);
            File tempDirectory =
                new File(System.getProperty("java.io.tmpdir"));
            File tempFile = new File(tempDirectory, fileName);

            Utilities.logPrintln();
            Utilities.logPrintln("...targetFile = " + targetFile);
            Utilities.logPrintln(
                "...tempDirectory = " + tempDirectory);
            Utilities.logPrintln("...tempFile = " + tempFile);
            Utilities.logPrintln();

            // Is it already in the PT directory?

            try {
                if (targetFile.exists()) {
                    Utilities.logPrintln(
                        "??? targetFile.exists() = " +
                        targetFile.exists());
                    Utilities.logPrintln("\n==> " + targetFile);
                    return targetFile;
                }
            } catch (Throwable t) {
                Utilities.checkSwallow(t);
            }

            // Is it already in the temporary directory?

            try {
                if (tempFile.exists() &&
                    Files.getOwner(tempFile.toPath()).equals(
                        FileSystems.getDefault()
                            .getUserPrincipalLookupService()
                            .lookupPrincipalByName(
                                System.getProperty("user.name")))) {
                    Utilities.logPrintln(
                        "??? tempFile.exists() = " +
                        tempFile.exists());
                    Utilities.logPrintln("\n==> " + tempFile);
                    return tempFile;
                }
            } catch (Throwable t) {
                Utilities.checkSwallow(t);
            }

            // Are we even allowed to try a download?

            if (Utilities.isFeatureDefined("autodownload")) {
                Utilities.logPrintln(
                    "??? Utilities.isFeatureDefined(\"autodownload\") = " +
                    Utilities.isFeatureDefined("autodownload"));
                // Let's try the PT directory first, and...

                try {
                    URL newUrl = new URL(baseUrl, fileName);
                    Utilities.logPrintln("??? newUrl = " + newUrl);
                    Utilities.downloadFile(newUrl, targetFile);
                    Utilities.logPrintln("\n==> " + targetFile);
                    return targetFile;
                } catch (Throwable t) {
                    Utilities.check(t);

                    // ...if that fails, try the temporary directory.

                    try {
                        tempDirectory.mkdirs();
                        URL newUrl = new URL(baseUrl, fileName);
                        Utilities.logPrintln("??? newUrl = " + newUrl);
                        Utilities.downloadFile(newUrl, tempFile);
                        Utilities.logPrintln("\n==> " + tempFile);
                        return tempFile;
                    } catch (Throwable t2) {
                        Utilities.checkSwallow(t2);
                    }
                }
            }
        } catch (Throwable t) {
            Utilities.checkSwallow(t);
        }

        Utilities.logPrintln("\n==> null");
        Utilities.saveBuffer();
        return null;
    }

    /**
     * Return a boolean indicating whether the user's JRE version
     * starts with one of the versions listed in the
     * "allowedjavaversions" parameter.
     *
     *@return A boolean flag indicating whether the user's JRE
     *satisfies the requirements; true if no list is given.
     */
    protected boolean checkJre()
    {
        Utilities.logPrintln("checkJre()");

        String allowedJavaVersionsString =
            getParameter("allowedjavaversions");

        Utilities.logPrintln(
            "... allowedJavaVersionsString = " +
            allowedJavaVersionsString);

        if (allowedJavaVersionsString == null ||
            allowedJavaVersionsString.trim().length() == 0) {
            Utilities.logPrintln(
                "??? allowedJavaVersionsString == null = " +
                (allowedJavaVersionsString == null));
            Utilities.logPrintln(
                "??? allowedJavaVersionsString.trim().length() == 0 = " +
                (allowedJavaVersionsString != null &&
                 allowedJavaVersionsString.trim().length() == 0));
            Utilities.logPrintln("\n==> true");
            return true;
        }

        try {
            String [] allowedJavaVersions =
                allowedJavaVersionsString.split(";");
            String specificJavaVersion =
                Utilities.getSpecificJavaVersion();
            Utilities.logPrintln(
                "... specificVersion = " + specificJavaVersion);
            boolean versionIsOk = false;

            for (int i = 0; i < allowedJavaVersions.length; i++) {
                if (specificJavaVersion.startsWith(
                        allowedJavaVersions[i])) {
                    Utilities.logPrintln(
                        "... allowedJavaVersions[i] = " +
                        allowedJavaVersions[i]);
                    Utilities.logPrintln(
                        "??? specificVersion.startsWith(allowedJavaVersions[i]) = " +
                        specificJavaVersion.startsWith(
                            allowedJavaVersions[i]));

                    versionIsOk = true;
                }
            }

            Utilities.logPrintln("... versionIsOk = " + versionIsOk);
            Utilities.logPrintln("\n==> " + versionIsOk);
            return versionIsOk;
        } catch (Throwable t) {
            Utilities.checkSwallow(t);
            Utilities.logPrintln("\n==> true");
            return true;
        }
    }

    /**
     * Return a boolean indicating whether the required security
     * access has been granted.
     *
     *@return A boolean flag indicating whether the required security
     *access has been granted.
     */
    protected boolean checkSecurityAccess()
    {
        Utilities.logPrintln("checkSecurityAccess()");

        try {
            SecurityManager security = System.getSecurityManager();
            Utilities.logPrintln("... security = " + security);

            if (security != null) {
                Utilities.logPrintln(
                    "??? security != null = " + (security != null));

                // Check for the ability to get the code source...

                RuntimePermission p =
                    new RuntimePermission("getProtectionDomain");
                Utilities.logPrintln("... p = " + p);
                security.checkPermission(p);

                // Check for the ability to get file system
                // attributes...

                p = new RuntimePermission("getFileSystemAttributes");
                Utilities.logPrintln("... p = " + p);
                security.checkPermission(p);

                // Check for the ability to create a class loader...

                security.checkCreateClassLoader();

                // Check for the ability to get all system
                // properties...

                security.checkPropertiesAccess();
            }

            Utilities.logPrintln("\n==> true");
            return true;
        } catch (SecurityException se) {
            // A denied permission means the access wasn't granted.

            Utilities.logPrintln("\n==> false");
            return false;
        } catch (Throwable t) {
            Utilities.checkSwallow(t);
            Utilities.logPrintln("\n==> false");
            return false;
        }
    }

    /**
     * Attempt to locate any and all patch files listed in
     * ptaPlayerPatchesString, add those that are successfully found
     * or downloaded to the List of JarFile objects passed in, and
     * return a String containing the name or names of any patch files
     * that were not found or probably can't be loaded.
     *
     *@param jarFiles A List of JarFile objects.
     *@param ptaPlayerPatchesString A String containing a
     *comma-delimited list of patch file names.
     *@param ptaPlayerDirectory A directory in which to find the patch
     *files to load.
     *@param jarFileName The name of the JAR file in which Packet
     *Tracer's major classes reside.
     *
     *@return A String containing a comma-delimited list of patch
     *files not found or probably can't be loaded.
     */
    protected String findPatchFiles(
        final List jarFiles,
        final String ptaPlayerPatchesString,
        final File ptaPlayerDirectory,
        final String jarFileName)
        throws Exception
    {
        System.out.println(
            "ptaPlayerPatchesString = " + ptaPlayerPatchesString);

        if (ptaPlayerPatchesString == null ||
            ptaPlayerPatchesString.trim().length() == 0) {
            return null;
        }

        Utilities.logPrintln("findPatchFiles()");

        Utilities.logPrintln(
            "\t\tptaPlayerPatchesString = " + ptaPlayerPatchesString);

        String missingPatchFiles = null;
        String [] patchFileNames =
            ptaPlayerPatchesString.trim().split(",");

        for (int i = 0; i < patchFileNames.length; i++) {
            String patchFileName = patchFileNames[i].trim();

            File patchFile = checkAndDownloadIfPossible(
                ptaPlayerDirectory,
                patchFileName,
                getDocumentBase());
            JarFile jarFile = null;

            if (patchFile != null && patchFile.exists()) {
                try {
                    jarFile = new JarFile(patchFile);
                } catch (Throwable t) {
                    Utilities.checkSwallow(t);
                }
            }

            if (jarFile != null) {
                jarFiles.add(jarFile);
            } else {
                if (missingPatchFiles == null) {
                    missingPatchFiles = patchFileName;
                } else {
                    missingPatchFiles =
                        missingPatchFiles + "," + patchFileName;
                }
            }
        }

        return missingPatchFiles;
    }

    /**
     * Acts just like the Applet version, but returns a default value
     * if its value is unavailable.
     *
     *@param name A String containing the name of the parameter in
     *question.
     *@param defaultValue A String containing the default value to be
     *returned in the case that the parameter's value is unavailable.
     *
     *@return A String containing the actual value or the default
     *value.
     */
    public String getParameter(final String name, final String defaultValue)
    {
        Utilities.logPrintln("getParameter()");
        Utilities.logPrintln("\t\tname = " + name);
        Utilities.logPrintln("\t\tdefaultValue = " + defaultValue);

        String value = getParameter(name);
        Utilities.logPrintln("... value = " + value);

        Utilities.logPrintln("??? value == null = " + (value == null));
        Utilities.logPrintln(
            "\n==> " + (value == null ? defaultValue : value));
        return value == null ? defaultValue : value;
    }

    /**
     * Initialize the applet's instance of JreInfo with values that
     * describe the user's own system.
     */
    protected void initializeJreInfo()
    {
        Utilities.logPrintln("initializeJreInfo()");

        try {
            jreInfo = JreInfo.soleInstance();

            // Do all the JreInfo gets.

            setInformationalValueFromParameter(
                jreInfo.browserName(),
                "browsername");
            setInformationalValueFromProperty(
                jreInfo.browserNameFromJre(),
                "browser.name");
            setInformationalValueFromProperty(
                jreInfo.browserVendorFromJre(),
                "browser.vendor");
            setInformationalValueFromParameter(
                jreInfo.browserVersion(),
                "browserversion");
            setInformationalValueFromProperty(
                jreInfo.browserVersionFromJre(),
                "browser.version");
            setInformationalValueFromProperty(
                jreInfo.httpAgent(),
                "http.agent");
            setInformationalValueFromProperty(
                jreInfo.jreVendor(),
                "java.vendor");
            setInformationalValueFromProperty(
                jreInfo.jreVersion(),
                "java.version");
            setInformationalValueFromProperty(
                jreInfo.osArchitecture(),
                "os.arch");
            setInformationalValueFromProperty(
                jreInfo.osName(),
                "os.name");
            setInformationalValueFromProperty(
                jreInfo.osVersion(),
                "os.version");
            setInformationalValueFromParameter(
                jreInfo.serverBuild(),
                "serverbuildversion");
            setInformationalValueFromParameter(
                jreInfo.userAgent(),
                "useragent");
            jreInfo.skeletonBuild().setValueInformational(
                SKELETON_BUILD_VERSION);
            jreInfo.skeletonLoadDate().setValueInformational(
                new Date().toString());
        } catch (Throwable t) {
            Utilities.checkSwallow(t);
        }

        Utilities.logPrintln("\n==> void");
    }

    /**
     * Create a PacketTracerLocator based on the passed-in parameters.
     *
     *@param envVarParameterString A String containing a list of
     *environment variable names.
     *@param specificDirParameterString A String containing a list of
     *specific directories.
     */
    protected void initializeLocator(
        final String envVarParameterString,
        final String specificDirParameterString)
        throws Exception
    {
        Utilities.logPrintln("initializeLocator()");

        locator = new PacketTracerLocator(
            envVarParameterString,
            specificDirParameterString);
        ptHome = locator.getHomeDirectory();

        Utilities.logPrintln("... locator = " + locator);
        Utilities.logPrintln("... ptHome = " + ptHome);
        Utilities.logPrintln("\n==> void");
    }

    /**
     * Instantiate the worker.  Any failure is swallowed and reported
     * through initializationError().
     */
    protected void instantiateWorker()
    {
        Utilities.logPrintln("instantiateWorker()");

        try {
            internalInstantiateWorker();
        } catch (Throwable t) {
            Utilities.checkSwallow(t);
            initializationError(t);
        }

        Utilities.logPrintln("\n==> void");
        Utilities.saveBuffer();
    }

    /**
     * Do the actual work of instantiateWorker(): check the JRE and
     * security access, locate Packet Tracer and the required JAR and
     * patch files, record the findings in JreInfo, and load and
     * initialize the worker.
     */
    protected void internalInstantiateWorker()
        throws Exception
    {
        String jarFileName = getParameter("ptaplayerjar");
        String ptaPlayerDirectoryName =
            getParameter("ptaplayerlocation");
        String ptaPlayerPatchesString = getParameter("ptaplayerpatches");
        String skeletonJarFileName = getParameter("skeletonjar");
        String workerName = getParameter("workerclass");

        Utilities.logPrintln("... jarFileName = " + jarFileName);
        Utilities.logPrintln(
            "... ptaPlayerDirectoryName = " + ptaPlayerDirectoryName);
        Utilities.logPrintln(
            "... ptaPlayerPatchesString = " + ptaPlayerPatchesString);
        Utilities.logPrintln(
            "... skeletonJarFileName = " + skeletonJarFileName);
        Utilities.logPrintln("... workerName = " + workerName);

        // Flags kept as ints: 0 means false, anything else true.

        int jreOk = 0;
        int securityOk = 1;

        // Items that start out as null or empty.

        String envVarParameterString = null;
        String specificDirParameterString = null;
        File ptaPlayerDirectory = null;
        File rawFile = null;
        JarFile jarFile = null;
        ArrayList patchFiles = new ArrayList();
        String missingPatchFiles = "";
        URL [] urls = null;

        // Try for a whole bunch of successes in sequence.

        try {
            if (checkJre()) {
                jreOk = 1;

                jreInfo.jreVersion().setStatus(JreDatum.STATUS_OK);
            } else {
                String minimumJavaVersion =
                    getParameter("minimumjavaversion");
                String minimumVersionMessage =
                    minimumJavaVersion == null ?
                    "" :
                    "  Your JRE version should be at least " +
                    minimumJavaVersion + ".";

                jreInfo.jreVersion().setStatus(
                    JreDatum.STATUS_ERROR,
                    "Your JRE version isn't sufficient to run the " +
                    "PTA Player." +
                    minimumVersionMessage);

                if (stopOnJreVersionError()) {
                    return;
                }
            }
        } catch (Throwable t) {
            Utilities.check(t);
            jreOk = 0;
            jreInfo.jreVersion().setValueUnavailable();
        }

        if (securityOk != 0 && checkSecurityAccess()) {
            jreInfo.securityAccess().setValueOkay("Yes");
        } else {
            securityOk = 0;
            jreInfo.securityAccess().setValueError(
                "No",
                "You didn't accept the signed jar, so it doesn't have " +
                "sufficient security access to run completely.  You " +
                "must re-load this page, and when presented with the " +
                "dialog asking about signed applet privileges, you " +
                "must accept, or select \"Yes\", to give this program " +
                "the security access it needs to succeed.");

            if (stopOnNoSecurityAccessError()) {
                return;
            }
        }

        if (securityOk != 0) {
            try {
                String parameterPrefix = "";

                if (Utilities.isLinux()) {
                    Utilities.logPrintln("??? Utilities.isLinux() = " +
                                         Utilities.isLinux());
                    parameterPrefix = "linux";
                } else if (Utilities.isWindows()) {
                    Utilities.logPrintln(
                        "??? Utilities.isWindows() = " +
                        Utilities.isWindows());
                    parameterPrefix = "windows";
                }

                Utilities.logPrintln(
                    "... parameterPrefix = " + parameterPrefix);

                String envVarParameterName =
                    parameterPrefix + "ptenvironmentvariables";

                envVarParameterString =
                    getParameter(envVarParameterName);

                String specificDirParameterName =
                    parameterPrefix + "ptdirectories";

                specificDirParameterString =
                    getParameter(specificDirParameterName);

                Utilities.logPrintln(
                    "... envVarParameterName = " + envVarParameterName);
                Utilities.logPrintln(
                    "... envVarParameterString = " +
                    envVarParameterString);
                Utilities.logPrintln(
                    "... specificDirParameterName = " +
                    specificDirParameterName);
                Utilities.logPrintln(
                    "... specificDirParameterString = " +
                    specificDirParameterString);

                // On Windows, fall back to default environment
                // variables and directories when none are given.

                if (Utilities.isWindows()) {
                    Utilities.logPrintln(
                        "??? Utilities.isWindows() = " +
                        Utilities.isWindows());

                    if (envVarParameterString == null ||
                        envVarParameterString.length() == 0) {
                        Utilities.logPrintln(
                            "??? envVarParameterString == null = " +
                            (envVarParameterString == null));
                        Utilities.logPrintln(
                            "??? envVarParameterString.length() == 0 = " +
                            (envVarParameterString != null &&
                             envVarParameterString.length() == 0));

                        envVarParameterString =
                            "PT_LAUNCH_DIR,PTDIR,PT5HOME";

                        Utilities.logPrintln(
                            "... envVarParameterString = " +
                            envVarParameterString);
                    }

                    if (specificDirParameterString == null ||
                        specificDirParameterString.length() == 0) {
                        Utilities.logPrintln(
                            "??? specificDirParameterString == null = " +
                            (specificDirParameterString == null));
                        Utilities.logPrintln(
                            "??? specificDirParameterString.length() == 0 = " +
                            (specificDirParameterString != null &&
                             specificDirParameterString.length() == 0));

                        specificDirParameterString =
                            "C:\\Program Files\\Packet Tracer 5.2," +
                            "C:\\Program Files (x86)\\Packet Tracer 5.2";

                        Utilities.logPrintln(
                            "... specificDirParameterString = " +
                            specificDirParameterString);
                    }
                }

                initializeLocator(
                    envVarParameterString,
                    specificDirParameterString);
            } catch (Throwable t) {
                Utilities.checkSwallow(t);

                Utilities.logPrintln(
                    "Error while locating Packet Tracer installation directory:\n" +
                    Utilities.toString(t));
            }
        }

        File skeletonFile = new File(
            Utilities.getTemporaryDirectory(),
            "skel.jar");

        Utilities.downloadFile(
            new URL(getCodeBase(), skeletonJarFileName),
            skeletonFile);
        Utilities.logPrintln(
            "... skeletonFile = " + skeletonFile);

        if (skeletonFile == null ||
            skeletonFile.exists() == false) {
            jreInfo.skeletonSize().setValueError(
                "N/A",
                "This required file was unable to be downloaded from " +
                "Academy Connection.");
        } else {
            jreInfo.skeletonSize().setValueInformational(
                String.valueOf(skeletonFile.length()));
        }

        if (ptHome != null) {
            jreInfo.ptDirectory().setValueOkay(
                ptHome.getCanonicalPath());

            ptaPlayerDirectory =
                new File(ptHome, ptaPlayerDirectoryName);
            rawFile = checkAndDownloadIfPossible(
                ptaPlayerDirectory,
                jarFileName,
                getDocumentBase());

            Utilities.logPrintln(
                "... ptaPlayerDirectory = " + ptaPlayerDirectory);
            Utilities.logPrintln(
                "... rawFile = " + rawFile);
        } else {
            Utilities.logPrintln(
                "??? ptHome == null = " + (ptHome == null));

            jreInfo.ptDirectory().setValueError(
                "Not found",
                "Your current environment variables don't allow us to " +
                "find a candidate Packet Tracer 5.2 installation " +
                "directory.  You may identify the proper Packet Tracer " +
                "installation directory by setting the value of one of " +
                "these operating system environment variables: " +
                envVarParameterString + "; or by adding Packet Tracer's " +
                "\"bin\" subdirectory to your PATH environment variable.");

            if (stopOnNoPtHomeError()) {
                return;
            }
        }

        if (rawFile == null || rawFile.exists() == false) {
            Utilities.logPrintln("??? rawFile != null = " + (rawFile != null));

            jreInfo.ptaFileDate().setValueUnavailable();
            jreInfo.ptaSize().setValueUnavailable();
            jreInfo.missingPtaJarFile().setValue(
                "Missing",
                JreDatum.STATUS_ERROR, jarFileName +
                " is not part of Packet Tracer's current deployment, " +
                "and it cannot be downloaded either into PT's " +
                "deployment directory or into a temporary directory.");

            if (stopOnNoRawFileError(jarFileName)) {
                return;
            }
        } else {
            jreInfo.ptaFileDate().setValueOkay(
                new Date(rawFile.lastModified()).toString());
            jreInfo.ptaSize().setValueOkay(
                String.valueOf(rawFile.length()));

            try {
                jarFile = new JarFile(rawFile);
                Utilities.logPrintln(
                    "... jarFile = " + jarFile);
            } catch (Throwable t) {
                Utilities.checkSwallow(t);
            }
        }

        if (jarFile == null) {
            jreInfo.ptaBuild().setValueError(
                jarFileName + " is missing",
                "The candidate Packet Tracer 5.2 installation directory " +
                "doesn't include " + jarFileName + " in its proper " +
                "location.");

            if (rawFile != null && rawFile.exists()) {
                jreInfo.missingPtaJarFile().setValue(
                    "Invalid",
                    JreDatum.STATUS_ERROR, jarFileName +
                    " has an invalid format, or there is a configuration " +
                    "problem that prevents it from being loaded.");
            }

            if (stopOnNoJarFileError(jarFileName)) {
                return;
            }
        } else {
            jreInfo.ptaBuild().setValueOkay(
                Utilities.getPantherBuildVersion(jarFile));
            jreInfo.missingPtaJarFile().setValueOkay("Yes");
        }

        if (ptaPlayerDirectory != null) {
            missingPatchFiles = findPatchFiles(
                patchFiles,
                ptaPlayerPatchesString,
                ptaPlayerDirectory,
                jarFileName);

            Utilities.logPrintln(
                "... patchFiles = " + patchFiles);
            Utilities.logPrintln(
                "... missingPatchFiles = " + missingPatchFiles);
        }

        if (missingPatchFiles == null ||
            missingPatchFiles.trim().length() == 0) {
            jreInfo.missingPatchFiles().setValueOkay("Yes");
        } else {
            jreInfo.missingPatchFiles().setValueError(
                "No",
                "The following required patch file(s) couldn't be " +
                "downloaded from Academy Connection and stored on your " +
                "computer: " +
                missingPatchFiles + ".");

            if (stopOnMissingPatchFilesError(missingPatchFiles)) {
                return;
            }
        }

        if (jreOk != 0 && securityOk != 0 &&
            skeletonFile != null && skeletonFile.exists() &&
            jarFile != null) {
            // Only load the classes when every prerequisite is met.

            try {
                loadClasses(
                    skeletonFile, patchFiles, jarFile, workerName);
            } catch (Throwable t) {
                Utilities.checkSwallow(t);
                closeJarFiles(jarFile, patchFiles);

                if (stopOnJarLoadingError(t)) {
                    return;
                }
            }
        }

        if (worker != null) {
            jreInfo.ptaBuild().setValueInformational(
                worker.getBuildVersion());
            jreInfo.ptaLoadDate().setValueInformational(
                worker.getLoadDate().toString());
            Utilities.logPrintln(">>> worker.setApplet()");
            worker.setApplet(this);
            Utilities.logPrintln(
                ">>> worker.instanceCreation()");
            worker.instanceCreation();
            worker.init();
        } else {
            closeJarFiles(jarFile, patchFiles);
            jreInfo.ptaBuild().setValueUnavailable();
            jreInfo.ptaLoadDate().setValueUnavailable();

            if (stopOnNoWorkerError()) {
                return;
            }
        }
    }

    /**
     * Close the main and patch JAR files when no loader took them.
     *
     *@param jarFile A JarFile object, or null.
     *@param patchFiles A List of JarFile objects.
     */
    protected void closeJarFiles(final JarFile jarFile, final List patchFiles)
    {
        List jarFiles = new ArrayList(patchFiles);

        if (jarFile != null) {
            jarFiles.add(jarFile);
        }

        for (int i = 0; i < jarFiles.size(); i++) {
            try {
                ((JarFile) jarFiles.get(i)).close();
            } catch (Throwable t) {
                Utilities.checkSwallow(t);
            }
        }
    }

    /**
     * Load the classes.
     *
     *@param skeletonFile A File pointing to the skeleton JAR file.
     *@param patchFiles A List of JarFile objects containing the PTA
     *patch files.
     *@param jarFile A JarFile object.
     *@param workerName A String containing the worker class's name.
     */
    protected void loadClasses(
        final File skeletonFile,
        final List patchFiles,
        final JarFile jarFile,
        final String workerName)
        throws Exception
    {
        ExtendedLoader extendedLoader =
            new ExtendedLoader(getClass().getClassLoader(), skeletonFile);
        Utilities.logPrintln(
            "... extendedLoader = " + extendedLoader);

        // Add the patch files in reverse order of the list.

        for (int i = patchFiles.size() - 1; i >= 0; i--) {
            Utilities.logPrintln(
                ">>> extendedLoader.addFile()");
            extendedLoader.addFile((JarFile) patchFiles.get(i));
        }

        // The main JAR file is added after all the patch files.

        extendedLoader.addFile(jarFile);

        Class newClass = extendedLoader.loadClass(workerName);
        Object instance = newClass.newInstance();

        Utilities.logPrintln(
            "... newClass = " + newClass);
        Utilities.logPrintln(
            "... instance = " + instance);

        worker = (AppletWorker)instance;
    }

    /**
     * Assist us with our frequent tasks of recording values based on
     * a parameter.
     *
     * If the value can't be read or is blank, the datum is marked
     * unavailable.
     *
     *@param datum The JreDatum whose value you want to set.
     *@param parameterName The parameter whose value you want to
     *copy.
     */
    protected void setInformationalValueFromParameter(
        final JreDatum datum,
        final String parameterName)
    {
        String value = null;

        try {
            value = getParameter(parameterName);
        } catch (Throwable t) {
            Utilities.check(t);
        }

        if (value == null || value.trim().length() == 0) {
            datum.setValueUnavailable();
        } else {
            datum.setValueInformational(value);
        }
    }

    /**
     * Assist us with our frequent tasks of recording values based on
     * a JRE property.
     *
     * If the value can't be read or is blank, the datum is marked
     * unavailable.
     *
     *@param datum The JreDatum whose value you want to set.
     *@param propertyName The property whose value you want to
     *copy.
     */
    protected void setInformationalValueFromProperty(
        final JreDatum datum,
        final String propertyName)
    {
        String value = null;

        try {
            value = System.getProperty(propertyName);
        } catch (Throwable t) {
            Utilities.check(t);
        }

        if (value == null || value.trim().length() == 0) {
            datum.setValueUnavailable();
        } else {
            datum.setValueInformational(value);
        }
    }
}
