package ovm.polyd;

/**
 * MultiHashN is a very simple N-hash table (Many keys) with collision list.
 * Preloaded keys, if any, are looked up at constructor time.
 */

final class MultiHashN {
    private final int mask_;
    private final int maskCollisions_;
    private MultiHashN.Node[] collisions_;
    private Object[][] keys_n;
    private int[] values_;
    public MethodGroup methGroup;

    public MultiHashN(MethodGroup group) {
	// remember: hashmap size is always "2^n".
	int hs = PolyD.guessTableSize(group);
	mask_ = hs-1;
	// collision table is "hs/8" large
	int c = hs >> 3;
	maskCollisions_ = c-1;

	collisions_ = new MultiHashN.Node[c];
        keys_n=new Object[hs][];
	values_ = new int[hs];
        methGroup=group;
        if (group.protoInfo.preload != null) {
            preload(group.protoInfo.preload);
            group.protoInfo.preload = null;
        }
    }


    int findBody(Object[] a) {
        return methGroup.findBestMatch( a );
    }

    /**
     * This method finds info for a given key.
     * @param k refers to the actual keys on which the key is based.
     */
    public int findCode(Object[] k) {
        int i=0;
        // An empty key array hashes to slot 0. A null element throws NullPointerException.
        for( Object o:k ) i=i*37+o.hashCode();

        // hashtable hit ?
        i&=mask_;
	// Arrays.equals compares elements with equals, unlike the identity checks in MultiHash2 to
	// MultiHash4.
	if (java.util.Arrays.equals (k, keys_n[i])) {
	    return values_[i];
	}
	// Not first slot in hashtable: hit or miss?
        int code=i&maskCollisions_;

	// The chain is picked from the low bits of the slot, so 8 slots share each chain.
	MultiHashN.Node n = collisions_[code];
	for (; n!=null; n=n.link) {
	    if (java.util.Arrays.equals (k, n.key_n)) {
		return n.value;
	    }
	}
	return 0;
    }

    /**
     * This method finds info on a given key.
     * Because this method alters key/value pair, it is synchronized.
     */
    public synchronized int lookupAndUpdate(Object k_n[]) {
        int i=0;
        for( Object o:k_n ) i=i*37+o.hashCode();
        // hashtable hit ?
        i&=mask_;
	if (java.util.Arrays.equals (k_n, keys_n[i])) {
	    return values_[i];
	}
	// If hash if empty - Miss
	if (keys_n[i] == null) {
	    // The caller's array itself becomes the key, so changing it later changes the stored key.
	    keys_n[i] = k_n;
	    values_[i] = findBody(k_n);
	    return values_[i];
	}
	// Not first slot in hashtable: hit or miss?
        int code=i&maskCollisions_;

	MultiHashN.Node h = collisions_[code];
	for (MultiHashN.Node n = h; n!=null; n=n.link) {
	    if (java.util.Arrays.equals (k_n, n.key_n)) {
		return n.value;
	    }
	}
	int value = findBody(k_n);
	// The result is cached at the head of the shared chain even when it is 0.
	collisions_[code] = new MultiHashN.Node(h, k_n, value);

	return value;
    }

    /*
     * Fills in the table with the given key tuples before running.
     */
    public void preload( Object[][] input ) {
        Missing m = methGroup.protoInfo.theMissing;

        for( Object[] job:input ) {
            int res=lookupAndUpdate( job );
            // Zero means no body matched, so theMissing policy applies.
            if( res==0 ) {
                if( m==Missing.ABORT ) {
                    System.err.println("Fatal Error - Selector didn't find a suitable method.\nAborting." );
                    System.exit(10);
                } else if( m==Missing.WARN ) {
                    System.err.println("Warning - Selector didn't find a suitable method." );
                } else if(m==Missing.FAIL) {
                    throw new MissingMethodException();
                } else if(m==Missing.STANDARD) {
                    methGroup.onMissing( job );
                } else if(m!=Missing.IGNORE) {
                    throw new InternalError(517, "Internal error - unknown Missing Method handling.");
                }
            }
        }
    }

    private static final class Node {
	MultiHashN.Node link;
        Object key_n[];
	int value;

	Node(MultiHashN.Node l, Object k_n[], int v) {
	    link = l;
	    key_n = k_n;
	    value = v;
	}
    }

}
