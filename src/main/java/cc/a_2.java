package cc;

import pc.b_2;

/**
 * Anything that can hand back the resolver object.
 */
public interface a_2 {
    b_2 a();
}
