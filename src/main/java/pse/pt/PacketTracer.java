package pse.pt;

import pse.result.IosLog;
import pse.util.general.SaveProgress;
import quanevel.PacketTracerLocator;

/**
 * One Packet Tracer process, launched and driven over its IPC port.
 */
public class PacketTracer {

	public PacketTracer(String host, int port, boolean flag) { throw new UnsupportedOperationException("issue 3: Packet Tracer link"); }
	public static int findOpenIpcPort(int start) { throw new UnsupportedOperationException("issue 3: Packet Tracer link"); }
	public void launch(PacketTracerLocator locator) { throw new UnsupportedOperationException("issue 3: Packet Tracer link"); }
	public void connect() { throw new UnsupportedOperationException("issue 3: Packet Tracer link"); }
	public String getVersion() { throw new UnsupportedOperationException("issue 3: Packet Tracer link"); }
	public Boolean loadBytes(byte[] bytes, String name) { throw new UnsupportedOperationException("issue 3: Packet Tracer link"); }
	public boolean isPka() { throw new UnsupportedOperationException("issue 3: Packet Tracer link"); }
	public byte[] extractBytes() { throw new UnsupportedOperationException("issue 3: Packet Tracer link"); }
	public IosLog getIosLog(SaveProgress progress, IosLog startingLog) { throw new UnsupportedOperationException("issue 3: Packet Tracer link"); }
	public void disableInterface() { throw new UnsupportedOperationException("issue 3: Packet Tracer link"); }
	public void enableInterface() { throw new UnsupportedOperationException("issue 3: Packet Tracer link"); }
	public void enableClose() { throw new UnsupportedOperationException("issue 3: Packet Tracer link"); }
	public void customizeInterfaceForSummativeExam() { throw new UnsupportedOperationException("issue 3: Packet Tracer link"); }
	public void setCountUp(long milliseconds) { throw new UnsupportedOperationException("issue 3: Packet Tracer link"); }
	public boolean isUp() { throw new UnsupportedOperationException("issue 3: Packet Tracer link"); }
	public boolean testIfUp() { throw new UnsupportedOperationException("issue 3: Packet Tracer link"); }
	public void shutDown() { throw new UnsupportedOperationException("issue 3: Packet Tracer link"); }
}
