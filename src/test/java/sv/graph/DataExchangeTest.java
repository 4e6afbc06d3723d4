package sv.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class DataExchangeTest {

	@Test
	public void wireFormKeepsLinesAndNullEntries() throws Exception {
		DataExchange de = new DataExchange();
		de.addLine("run_1");
		de.textV.add(null);
		de.addLine("size 12");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		assertEquals(1, de.writeSerial(new DataOutputStream(bytes)));

		DataExchange back = new DataExchange().readSerial(
				new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(3, back.textV.size());
		assertEquals("run_1", back.textV.get(0));
		assertNull(back.textV.get(1));
		assertEquals("run_1\nsize 12", back.stringValue());
	}

	@Test
	public void brokenOrMissingStreamGivesEmptyExchange() {
		assertTrue(new DataExchange().readSerial(null).textV.isEmpty());
		DataInputStream truncated = new DataInputStream(new ByteArrayInputStream(new byte[] {0, 0, 0, 9, 1}));
		assertTrue(new DataExchange().readSerial(truncated).textV.isEmpty());
	}
}
