package and.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.zip.DataFormatException;

import org.junit.jupiter.api.Test;

class CompressTest {

	@Test
	void zlibRoundTrip() throws DataFormatException {
		byte[] data = "<TaskTree><folder name=\"Атмосфера\"/></TaskTree>".repeat(200).getBytes(StandardCharsets.UTF_8);
		byte[] z = Compress.compress(data);
		assertEquals((byte) 0x78, z[0]);
		assertEquals((byte) 0x9C, z[1]);
		assertArrayEquals(data, Compress.decompress(z));
		assertThrows(DataFormatException.class, () -> Compress.decompress(new byte[] { 1, 2, 3 }));
	}
}
