/*
 * The base for file-system APIs: it reports which Api type it supports, copies files by reading
 * and writing whole arrays, and leaves creating NativeFile objects to subclasses.
 */
package com.ellelin.mobile.api.files;

import com.ellelin.mobile.api.Api;
import com.ellelin.mobile.app.ApplicationReference;

import java.io.IOException;

public abstract class NativeFileApi implements Api, FileSystemProtocol {
    protected final ApplicationReference appRef;

    public NativeFileApi(ApplicationReference appRef) {
        this.appRef = appRef;
    }

    /**
     * True only for NativeFileApi.class itself; a subclass's own class is not matched.
     */
    public <T extends Api> boolean haveSupport(Class<T> clazz) {
        return NativeFileApi.class == clazz;
    }

    /**
     * The whole source file is held in memory, then written over the target, which is created
     * first if needed.
     */
    public void copy(String filePathFrom, String filePathTo) throws IOException {
        NativeFile from = file(filePathFrom);
        byte[] bytes = from.read();
        NativeFile to = file(filePathTo);
        to.create();
        to.write(bytes, false);
    }

    public abstract NativeFile file(String path);
}
