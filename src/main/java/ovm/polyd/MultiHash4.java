package ovm.polyd;

/**
 * MultiHash4 is an N-hash table (4 keys) with collision list.
 * Preloaded keys, if any, are looked up at constructor time.
 */

final class MultiHash4 {
    private int[] values;
    private MultiHash4.Node[] collisions;
    public MethodGroup methGroup;
    private Object[] keys_1;
    private Object[] keys_2;
    private Object[] keys_3;
    private Object[] keys_4;

    public MultiHash4(int[] _values,Object[] _keys_1,Object[] _keys_2,Object[] _keys_3,Object[] _keys_4,MethodGroup group) {
        values = _values;
        methGroup=group;
        // Each slot has its own chain, indexed like values and the four key arrays.
        collisions = new MultiHash4.Node[values.length];
        keys_1 = _keys_1;
        keys_2 = _keys_2;
        keys_3 = _keys_3;
        keys_4 = _keys_4;
        if (group.protoInfo.preload != null) {
            preload(group.protoInfo.preload);
            // Cleared so the preload list runs only once for this group.
            group.protoInfo.preload = null;
        }
    }

    int findBody(Object a,Object b,Object c,Object d) {
        return methGroup.findBestMatch( new Object[] {a,b,c,d} );
    }

    /**
     * This method finds info for a given key in the collision chain.
     * @param i where to find the collision chain.
     * @param k_1,2,3,4 refers to the actual keys on which the key is based.
     */
    public int findCode(int i, Object k_1,Object k_2,Object k_3,Object k_4) {
        // Only the collision chain is searched. A key held in the primary slot i is not seen, and
        // 0 is returned.
        for (MultiHash4.Node n = collisions[i];
             n != null;
             n = n.link) {
            // The four keys are compared by identity, not equals.
            if (k_1 == n.key_1 && k_2 == n.key_2 && k_3 == n.key_3 && k_4 == n.key_4) {
                return n.value;
            }
        }
        return 0;
    }

    /* This method finds info on a given key quadruple.
     * Because this method alters key/value pair, it is synchronized.
     */
    public synchronized int lookupAndUpdate(int i, Object k_1,Object k_2,Object k_3,Object k_4 ) {
        if( keys_1[i]==k_1 && keys_2[i]==k_2 && keys_3[i]==k_3 && keys_4[i]==k_4) {
            return values[i];
        }
        // empty slot, put a valid one
        if (keys_1[i] == null) {
            // A null first key marks a free slot. All four keys and the value are set together
            // under the lock.
            keys_1[i] = k_1;
            keys_2[i] = k_2;
            keys_3[i] = k_3;
            keys_4[i] = k_4;
            values[i] = findBody(k_1,k_2,k_3,k_4);
            return values[i];
        } else {
            // Not first slot in hashtable: hit or miss?
            MultiHash4.Node h = collisions[i];
            for (MultiHash4.Node n = h;
                 n != null;
                 n = n.link) {
                if (k_1 == n.key_1 && k_2 == n.key_2 && k_3 == n.key_3 && k_4 == n.key_4) {
                    return n.value;
                }
            }
            // The node is pushed at the head of the chain even for a 0 result, so an unmatched key
            // is not searched again.
            int value = findBody(k_1,k_2,k_3,k_4);
            collisions[i] = new MultiHash4.Node(h,k_1,k_2,k_3,k_4,value);

            return value;
        }// else
    }

    /*
     * Fills in the table with the given key tuples before running.
     */
    public void preload( Object[][] input ) {
        int mask=PolyD.guessTableSize(methGroup)-1;
        Missing m = methGroup.protoInfo.theMissing;

        for( Object[] job:input ) {
            // The slot is (((h0*37+h1)*37+h2)*37+h3) masked. For four hashes of 1 that gives
            // 52060, and with mask 255 the slot is 92. Overflow wraps, and the mask keeps the
            // index non-negative.
            int res=lookupAndUpdate( (((job[0].hashCode()*37+job[1].hashCode())*37+job[2].hashCode())*37+job[3].hashCode()) & mask, job[0],job[1],job[2],job[3]);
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
                    throw new InternalError(516, "Internal error - unknown Missing Method handling.");
                }
            }
        }
    }

    private static final class Node {
	MultiHash4.Node link;
	int value;
    Object key_1;
    Object key_2;
    Object key_3;
    Object key_4;

	Node(MultiHash4.Node link, Object k_1,Object k_2, Object k_3, Object k_4,int value ) {
	    this.link = link;
	    this.value = value;
        this.key_1 = k_1;
        this.key_2 = k_2;
        this.key_3 = k_3;
        this.key_4 = k_4;
	}
    }

}
