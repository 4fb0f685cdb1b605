/*
 * Appends grow the buffer through ensure, which reallocates when the end of the window plus the
 * new bytes would pass arr's length. The String constructor stores UTF-8 bytes at offset 0, and
 * toString decodes the same window back.
 */
package com.elvalio.itelmobiledialer.util;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A growable byte buffer: the content is arr[offset .. offset + length).
 */
public final class ByteArray implements Serializable {

    public byte[] arr;
    public int offset;
    public int length;

    /**
     * Starts empty, with offset and length 0 and capacity free bytes.
     */
    public ByteArray(int capacity) {
        arr = new byte[capacity];
    }

    public ByteArray(String text) {
        arr = text.getBytes(StandardCharsets.UTF_8);
        length = arr.length;
    }

    public void copy(ByteArray other) {
        // The content lands at index 0 of a new array; when this buffer's old array reaches past
        // the end of other's content, the extra slots are zero-filled.
        arr = Arrays.copyOfRange(other.arr, other.offset, Math.max(other.offset + other.length, arr.length));
        offset = 0;
        length = other.length;
    }

    private void ensure(int extra) {
        if (offset + length + extra > arr.length) {
            // Example: a 10-byte array holding 9 bytes that needs 2 more requires 11 and grows to
            // max(20, 11) = 20; doubling keeps runs of single-byte appends from reallocating each
            // time.
            arr = Arrays.copyOf(arr, Math.max(2 * arr.length, offset + length + extra));
        }
    }

    public ByteArray appendByte(int value) {
        ensure(1);
        arr[offset + length++] = (byte) value;
        return this;
    }

    public ByteArray append(ByteArray other) {
        ensure(other.length);
        System.arraycopy(other.arr, other.offset, arr, offset + length, other.length);
        length += other.length;
        return this;
    }

    public ByteArray append(String text) {
        return append(new ByteArray(text));
    }

    @Override
    public String toString() {
        return new String(arr, offset, length, StandardCharsets.UTF_8);
    }
}
