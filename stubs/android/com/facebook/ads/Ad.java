// Stand-in for Audience Network's Ad: what its listener's callbacks are about.
package com.facebook.ads;

public interface Ad {
}
