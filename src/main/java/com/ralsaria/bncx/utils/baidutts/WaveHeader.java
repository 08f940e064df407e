/*
 * getHeader places the fields between the fixed RIFF, WAVE, fmt and data tags, writing each int as
 * two little-endian shorts. The class checks nothing, so the caller must keep the lengths, rates
 * and alignment consistent with each other.
 */
package com.ralsaria.bncx.utils.baidutts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The 44-byte RIFF/WAVE header of a PCM file. The caller fills the fields; getHeader writes them
 * little-endian in header order.
 */
public class WaveHeader {
    public int fileLength;
    public int FmtHdrLeth;
    public short FormatTag;
    public short Channels;
    public int SamplesPerSec;
    public int AvgBytesPerSec;
    public short BlockAlign;
    public short BitsPerSample;
    public int DataHdrLeth;

    public byte[] getHeader() throws IOException {
        // 44 is only the initial capacity, but the output does total 4+4+8+4+2+2+4+4+2+2+4+4 = 44
        // bytes.
        ByteArrayOutputStream out = new ByteArrayOutputStream(44);
        out.write(new byte[]{'R', 'I', 'F', 'F'});
        writeInt(out, fileLength);
        out.write(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
        writeInt(out, FmtHdrLeth);
        writeShort(out, FormatTag);
        writeShort(out, Channels);
        writeInt(out, SamplesPerSec);
        writeInt(out, AvgBytesPerSec);
        writeShort(out, BlockAlign);
        writeShort(out, BitsPerSample);
        out.write(new byte[]{'d', 'a', 't', 'a'});
        writeInt(out, DataHdrLeth);
        return out.toByteArray();
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        // Only the low 16 bits are written. A short is sign-extended to int when passed in, but
        // the masks keep just its two bytes, so short -1 writes FF FF.
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        // The low half goes first, then the high half. For example, 44100 (0x0000AC44) is written
        // as 44 AC 00 00.
        writeShort(out, value);
        writeShort(out, value >> 16);
    }
}
