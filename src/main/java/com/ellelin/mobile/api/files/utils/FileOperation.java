/*
 * A file task with no result, run while a lock is held.
 */
package com.ellelin.mobile.api.files.utils;

import java.io.IOException;

public interface FileOperation {
    void run() throws IOException;
}
