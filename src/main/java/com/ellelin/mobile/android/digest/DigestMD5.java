/*
 * Supplies BaseDigest with an engine created from the shared Md5 instance.
 */
package com.ellelin.mobile.android.digest;

import unnamed.HashAlgorithm;
import unnamed.Md5;

final class DigestMD5 extends BaseDigest {

    @Override
    public HashAlgorithm createDigestOfAlgorithm() {
        return Md5.INSTANCE.create();
    }
}
