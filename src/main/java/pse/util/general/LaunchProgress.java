/*
 * Declares paired start and finish callbacks for each launch step, on top of Progress's begin and
 * end. An implementation receives them from the code that drives the launch, and nothing here
 * fixes their order.
 */
package pse.util.general;

/**
 * Reports the steps of launching an assessment in Packet Tracer.
 */
public interface LaunchProgress extends Progress {

	void startLaunchingAssessment();

	void finishLaunchingAssessment();

	void startGetSessionInfo();

	void finishGetSessionInfo();

	void startInitializeResult();

	void finishInitializeResult();

	void startFindIpcPort();

	void finishFindIpcPort();

	void startLaunchPacketTracer();

	void finishLaunchPacketTracer();

	void startConnectPacketTracer();

	void finishConnectPacketTracer();

	void startDisablePacketTracer();

	void finishDisablePacketTracer();

	void startLoadPka();

	void finishLoadPka();

	void startEnablePacketTracer();

	void finishEnablePacketTracer();
}
