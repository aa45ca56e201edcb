package apicore.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A length-type-value message with a message id. On the wire: int length of the value, int type,
 * int message id, then the value: a UTF name (the request's name), a UTF text (an argument, an
 * answer or an error message) and the remaining bytes as data.
 */
public class LTV {

	public static final int REQUEST = 1;
	public static final int RESPONSE = 2;
	public static final int ERROR = 3;
	public static final int EVENT = 4;

	protected int type;
	protected int messageId;
	protected String name;
	protected String text;
	protected byte[] data;

	public LTV(int type, int messageId, String name, String text, byte[] data) {
		this.type = type;
		this.messageId = messageId;
		this.name = name;
		this.text = text == null ? "" : text;
		this.data = data == null ? new byte[0] : data;
	}

	/**
	 * Reads one message; an event comes back as an IPCEventLTV.
	 */
	public static LTV read(DataInputStream in) throws IOException {
		int length = in.readInt();
		int type = in.readInt();
		int messageId = in.readInt();
		if (length < 0)
			throw new IOException("Bad LTV length " + length);
		byte[] value = new byte[length];
		in.readFully(value);
		DataInputStream valueIn = new DataInputStream(new ByteArrayInputStream(value));
		String name = valueIn.readUTF();
		String text = valueIn.readUTF();
		byte[] data = valueIn.readAllBytes();
		if (type == EVENT)
			return new IPCEventLTV(messageId, name, text, data);
		return new LTV(type, messageId, name, text, data);
	}

	public void write(DataOutputStream out) throws IOException {
		ByteArrayOutputStream value = new ByteArrayOutputStream();
		DataOutputStream valueOut = new DataOutputStream(value);
		valueOut.writeUTF(name);
		valueOut.writeUTF(text);
		valueOut.write(data);
		out.writeInt(value.size());
		out.writeInt(type);
		out.writeInt(messageId);
		value.writeTo(out);
	}

	public boolean hasResponse() {
		return type == REQUEST;
	}

	public int getMessageId() {
		return messageId;
	}

	public boolean isResponse() {
		return type == RESPONSE;
	}

	public boolean isError() {
		return type == ERROR;
	}

	public boolean isEvent() {
		return type == EVENT;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}

	public byte[] getData() {
		return data;
	}

	public String toString() {
		return "LTV[type " + type + ", id " + messageId + ", " + name + " \"" + text + "\", " + data.length + " bytes]";
	}
}
