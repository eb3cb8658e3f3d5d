package com.torbedor.iReader.read.Font;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Reads the family name of a TrueType/OpenType font file from its "name" table (name id 1;
 * a Windows Unicode record is preferred, a Macintosh Roman one is taken otherwise).
 */
public class FontNameParser {

    private static final int NAME_ID_FAMILY = 1;
    private static final int PLATFORM_MAC = 1;
    private static final int PLATFORM_WINDOWS = 3;

    /**
     * @return the family name, or "" when the file has none
     * @throws IOException when the file cannot be read or is not a font
     */
    public String parse(String path) throws IOException {
        RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            file.seek(4);
            int numTables = file.readUnsignedShort();
            file.skipBytes(6);
            long nameOffset = -1;
            for (int i = 0; i < numTables; i++) {
                byte[] tag = new byte[4];
                file.readFully(tag);
                file.skipBytes(4);
                long offset = file.readInt() & 0xFFFFFFFFL;
                file.skipBytes(4);
                if ("name".equals(new String(tag, StandardCharsets.US_ASCII))) {
                    nameOffset = offset;
                    break;
                }
            }
            if (nameOffset < 0) {
                return "";
            }
            file.seek(nameOffset + 2);
            int count = file.readUnsignedShort();
            int stringOffset = file.readUnsignedShort();
            String macName = "";
            for (int i = 0; i < count; i++) {
                long record = nameOffset + 6 + i * 12L;
                file.seek(record);
                int platformId = file.readUnsignedShort();
                file.skipBytes(4);
                int nameId = file.readUnsignedShort();
                int length = file.readUnsignedShort();
                int offset = file.readUnsignedShort();
                if (nameId != NAME_ID_FAMILY || length <= 0) {
                    continue;
                }
                byte[] data = new byte[length];
                file.seek(nameOffset + stringOffset + offset);
                file.readFully(data);
                if (platformId == PLATFORM_WINDOWS || platformId == 0) {
                    return new String(data, StandardCharsets.UTF_16BE).trim();
                }
                if (platformId == PLATFORM_MAC && macName.isEmpty()) {
                    macName = new String(data, StandardCharsets.ISO_8859_1).trim();
                }
            }
            return macName;
        } finally {
            file.close();
        }
    }
}
