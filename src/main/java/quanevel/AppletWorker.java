package quanevel;

import java.awt.event.ActionListener;
import java.util.Date;

/**
 * <p>Provides an interface that any object can implement to work with the
 * {@link AbstractDelegatorApplet}.</p>
 */
public interface AppletWorker
   extends ActionListener
{
   /**
    * <p>Sets the applet to align with.</p>
    */
   void setApplet(AbstractDelegatorApplet theApplet);

   /**
    * <p>Performs the logical equivalent of a newly instantiated object with
    * no action performed on it.</p>
    */
   void instanceCreation();

   /**
    * <p>Corresponds to {@link Applet#init()}.</p>
    */
   void init();

   /**
    * <p>Corresponds to {@link Applet#start()}.</p>
    */
   void start();

   /**
    * <p>Corresponds to {@link Applet#stop()}.</p>
    */
   void stop();

   /**
    * <p>Corresponds to {@link Applet#destroy()}.</p>
    */
   void destroy();

   /**
    * <p>Returns the build version.</p>
    */
   String getBuildVersion();

   /**
    * <p>Returns the load date.</p>
    */
   Date getLoadDate();
}
