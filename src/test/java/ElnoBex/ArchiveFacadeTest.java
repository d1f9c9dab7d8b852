package ElnoBex;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ArchiveFacadeTest {

	/** A listener that records "method(args)" for each call. */
	@SuppressWarnings("unchecked")
	private static <T> T recorder(Class<T> type, List<String> calls) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, m, args) -> calls.add(m.getName() + Arrays.deepToString(args)));
	}

	@Test
	void encryptionWriterConfiguresEngineAndRelaysEvents() {
		List<String> calls = new ArrayList<>();
		ArchiveEncryptionWriter writer = new ArchiveEncryptionWriter(recorder(ConnectionListener.class, calls));
		assertEquals("3DES", writer.process("EncryptionAlgorithm"));
		assertEquals("60", writer.process("timeout"));
		assertEquals("", writer.process("RemoteHost=files.example"));
		assertEquals("files.example", writer.process("RemoteHost"));

		RuntimeWrapperException range = assertThrows(RuntimeWrapperException.class, () -> writer.process("RemotePort=70000"));
		assertEquals(203, ((ArchiveException) range.getCause()).getCode());
		assertEquals("0", writer.process("RemotePort"));
		RuntimeWrapperException unknown = assertThrows(RuntimeWrapperException.class, () -> writer.process("Nope=1"));
		assertEquals(202, ((ArchiveException) unknown.getCause()).getCode());

		writer.onStatus("sftp", 2, "connected");
		writer.onData(1, 7L, 2, new byte[] { 5 });
		assertEquals(List.of("statusChanged[sftp, 2, connected]", "dataReceived[1, 7, 2, [5]]"), calls);
		assertDoesNotThrow(() -> new ArchiveEncryptionWriter().onProgress(50)); // no listener: dropped
	}

	@Test
	void callbackForwarderAnswersOptionsAndRelaysEvents() {
		List<String> calls = new ArrayList<>();
		CallbackForwarder forwarder = new CallbackForwarder(recorder(ArchiveListener.class, calls));
		assertEquals("write", forwarder.getOption("Mode"));
		assertEquals("0", forwarder.getOption("MaxSize"));
		assertEquals("", forwarder.getOption("Filter"));
		assertThrows(RuntimeWrapperException.class, () -> forwarder.getOption("Missing"));

		forwarder.onTransfer("a", "b", "c", "d", "e", true);
		forwarder.writeData(3);
		assertEquals(List.of("onTransfer[a, b, c, d, e, true]", "writeData[3]"), calls);
		assertDoesNotThrow(() -> new CallbackForwarder().onError(1, "dropped"));
	}
}
