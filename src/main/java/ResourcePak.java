/*
 * Reads resources out of /data.pak, where an archive is a 12-byte header of three big-endian ints,
 * a name table and entry bodies stored back to back. init builds a master index over the whole
 * file. A sub-archive built with packed true finds its own entry in that master, seeks to it and
 * also loads its bodies, so init must run first. Lookups go through findEntry; getImage, getString
 * and getBytes then slice data by the entry's offset and length, and getBytes can run the LZSS
 * decoder.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ResourcePak
{
        /**
         * Master index set by init and consulted by the packed constructor to locate sub-archives.
         */
        static ResourcePak instance = null;
        private byte[][] nameTable;
        private short[] lengths;
        /**
         * Start of each entry relative to the first byte after the name table, accumulated from
         * the lengths in table order.
         */
        public  int[] offsets;
        private byte[] data;
        private int tableSize;
        private int count;
        private int totalSize;
        /**
         * getBytes compares an entry's first four bytes to these. Only the compressed marker
         * triggers decoding; the stored marker or anything else leaves the entry as it is.
         */
        public static final byte[] compressedMarker = {10, 11, 12, 33};
        public static final byte[] storedMarker = {10, 11, 12, 46};

        public static void init()
        {
                // The master keeps only its table; its data stays null because packed is false.
                instance = new ResourcePak("/data.pak", false);
        }

        public ResourcePak(String name, boolean packed)
        {
                try
                {
                        int offset = 0;
                        if (packed) // packed with master pak
                        {
                                int pakIdx = instance.findEntry(name);
                                // The master's offsets begin after its own 12-byte header and
                                // table, so both are added to reach the sub-archive's header
                                // within the file.
                                offset = instance.offsets[pakIdx] + 12 + instance.tableSize;
                        }

                        // Every archive reads the same file; a sub-archive is reached only by
                        // skipping to its offset.
                        DataInputStream is = new DataInputStream("o".getClass().getResourceAsStream("/data.pak"));
                        is.skipBytes(offset);
                        byte[] bytes = new byte[4];
                        is.readFully(bytes);
                        // totalSize includes the header and the table, since the data length below
                        // subtracts both.
                        totalSize = readInt(bytes);
                        is.readFully(bytes);
                        tableSize = readInt(bytes);
                        is.readFully(bytes);
                        count = readInt(bytes);
                        bytes = new byte[tableSize];
                        is.readFully(bytes);
                        nameTable = new byte[count][];
                        offsets = new int[count];
                        lengths = new short[count];
                        int recordStart=0, pakEntry=0, recordStartAfterEnd=0;
                        // Each table record is a 4-byte big-endian length followed by the name,
                        // ended by byte 13 or by the table's last byte.
                        for (int i=0;i<bytes.length;++i)
                        {
                                if (bytes[i] == 13 || i==bytes.length-1)
                                {
                                        // A 13 inside a record's 4-byte length field gives a span
                                        // of zero or less. It is passed over without moving
                                        // recordStart, so such length bytes don't cut the record
                                        // short.
                                        if (i-recordStart-4 > 0)
                                        {
                                                // The cast to short keeps only the low 16 bits of
                                                // the stored length.
                                                lengths[pakEntry] = (short) (((bytes[recordStart] & 255) << 24) |
                                                                                                ((bytes[recordStart+1] & 255) << 16) |
                                                                                                ((bytes[recordStart+2] & 255) << 8) |
                                                                                                 (bytes[recordStart+3] & 255));
                                                // Entries are contiguous: lengths 100 and 50 give
                                                // offsets 0 and 100, with the next entry at 150.
                                                offsets[pakEntry] = recordStartAfterEnd;
                                                recordStartAfterEnd += lengths[pakEntry];
                                                int nameLen = i-recordStart-4;
                                                nameTable[pakEntry] = new byte[nameLen];
                                                for (int j=0;j<nameLen;++j)
                                                {
                                                        nameTable[pakEntry][j] = bytes[recordStart+4+j];
                                                }
                                                recordStart = i+1;
                                                pakEntry++;
                                        }

                                }
                        }

                        if (packed)
                        {
                                // The bodies are whatever follows the 12-byte header and the
                                // table.
                                data = new byte[totalSize-tableSize-12];
                                is.readFully(data);
                        }
                        // Any IOException is dropped, leaving the fields filled only as far as
                        // reading got.
                        is.close();
                        System.gc();
                }
                catch (IOException e)
                {
                }

        }

        private int readInt(byte[] bytes)
        {
                // Big-endian: bytes 0, 0, 1, 2 give 258.
                return ((bytes[0] & 255) << 24) |
                       ((bytes[1] & 255) << 16) |
                       ((bytes[2] & 255) << 8) |
                        (bytes[3] & 255) ;
        }

        /**
         * Returns null for an unknown name or when the bytes don't decode as an image.
         */
        public Image getImage(String name)
        {
                Image img = null;
                int index = findEntry(name);
                if (index == -1) return null;
                try
                {
                        img = Image.createImage(data, offsets[index], lengths[index]);
                }
                catch (Exception e)
                {
                }
                return img;
        }

        /**
         * Decodes the entry as UTF-8 style bytes. A lead byte below 0x80 is one char; 110xxxxx
         * takes 5 bits plus 6 from the next byte; 1110xxxx takes 4 bits plus two 6-bit
         * continuations. For example, C3 A9 gives (3<<6) + 0x29 = 233.
         */
        public String getString(String name)
        {
                int index = findEntry(name);
                int offset = offsets[index];
                short length = lengths[index];
                // Each char uses at least one byte, so q never exceeds length and the array is
                // never overrun.
                char[] chars = new char[length * 2];
                int p=0;
                int q=0;
                while (p < length)
                {
                        char c;
                        if ((data[p + offset] & 0x80) != 0)
                        {
                                if ((data[p + offset] & 0x20) != 0)
                                {
                                        c = (char) (((data[p + offset] & 0x0f) << 12) +
                                                    ((data[p + 1 + offset] & 0x3f) << 6) +
                                                     (data[p + 2 + offset] & 0x3f));
                                        p += 3;
                                }
                                else
                                {
                                        c = (char) (((data[p + offset] & 0x1f) << 6) +
                                                     (data[p + 1 + offset] & 0x3f));
                                        p += 2;
                                }
                        }
                        else
                        {
                                c = (char) (data[p + offset]);
                                p++;
                        }
                        chars[q++] = c;
                }

                // chars[0] is the entry's BOM
                return new String(chars, 1, q - 1);
        }

        /**
         * Returns a copy of the entry. Only when the first four bytes equal compressedMarker is
         * the remainder decoded and returned in place of the copy. Entries carrying storedMarker
         * or any other header come back raw with the header, as do entries whose decoding throws.
         */
        public byte[] getBytes(String name)
        {
                int index = findEntry(name);
                byte[] bytes = new byte[lengths[index]];
                System.arraycopy(data, offsets[index], bytes, 0, bytes.length);
                byte[] header = new byte[4];
                int type = 0; // 0 - compressed entry, other values leave the bytes as stored
                ByteArrayInputStream is = new ByteArrayInputStream(bytes);
                ByteArrayOutputStream os = new ByteArrayOutputStream();

                try
                {
                        is.read(header);
                        // Any mismatch in the first three bytes marks the entry as plain.
                        for (int i=2; i>=0; i--)
                        {
                                if (header[i] != compressedMarker[i])
                                {
                                        type = 1;
                                }
                        }

                        // Type 2 marks the stored header, which is handled the same as type 1
                        // below.
                        if ((type == 0) && (header[3] != compressedMarker[3]))
                        {
                                if (header[3] == storedMarker[3])
                                {
                                        type = 2;
                                }
                                else
                                {
                                        type = 1;
                                }
                        }

                        if (type == 0)
                        {
                                // The stream is already past the 4 header bytes, so only the body
                                // is decoded.
                                decompress(is, os, 0, 1);
                                bytes = os.toByteArray();
                        }
                }
                catch(Exception e)
                {
                }

                return bytes;
        }

        /**
         * A linear scan returns the first matching index, or -1 for null or unknown names. The
         * name's bytes come from the platform default encoding.
         */
        public int findEntry(String entry)
        {

                if ( null == entry)
                {
                        return -1;
                }

                byte[] pattern;
                pattern = entry.getBytes();
                for (int i=0;i<offsets.length;++i)
                {
                        if (matchesName(i, pattern))
                        {
                                return i;
                        }
                }

                System.out.println(entry + " not found");
                return -1;
        }


        private boolean matchesName(int index, byte[] pattern)
        {
                // A pattern such as "/m3.i" matches a stored "m3.i"; the lengths must differ by
                // exactly one.
                if (nameTable[index].length != pattern.length - 1)
                {
                        return false;
                }
                for (int i=1; i<pattern.length; i++)
                {
                        if (nameTable[index][i-1] != pattern[i]) // the stored name lacks the first character of the pattern
                        {
                                return false;
                        }
                }
                return true;
        }


        // LZSS decoder with a 4096-byte ring buffer
        public final int decompress(ByteArrayInputStream is,
                              ByteArrayOutputStream os,
                              int max,
                              int incr)
        {
                // Each flag byte covers eight items: bit 1 means a literal byte, and bit 0 means a
                // two-byte reference holding a 12-bit ring position and a 4-bit length.
                int DICT_BITS      = 12;
                int MATCH_BITS     = 4;
                int DICT_LEN       = 1 << DICT_BITS;
                int MATCH_LEN      = (1 << MATCH_BITS)+2;
                int MATCH_THRESH   = 2;
                int state          = 0;
                int flags          = 0;
                int r              = 0;
                int c              = 0;
                int khar           = 0;
                int khari          = 0;
                int copied         = 0;
                int total          = 0;
                byte[] diction = new byte[DICT_LEN+MATCH_LEN-1];

          if (state == 0)
                {
                        // state is always 0 here, so writing starts at 4096 - 18 = 4078 with the
                        // ring zero-filled. References into untouched space therefore yield zero
                        // bytes.
                        r       = DICT_LEN - MATCH_LEN;
                        flags   = 0;
                }
          while (true) {
            // A pending reference is copied one byte per loop pass before any more input is read.
            // copied runs from 0 to khari inclusive, so khari + 1 bytes come out. Copying through
            // the ring lets a reference overlap its own output and repeat a run.
            if (state == 2 && copied <= khari) {
                byte ro = diction[khar+copied & DICT_LEN - 1];
                diction[r++] = ro;
                os.write(ro);
                max++;
                r &= DICT_LEN - 1;
                ++copied;
                total++;
                continue;
            }
            // OR-ing 0xff00 puts ones above the eight flag bits, and after eight shifts the 0x100
            // bit is clear, which triggers reading the next flag byte. flags starts at 0, so the
            // first pass reads one at once.
            if (((flags >>>= 1) & 0x100) == 0) {
              // End of input at any read stops decoding, and a reference cut after its first byte
              // is dropped.
              if ((c = is.read()) == -1) break;
              flags = 0xff00 | c;
            }
            if ((flags & 1) == 1) {
                                 if ((c = is.read()) == -1) break;
                  diction[r++] = (byte)c;
                r &= DICT_LEN - 1;
                  os.write(c);
                max++;
                total++;
                state = 1;
            } else {
              if ((c = is.read()) == -1) break;
                  int khar2 = is.read();
                  if (khar2 == -1) break;
                  // For example, bytes 0x10 and 0x25 give position 0x10 | 0x200 = 528 and khari 5
                  // + 2 = 7, so 8 bytes are copied from ring position 528 on. Copy lengths
                  // therefore span 3 to 18.
                  khar = c | ((khar2 & 0xf0) << 4);
              khari = (khar2 & 0x0f) + MATCH_THRESH;
              copied = 0;
              state = 2;
            }
          }

                // Returns the number of bytes written, or -1 if there were none.
                if (total == 0) return -1;
                return total;
        }
}
