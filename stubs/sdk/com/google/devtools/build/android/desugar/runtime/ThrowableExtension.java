// Stand-in for the desugar runtime (com.google.devtools.build.android.desugar.runtime.ThrowableExtension):
// no Maven artifact exists; the decompiled app calls only printStackTrace(Throwable), which on a
// Java 8+ runtime can simply use the Throwable's own method.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
