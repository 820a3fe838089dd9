/*
 * Supplies BaseDigest with an engine from a new XxHash3128 factory and reports a fixed 16-byte
 * length.
 */
package com.ellelin.mobile.android.digest;

import unnamed.HashAlgorithm;
import unnamed.XxHash3128;

final class DigestXXH3128 extends BaseDigest {

    @Override
    public HashAlgorithm createDigestOfAlgorithm() {
        return new XxHash3128().create();
    }

    /**
     * Replaces the engine's own size, so BaseDigest.digest passes 16 to doFinal as the length.
     */
    @Override
    public int getDigestLength() {
        return 16;
    }
}
