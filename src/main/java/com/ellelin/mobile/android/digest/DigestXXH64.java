/*
 * Supplies BaseDigest with an engine created by a new XxHash64 factory; all other behaviour is
 * BaseDigest's.
 */
package com.ellelin.mobile.android.digest;

import unnamed.HashAlgorithm;
import unnamed.XxHash64;

final class DigestXXH64 extends BaseDigest {

    @Override
    public HashAlgorithm createDigestOfAlgorithm() {
        return new XxHash64().create();
    }
}
