/*
 * Keeps a fixed number of three-component float samples and returns their running mean after each
 * insertion. add overwrites the slot at head, advances head with wraparound and then averages.
 * clear zeroes every slot and resets head and full, so averaging starts over.
 */
package com.zaltaza.dips;

import java.util.Arrays;

public final class CircularBuffer {
    private float[][] buffer;
    private int head;
    private int capacity;
    private int dimensions;
    /**
     * Set once head wraps past the last slot; from then on every slot holds a real sample and all
     * capacity slots are averaged.
     */
    boolean full;

    public CircularBuffer(int capacity) {
        dimensions = 3;
        this.capacity = capacity;
        buffer = new float[this.capacity][dimensions];
        head = 0;
    }

    /**
     * Sums the first count slots per dimension and divides by count; with no samples it returns
     * zeros instead of dividing by zero.
     */
    private float[] average() {
        float[] accum = new float[dimensions];
        // Before the first wrap, only filled slots count.
        final int count = full ? capacity : head;
        if (count == 0) {
            return accum;
        }
        // Slot order does not matter for a mean, so summing from index 0 is correct even after
        // wraparound.
        for (int i = 0; i < count; ++i) {
            for (int d = 0; d < dimensions; ++d) {
                accum[d] += buffer[i][d];
            }
        }
        for (int d = 0; d < dimensions; ++d) {
            accum[d] /= count;
        }
        return accum;
    }

    public void clear() {
        for (float[] floats : buffer) {
            Arrays.fill(floats, 0.0f);
        }
        head = 0;
        full = false;
    }

    public float[] add(float[] toAdd) {
        if (toAdd.length != dimensions) {
            // Any vector whose length is not 3 is rejected before anything is written, so the
            // buffer is left unchanged.
            throw new ArrayIndexOutOfBoundsException(
                "CircularBuffer: Dimensions of element to be added: " + toAdd.length + " Do not match those specified in constructor: " + dimensions
            );
        }
        for (int dim = 0; dim < dimensions; ++dim) {
            buffer[head][dim] = toAdd[dim];
        }
        // With capacity 4, the fourth add writes slot 3; head+1 equals 4, so full becomes true,
        // head returns to 0, and the mean divides by 4.
        if (head + 1 == capacity) {
            full = true;
            head = 0;
        } else {
            head++;
        }
        return average();
    }
}
