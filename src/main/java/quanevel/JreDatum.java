/*
 * Records one fact about the environment; its value and status are set through convenience setters
 * and printed as one line by toString(PrintWriter). Each setter goes through setValue and
 * setStatus, so the status and its message always change together.
 */
package quanevel;

import java.io.PrintWriter;

/**
 * One fact about the user's environment: a label, a key, a value, a status and a message that
 * explains the status.
 */
public class JreDatum
{
   public static final String STATUS_UNKNOWN = "unknown";
   public static final String STATUS_OK = "ok";
   public static final String STATUS_INFORMATIONAL = "informational";
   public static final String STATUS_ERROR = "error";
   public static final String STATUS_UNAVAILABLE = "unavailable";

   protected String label;
   protected String key;
   protected String value;
   /**
    * A datum that no setter has touched prints with status unknown.
    */
   protected String status = STATUS_UNKNOWN;
   protected String message;

   public JreDatum(String label, String key)
   {
      this.label = label;
      this.key = key;
   }

   public void setValue(String value)
   {
      this.value = value;
   }

   public void setValue(String value, String status, String message)
   {
      setValue(value);
      setStatus(status, message);
   }

   public void setStatus(String status)
   {
      // Passes a null message, so any earlier message is cleared.
      setStatus(status, null);
   }

   public void setStatus(String status, String message)
   {
      this.status = status;
      this.message = message;
   }

   public void setValueOkay(String value)
   {
      setValue(value, STATUS_OK, null);
   }

   public void setValueInformational(String value)
   {
      setValue(value, STATUS_INFORMATIONAL, null);
   }

   public void setValueError(String value, String message)
   {
      setValue(value, STATUS_ERROR, message);
   }

   public void setValueUnavailable()
   {
      // Clears the value, so toString prints "null" in its place.
      setValue(null, STATUS_UNAVAILABLE, null);
   }

   public String getDynamicValue()
   {
      return value;
   }

   public void toString(PrintWriter writer)
   {
      // With label "Path", key "os.path", value "/bin", status ok and no message, this prints
      // "Path (os.path) = /bin [ok]".
      writer.println(label + " (" + key + ") = " + value + " [" + status + "]"
            + (message == null ? "" : " " + message));
   }
}
