package quanevel;

import java.io.File;

/**
 * Finds Packet Tracer's home directory from a comma list of environment variable names, then a
 * comma list of directories, then the PATH entry that holds the executable.
 */
public class PacketTracerLocator
{
   protected String envVarNames;
   protected String directories;

   public PacketTracerLocator(String envVarNames, String directories)
   {
      this.envVarNames = envVarNames;
      this.directories = directories;
   }

   /**
    * Returns the home directory, or null when none is found. Records PATH, PT5HOME and PTDIR in
    * JreInfo.
    */
   public File getHomeDirectory()
   {
      JreInfo jreInfo = JreInfo.soleInstance();
      String path = System.getenv("PATH");

      jreInfo.osPath().setValueInformational(path);
      jreInfo.osPt5Home().setValueInformational(System.getenv("PT5HOME"));
      jreInfo.osPtDir().setValueInformational(System.getenv("PTDIR"));
      if (envVarNames != null)
         for (String name : envVarNames.split(","))
         {
            String value = System.getenv(name.trim());

            if (value != null && new File(value).isDirectory())
               return new File(value);
         }
      if (directories != null)
         for (String directory : directories.split(","))
            if (new File(directory.trim()).isDirectory())
               return new File(directory.trim());
      if (path != null)
         for (String entry : path.split(File.pathSeparator))
            if (new File(entry, getExecutableName()).isFile())
               return new File(entry).getAbsoluteFile().getParentFile();
      return null;
   }

   /**
    * Returns bin/PacketTracer5 (PacketTracer5.exe on Windows) under the home directory, or null
    * when there is no home directory.
    */
   public File getExecutable()
   {
      File home = getHomeDirectory();

      return home == null ? null : new File(new File(home, "bin"), getExecutableName());
   }

   public boolean executableExists()
   {
      File executable = getExecutable();

      return executable != null && executable.isFile();
   }

   protected String getExecutableName()
   {
      return Utilities.isWindows() ? "PacketTracer5.exe" : "PacketTracer5";
   }
}
