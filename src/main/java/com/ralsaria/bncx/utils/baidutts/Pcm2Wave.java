package com.ralsaria.bncx.utils.baidutts;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class Pcm2Wave {
    /**
     * Reads the PCM source twice: once to total its length, then again to copy it after the
     * header, because the header must carry the data length up front.
     */
    public static void convertAudioFiles(String Source, String Out) throws Exception {

        FileInputStream fis = new FileInputStream(Source);
        FileOutputStream fos = new FileOutputStream(Out);
        byte[] buffer = new byte[1024 * 4];
        int i = fis.read(buffer);
        // Total size of the PCM data
        int size = 0;
        while (i != -1) {
            size += i;
            i = fis.read(buffer);
        }
        fis.close();

        // Set Wav Head File
        WaveHeader header = new WaveHeader();
        // RIFF chunk size: data length plus the rest of the 44-byte header
        header.fileLength = size + (44 - 8);
        header.FmtHdrLeth = 16;
        header.BitsPerSample = 16;
        header.Channels = 1;
        header.FormatTag = 0x0001;
        header.SamplesPerSec = 16000;
        // Mono, 16-bit: 1 * 16 / 8 = 2 bytes per frame, so 2 * 16000 = 32000 bytes per second.
        header.BlockAlign = (short) (header.Channels * header.BitsPerSample / 8);
        header.AvgBytesPerSec = header.BlockAlign * header.SamplesPerSec;
        header.DataHdrLeth = size;
        byte[] h = header.getHeader();
        fos.write(h, 0, h.length);
        // Write Wav Head.....
        fis = new FileInputStream(Source);
        int readLen = fis.read(buffer);
        while (readLen != -1) {
            fos.write(buffer, 0, readLen);
            readLen = fis.read(buffer);
        }
        // Save as the wav file........
        fis.close();
        fos.close();
        System.out.println("Convert OK!");
    }
}
