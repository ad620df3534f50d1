/*
 * Checks two small helpers. An OptionGroup keeps its first selected option when a different one is
 * chosen. Utf8Utils encodes, decodes and splits text.
 */
package app.cli;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.apache.commons.cli.AlreadySelectedException;
import org.apache.commons.cli.Option;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.text.Utf8Utils;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OptionGroupTest {

    @Test
    public void groupKeepsOneOptionAndUtf8CopyRoundTrips() throws Exception {
        OptionGroup group = new OptionGroup();
        Option verbose = new Option("v", "verbose", false, "talk");
        group.setSelected(verbose);
        // Selecting the same option again is accepted.
        group.setSelected(verbose);
        try {
            group.setSelected(new Option("q", "quiet", false, "hush"));
            fail();
        } catch (AlreadySelectedException expected) {
            // The refused option leaves the selection unchanged, still reported by its short name.
            assertEquals("v", group.getSelected());
        }

        // Mixes characters of one, two, three and four UTF-8 bytes, the last a surrogate pair: 13
        // bytes in all.
        String text = "fan~\u00e9\u20ac\ud83d\ude00";
        byte[] utf8 = Utf8Utils.toUtf8Bytes(text);
        assertArrayEquals(text.getBytes("UTF-8"), utf8);
        assertEquals(text, Utf8Utils.decodeUtf8(utf8));
        // Unlike String.split, a trailing separator keeps an empty last element.
        assertArrayEquals(new String[]{"MDL1", "SRL2", ""}, Utf8Utils.split("MDL1~SRL2~", '~'));
    }
}
