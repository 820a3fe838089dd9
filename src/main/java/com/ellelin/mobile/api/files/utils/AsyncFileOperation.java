/*
 * A file task run for its result, given back as a byte array.
 */
package com.ellelin.mobile.api.files.utils;

import java.io.IOException;

public interface AsyncFileOperation {
    byte[] run() throws IOException;
}
