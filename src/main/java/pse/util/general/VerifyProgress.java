package pse.util.general;

/**
 * Reports the steps of the checks that come before an assessment may start.
 */
public interface VerifyProgress extends Progress {

	void startPreparation();

	void finishPreparation();

	void startFindPacketTracer();

	void finishFindPacketTracer();

	void startFindPtaFile();

	void finishFindPtaFile();

	void startFindIpcPort();

	void finishFindIpcPort();

	void startLaunchPacketTracer();

	void finishLaunchPacketTracer();

	void startConnectPacketTracer();

	void finishConnectPacketTracer();

	void startCheckPacketTracerVersion();

	void finishCheckPacketTracerVersion();

	void startClosePacketTracer();

	void finishClosePacketTracer();
}
