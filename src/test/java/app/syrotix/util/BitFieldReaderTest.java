/*
 * Checks that BitFieldReader counts offsets from the top bit of the first byte: in 0x12 0x34 over
 * 16 bits, the first two nibbles read 1 and 2, and the second byte reads 0x34.
 */
package app.syrotix.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BitFieldReaderTest {

    @Test
    public void readsFieldsFromTheMostSignificantEnd() {
        BitFieldReader reader = new BitFieldReader(new byte[]{0x12, 0x34}, 16);
        assertEquals(1, reader.readBits(0, 4));
        assertEquals(2, reader.readBits(4, 4));
        assertEquals(0x34, reader.readInt(8, 8));
    }
}
