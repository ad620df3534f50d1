/*
 * Turns a bitmask of barcode formats into an x4_2 options object for a detector. A static table
 * maps each single bit, 1 through 4096, to a g5_2 format. Builder ORs the requested bits into an
 * int, and the immutable instance keeps only that int. createOptions later expands the int back
 * into a list of formats, and equals and hashCode compare that int alone.
 */
package app.barcode;

import android.annotation.SuppressLint;

import com.google.android.gms.internal.firebase_ml.g5_2;
import com.google.android.gms.internal.firebase_ml.x4_2;

import com.google.android.gms.common.internal.Objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Configuration options for barcode detection.
 */
public class BarcodeFormatFlags
{
    /**
     * Map from format flag bits to {@link g5_2} values.
     */
    @SuppressLint("UseSparseArrays")
    private static final Map<Integer, g5_2> formatByBit = new HashMap<>();

    /**
     * Each key is a distinct power of two, so any mix of formats fits into one int without losing
     * information.
     */
    static
    {
        formatByBit.put(1, g5_2.CODE_128);
        formatByBit.put(2, g5_2.CODE_39);
        formatByBit.put(4, g5_2.CODE_93);
        formatByBit.put(8, g5_2.CODABAR);
        formatByBit.put(16, g5_2.DATA_MATRIX);
        formatByBit.put(32, g5_2.EAN_13);
        formatByBit.put(64, g5_2.EAN_8);
        formatByBit.put(128, g5_2.ITF);
        formatByBit.put(256, g5_2.QR_CODE);
        formatByBit.put(512, g5_2.UPC_A);
        formatByBit.put(1024, g5_2.UPC_E);
        formatByBit.put(2048, g5_2.PDF417);
        formatByBit.put(4096, g5_2.AZTEC);
    }

    /** Bitmap specifying the requested barcode formats to detect for. */
    private final int flags;

    /**
     * Private, so instances come only from Builder.build().
     */
    private BarcodeFormatFlags(int flags)
    {
        this.flags = flags;
    }

    /** Converts the requested formats into {@code x4_2} options; no flags selects every format. */
    public final x4_2 createOptions()
    {
        List<g5_2> formats = new ArrayList<>();

        // Zero means no format was requested, and it is widened to all thirteen table entries
        // rather than an empty list.
        if (flags == 0)
        {
            formats.addAll(formatByBit.values());
        }
        else
        {
            // Each table bit is tested against the mask, and bits outside the table are ignored.
            // Example: flags 257 (1 | 256) yields CODE_128 and QR_CODE, while 8192 alone yields an
            // empty list. The order follows HashMap iteration.
            for (Map.Entry<Integer, g5_2> e : formatByBit.entrySet())
            {
                if ((flags & e.getKey()) != 0)
                {
                    formats.add(e.getValue());
                }
            }
        }

        return x4_2.x().u(formats).e0();
    }

    /**
     * Builds {@link BarcodeFormatFlags}.
     */
    public static class Builder
    {
        private int flags = 0;

        public Builder addFormats(int format, int... moreFormats)
        {
            // Assigning rather than ORing means a second addFormats call discards the formats from
            // the first. Example: addFormats(1) then addFormats(256) leaves 256.
            this.flags = format;
            if (moreFormats != null)
            {
                for (int f : moreFormats)
                {
                    this.flags |= f;
                }
            }
            return this;
        }

        public BarcodeFormatFlags build()
        {
            return new BarcodeFormatFlags(flags);
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }

        if (!(o instanceof BarcodeFormatFlags))
        {
            return false;
        }

        BarcodeFormatFlags other = (BarcodeFormatFlags) o;
        return this.flags == other.flags;
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(flags);
    }

    public final int getFlags()
    {
        return flags;
    }
}
