package quanevel;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URLClassLoader;
import java.net.URL;
import java.util.jar.JarFile;

/**
 * Loads classes from the parent first, then from the skeleton jar and the added jars in the order
 * they were added.
 */
public class ExtendedLoader
   extends URLClassLoader
{
   public ExtendedLoader(ClassLoader parent, File skeletonJar) throws MalformedURLException
   {
      super(new URL[] { skeletonJar.toURI().toURL() }, parent);
   }

   public void addFile(JarFile jarFile) throws MalformedURLException
   {
      addURL(new File(jarFile.getName()).toURI().toURL());
   }
}
