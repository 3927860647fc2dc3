package elrono.cache;

/**
 * BufferPool caches frequently allocated arrays for reuse.
 */
public interface BufferPool {
    /**
     * Implementations may hand out a previously recycled array instead of allocating a new one.
     */
    byte[] obtainBytes(int minLength);
    short[] obtainShorts(int minLength);
    int[] obtainInts(int minLength);

    void recycleBytes(byte[] buffer);
    void recycleShorts(short[] buffer);
    void recycleInts(int[] buffer);
}
