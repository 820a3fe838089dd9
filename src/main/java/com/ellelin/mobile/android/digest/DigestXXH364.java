/*
 * Supplies BaseDigest with an engine created by a new XxHash364 factory; all other behaviour is
 * BaseDigest's.
 */
package com.ellelin.mobile.android.digest;

import unnamed.HashAlgorithm;
import unnamed.XxHash364;

final class DigestXXH364 extends BaseDigest {

    @Override
    public HashAlgorithm createDigestOfAlgorithm() {
        return new XxHash364().create();
    }
}
