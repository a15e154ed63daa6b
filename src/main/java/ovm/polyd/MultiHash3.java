package ovm.polyd;

/**
 * MultiHash3 is an N-hash table (3 keys) with collision list.
 * Preloaded keys, if any, are looked up at constructor time.
 */

final class MultiHash3 {
    private int[] values;
    private MultiHash3.Node[] collisions;
    public MethodGroup methGroup;
    private Object[] keys_1;
    private Object[] keys_2;
    private Object[] keys_3;

    public MultiHash3(int[] _values,Object[] _keys_1,Object[] _keys_2,Object[] _keys_3,MethodGroup group) {
        values = _values;
        methGroup=group;
        // Each slot has one chain, indexed like values and the key arrays.
        collisions = new MultiHash3.Node[values.length];
        keys_1=_keys_1;
        keys_2=_keys_2;
        keys_3=_keys_3;
        if (group.protoInfo.preload != null) {
            preload(group.protoInfo.preload);
            // Cleared so the preload list is applied only once for this group.
            group.protoInfo.preload = null;
        }
    }

    int findBody(Object a,Object b,Object c) {
        return methGroup.findBestMatch( new Object[] {a,b,c} );
    }

    /**
     * This method finds info for a given key in the collision chain.
     * @param i where to find the collision chain.
     * @param k_1 first key
     * @param k_2 second key
     * @param k_3 third key
     * It does not update any key/value pair.
     */
    public int findCode(int i, Object k_1, Object k_2, Object k_3) {
        // Only the chain is searched, not the primary slot i. A key stored there yields 0 here.
        for (MultiHash3.Node n = collisions[i];
             n != null;
             n = n.link)  {
            // All three keys are compared by identity, so equal but distinct objects do not match.
            if (k_1 == n.key_1 && k_2 == n.key_2 && k_3 == n.key_3 ) {
                return n.value;
            }
        }
        return 0;
    }

    /* This method finds info on a given key triple.
     * Because this method alters key/value pair, it is synchronized.
     */
    public synchronized int lookupAndUpdate(int i, Object k_1, Object k_2, Object k_3) {
        if( keys_1[i]==k_1 && keys_2[i]==k_2 && keys_3[i]==k_3 ) {
            return values[i];
        }
        // empty slot, put a valid one
        if (keys_1[i] == null) {
            // A null first key marks a free slot. All three keys and the value are written under
            // the lock.
            keys_1[i] = k_1;
            keys_2[i] = k_2;
            keys_3[i] = k_3;
            values[i] = findBody(k_1,k_2,k_3);
            return values[i];
        } else {
            // Not first slot in hashtable: hit or miss?
            MultiHash3.Node h = collisions[i];
            for (MultiHash3.Node n = h;
                 n != null;
                 n = n.link) {
                if (k_1 == n.key_1 && k_2 == n.key_2 && k_3 == n.key_3) {
                    return n.value;
                }
            }
            // A new node is pushed at the head even when the result is 0, so a failed lookup is
            // cached too.
            int value = findBody(k_1,k_2,k_3);
            collisions[i] = new MultiHash3.Node(h,k_1,k_2,k_3,value);

            return value;
        }
    }

    /*
     * Fills in the table with the given key tuples before running.
     */
    public void preload( Object[][] input ) {
        int mask=PolyD.guessTableSize(methGroup)-1;
        Missing m = methGroup.protoInfo.theMissing;

        for( Object[] job:input ) {
            // The slot is ((h0*37+h1)*37+h2) masked. For hashes 1, 2 and 3 that gives 1446, and
            // with mask 127 the slot is 38. Overflow wraps, and the mask still yields a
            // non-negative index.
            int res=lookupAndUpdate( ((job[0].hashCode()*37+job[1].hashCode())*37+job[2].hashCode())&mask, job[0],job[1],job[2]);
            // A zero result means no body was found, so theMissing decides what happens.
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
                    throw new InternalError(515, "Internal error - unknown Missing Method handling.");
                }
            }
        }
    }

    private static final class Node {
	MultiHash3.Node link;
	int value;
    Object key_1;
    Object key_2;
    Object key_3;

	Node(MultiHash3.Node link, Object k_1,Object k_2, Object k_3, int value ) {
	    this.link = link;
	    this.value = value;
        this.key_1 = k_1;
        this.key_2 = k_2;
        this.key_3 = k_3;
	}
    }

}
