/*
 * Defines an unchecked error type with one nested subclass per failure kind, so callers can catch
 * ApplicationError for all of them or catch a single kind alone. Each kind offers only a
 * no-argument constructor and one that wraps a cause. None takes a message, so the cause's message
 * and stack trace carry the detail.
 */
package pse.util.general;

/**
 * An error of the application; each nested kind names a failure that the workers report with its
 * own error type.
 */
public class ApplicationError extends RuntimeException {

	/**
	 * Each nested kind declares its own serialVersionUID, because a class's serialization version
	 * is not inherited.
	 */
	private static final long serialVersionUID = 1L;

	public ApplicationError() {
		super();
	}

	/**
	 * RuntimeException(Throwable) builds the message from the cause's toString, so getMessage
	 * reports the wrapped failure.
	 */
	public ApplicationError(Throwable cause) {
		super(cause);
	}

	public static class GetSessionXml extends ApplicationError {
		private static final long serialVersionUID = 1L;

		/**
		 * The empty body still calls the no-argument ApplicationError constructor, which leaves
		 * message and cause null.
		 */
		public GetSessionXml() {
		}

		/**
		 * A null cause is accepted and leaves both message and cause null.
		 */
		public GetSessionXml(Throwable cause) {
			super(cause);
		}
	}

	public static class IpcError extends ApplicationError {
		private static final long serialVersionUID = 1L;

		public IpcError() {
		}

		public IpcError(Throwable cause) {
			super(cause);
		}
	}

	public static class NoIpcPort extends ApplicationError {
		private static final long serialVersionUID = 1L;

		public NoIpcPort() {
		}

		public NoIpcPort(Throwable cause) {
			super(cause);
		}
	}

	public static class NoPka extends ApplicationError {
		private static final long serialVersionUID = 1L;

		public NoPka() {
		}

		public NoPka(Throwable cause) {
			super(cause);
		}
	}

	public static class PacketTracerConnectTimeOut extends ApplicationError {
		private static final long serialVersionUID = 1L;

		public PacketTracerConnectTimeOut() {
		}

		public PacketTracerConnectTimeOut(Throwable cause) {
			super(cause);
		}
	}

	public static class PacketTracerLaunch extends ApplicationError {
		private static final long serialVersionUID = 1L;

		public PacketTracerLaunch() {
		}

		public PacketTracerLaunch(Throwable cause) {
			super(cause);
		}
	}

	public static class PacketTracerVersionProblem extends ApplicationError {
		private static final long serialVersionUID = 1L;

		public PacketTracerVersionProblem() {
		}

		public PacketTracerVersionProblem(Throwable cause) {
			super(cause);
		}
	}

	public static class ParameterProcessing extends ApplicationError {
		private static final long serialVersionUID = 1L;

		public ParameterProcessing() {
		}

		public ParameterProcessing(Throwable cause) {
			super(cause);
		}
	}

	public static class PkaVersion extends ApplicationError {
		private static final long serialVersionUID = 1L;

		public PkaVersion() {
		}

		public PkaVersion(Throwable cause) {
			super(cause);
		}
	}

	public static class PutSessionXml extends ApplicationError {
		private static final long serialVersionUID = 1L;

		public PutSessionXml() {
		}

		public PutSessionXml(Throwable cause) {
			super(cause);
		}
	}

	public static class SaveXmlCreation extends ApplicationError {
		private static final long serialVersionUID = 1L;

		public SaveXmlCreation() {
		}

		public SaveXmlCreation(Throwable cause) {
			super(cause);
		}
	}

	public static class SaveXmlPosting extends ApplicationError {
		private static final long serialVersionUID = 1L;

		public SaveXmlPosting() {
		}

		public SaveXmlPosting(Throwable cause) {
			super(cause);
		}
	}

	/**
	 * Follows the same two-constructor pattern as the other kinds. A new kind copies this pattern
	 * along with its own serialVersionUID.
	 */
	public static class SubmissionError extends ApplicationError {
		private static final long serialVersionUID = 1L;

		public SubmissionError() {
		}

		public SubmissionError(Throwable cause) {
			super(cause);
		}
	}
}
