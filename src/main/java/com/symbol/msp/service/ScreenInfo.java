/*
 * Holds a screen capture: its dimensions, pixel depth, a data buffer with offset and size, a
 * difference count and a snapshot path. The constructor zeroes the numbers and nulls the buffer.
 */
package com.symbol.msp.service;

public final class ScreenInfo {

    public ScreenInfo() {
        width = 0;
        height = 0;
        bitsPerPixel = 0;
        dataOffset = 0;
        dataSize = 0;
        data = null;
    }

    public int width;
    public int height;
    public int bitsPerPixel;
    public int dataOffset;
    public int dataSize;
    public int differenceCount;
    public byte data[];
    public String framebufSnapshotPath;
}
