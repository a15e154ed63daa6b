package ovm.polyd;

/**
 * MultiHash2 is an N-hash table (2 keys) with collision list.
 * Preloaded keys, if any, are looked up at constructor time.
 */

final class MultiHash2 {
    private int[] values;
    private MultiHash2.Node[] collisions;
    public MethodGroup methGroup;
    private Object[] keys_1;
    private Object[] keys_2;

    /**
     * This constructor creates a new hash by storing references
     * to the key array, the value array, etc.
     * @param _methGroup is used to
     * perform the lookups of the method bodies.
     */
    public MultiHash2(int[] _values,Object[] _keys_1,Object[] _keys_2,MethodGroup _methGroup) {
        // The caller's arrays are kept, not copied, and collisions gets one chain per slot, so all
        // of them are indexed by the same slot number.
        values = _values;
        methGroup = _methGroup;
        collisions = new MultiHash2.Node[values.length];
        keys_1 = _keys_1;
        keys_2 = _keys_2;
        if (_methGroup.protoInfo.preload != null) {
            preload(_methGroup.protoInfo.preload);
            // Cleared so the preload list is applied only once for this group.
            _methGroup.protoInfo.preload = null;
        }
    }

    int findBody(Object a,Object b) {
        return methGroup.findBestMatch( new Object[] {a,b} );
    }


    /**
     * This method finds info for a given key in the collision chain.
     * @param i where to find the collision chain.
     * @param k_1 first key
     * @param k_2 second key
     * It does not update any key/value pair.
     */
    public int findCode(int i, Object k_1, Object k_2) {
        // Only the collision chain is searched: a key held in the primary slot i is not found
        // here, and 0 comes back.
        for (MultiHash2.Node n = collisions[i];
             n != null;
             n = n.link)  {
            // Keys match by identity, not equals, so two equal but distinct objects are separate
            // entries.
            if (k_1 == n.key_1 && k_2 == n.key_2 )  {
                return n.value;
            }
        }
        return 0;
    }

    /* This method finds info on a given key pair.
     * Because this method alters key/value pair, it is synchronized.
     */
    public synchronized int lookupAndUpdate(int i, Object k_1, Object k_2) {
        if( keys_1[i]==k_1 && keys_2[i]==k_2 ) {
            return values[i];
        }
        // empty slot, put a valid one
        if (keys_1[i] == null) {
            // A null first key marks a free slot. The keys and the value are filled in together
            // under the lock.
            keys_1[i] = k_1;
            keys_2[i] = k_2;
            values[i] = findBody(k_1,k_2);
            return values[i];
        } else {
            // Not first slot in hashtable: hit or miss?
            MultiHash2.Node h = collisions[i];
            for (MultiHash2.Node n = h;
                 n != null;
                 n = n.link) {
                if (k_1 == n.key_1 && k_2 == n.key_2) {
                    return n.value;
                }
            }
            // The result goes onto the head of the chain even when it is 0, so a failed match is
            // remembered and not searched again.
            int value = findBody(k_1,k_2);
            collisions[i] = new MultiHash2.Node(h,k_1,k_2,value);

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
            // The slot is hash(a)*37+hash(b) masked to the low bits. For hashes 5 and 2 that is
            // 187, and with mask 63 the slot is 59. The sum may overflow to a negative number, but
            // the mask keeps the index non-negative.
            int res=lookupAndUpdate( (job[0].hashCode()*37+job[1].hashCode())&mask, job[0],job[1]);
            // 0 means no body matched. It is handled by the group's Missing policy.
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
                    throw new InternalError(514, "Internal error - unknown Missing Method handling.");
                }
            }
        }
    }

    private static final class Node {
	MultiHash2.Node link;
	int value;
    Object key_1;
    Object key_2;

	Node(MultiHash2.Node link, Object k_1,Object k_2, int value ) {
	    this.link = link;
	    this.value = value;
        this.key_1 = k_1;
        this.key_2 = k_2;
	}
    }

}
