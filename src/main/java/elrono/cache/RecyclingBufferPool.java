/*
 * Hands out byte, short and int arrays. It reuses an earlier recycled array when one of exactly
 * the requested length is still reachable, and otherwise allocates a new one. Recycled arrays are
 * kept only through weak references, so the garbage collector can still reclaim them; entries
 * whose referent is gone are dropped while searching. Each array type has its own list, and all
 * list access is guarded by the single lock object.
 */
package elrono.cache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Houdt teruggegeven arrays zwak vast, zodat een aanvraag met dezelfde lengte ze kan hergebruiken.
 */
public class RecyclingBufferPool implements BufferPool {
    /**
     * Raw lists of WeakReference. An array is taken out of its list when it is handed out, so each
     * entry is given away once. Recycling the same array twice adds two entries, and two obtain
     * calls can then both return it.
     */
    private final ArrayList byteRefs = new ArrayList();
    private final ArrayList shortRefs = new ArrayList();
    private final ArrayList intRefs = new ArrayList();
    /**
     * When set, each reuse prints the array's identity string to standard output; nothing in this
     * class changes it.
     */
    private static boolean debug = false;
    private final Object lock = new Object();

    /**
     * Alloceer een array; bij geheugentekort wordt na een garbage collection opnieuw geprobeerd.
     * @param length
     *  @return byte[] waarden
     */
    public static final byte[] allocateBytes(int length) {
        // Makes up to three attempts. After the first OutOfMemoryError it requests garbage
        // collection twice and retries; after the second it also sleeps 250 ms; a third failure
        // rethrows the error. An interrupted sleep is ignored.
        byte[] output = null;
        for(int loop = 0; loop < 3; loop++){
            // Ends the loop as soon as an attempt has succeeded, so an allocation that works on
            // the first try returns without any collection.
            if(output != null) break;
            try {
                output = new byte[length];
            }catch(OutOfMemoryError error){
                if(loop == 0) {
                    System.gc();
                    System.gc();
                }else if(loop == 1) {
                    System.gc();
                    System.gc();
                    try {
                        Thread.sleep(250L);
                    }catch(Exception e){
                        /* Do nothing */
                    }
                }else{
                    throw error;
                }
            }
        }
        return output;
    }

    /**
     * Same three-attempt retry as allocateBytes, for short arrays.
     */
    public static final short[] allocateShorts(int length) {
        short[] output = null;
        for(int loop = 0; loop < 3; loop++){
            if(output != null) break;
            try {
                output = new short[length];
            }catch(OutOfMemoryError error){
                if(loop == 0){
                    System.gc();
                    System.gc();
                }else if(loop == 1) {
                    System.gc();
                    System.gc();
                    try {
                        Thread.sleep(250L);
                    }catch(Exception e){
                        /* Do nothing */
                    }
                }else{
                    throw error;
                }
            }
        }
        return output;
    }
    /**
     * Same three-attempt retry as allocateBytes, for int arrays.
     */
    public static final int[] allocateInts(int length) {
        int[] output = null;
        for(int loop = 0; loop < 3; loop++){
            if(output != null) break;
            try {
                output = new int[length];
            }catch(OutOfMemoryError error){
                if(loop == 0) {
                    System.gc();
                    System.gc();
                }else if(loop == 1) {
                    System.gc();
                    System.gc();
                    try {
                        Thread.sleep(250L);
                    }catch(Exception e){
                        /* Do nothing */
                    }
                }else{
                    throw error;
                }
            }
        }
        return output;
    }
    @Override
    public byte[] obtainBytes(int minLength) {
        // Despite the parameter name, reuse needs an exact length match: a recycled 4096-byte
        // array is not returned for a request of 4000. The lookup and any fallback allocation both
        // run while holding the lock, so a slow retried allocation blocks other callers of this
        // pool.
        synchronized(this.lock) {
            byte[] output = this.findReusableBytes(minLength);
            if(output == null) {
                output = allocateBytes(minLength);
            }
            return output;
        }
    }

    @Override
    public void recycleBytes(byte[] buffer){
        synchronized(this.lock){
            // The array's contents are not cleared, so a later obtain can receive the old data.
            this.byteRefs.add(new WeakReference(buffer));
        }
    }
    @Override
    public short[] obtainShorts(int length) {
        synchronized(this.lock) {
            short[] output = this.findReusableShorts(length);
            if(output == null) {
                output = allocateShorts(length);
            }
            return output;
        }
    }

    @Override
    public void recycleShorts(short[] buffer){
        synchronized(this.lock){
            this.shortRefs.add(new WeakReference(buffer));
        }
    }
    @Override
    public int[] obtainInts(int length) {
        synchronized(this.lock) {
            int[] output = this.findReusableInts(length);
            if(output == null) {
                output = allocateInts(length);
            }
            return output;
        }
    }

    @Override
    public void recycleInts(int[] buffer){
        synchronized(this.lock){
            this.intRefs.add(new WeakReference(buffer));
        }
    }

    private byte[] findReusableBytes(int length) {
        synchronized(this.lock){
            int loop = 0;
            // The index advances only past live arrays of the wrong length. Removing a cleared
            // entry shifts the next one into the same slot, so the index stays put.
            while(loop < this.byteRefs.size()){
                byte[] test = (byte[])((WeakReference)this.byteRefs.get(loop)).get();
                if(test != null) {
                    if(test.length == length) {
                        this.byteRefs.remove(loop);
                        if(debug) System.out.println("Recycling "+test.toString()+"...");
                        return test;
                    }
                    loop++;
                }else{
                    this.byteRefs.remove(loop);
                }
            }
        }
        return null;
    }

    /**
     * Same search and pruning as findReusableBytes, over the short list.
     */
    private short[] findReusableShorts(int length) {
        synchronized(this.lock){
            int loop = 0;
            while(loop < this.shortRefs.size()){
                short[] test = (short[])((WeakReference)this.shortRefs.get(loop)).get();
                if(test != null) {
                    if(test.length == length) {
                        this.shortRefs.remove(loop);
                        if(debug) System.out.println("Recycling "+test.toString()+"...");
                        return test;
                    }
                    loop++;
                }else{
                    this.shortRefs.remove(loop);
                }
            }
        }
        return null;
    }
    /**
     * Same search and pruning as findReusableBytes, over the int list.
     */
    private int[] findReusableInts(int length) {
        synchronized(this.lock){
            int loop = 0;
            while(loop < this.intRefs.size()){
                int[] test = (int[])((WeakReference)this.intRefs.get(loop)).get();
                if(test != null) {
                    if(test.length == length) {
                        this.intRefs.remove(loop);
                        if(debug) System.out.println("Recycling "+test.toString()+"...");
                        return test;
                    }
                    loop++;
                }else{
                    this.intRefs.remove(loop);
                }
            }
        }
        return null;
    }
}
