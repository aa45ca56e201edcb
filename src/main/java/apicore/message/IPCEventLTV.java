package apicore.message;

/**
 * An event that Packet Tracer sends without being asked.
 */
public class IPCEventLTV extends LTV {
}
